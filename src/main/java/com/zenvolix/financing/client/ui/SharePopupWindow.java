package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fenvanex.android.licaiclient.R;

/**
 * Full-screen share sheet; each target has both a layout and a button wired to the same index.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	public interface OnShareListener {
		/**
		 * @param i 0  朋友圈  1 微信好友  2  QQ好友   3  QQ 空间
		 */
		void onShareSelected(int i);
	}

	private OnShareListener listener;

	private View rootView;
	private RelativeLayout wxLayout;
	private RelativeLayout wxCircleLayout;
	private RelativeLayout qqLayout;
	private RelativeLayout qzoneLayout;

	// mode: 1. 显示 微信好友/朋友圈
	// mode: 2. 显示 QQ好友/空间
	private int mode = 0;

	/**
	 * Only 1 and 2 change visibility; any other value is stored but leaves all four targets as the
	 * layout declares them.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if(mode == 1){
			wxLayout.setVisibility(View.VISIBLE);
			wxCircleLayout.setVisibility(View.VISIBLE);
			qqLayout.setVisibility(View.GONE);
			qzoneLayout.setVisibility(View.GONE);
		}else if(mode == 2){
			wxLayout.setVisibility(View.GONE);
			wxCircleLayout.setVisibility(View.GONE);
			qqLayout.setVisibility(View.VISIBLE);
			qzoneLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setListener(OnShareListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	public SharePopupWindow(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.popup_live_share_layout, null);

		wxLayout = (RelativeLayout) rootView.findViewById(R.id.share_layout_wx);
		wxLayout.setOnClickListener(this);
		rootView.findViewById(R.id.btn_share1).setOnClickListener(this);
		wxCircleLayout = (RelativeLayout) rootView.findViewById(R.id.share_layout_wx_circle);
		wxCircleLayout.setOnClickListener(this);
		rootView.findViewById(R.id.btn_share2).setOnClickListener(this);
		qqLayout = (RelativeLayout) rootView.findViewById(R.id.share_layout_qq);
		qqLayout.setOnClickListener(this);
		rootView.findViewById(R.id.btn_share3).setOnClickListener(this);
		qzoneLayout = (RelativeLayout) rootView.findViewById(R.id.share_layout_qzone);
		qzoneLayout.setOnClickListener(this);
		rootView.findViewById(R.id.btn_share4).setOnClickListener(this);

		setOutsideTouchable(true);
		// Tapping the content_layout area dismisses the sheet without reporting a selection.
		rootView.findViewById(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		setContentView(rootView);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setAnimationStyle(R.style.take_photo_anim);
	}

	/**
	 * Maps both the button and the layout of a target to one index: 0 moments, 1 WeChat friend, 2
	 * QQ friend, 3 QQ zone.
	 */
	@Override
	public void onClick(View view) {
		if(isShowing()){
			dismiss();
		}
		// Stays -1 for any other view id, in which case the listener is not called.
		int i = -1;
		switch (view.getId()){
			case R.id.btn_share2:
			case R.id.share_layout_wx_circle:{
				i = 0;
				break;
			}
			case R.id.btn_share1:
			case R.id.share_layout_wx:{
				i = 1;
				break;
			}
			case R.id.btn_share3:
			case R.id.share_layout_qq:{
				i = 2;
				break;
			}
			case R.id.btn_share4:
			case R.id.share_layout_qzone:{
				i = 3;
				break;
			}
		}
		if(i != -1 && listener != null){
			listener.onShareSelected(i);
		}
	}
}
