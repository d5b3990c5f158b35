/*
 * Sends the user to a bank branch through the Gaode map app, the Baidu Map app or the in-app route
 * planner. showNavigationChooser lists the installed map apps in an ActionSheet, and the sheet's
 * listener maps the tapped title back to a route. When neither map app is installed,
 * showNavigationChooser goes straight to the route planner. Failures while parsing coordinates or
 * launching an external app are printed and dropped, so the tap then does nothing.
 */
package com.zenvolix.financing.client.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.soldalix.android.androidcommon.widget.ActionSheet;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.business.product.RoutePlanActivity;
import com.zenvolix.financing.client.utils.MapUtil;
import com.zenvolix.financing.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class BankNavigator {

	/**
	 * Records the Umeng event "navToBank", then hands the branch to RoutePlanActivity under the
	 * "banksub" extra.
	 */
	public static void navigateToBank(BankSub bankSub, Context ctx) {
		MobclickAgent.onEvent(ctx, "navToBank");

		Intent intent = new Intent(ctx, RoutePlanActivity.class);
		intent.putExtra("banksub", bankSub);
		ctx.startActivity(intent);
	}

	public static void showNavigationChooser(final BankSub bankSub, 
			final Context ctx, final FragmentManager fm) {

			ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {

				@Override
				public void onDismiss(ActionSheet dialog, boolean isLongClick) {
				}

				@Override
				public void onOtherButtonClick(ActionSheet dialog, int whichButton, Object object) {
					// Routes are picked by comparing the tapped title with the same localized
					// strings used to build the sheet; any other title, including the default
					// entry, opens the route planner.
					String navSelection = String.valueOf(object);
					if (navSelection.equals(ctx.getString(R.string.navigate_by_gaode))) {
						try {
							// The branch coordinates are converted from the Baidu type before they
							// go to Gaode; a non-numeric coordinate string makes Double.valueOf
							// throw into the catch below.
							MapGeocoder mapGeocoder = new MapGeocoder(ctx, null);
							LatLng latLng = mapGeocoder.convertCoordinate(
									new LatLng(Double.valueOf(bankSub.getBankLocationLatitude()), 
											Double.valueOf(bankSub.getBankLocationLongitude())), 
									CoordinateConverter.CoordType.BAIDU);
							Intent intent = new Intent();
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setData(MapUtil.buildGaoDeUri(ctx, latLng.latitude, latLng.longitude));
							intent.setPackage("com.autonavi.minimap");
							ctx.startActivity(intent);	
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (navSelection.equals(ctx.getString(R.string.navigate_by_baidu))) {
						try {
							// Baidu gets the signed-in user's stored location as the start and the
							// branch as the end; a null account user or a bad number ends in the
							// RuntimeException catch.
							FinancingApplication app = (FinancingApplication) 
									ctx.getApplicationContext();
							AccountUser accountUser = app.getAccountUser();
							LatLng latLng = MapGeocoder.transformLatLng(
									Double.valueOf(accountUser.getLocationX()), 
									Double.valueOf(accountUser.getLocationY()));
							Intent intent = Intent.getIntent(MapUtil.buildBaiduUri(ctx, 
									latLng.latitude, latLng.longitude,
									Double.valueOf(bankSub.getBankLocationLatitude()), 
									Double.valueOf(bankSub.getBankLocationLongitude())));
							ctx.startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
						
					} else {
						navigateToBank(bankSub, ctx);
					}
				}
			};

			// offer only the map apps that are installed, plus the built-in route plan
			List<String> items = new ArrayList<String>();
			if (SystemUtils.isAppInstalled(ctx, "com.autonavi.minimap")) {
				items.add(ctx.getString(R.string.navigate_by_gaode));
			}
			if (SystemUtils.isAppInstalled(ctx, "com.baidu.BaiduMap")) {
				items.add(ctx.getString(R.string.navigate_by_baidu));
			}
			items.add(ctx.getString(R.string.navigate_by_default));

			// The default entry is always added, so a size of 1 means no map app is installed and
			// no sheet is needed.
			if (items.size() == 1) {
				BankNavigator.navigateToBank(bankSub, ctx);
			} else {
				ActionSheet.Builder sheet = ActionSheet.createBuilder(ctx, fm)
						.setCancelButtonTitle(ctx.getString(R.string.cancel))
						.setOtherButtonTitles(ctx.getString(R.string.navigate_by_gaode), 
								ctx.getString(R.string.navigate_by_baidu), 
								ctx.getString(R.string.navigate_by_default))
						.setCancelableOnTouchOutside(true)
						.setListener(listener);
				// The titles come from the filtered list, in the order Gaode, Baidu, default.
				sheet.setOtherButtonTitles(items.toArray(new String[0]));
				sheet.show();
			}
	}
}
