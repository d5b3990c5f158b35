// Stand-in for the CFCA SIP cryptor SDK: the error its password fields raise.
package com.cfca.mobile.sipcryptor;

public class CodeException extends Exception {

    private static final long serialVersionUID = 1L;

    public CodeException(String message) {
        super(message);
    }
}
