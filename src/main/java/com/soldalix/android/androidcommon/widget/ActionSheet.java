package com.soldalix.android.androidcommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An iOS-style sheet of buttons rising from the bottom of the screen: the other buttons stacked
 * in one group and the cancel button below them. Built with createBuilder(...)...show().
 * Tapping an other button reports its index and title to the listener; every way of closing the
 * sheet ends with onDismiss, whose isCancel is false only after an other button was tapped.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetCallback {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }

    public interface ActionSheetListener extends ActionSheetCallback {
        /**
         * @param index  position of the button among the other buttons, from 0
         * @param object the button's title
         */
        void onOtherButtonClick(ActionSheet actionSheet, int index, Object object);
    }

    private static final String DEFAULT_TAG = "actionSheet";
    private static final int BUTTON_TEXT_COLOR = 0xff007aff;
    private static final int BUTTON_COLOR = 0xfff8f8f8;
    private static final int BUTTON_PRESSED_COLOR = 0xffdadada;
    private static final int DIVIDER_COLOR = 0xffd0d0d0;

    private String cancelButtonTitle;
    private String[] otherButtonTitles = new String[0];
    private boolean cancelableOnTouchOutside = true;
    private ActionSheetListener listener;
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(buildContent(context));
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isCancel = true;
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    private View buildContent(Context context) {
        int margin = dp(context, 8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, margin, margin, margin);

        if (otherButtonTitles.length > 0) {
            LinearLayout group = new LinearLayout(context);
            group.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable groupBackground = new GradientDrawable();
            groupBackground.setColor(DIVIDER_COLOR);
            groupBackground.setCornerRadius(dp(context, 6));
            group.setBackgroundDrawable(groupBackground);
            for (int i = 0; i < otherButtonTitles.length; i++) {
                final int index = i;
                final String title = otherButtonTitles[i];
                TextView button = createButton(context, title);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isCancel = false;
                        if (listener != null) {
                            listener.onOtherButtonClick(ActionSheet.this, index, title);
                        }
                        dismissAllowingStateLoss();
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48));
                if (i > 0) {
                    params.topMargin = 1;
                }
                group.addView(button, params);
            }
            root.addView(group, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (cancelButtonTitle != null) {
            TextView cancel = createButton(context, cancelButtonTitle);
            cancel.getPaint().setFakeBoldText(true);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCancel = true;
                    dismissAllowingStateLoss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48));
            params.topMargin = margin;
            root.addView(cancel, params);
        }
        return root;
    }

    private TextView createButton(Context context, String title) {
        TextView button = new TextView(context);
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        button.setTextColor(BUTTON_TEXT_COLOR);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, roundedColor(context, BUTTON_PRESSED_COLOR));
        background.addState(new int[0], roundedColor(context, BUTTON_COLOR));
        button.setBackgroundDrawable(background);
        button.setClickable(true);
        return button;
    }

    private static GradientDrawable roundedColor(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(context, 6));
        return drawable;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private String[] otherButtonTitles = new String[0];
        private boolean cancelableOnTouchOutside = true;
        private ActionSheetListener listener;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            this.cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            this.otherButtonTitles = titles == null ? new String[0] : titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.cancelButtonTitle = cancelButtonTitle;
            sheet.otherButtonTitles = otherButtonTitles;
            sheet.cancelableOnTouchOutside = cancelableOnTouchOutside;
            sheet.listener = listener;
            sheet.setRetainInstance(true);
            sheet.show(fragmentManager, DEFAULT_TAG);
            return sheet;
        }
    }
}
