/*
 * Full-screen guide that pages through five images and then opens BusinessMainActivity, passing on
 * the start action id and share action it was started with. Either the skip text or a tap on the
 * last page calls openMainActivity, which also finishes this screen. Page bitmaps are decoded on
 * first display, cached in pageBitmaps for reuse when a page is rebuilt, and recycled in
 * onDestroy. The back key is swallowed so the guide can only be left forward.
 */
package com.zenvolix.financing.client.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolix.financing.client.utils.BitmapUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.utils.AppManager;


public class FirstShowViewPagerActivity extends BaseFragmentActivity implements
																	ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;
	private int startActionId;

	private String shareAction = "";

	public static FirstShowViewPagerActivity instance = null;

	protected boolean skipStatistic()
	{
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View view = View.inflate(mContext, R.layout.guide_activity_new, null);
		setContentView(view);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.rl_app_start);

		// Defaults to -1 when the extra is absent.
		startActionId = getIntent().getIntExtra(
				"start_action_id", -1);

		// Replaces the "" default with null when the extra is absent.
		shareAction = getIntent().getStringExtra("share_action");

		skipView = (TextView) findViewById(R.id.skip_tv);
		pageIndicator = (ImageView) findViewById(R.id.item_image);

		skipView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openMainActivity();
			}
		});

		AppManager.getInstance().addActivity(this);

		LinearLayout.LayoutParams wrapLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new GuidePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	private static final int[] guidePics = new int[] {
			R.drawable.guide_pic_1, R.drawable.guide_pic_2,
			R.drawable.guide_pic_3, R.drawable.guide_pic_4,
			R.drawable.guide_pic_5, };
	private TextView skipView;
	private ImageView pageIndicator;

	/**
	 * One slot per guide image, indexed by page position and shared with the adapter.
	 */
	private Bitmap[] pageBitmaps = new Bitmap[guidePics.length];

	class GuidePagerAdapter extends PagerAdapter {
		private Context context;

		private int screenWidth;
		private int screenHeight;

		public GuidePagerAdapter(Context ctx) {
			this.context = ctx;
			screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
			screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
		}

		@Override
		public int getCount() {
			return guidePics.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the data set changes.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; its bitmap stays cached for reuse.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = View.inflate(context, R.layout.layout_app_start_lastpage, null);
			ImageView imageview = (ImageView) view.findViewById(R.id.iv_app_start);
			
			// Decoded once per page at screen-size bounds; later rebuilds of the page reuse the
			// cached bitmap.
			if (pageBitmaps[position] == null) {
				pageBitmaps[position] = BitmapUtils.decodeResource(context, guidePics[position],screenWidth,screenHeight);
			}
			
			imageview.setImageBitmap(pageBitmaps[position]);

			// Only the last page responds to taps.
			if (position == guidePics.length - 1) // 最后一个页面
			{
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openMainActivity(); // 单击跳入主界面
					}
				});
			}
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader l) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Positions 0 to 4 map to the five dot images, one for each guide page.
	 */
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			pageIndicator.setImageResource(R.drawable.point_01);
			break;
		case 1:
			pageIndicator.setImageResource(R.drawable.point_02);
			break;
		case 2:
			pageIndicator.setImageResource(R.drawable.point_03);
			break;
		case 3:
			pageIndicator.setImageResource(R.drawable.point_04);
			break;
		case 4:
			pageIndicator.setImageResource(R.drawable.point_05);
			break;
		default:
			pageIndicator.setVisibility(View.GONE);
		}
	}

	private void openMainActivity() {
		Intent intent = new Intent(mContext, BusinessMainActivity.class);
		intent.putExtra("start_action_id", startActionId);
		intent.putExtra("share_action", shareAction);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		// Finishing here removes the guide from the back stack, so back from the main screen does
		// not return to it.
		finish();
	}

	
	/**
	 * Returning true consumes the back key; other keys return false without reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 禁用掉返回键
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs after super.onDestroy; null slots, pages never shown, and already recycled bitmaps
		// are skipped.
		for (int i = 0; i < pageBitmaps.length; i++) {
			Bitmap bitmap = pageBitmaps[i];
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
