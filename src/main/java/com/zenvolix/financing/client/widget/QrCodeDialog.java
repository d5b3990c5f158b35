/*
 * Shows a dialog holding an avatar image, a name and a QR code bitmap. The Builder stores the two
 * bitmaps and the name through void setters, so calls cannot be chained. create() inflates the
 * layout, applies each value only when it is non-null, and returns the dialog without showing it.
 */
package com.zenvolix.financing.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

/**
 * 类说明：二维码提示框
 */

public class QrCodeDialog extends Dialog {

    public QrCodeDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters must run before create(), which reads the stored values once.
     */
    public static class Builder {
        private Context context;
        private Bitmap avatarBitmap;
        private Bitmap qrBitmap;
        private String name;

        /**
         * Reassigned on every create() call to the views of the newly inflated layout.
         */
        private ImageView avatarView;
        private TextView nameView;
        private ImageView qrView;

        public Builder(Context context) {
            this.context = context;
        }

        public void setAvatar(Bitmap bitmap) {
            this.avatarBitmap = bitmap;
        }

        public void setQrCode(Bitmap bitmap) {
            this.qrBitmap = bitmap;
        }

        public void setName(String name) {
            this.name = name;
        }

        public QrCodeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final QrCodeDialog dialog = new QrCodeDialog(context, R.style.uidialogwhitestyle);
            View layout = inflater.inflate(R.layout.myinfotwocodedialog, null);
            avatarView = (ImageView) layout.findViewById(R.id.twocode_avata_iv);
            nameView = (TextView) layout.findViewById(R.id.activity_name_tv);
            qrView = (ImageView) layout.findViewById(R.id.twocode_img);
            // A null bitmap or name leaves the view with whatever content the layout itself
            // defines.
            if (avatarBitmap != null) {
                avatarView.setImageBitmap(avatarBitmap);
            }
            if (qrBitmap != null) {
                qrView.setImageBitmap(qrBitmap);
            }
            if (name != null) {
                nameView.setText(name);
            }
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
