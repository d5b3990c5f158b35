/*
 * Binds a native method that takes seven strings and returns a string, from the signature-jni
 * library loaded when the class initializes.
 */
package com.zenvolix.financing.utils.jni;

public class SignatureKit {
    public native String stringFromJNI(String part1, String part2, String part3, String part4, String part5, String part6, String part7);

    static {
        System.loadLibrary("signature-jni");
    }
}
