package com.zenvolix.financing.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.zenvolix.financing.utils.SystemUtils;

/**
 * Base of the self-drawn widgets in this package. Subclasses set their minimum size (in dp) and
 * drawing colour in applyDefaults, which runs from the constructor; setAttributes then applies the
 * size floor and any android:background colour given in XML.
 */
public abstract class CustomView extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    protected int minWidth;
    protected int minHeight;
    protected int backgroundColor;
    protected int previousBackgroundColor;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs inside the super constructor, before the subclass's field initializers. A
        // subclass field with an initializer would overwrite what applyDefaults set in it.
        applyDefaults();
    }

    protected abstract void applyDefaults();

    /**
     * This constructor does not call it. A subclass calls it after applyDefaults, so minWidth and
     * minHeight are already set.
     */
    protected void setAttributes(AttributeSet attrs) {
        setMinimumWidth(SystemUtils.dipToPx(getContext(), minWidth));
        setMinimumHeight(SystemUtils.dipToPx(getContext(), minHeight));
        if (attrs != null) {
            // -1 marks "no resource reference". A @color resource is used first, then literal
            // "#..." text, then the subclass default. When attrs is null, no background is set at
            // all.
            int colorRes = attrs.getAttributeResourceValue(ANDROID_NS, "background", -1);
            // A reference to a non-colour resource, such as a drawable, falls through to the
            // literal check and ends with backgroundColor.
            if (colorRes != -1 && "color".equals(getResources().getResourceTypeName(colorRes))) {
                setBackgroundColor(getResources().getColor(colorRes));
            } else {
                String color = attrs.getAttributeValue(ANDROID_NS, "background");
                if (color != null && color.startsWith("#")) {
                    setBackgroundColor(Color.parseColor(color));
                } else {
                    setBackgroundColor(backgroundColor);
                }
            }
        }
    }
}
