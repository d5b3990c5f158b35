/*
 * Asks the user whether to switch to a city found by location, as a DialogFragment that cannot be
 * cancelled. The caller sets the city and listener before showing. onCreateView builds the message
 * from the city name. Confirm dismisses and then hands the city to the listener, while cancel only
 * dismisses. show and dismiss flip a flag that isShown reports.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.City;

/**
 * GPS定位时提示用户切换城市的对话框
 */
@SuppressWarnings("all")
public class GpsCityDialogFragment extends DialogFragment {

    private Context context;

    private TextView messageText;
    private TextView confirmButton;
    private TextView cancelButton;
    private View view;
    private City city;
    /**
     * Mirrors only this fragment's own show and dismiss calls, not the underlying dialog's state.
     */
    private boolean showing = false;
    private Dialog dialog = null;
    private CityConfirmListener listener;

    public void setListener(CityConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style is set in onCreate so it is already in place when the fragment builds its dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonAllCornersWhiteDialog);
        setCancelable(false);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_gps_changed, container, false);
        confirmButton = (TextView) view.findViewById(R.id.confirm_button);
        cancelButton = (TextView) view.findViewById(R.id.cancel_button);
        messageText = (TextView) view.findViewById(R.id.message_text);
        // The message is filled only if setCity ran before the view was created; otherwise the
        // layout's own text stays.
        if (city != null) {
            messageText.setText(String.format("系统定位到您当前的城市在%s，\n是否切换？", city.getName()));
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, and the listener gets whatever city is stored, which
                // is null if setCity was never given a non-null value.
                dismiss();
                if (listener != null) {
                    listener.onCityConfirmed(city);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (city != null) {
                }

                dismiss();
            }
        });
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        showing = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
    }

    public boolean isShown() {
        return showing;
    }

    /**
     * A null argument is ignored, so once a city is set it can be replaced but not cleared.
     */
    public void setCity(City city) {
        if (city != null) {
            this.city = city;
        }
    }

    public interface CityConfirmListener {
        void onCityConfirmed(City city);
    }
}
