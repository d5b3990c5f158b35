package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Six-digit password field drawn as a row of boxes, one per digit, each showing a dot (or the
 * digit when passwords are displayed). When the sixth digit is typed the listener gets the whole
 * password.
 */
public class PwdInputView extends EditText {

    private static final int LENGTH = 6;

    public interface OnPwdOutListener {
        void onPwdOut(String output);
    }

    private OnPwdOutListener pwdOutListener;
    private boolean displayPasswords;
    private int radius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PwdInputView(Context context) {
        this(context, null);
    }

    public PwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Capped at six, so the listener fires only at exactly six digits.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                // Fires each time the text reaches six, including after a delete and retype, and
                // on setText with six characters.
                if (s.length() == LENGTH && pwdOutListener != null) {
                    pwdOutListener.onPwdOut(s.toString());
                }
            }
        });
    }

    public void setPwdOutListenter(OnPwdOutListener listener) {
        this.pwdOutListener = listener;
    }

    public void setDisplayPasswords(boolean displayPasswords) {
        this.displayPasswords = displayPasswords;
        invalidate();
    }

    public void setRadiusBg(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // 600 px wide gives 100 px boxes; digit i is centred at 100 * i + 50.
        float box = width / LENGTH;
        // Inset by 1 px so the 2 px stroke is not clipped at the view's edges.
        rect.set(1, 1, width - 1, height - 1);
        canvas.drawRoundRect(rect, radius, radius, borderPaint);
        // Five dividers between the six boxes; the rounded border draws the outer edges.
        for (int i = 1; i < LENGTH; i++) {
            canvas.drawLine(box * i, 0, box * i, height, borderPaint);
        }
        String text = getText().toString();
        textPaint.setTextSize(height / 2);
        for (int i = 0; i < text.length(); i++) {
            float cx = box * i + box / 2;
            if (displayPasswords) {
                // ascent is negative, so this baseline centres the glyph vertically in the box.
                canvas.drawText(text.substring(i, i + 1), cx, height / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            } else {
                // The dot radius is an eighth of the height; 80 px tall gives 10 px.
                canvas.drawCircle(cx, height / 2, height / 8, textPaint);
            }
        }
    }
}
