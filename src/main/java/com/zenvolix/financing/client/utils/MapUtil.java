/*
 * Builds navigation deep links for two map apps from coordinates and the app name resource. The
 * AMap builder returns a parsed Uri, while the Baidu builder returns an intent-URI string that the
 * caller must turn into an Intent. Coordinates are formatted with String.valueOf and inserted
 * unconverted.
 */
package com.zenvolix.financing.client.utils;

import android.content.Context;
import android.net.Uri;

import com.fenvanex.android.licaiclient.R;

/**
 * 地图工具类
 * 
 */
public class MapUtil {

	/**
	 * 高德地图获取Uri
	 * @param latitude 目的地纬度
	 * @param longitude 目的地经度
	 */
	public static Uri buildGaoDeUri(Context context,double latitude,double longitude){
		// The app name becomes sourceApplication, the destination is passed as lat and lon, and
		// dev and style are fixed values.
		final String amapUri ="androidamap://navi?sourceApplication=" +
				context.getString(R.string.app_name)+"&lat="+
				String.valueOf(latitude)+"&lon="+String.valueOf(longitude)+"&dev=1"+"&style=2";
		return Uri.parse(amapUri);
	}

	/**
	 * 百度map获取Uri
	 * @param originLa 起点
	 * @param destLa 终点
	 * @return
	 */
	public static String buildBaiduUri(Context context,double originLa, double originLng,
									   double destLa, double destLng) {
		// Origin and destination are each written as "latitude,longitude", e.g. origin=31.2,121.5.
		StringBuilder builder = new StringBuilder();
		builder.append("intent://map/direction?");
		builder.append("origin=" + String.valueOf(originLa) + ","
				+ String.valueOf(originLng));
		builder.append("&destination=" + String.valueOf(destLa) + ","
				+ String.valueOf(destLng));
		// 交通方式
		builder.append("&mode=driving");
		// 坐标类型
		builder.append("&coord_type=bd09ll");
		builder.append("&src=" + context.getString(R.string.app_name));
		// This suffix uses Android's intent-URI form, naming the bdapp scheme and the Baidu Maps
		// package the link targets.
		builder.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

		return builder.toString();

	}
}
