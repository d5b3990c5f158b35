package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

/**
 * Full-screen popup with a text box and a send button; touches above the input bar dismiss it.
 */
public class SendTextPopupWindow extends PopupWindow {

	public interface OnSendListener {
		void onSend(String content);
	}

	private OnSendListener listener;

	private View rootView;
	private EditText editText;
	private TextView sendButton;

	public void setListener(OnSendListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	public SendTextPopupWindow(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.popup_live_sendtext_layout, null);
		editText = (EditText) rootView.findViewById(R.id.send_text_et);
		sendButton = (TextView) rootView.findViewById(R.id.send_text);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismisses before notifying, so the listener runs with the popup already closed.
				if(isShowing()){
					dismiss();
				}
				if(listener != null){
					// Text is trimmed, so the listener may receive an empty string when only
					// spaces were typed.
					listener.onSend(editText.getText().toString().trim());
				}
			}
		});

		setOutsideTouchable(true);
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Top of the input bar in rootView coordinates; a release above this line counts
				// as tapping the dimmed area.
				int v_realheight = rootView.findViewById(R.id.send_text_layout).getTop();
				int y = (int) event.getY();
				int action = event.getAction();
				if(action == MotionEvent.ACTION_UP){
					if(y < v_realheight){
						dismiss();
					}
				}
				// Consumes every touch so events never pass through the full-screen popup to views
				// beneath.
				return true;
			}
		});
		setContentView(rootView);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setAnimationStyle(R.style.take_photo_anim);
	}
}
