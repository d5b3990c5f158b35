package com.zenvolix.financing.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

/**
 * Drop-down menu of three items below an anchor view; the layout must contain item_0..item_2 and
 * text_0..text_2.
 */
public class ItemMenuPopup implements View.OnClickListener {

	public interface MenuListener{
		void onItemSelected(int resultCode);
		void onCancel();
	}

	private Context context;
	private PopupWindow popupWindow;
	private View contentView;
	private View anchorView;
	private int layoutRes;

	/**
	 * Back-key and outside-touch paths call onCancel without a null check, so a listener is
	 * required.
	 */
	MenuListener listener;
	
	public ItemMenuPopup(View anchorView, Context mContext, int layoutRes, MenuListener l) {
		this.context = mContext;
		this.anchorView = anchorView;
		this.layoutRes = layoutRes;
		this.listener = l;
		init();
	}

	private void init() {
		initView(); 
		initPopup();
	}
	 
	
	 
	public void show() {

		popupWindow.showAsDropDown(anchorView, 0, 0);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Colours the chosen text_N with the highlight colour and the other two black; indexes outside
	 * 0..2 change nothing.
	 */
	public void highlightTab(int index) {
		if (index == 0) {
			TextView mTextView = (TextView) contentView.findViewById(R.id.text_0);
			mTextView.setTextColor(context.getResources().getColor(R.color.common_text_candy));

			TextView mTextView1 = (TextView) contentView.findViewById(R.id.text_1);
			mTextView1.setTextColor(context.getResources().getColor(R.color.common_text_black));

			TextView mTextView2 = (TextView) contentView.findViewById(R.id.text_2);
			mTextView2.setTextColor(context.getResources().getColor(R.color.common_text_black));
		} else if (index == 1) {
			TextView mTextView = (TextView) contentView.findViewById(R.id.text_0);
			mTextView.setTextColor(context.getResources().getColor(R.color.common_text_black));

			TextView mTextView1 = (TextView) contentView.findViewById(R.id.text_1);
			mTextView1.setTextColor(context.getResources().getColor(R.color.common_text_candy));

			TextView mTextView2 = (TextView) contentView.findViewById(R.id.text_2);
			mTextView2.setTextColor(context.getResources().getColor(R.color.common_text_black));

		} else if (index == 2) {
			TextView mTextView = (TextView) contentView.findViewById(R.id.text_0);
			mTextView.setTextColor(context.getResources().getColor(R.color.common_text_black));

			TextView mTextView1 = (TextView) contentView.findViewById(R.id.text_1);
			mTextView1.setTextColor(context.getResources().getColor(R.color.common_text_black));

			TextView mTextView2 = (TextView) contentView.findViewById(R.id.text_2);
			mTextView2.setTextColor(context.getResources().getColor(R.color.common_text_candy));

		}
	}

	private void initPopup() {
		// Null background with focusable set makes the content view handle back key and outside
		// touches itself.
		popupWindow = new PopupWindow(contentView);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		contentView = View.inflate(context, layoutRes, null);
		contentView.findViewById((R.id.item_0)).setOnClickListener(this);
		contentView.findViewById((R.id.item_1)).setOnClickListener(this);
		contentView.findViewById((R.id.item_2)).setOnClickListener(this);

		// Needed so the content view can take focus and receive the back key through its key
		// listener.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isExist = false;
				// Returns true only when it dismissed, so back presses while hidden stay
				// unhandled.
				if (popupWindow.isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
					isExist = true;
					popupWindow.dismiss();
					listener.onCancel();
				}
				return isExist;
			}
		});
		
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Outside touches arrive with coordinates beyond the view's own drawing rect,
				// which is how they are detected.
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Rect rect = new Rect();
					contentView.getDrawingRect(rect);
					if (!rect.contains(x, y)) {
						popupWindow.dismiss();
						listener.onCancel();
					}
				}
				return true;
			}
		});
	}

	/**
	 * The listener is notified before the highlight changes, then the popup always closes.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.item_0:{
			if(listener != null){
				listener.onItemSelected(0);
			}
			highlightTab(0);
			break;
		}
		case R.id.item_1:{
			if(listener != null){
				listener.onItemSelected(1);
			}
			highlightTab(1);
			break;
		}
		case R.id.item_2:{
			if(listener != null){
				listener.onItemSelected(2);
			}
			highlightTab(2);
			break;
		}
		default:
			break;
		}
		popupWindow.dismiss();

	}
}
