package com.zenvolix.financing.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

/**
 * Lazily created singleton; getInstance is not synchronized, so it is meant for the main thread.
 */
public class LoadingDialogManager {
	private static LoadingDialogManager instance = null;
	private Context context;
	private View contentView;
	private int dialogSize;
	private int dialogWidth;

	private String message = "";

	/**
	 * Builds a square dialog 30% of the screen width, e.g. 1080 px wide gives 324 x 324 px.
	 */
	public Dialog createDialog(Context context,String message) {
		this.context = context;
		// Must be set before the dialog is constructed, since the LoadingDialog constructor reads
		// it into the text view.
		this.message = message;

		Display dis = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		dialogWidth = (int) (dis.getWidth() * 0.3);
		dialogSize =dialogWidth; 

		Dialog loadingDialog = new LoadingDialog(context);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		// contentView is assigned inside the LoadingDialog constructor, so it is only non-null
		// after the line above runs.
		loadingDialog.setContentView((View) contentView);

		WindowManager.LayoutParams params = loadingDialog.getWindow()
				.getAttributes();
		params.width = (int) (dis.getWidth() * 0.3);
		params.height = params.width;
		// Not focusable, so key input keeps going to the window behind while loading.
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		loadingDialog.getWindow().setAttributes(params);

		return loadingDialog;
	}


	private Animation loadingAnimation;

	class LoadingDialog extends Dialog {
		public LoadingDialog(Context context) {
			this(context, R.style.loading_dialog);
		}

		public LoadingDialog(Context context, int theme) {
			// Always uses the loading_dialog style; the theme argument is ignored.
			super(context, R.style.loading_dialog);
			contentView = LayoutInflater.from(context).inflate(R.layout.progressdialog_new_custom, null);
			TextView messageText = (TextView) contentView.findViewById(R.id.tips_loading_msg);
			messageText.setText(message);
		}

		/**
		 * Restarts the spinning animation on each show, with a linear interpolator for constant
		 * speed.
		 */
		public void show() {
			super.show();
			ImageView imageView = (ImageView) contentView.findViewById(R.id.ima_loading);
			loadingAnimation = AnimationUtils.loadAnimation(context,
					R.anim.progress_loading);
			LinearInterpolator linearInterpolator = new LinearInterpolator();
			loadingAnimation.setInterpolator(linearInterpolator);
			imageView.startAnimation(loadingAnimation);

		}

	}

	public static LoadingDialogManager getInstance() {
		if(instance == null){
			instance = new LoadingDialogManager();
		}
		return instance;
	}

}
