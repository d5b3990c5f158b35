package com.zenvolix.financing.client.business.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.FinancialPrefData;

import java.util.List;

/**
 * One row per preference type: its label and what is chosen (the single name, or the count).
 */
public class PrefAdapter extends ArrayAdapter<FinancialPrefData> {

    private final MyFinancialPreferenceActivity activity;
    private final int resource;

    public PrefAdapter(Context context, MyFinancialPreferenceActivity activity, int resource, List<FinancialPrefData> prefDataList) {
        super(context, resource, prefDataList);
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; both texts are set on every call, so nothing stale stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        FinancialPrefData data = getItem(position);
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_pref_name);
        TextView selectionText = (TextView) convertView.findViewById(R.id.tv_pref_selection);
        nameText.setText(data.getValue());
        // The activity builds the selection text from the type and its flags: the chosen name when
        // there is one, otherwise the count.
        selectionText.setText(activity.buildSelectionLabel(data.getFilterType(), data.getFlags()));
        return convertView;
    }
}
