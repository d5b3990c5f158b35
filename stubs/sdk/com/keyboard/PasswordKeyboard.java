// Stand-in for the bank's secure password keyboard SDK. show() takes a JSON text with "id",
// "randomNumber" (the server's one-time key), "min" and "max" (allowed length), opens a digit
// keyboard at the bottom of the parent view and collects the digits in a PassGuardEdit. When the
// count reaches "max", or "完成" is pressed with at least "min" digits, it closes and gives the
// callback the ciphertext: Base64 (no wrap) of AES/ECB/PKCS5Padding of the digits (UTF-8), the
// key being the first 16 bytes of SHA-256 of the randomNumber (UTF-8). "取消" closes it without a
// callback; a JSON text without a randomNumber fails at once.
package com.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.cmbc.passguard.PassGuardEdit;

public class PasswordKeyboard {

    public interface KeyboardCallback {
        void onSuccess(String ciphertext);

        void onFailure(String message);
    }

    private final Context context;
    private PassGuardEdit passGuardEdit;
    private PopupWindow window;

    public PasswordKeyboard(Context context) {
        this.context = context;
    }

    /** The field of the last keyboard shown. */
    public PassGuardEdit getPassGuardEdit() {
        return passGuardEdit;
    }

    public void show(String json, int keyboardType, View parent, final KeyboardCallback callback) {
        final String randomNumber;
        final int min;
        final int max;
        try {
            JSONObject args = new JSONObject(json);
            randomNumber = args.optString("randomNumber", "");
            min = Integer.parseInt(args.optString("min", "1"));
            max = Integer.parseInt(args.optString("max", "20"));
        } catch (JSONException | NumberFormatException e) {
            callback.onFailure("bad keyboard arguments: " + e.getMessage());
            return;
        }
        if (randomNumber.isEmpty()) {
            callback.onFailure("no randomNumber");
            return;
        }
        dismiss();
        final PassGuardEdit field = new PassGuardEdit(context);
        passGuardEdit = field;

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.rgb(240, 240, 240));
        panel.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        GridLayout keys = new GridLayout(context);
        keys.setColumnCount(3);
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "取消", "0", "删除", "", "完成", ""};
        for (final String label : labels) {
            Button key = new Button(context);
            key.setText(label);
            key.setEnabled(!label.isEmpty());
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (label.equals("取消")) {
                        dismiss();
                    } else if (label.equals("删除")) {
                        field.deleteLast();
                    } else if (label.equals("完成")) {
                        if (field.getInputLength() >= min) {
                            finish(field, randomNumber, callback);
                        }
                    } else if (field.getInputLength() < max) {
                        field.appendDigit(label.charAt(0));
                        if (field.getInputLength() == max) {
                            finish(field, randomNumber, callback);
                        }
                    }
                }
            });
            keys.addView(key);
        }
        panel.addView(keys);

        window = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void finish(PassGuardEdit field, String randomNumber, KeyboardCallback callback) {
        dismiss();
        try {
            callback.onSuccess(encrypt(field.readInput(), randomNumber));
        } catch (GeneralSecurityException e) {
            callback.onFailure(e.getMessage());
        }
    }

    private void dismiss() {
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }

    private static String encrypt(String digits, String randomNumber) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(randomNumber.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return Base64.encodeToString(cipher.doFinal(digits.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
