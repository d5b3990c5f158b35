/*
 * A title-less activity that serves as the context menu for a chat message. It reads the message
 * type and list position from its intent, and uses the text-message layout only when the type
 * matches the text chat code. Any touch that reaches the activity closes it with no result, while
 * delete returns the position to the caller.
 */
package com.zenvolix.financing.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.chat.MessageType;

public class ContextMenu extends Activity {
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int chatTextType = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeText);
		int type = getIntent().getIntExtra("type", -1);
		// For any other type no content view is set, so the window opens with no menu content.
		if (type == chatTextType) {
			setContentView(R.layout.context_menu_for_text);
		}
		// Defaults to -1 when the caller passes no position, and delete then returns -1.
		this.position = getIntent().getIntExtra("position", -1);
	}

	/**
	 * Touches that no child view consumes end up here, so tapping outside the menu items finishes
	 * the activity without setting a result.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public void delete(View v) {
		// Result code 2, with the stored position, tells the caller which list item the menu was
		// opened for.
		setResult(2, new Intent().putExtra("position", this.position));
		finish();
	}
}
