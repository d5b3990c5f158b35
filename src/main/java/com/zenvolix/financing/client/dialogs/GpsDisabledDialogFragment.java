/*
 * A non-cancelable dialog fragment shown when location is off, with two ways forward. Confirm
 * opens SelectCityActivity for a result through the host activity. Cancel opens the system
 * location settings when a handler for them exists. Both dismiss first, and the overridden show
 * and dismiss keep a showing flag that callers read through isShowing.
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
import com.zenvolix.financing.client.activity.SelectCityActivity;

public class GpsDisabledDialogFragment extends DialogFragment {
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
        // Back presses and outside touches do not close it, so only the two buttons can.
        setCancelable(false);
        // The host activity is captured here and later used to build the SelectCityActivity
        // intent.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_gps_disabled, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The buttons are looked up here because the view field is assigned in onCreateView, which
        // runs before this callback.
        confirmButton = (TextView) view.findViewById(R.id.confirm_button);
        cancelButton = (TextView) view.findViewById(R.id.cancel_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Catching lets the navigation below still run if dismiss throws, for example when
                // the fragment state has already been saved.
                try {
                    GpsDisabledDialogFragment.this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(context, SelectCityActivity.class);
                // Here `view` is the clicked view passed to onClick, which shadows the field. The
                // getActivity() check stops the launch once the fragment is detached.
                if (getActivity() != null && view != null) {
                    // Launched on the activity, so the result with request code 1002 arrives in
                    // the activity's onActivityResult, not in this fragment's.
                    getActivity().startActivityForResult(intent, 1002);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    GpsDisabledDialogFragment.this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // resolveActivity returning null means no app handles location settings. Skipping
                // the launch in that case avoids ActivityNotFoundException.
                if (getActivity() != null && cancelButton != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    getActivity().startActivity(intent);
                }

            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // The flag only tracks calls to these two overrides. It is set after super.show queues the
        // fragment transaction.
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
