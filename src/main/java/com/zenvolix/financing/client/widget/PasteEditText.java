/*
 * An EditText that empties itself whenever a change leaves it holding text. A paste from the
 * context menu first reads the clipboard text; the normal paste then runs, and its result is
 * cleared like any other input.
 */
package com.zenvolix.financing.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasteEditText extends EditText {
    private Context context;

    public PasteEditText(Context context) {
        super(context);
        this.context = context;
    }
    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    @SuppressLint("NewApi")
    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clip.getText().toString();
        }
        return super.onTextContextMenuItem(id);
    }

    //文本一有变化就清空输入内容
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Clearing calls onTextChanged again with empty text, and the length check stops that
        // second call from clearing once more.
        if (text != null && text.length() > 0) setText("");
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}
