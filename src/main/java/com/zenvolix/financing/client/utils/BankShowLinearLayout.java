package com.zenvolix.financing.client.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of three bank images; the selected one gets a larger weight and height, and index 2 is
 * selectable only when cmbcShow is true.
 */
public class BankShowLinearLayout extends LinearLayout {

	public interface onItemListenter {
		void onItemClick(int id);
	}

	private Context context;
	private List<ImageView> bankViews;
	private int selectedIndex = 0;
	private boolean cmbcShow;
	/**
	 * 7 and 14 pick which bank image goes first; other values leave slots 0 and 1 without an
	 * image.
	 */
	private int prefreBank = 7;

	private onItemListenter listener;

	public BankShowLinearLayout(Context context) {
		super(context);
		this.context = context;
		bankViews = new ArrayList<ImageView>();
	}

	public BankShowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		bankViews = new ArrayList<ImageView>();
	}

	public void setCmbcShow(boolean cmbcShow) {
		this.cmbcShow = cmbcShow;
	}

	public void setListenter(onItemListenter listener) {
		this.listener = listener;
	}

	public void setPrefreBank(int prefreBank) {
		this.prefreBank = prefreBank;
	}
 
	/**
	 * Rebuilds all views; a selection on index 2 falls back to 0 if cmbcShow was turned off.
	 */
	public void notifyDataChanged() {
		removeAllViewsInLayout();

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		bankViews.clear();
		if (selectedIndex == 2 && !cmbcShow) {
			selectedIndex = 0;
		}
		for (int i = 0; i < 3; i++) {
			ImageView itemView = createBankView(i);
			bankViews.add(itemView);
			final int temp = i;
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Ignores taps on the current selection and on index 2 while it is hidden.
					if (temp != selectedIndex && (cmbcShow || temp != 2)) {
						selectedIndex = temp;
						notifyDataChanged();
						if (listener != null) {
							listener.onItemClick(selectedIndex);
						}
					}
				}
			});

			addDivider();
		} 
	}

	/**
	 * config: 1. if select cmcb
	 * config: 2. select pf or gf as first bank
	 * config: 3. selectedIndex
	 */
	private ImageView createBankView(int index) {
		ImageView view = new ImageView(context);
		// Height and weight are set in updateBankView; width 0 lets the weight set the share.
		LinearLayout.LayoutParams params = new LayoutParams(0, 0);
		view.setLayoutParams(params);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
	  
		updateBankView(view, index);
		addView(view);
		return view;
	}

	private void updateBankView(ImageView view, int index) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		switch (index) {
		case 0: {
			if (prefreBank == 7) {
				if (selectedIndex == 0) {
					view.setImageResource(R.drawable.img_bank_pf_selected);
				} else {
					view.setImageResource(R.drawable.img_bank_pf);
				}
			} else if (prefreBank == 14) {
				if (selectedIndex == 0) {
					view.setImageResource(R.drawable.img_bank_gf_selected);
				} else {
					view.setImageResource(R.drawable.img_bank_gf);
				}
			}
			break;
		}
		case 1: {
			if (prefreBank == 7) {
				if (selectedIndex == 1) {
					view.setImageResource(R.drawable.img_bank_gf_selected);
				} else {
					view.setImageResource(R.drawable.img_bank_gf);
				}
			} else if (prefreBank == 14) {
				if (selectedIndex == 1) {
					view.setImageResource(R.drawable.img_bank_pf_selected);
				} else {
					view.setImageResource(R.drawable.img_bank_pf);
				}
			}
			break;
		}
		case 2: {
			if (cmbcShow) {
				if (selectedIndex == 2) {
					view.setImageResource(R.drawable.img_bank_ms_selected);
				} else {
					view.setImageResource(R.drawable.img_bank_ms);
				}
			} else {
				view.setImageResource(R.drawable.img_bank_default);
			}
			break;
		}
		}

		// Selected item grows by weight ratio 118 to 104 and height 70 to 51 dp.
		if (index == selectedIndex) {
			params.weight = 118;
			params.height = SystemUtils.dipToPx(context, 70);
		} else {
			params.weight = 104;
			params.height = SystemUtils.dipToPx(context, 51);
		}
	}

	private void addDivider() {
		View divider = new View(context);
		divider.setLayoutParams(new LayoutParams(SystemUtils.dipToPx(context, 13), SystemUtils.dipToPx(context, 59)));
		addView(divider);
	}
}
