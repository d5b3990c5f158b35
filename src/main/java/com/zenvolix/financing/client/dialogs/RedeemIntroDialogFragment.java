/*
 * Shows a redemption introduction in a dialog fragment with the common rounded white theme, and
 * the close icon dismisses it.
 */
package com.zenvolix.financing.client.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvanex.android.licaiclient.R;

public class RedeemIntroDialogFragment extends DialogFragment {
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL,
                theme = R.style.CommonAllCornersWhiteDialog;
        // Unlike the GPS dialogs, cancelable is left at its default, so back presses and outside
        // touches can also close it.
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_redeem_introduction, container, false);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.close_button_iv);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }
}
