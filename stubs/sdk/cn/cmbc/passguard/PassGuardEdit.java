// Stand-in for the CMBC PassGuard SDK: the secure password field. It shows one dot a typed
// character and keeps the characters to itself; two fields can be compared without revealing
// them.
package cn.cmbc.passguard;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.cfca.mobile.sipcryptor.CodeException;

public class PassGuardEdit extends EditText {

    private final StringBuilder input = new StringBuilder();

    public PassGuardEdit(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFocusable(false);
        setCursorVisible(false);
    }

    /** Adds one typed character. */
    public void appendDigit(char c) {
        input.append(c);
        showDots();
    }

    /** Removes the last typed character, if any. */
    public void deleteLast() {
        if (input.length() > 0) {
            input.setLength(input.length() - 1);
            showDots();
        }
    }

    public int getInputLength() {
        return input.length();
    }

    /** The typed characters, for the keyboard that encrypts them. */
    public String readInput() {
        return input.toString();
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            dots.append('\u25CF');
        }
        setText(dots);
    }

    /** True when both fields hold the same characters; fails when either holds none. */
    public boolean inputEqualsWith(PassGuardEdit other) throws CodeException {
        if (other == null || input.length() == 0 || other.input.length() == 0) {
            throw new CodeException("password field is empty");
        }
        return input.toString().equals(other.input.toString());
    }
}
