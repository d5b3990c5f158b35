/*
 * Confirms a call to a given phone number and then dials it directly. The number is shown in the
 * layout. OK starts an ACTION_CALL intent through the stored context and dismisses, while cancel
 * only dismisses.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

public class PlaceCallDialog extends Dialog{
	
	private String phoneNumber;
	
	private Context context;
	
	public PlaceCallDialog(Context context, String phoneNum) {
        super(context,R.style.MyDialogStyle);
        this.context = context;
        this.phoneNumber = phoneNum;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.dialog_place_call, null));
		
		// The dialog's own findViewById works here because setContentView has already run.
		TextView phoneNumberTv = (TextView) findViewById(R.id.phone_num_tv);
		phoneNumberTv.setText(phoneNumber);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView okBtn = (TextView) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// ACTION_CALL places the call without showing a dialer, and the CALL_PHONE
				// permission must be granted for it to start.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phoneNumber));
			    context.startActivity(intent);
			    // Dismisses only after startActivity returns. If the launch throws, the dialog
			    // stays open.
			    dismiss();
			}
		});
	
	}

}
