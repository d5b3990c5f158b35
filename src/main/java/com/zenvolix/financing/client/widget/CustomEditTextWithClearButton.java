/*
 * Shows a clear icon in the right compound drawable slot while the field has focus and holds text,
 * and empties the field when a touch ends over that icon. initView wires touch, focus and text
 * listeners, and each of them funnels into updateClearIcon, the single place that decides whether
 * the icon shows. A TextChangeListener can also receive the text length after every edit.
 */
package com.zenvolix.financing.client.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenvanex.android.licaiclient.R;

//我们需要实现一个textview右侧有清除按钮的输入框效果
//条件：
//	用户有输入，显示
//	输入框获取焦点才显示

public class CustomEditTextWithClearButton extends EditText {
    /**
     * Initialised before any constructor body runs, which initView depends on.
     */
    private Drawable clearIcon = getResources().getDrawable(R.drawable.clear_up);

    /**
     * 构造方法
     * @param context
     */
    public CustomEditTextWithClearButton(Context context) {
        super(context);
        initView();
    }
    public CustomEditTextWithClearButton(Context context,AttributeSet attrs) {
        super(context,attrs);    //是android资源文件中定义该空间时需要
        initView();
    }
    public CustomEditTextWithClearButton(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        initView();
    }

    void initView() {
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its natural size
        // first.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        updateClearIcon();

        //设置清除按钮的点击事件
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //setCompoundDrawables中，drawable[2]为右侧图标drawable
                EditText et = CustomEditTextWithClearButton.this;
                // The hit area is the icon width inside the right padding; with width 400, padding
                // 20 and a 48-pixel icon, lifting at x above 332 clears the text.
                if (et.getCompoundDrawables()[2] != null)
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getX() > et.getWidth() - et.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                            et.setText("");
                            updateClearIcon();
                        }
                    }
                // Returning false lets EditText still handle the same touch, such as placing the
                // cursor.
                return false;
            }
        });
        //当EditText焦点发生变化时，更新清除按钮的显示
        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearIcon();
            }
        });

        //编辑框需要实时监听，看用户是否编辑有内容
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports the length after every change, including the 0 left by the clear icon.
                if (textChangeListener!=null)textChangeListener.onTextLengthChanged(s.length());
            }
        });
    }

    void updateClearIcon() {
        if (!getText().toString().equals("") && isFocused())
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], clearIcon,
                    getCompoundDrawables()[3]);
        else
            setCompoundDrawables(
                    getCompoundDrawables()[0], getCompoundDrawables()[1],
                    null, getCompoundDrawables()[3]);
    }

    public interface TextChangeListener {
        public void onTextLengthChanged(int length);
    }

    TextChangeListener textChangeListener;

    public void setmTextChangeInterface(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }
}
