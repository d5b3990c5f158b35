/*
 * A non-cancelable dialog fragment that asks the user to turn on location. Confirm opens the
 * system location settings and then dismisses. Cancel only dismisses. The overridden show and
 * dismiss keep a showing flag that callers read through isShowing.
 */
package com.zenvolix.financing.client.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

public class GpsRemindDialogFragment extends DialogFragment {
    private View view;
    private TextView confirmButton, cancelButton;
    private Context context;
    private boolean showing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL,
                theme = R.style.CommonAllCornersWhiteDialog;
        setStyle(style, theme);
        setCancelable(false);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the GPS-disabled dialog, the buttons are wired here in onCreateView, right after
        // inflating.
        view = inflater.inflate(R.layout.dialog_gps_remind, container, false);
        confirmButton = (TextView) view.findViewById(R.id.confirm_button);
        cancelButton = (TextView) view.findViewById(R.id.cancel_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Started through the fragment, and the dismiss follows. No resolveActivity check
                // is made before the launch.
                startActivity(intent);
                GpsRemindDialogFragment.this.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This calls the overridden dismiss, so the showing flag is cleared as well.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Set only after super.show. A dismissal that bypasses dismiss() would leave the flag
        // true.
        showing = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

}
