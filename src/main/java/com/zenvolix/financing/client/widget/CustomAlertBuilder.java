/*
 * Extends the platform AlertDialog.Builder so that title, message and icon go into a custom
 * inflated layout, set as the dialog's view, instead of the standard alert areas. The constructor
 * inflates that layout once and caches its views. The overridden setTitle, setMessage and setIcon
 * route into the custom setters, which write straight into those views. show() hides the top panel
 * when the title text is empty, then delegates to the platform builder.
 */
package com.zenvolix.financing.client.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

public class CustomAlertBuilder extends AlertDialog.Builder{

    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    private View contentView;
    private View dividerView;

    public View getContentView() {
        return contentView;
    }

    public CustomAlertBuilder(Context context) {
        super(context);

        // A single view is inflated per builder and registered with setView right away, so every
        // setter writes into this one view tree.
        contentView = View.inflate(context, R.layout.qustom_dialog_layout, null);
        setView(contentView);

        titleView = (TextView)contentView.findViewById(R.id.alertTitle);
        messageView = (TextView)contentView.findViewById(R.id.message);
        // Centres the message by default; callers can change it by working on the view returned
        // from getContentView().
        messageView.setGravity(Gravity.CENTER);
        iconView = (ImageView)contentView.findViewById(R.id.icon);
        dividerView = contentView.findViewById(R.id.titleDivider);
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException on text it cannot parse; the same applies to setTitleColor.
     */
    public CustomAlertBuilder setTitleDividerColor(String color) {
        dividerView.setBackgroundColor(Color.parseColor(color));
        return this;
    }
    public CustomAlertBuilder setTitleText(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public CustomAlertBuilder setTitleColor(String color) {
        titleView.setTextColor(Color.parseColor(color));
        return this;
    }

    public CustomAlertBuilder setMessageResId(int messageId) {
        messageView.setText(messageId);
        return this;
    }

    public CustomAlertBuilder setMessageText(CharSequence text) {
        messageView.setText(text);
        return this;
    }

    public CustomAlertBuilder setIconResId(int icon) {
        iconView.setImageResource(icon);
        return this;
    }

    public CustomAlertBuilder setIconDrawable(Drawable icon) {
        iconView.setImageDrawable(icon);
        return this;
    }

    /**
     * Each call inflates another layout and appends it to customPanel, so repeated calls stack
     * views rather than replacing them.
     */
    public CustomAlertBuilder addCustomView(int layoutId,Context context){
        View layout = View.inflate(context,layoutId,null);
        FrameLayout customPanel = (FrameLayout)contentView.findViewById(R.id.customPanel);
        customPanel.addView(layout);
        return this;
    }

    /**
     * The platform setters are redirected to the custom views. Their declared return type is
     * AlertDialog.Builder, so continuing a chain with a CustomAlertBuilder-only method needs a
     * cast.
     */
    @Override
    public AlertDialog.Builder setIcon(int iconId) {
        return setIconResId(iconId);
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        return setIconDrawable(icon);
    }

    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        return setMessageResId(messageId);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message){
        return setMessageText(message);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        return setTitleText(title);
    }

    @Override
    public AlertDialog show() {

        // Checked at show time. If the title view's text equals the empty string, for example when
        // set to "", the whole topPanel is hidden before the dialog is built.
        if(titleView.getText().equals("")){
            contentView.findViewById(R.id.topPanel).setVisibility(View.GONE);
        }

        return super.show();
    }
}
