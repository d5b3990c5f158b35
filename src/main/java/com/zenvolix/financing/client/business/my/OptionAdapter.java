package com.zenvolix.financing.client.business.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.FinancialPrefData;

/**
 * The options of one preference type in its popup, each with a check mark when it is chosen.
 */
public class OptionAdapter extends ArrayAdapter<String> {

    private final FinancialPrefData prefData;
    private final int resource;

    /**
     * The names become the list items. getFlags() must hold at least as many entries as names,
     * index for index.
     */
    public OptionAdapter(Context context, MyFinancialPreferenceActivity activity, int resource, FinancialPrefData prefData) {
        super(context, resource, prefData.getNames());
        this.prefData = prefData;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so both the text and the check mark are set again on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_option_name);
        ImageView checkImage = (ImageView) convertView.findViewById(R.id.iv_option_check);
        nameText.setText(getItem(position));
        // INVISIBLE rather than GONE keeps the mark's space, so checked and unchecked rows line
        // up.
        checkImage.setVisibility(prefData.getFlags().get(position) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
