/*
 * Maps one bank branch between a row of the "sub_bank" table, a server JSON object and plain
 * fields. saveContentValues and InitValueByDB share the KEY_ constants as column names, so a saved
 * branch reads back with the same values. InitByJson uses its own literal JSON keys, several
 * spelled differently from the columns, and GetListByJson runs InitByJson on each element of a
 * "branches" array. Coordinates and distance are kept as the strings received and are never parsed
 * here.
 */
package com.zenvolix.financing.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankSub implements Serializable {
	private static final long serialVersionUID = -7811362133114748547L;
	/**
	 * These KEY_ values name database columns only; the JSON reader uses other spellings for some
	 * of the same fields, such as "id", "banktype" and "vipService".
	 */
	public final static String DB_TABLE_NAME = "sub_bank";
	public static final String KEY_BANK_SUB_ID = "subBankId";
	public static final String KEY_BANK_SUB_NAME = "subBankName";
	public static final String KEY_CITY_ID = "cityId";
	public static final String KEY_BANK_ADDRESS = "address";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_GPS_LONGITUDE = "gpsLongitude";
	public static final String KEY_GPS_LATITUDE = "gpsLatitude";
	public static final String KEY_BANK_NAME = "bankName";
	public static final String KEY_BANK_ID = "bankId";
	public static final String KEY_BANK_ICON = "icon";
	public static final String KEY_FULLTIME_NUM = "fullTimeNum";
	public static final String KEY_FULLTIMEONLINE_NUM = "fullTimeOnlineNum";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DISTANCE = "distance";
	public static final String KEY_VIP_SERVIE = "vip_service";

	private Integer bankSubId;// 支行id
	private String bankSubName;// 支行名称
	private String bankSubAddress;// 支行地址
	private String bankLocationGpsLongitude;// 支行GPS经度
	private String bankLocationGpsLatitude;// 支行GPS纬度
	private String bankLocationLongitude;// 支行经度
	private String bankLocationLatitude;// 支行纬度
	private Integer bankId;// 银行id
	private String bankName;// 银行名称
	private String bankIcon;// 银行图标
	private Integer fullTimeNum;// 全职数
	private Integer fullTimeOnlineNum;// 全职在线数
	private Integer cityId;// 城市id
	private String banktype;// 银行类型
	private String banksubDistance;// 支行距离
	/**
	 * A primitive, so an unset VIP flag reads as 0 rather than null, unlike the Integer fields
	 * above.
	 */
	private int vipService;// VIP服务

	public String getBankLocationGpsLongitude() {
		return bankLocationGpsLongitude;
	}

	public void setBankLocationGpsLongitude(String bankLocationGpsLongitude) {
		this.bankLocationGpsLongitude = bankLocationGpsLongitude;
	}

	public String getBankLocationGpsLatitude() {
		return bankLocationGpsLatitude;
	}

	public void setBankLocationGpsLatitude(String bankLocationGpsLatitude) {
		this.bankLocationGpsLatitude = bankLocationGpsLatitude;
	}

	public Integer getCityId() {
		return cityId;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	public int getVipService() {
		return vipService;
	}

	public void setVipService(int vipService) {
		this.vipService = vipService;
	}

	public Integer getBankSubId() {
		return bankSubId;
	}

	public void setBankSubId(Integer bankSubId) {
		this.bankSubId = bankSubId;
	}

	public String getBankSubName() {
		return bankSubName;
	}

	public void setBankSubName(String bankSubName) {
		this.bankSubName = bankSubName;
	}

	public String getBankSubAddress() {
		return bankSubAddress;
	}

	public void setBankSubAddress(String bankSubAddress) {
		this.bankSubAddress = bankSubAddress;
	}

	public Integer getBankId() {
		return bankId;
	}

	public void setBankId(Integer bankId) {
		this.bankId = bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankIcon() {
		return bankIcon;
	}

	public void setBankIcon(String bankIcon) {
		this.bankIcon = bankIcon;
	}

	public Integer getFullTimeNum() {
		return fullTimeNum;
	}

	public void setFullTimeNum(Integer fullTimeNum) {
		this.fullTimeNum = fullTimeNum;
	}

	public Integer getFullTimeOnlineNum() {
		return fullTimeOnlineNum;
	}

	public void setFullTimeOnlineNum(Integer fullTimeOnlineNum) {
		this.fullTimeOnlineNum = fullTimeOnlineNum;
	}

	public String getBankLocationLongitude() {
		return bankLocationLongitude;
	}

	public void setBankLocationLongitude(String bankLocationLongitude) {
		this.bankLocationLongitude = bankLocationLongitude;
	}

	public String getBankLocationLatitude() {
		return bankLocationLatitude;
	}

	public void setBankLocationLatitude(String bankLocationLatitude) {
		this.bankLocationLatitude = bankLocationLatitude;
	}

	public String getBanktype() {
		return banktype;
	}

	public void setBanktype(String banktype) {
		this.banktype = banktype;
	}

	public String getBanksubDistance() {
		return banksubDistance;
	}

	public void setBanksubDistance(String banksubDistance) {
		this.banksubDistance = banksubDistance;
	}

	/**
	 * 保存所有属性
	 */
	public ContentValues saveContentValues() {
		// Puts all sixteen fields under the KEY_ constants, the same sixteen keys InitValueByDB
		// reads, so one row round-trips; null Integer and String fields are stored as SQL null.
		ContentValues cv = new ContentValues();
		cv.put(KEY_BANK_SUB_ID, this.getBankSubId());
		cv.put(KEY_BANK_SUB_NAME, this.getBankSubName());
		cv.put(KEY_BANK_ID, this.getBankId());
		cv.put(KEY_BANK_ICON, this.getBankIcon());
		cv.put(KEY_BANK_NAME, this.getBankName());
		cv.put(KEY_TYPE, this.getBanktype());
		cv.put(KEY_CITY_ID, this.getCityId());
		cv.put(KEY_BANK_ADDRESS, this.getBankSubAddress());
		cv.put(KEY_LATITUDE, this.getBankLocationLatitude());
		cv.put(KEY_LONGITUDE, this.getBankLocationLongitude());
		cv.put(KEY_GPS_LATITUDE, this.getBankLocationGpsLatitude());
		cv.put(KEY_GPS_LONGITUDE, this.getBankLocationGpsLongitude());
		cv.put(KEY_FULLTIME_NUM, this.getFullTimeNum());
		cv.put(KEY_FULLTIMEONLINE_NUM, this.getFullTimeOnlineNum());
		cv.put(KEY_VIP_SERVIE, this.getVipService());
		cv.put(KEY_DISTANCE, this.getBanksubDistance());
		return cv;
	}

	/**
	 * Expects a cursor already moved to a row containing every KEY_ column; a missing column gives
	 * index -1, which is not a valid column to read.
	 */
	public void InitValueByDB(Cursor cursor) {
		this.setBankSubId(cursor.getInt(cursor.getColumnIndex(KEY_BANK_SUB_ID)));
		this.setBankSubName(cursor.getString(cursor
				.getColumnIndex(KEY_BANK_SUB_NAME)));
		this.setBankId(cursor.getInt(cursor.getColumnIndex(KEY_BANK_ID)));
		this.setBankIcon(cursor.getString(cursor.getColumnIndex(KEY_BANK_ICON)));
		this.setBankName(cursor.getString(cursor.getColumnIndex(KEY_BANK_NAME)));
		this.setBanktype(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
		this.setCityId(cursor.getInt(cursor.getColumnIndex(KEY_CITY_ID)));
		this.setBankSubAddress(cursor.getString(cursor
				.getColumnIndex(KEY_BANK_ADDRESS)));
		this.setBankLocationLatitude(cursor.getString(cursor
				.getColumnIndex(KEY_LATITUDE)));
		this.setBankLocationLongitude(cursor.getString(cursor
				.getColumnIndex(KEY_LONGITUDE)));
		this.setBankLocationGpsLatitude(cursor.getString(cursor
				.getColumnIndex(KEY_GPS_LATITUDE)));
		this.setBankLocationGpsLongitude(cursor.getString(cursor
				.getColumnIndex(KEY_GPS_LONGITUDE)));
		this.setFullTimeNum(cursor.getInt(cursor
				.getColumnIndex(KEY_FULLTIME_NUM)));
		this.setFullTimeOnlineNum(cursor.getInt(cursor
				.getColumnIndex(KEY_FULLTIMEONLINE_NUM)));
		this.setVipService(cursor.getInt(cursor.getColumnIndex(KEY_VIP_SERVIE)));
		this.setBanksubDistance(cursor.getString(cursor.getColumnIndex(KEY_DISTANCE)));

	}

	/**
	 * Sets all sixteen fields: missing keys give 0 for numbers and "" for strings, so afterwards
	 * no String field is null; a null jobj leaves the object unchanged.
	 */
	public void InitByJson(JSONObject jobj) {
		if (jobj != null) {
			// The branch id arrives under "id" but is stored in the subBankId column.
			this.setBankSubId(jobj.optInt("id"));
			this.setBankSubName((jobj.optString("name")));
			this.setBankSubAddress(jobj.optString("address"));
			this.setBankId(jobj.optInt("bankId"));
			this.setBankName(jobj.optString("bankName"));
			this.setBankIcon(jobj.optString("icon"));
			this.setCityId(jobj.optInt("cityId"));
			this.setFullTimeNum(jobj.optInt("fullTimeNum"));
			this.setFullTimeOnlineNum(jobj.optInt("fullTimeOnlineNum"));
			this.setBankLocationLongitude(jobj.optString("longitude"));
			this.setBankLocationLatitude(jobj.optString("latitude"));
			// The JSON key is "banktype" while the column is "type"; renaming one does not rename
			// the other.
			this.setBanktype(jobj.optString("banktype"));
			this.setBanksubDistance(jobj.optString("distance"));
			this.setBankLocationGpsLatitude(jobj.optString("gpsLatitude"));
			this.setBankLocationGpsLongitude(jobj.optString("gpsLongitude"));
			// optInt also accepts numeric strings, so "1" and 1 both give 1; anything else, or an
			// absent key, gives 0.
			this.setVipService(jobj.optInt("vipService"));
		}
	}

	/**
	 * Reads no field of this instance, so any BankSub, even a blank one, can make the call; each
	 * element gets its own new object.
	 */
	public List<BankSub> GetListByJson(JSONObject json) {
		List<BankSub> list = new ArrayList<BankSub>();
		try {
			// A missing "branches" key throws at once and gives an empty list; a non-object
			// element throws mid-loop, so parsing stops there and only earlier branches are kept.
			// For elements [obj, 5, obj] the list holds just the first branch.
			JSONArray arry = json.getJSONArray("branches");
			for (int i = 0; i < arry.length(); i++) {
				BankSub sub = new BankSub();
				sub.InitByJson(arry.getJSONObject(i));
				list.add(sub);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
