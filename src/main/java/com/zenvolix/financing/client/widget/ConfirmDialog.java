/*
 * Builds a custom confirm dialog with a title, either a text message or a custom view, and up to
 * three buttons. Builder setters only record texts, listeners, color resources and gravity; most
 * return the builder so calls can be chained. create() reads everything once. It inflates a single
 * layout and hides each button and its divider line when the button's text is null. Each shown
 * button is wired to its listener or to a plain dismiss. Finally it picks between the text message
 * and the custom view.
 */
package com.zenvolix.financing.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.utils.SystemUtils;

public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, int style) {
        super(context, style);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String confirmText;
        private String cancelText;
        private String neutralText;
        private OnClickListener confirmListener;
        private OnClickListener cancelListener;
        private OnClickListener neutralListener;
        private View customView;
        /**
         * -1 marks "not set"; create() changes the message gravity only when this differs from -1
         * and the message text is non-empty.
         */
        private int gravity = -1;
        /**
         * These are color resource IDs, not ARGB values: create() resolves them through
         * getResources().getColor, so the color setters must also be given resource IDs.
         */
        private int confirmTextColor = R.color.common_red;
        private int cancelTextColor = R.color.common_text_color7;
        /**
         * Boxed Boolean; create() unboxes it in its if-test, so passing null to setCancelable
         * makes create() throw NullPointerException.
         */
        private Boolean cancelable=true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence and the cast requires it to be a String, so the
            // resource must be plain unstyled text, or a ClassCastException is thrown.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog message gravity
         *
         * @param gravity
         * @return
         */
        public Builder setGravity2(int gravity) {
            // Applied only to a non-empty text message; it is ignored when the message is empty or
            // null, or when a custom view is shown.
            this.gravity = gravity;
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            // Same String cast as setMessage(int): the title resource must be plain text.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param confirmText
         * @param listener
         * @return
         */
        public Builder setConfirmButton(int confirmText, OnClickListener listener) {
            // Same String cast; the listener is later called with BUTTON_POSITIVE.
            this.confirmText = (String) context.getText(confirmText);
            this.confirmListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param confirmText
         * @param listener
         * @return
         */
        public Builder setConfirmButton(String confirmText, OnClickListener listener) {
            this.confirmText = confirmText;
            this.confirmListener = listener;
            return this;
        }

        /**
         * Expects a color resource ID, which create() resolves later.
         */
        public Builder setConfirmTextColor(int confirmTextColor) {
            this.confirmTextColor = confirmTextColor;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param cancelText
         * @param listener
         * @return
         */
        public Builder setCancelButton(int cancelText, OnClickListener listener) {
            // Same String cast; the listener is later called with BUTTON_NEGATIVE.
            this.cancelText = (String) context.getText(cancelText);
            this.cancelListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param cancelText
         * @param listener
         * @return
         */
        public Builder setCancelButton(String cancelText, OnClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            return this;
        }

        /**
         * Expects a color resource ID, which create() resolves later.
         */
        public Builder setCancelTextColor(int cancelTextColor) {
            this.cancelTextColor = cancelTextColor;
            return this;
        }

        /**
         * Returns void, so it cannot be chained. It only affects whether a touch outside the
         * window cancels the dialog; the back key is left at the Dialog default.
         */
        public void setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
        }

        public ConfirmDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final ConfirmDialog dialog = new ConfirmDialog(context,
                    R.style.uidialogstyle);

            // True maps to setCanceledOnTouchOutside(true) and false to false; a null value fails
            // here when unboxed.
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            } else {
                dialog.setCanceledOnTouchOutside(false);
            }
            // Inflated without a parent; addContentView below supplies full width and wrap-content
            // height.
            View layout = inflater.inflate(R.layout.customdialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((Button) layout.findViewById(R.id.cancel_btn)).setTextColor(context.getResources().getColor(cancelTextColor));
            ((Button) layout.findViewById(R.id.confirm_btn)).setTextColor(context.getResources().getColor(confirmTextColor));
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // A null or blank title centres the message. Example: a title of "  " trims to length
            // 0, so the message is centred. For a non-empty message, a later gravity set through
            // setGravity2 overrides this.
            if (title == null || title.trim().length() == 0) {
                ((TextView) layout.findViewById(R.id.message)).setGravity(Gravity.CENTER);
            }
            // set the neutral button
            if (neutralText != null && confirmText != null && cancelText != null) {
                ((Button) layout.findViewById(R.id.confirm_btn))
                        .setText(confirmText);
                // Reached only when neutral, confirm and cancel texts are all non-null. The
                // neutral listener receives BUTTON_NEUTRAL; with no listener, the neutral button
                // just dismisses.
                if (neutralListener != null) {
                    ((Button) layout.findViewById(R.id.neutral_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                                }
                            });
                } else {
                    ((Button) layout.findViewById(R.id.neutral_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }

            } else {
                // Hides the neutral button together with its divider (single_line) whenever any of
                // the three texts is missing.
                layout.findViewById(R.id.neutral_btn).setVisibility(
                        View.GONE);
                layout.findViewById(R.id.single_line).setVisibility(
                        View.GONE);
            }

            // set the confirm button
            if (confirmText != null) {
                ((Button) layout.findViewById(R.id.confirm_btn))
                        .setText(confirmText);
                // The confirm listener receives BUTTON_POSITIVE and the dialog is not dismissed
                // automatically; with no listener, the button just dismisses.
                if (confirmListener != null) {
                    ((Button) layout.findViewById(R.id.confirm_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                } else {
                    ((Button) layout.findViewById(R.id.confirm_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // second_line is hidden when either the confirm or the cancel text is missing, so
                // the divider between them only shows when both buttons are visible.
                layout.findViewById(R.id.confirm_btn).setVisibility(
                        View.GONE);
                layout.findViewById(R.id.second_line).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (cancelText != null) {
                ((Button) layout.findViewById(R.id.cancel_btn))
                        .setText(cancelText);
                // The cancel listener receives BUTTON_NEGATIVE; with no listener, the button just
                // dismisses.
                if (cancelListener != null) {
                    ((Button) layout.findViewById(R.id.cancel_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                } else {
                    ((Button) layout.findViewById(R.id.cancel_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // Hides the cancel button and the shared second_line divider.
                layout.findViewById(R.id.cancel_btn).setVisibility(
                        View.GONE);
                layout.findViewById(R.id.second_line).setVisibility(
                        View.GONE);
            }

            // set the message, the message takes priority over the custom view
            if (message != null) {
                // A non-empty message is shown and the messagelienar container is removed from
                // layout. An empty string instead hides the message, leaves the container
                // INVISIBLE so it still takes space, and pads the title by 10dp above and below.
                // When the message is null and a custom view exists, the custom view replaces the
                // container's children. When both are null, neither view is changed.
                if (!message.equals("")) {
                    ((TextView) layout.findViewById(R.id.message)).setText(message);
                    ((LinearLayout) layout.findViewById(R.id.messagelienar)).setVisibility(View.GONE);
                    // -1 means no gravity was set, so the message keeps the centring or layout
                    // gravity applied earlier.
                    if (gravity != -1) {
                        ((TextView) layout.findViewById(R.id.message)).setGravity(gravity);
                    }
                } else {
                    // 没消息 设置标题上下padding
                    ((TextView) layout.findViewById(R.id.title)).setPadding(0, SystemUtils.dipToPx(context, 10f), 0, SystemUtils.dipToPx(context, 10f));
                    ((TextView) layout.findViewById(R.id.message)).setVisibility(View.GONE);
                    ((LinearLayout) layout.findViewById(R.id.messagelienar)).setVisibility(View.INVISIBLE);
                }
            } else if (customView != null) {
                ((TextView) layout.findViewById(R.id.message)).setVisibility(View.GONE);
                ((LinearLayout) layout.findViewById(R.id.messagelienar)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.messagelienar)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
