/*
 * Maps one bank between a row of the "bank" table, a server JSON object and plain fields.
 * InitBankByDB and saveContentValues share the column-name constants, so a saved bank reads back
 * with the same values. Two JSON readers exist: initByJson reads plain fields plus nested app
 * URLs, while InitBankEncodeJson re-decodes name and info and leaves both URL fields untouched.
 * The static list builders run one reader per array element, and isEmpty flags banks without a
 * positive id.
 */
package com.zenvolix.financing.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bank implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Each constant below is both a column of the bank table and a ContentValues key; the JSON
	 * readers use their own literal keys instead.
	 */
	public static final String DB_TABLE_NAME = "bank";
	public static final String BANK_ID = "bank_id";
	public static final String BANK_NAME = "bank_name";
	public static final String BANK_ICON_URL = "bank_icon_url";
	public static final String DIRECT_BANK_URL = "direct_bank_url";
	public static final String MOBILE_BANK_URL = "mobile_bank_url";
	public static final String BANk_INFO = "bnak_info";
	public static final String SINGLE_LIMIT = "single_limit";
	public static final String DAY_LIMIT = "day_limit";
	public static final String MONTH_LIMIT = "month_limit";

	private Integer bankId;// 银行id
	private String bankName;// 银行名称
	private String bankIconUrl;// 银行图标url
	private String directBankUrl;// 银行直连url
	private String mobileBankUrl;// 银行直连wap端url
	private String bankInfo;// 银行信息
	private String singleLimit;// 单次限额
	private String dayLimit;// 每天限额
	private String monthLimit;// 每月限额

	public String getMonthLimit() {
		return monthLimit;
	}

	public void setMonthLimit(String monthLimit) {
		this.monthLimit = monthLimit;
	}

	public String getDayLimit() {
		return dayLimit;
	}

	public void setDayLimit(String dayLimit) {
		this.dayLimit = dayLimit;
	}

	public String getSingleLimit() {
		return singleLimit;
	}

	public void setSingleLimit(String singleLimit) {
		this.singleLimit = singleLimit;
	}

	public String getBankInfo() {
		return bankInfo;
	}

	public void setBankInfo(String bankInfo) {
		this.bankInfo = bankInfo;
	}

	public String getDirectBankUrl() {
		return directBankUrl;
	}

	public void setDirectBankUrl(String directBankUrl) {
		this.directBankUrl = directBankUrl;
	}

	public String getMobileBankUrl() {
		return mobileBankUrl;
	}

	public void setMobileBankUrl(String mobileBankUrl) {
		this.mobileBankUrl = mobileBankUrl;
	}

	public String getBankIconUrl() {
		return bankIconUrl;
	}

	public void setBankIconUrl(String bankIconUrl) {
		this.bankIconUrl = bankIconUrl;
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

	/**
	 * 根据数据库对象初始化
	 * 
	 * @param cursor
	 */
	public void InitBankByDB(Cursor cursor) {
		// The cursor must already sit on a row holding all nine columns; a missing column gives
		// index -1, which is not a valid column to read.
		this.setBankId(cursor.getInt(cursor.getColumnIndex(BANK_ID)));
		this.setBankName(cursor.getString(cursor.getColumnIndex(BANK_NAME)));
		this.setBankIconUrl(cursor.getString(cursor
				.getColumnIndex(BANK_ICON_URL)));
		this.setDirectBankUrl(cursor.getString(cursor
				.getColumnIndex(DIRECT_BANK_URL)));
		this.setMobileBankUrl(cursor.getString(cursor
				.getColumnIndex(MOBILE_BANK_URL)));
		this.setBankInfo(cursor.getString(cursor.getColumnIndex(BANk_INFO)));
		this.setSingleLimit(cursor.getString(cursor
				.getColumnIndex(SINGLE_LIMIT)));
		this.setDayLimit(cursor.getString(cursor.getColumnIndex(DAY_LIMIT)));
		this.setMonthLimit(cursor.getString(cursor.getColumnIndex(MONTH_LIMIT)));
	}

	/**
	 * Uses the same keys InitBankByDB reads, so a row round-trips; null fields are stored as SQL
	 * null.
	 */
	public ContentValues saveContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(BANK_ID, this.getBankId());
		cv.put(BANK_NAME, this.getBankName());
		cv.put(BANK_ICON_URL, this.getBankIconUrl());
		cv.put(MOBILE_BANK_URL, this.getMobileBankUrl());
		cv.put(DIRECT_BANK_URL, this.getDirectBankUrl());
		cv.put(BANk_INFO, this.getBankInfo());
		cv.put(DAY_LIMIT, this.getDayLimit());
		cv.put(SINGLE_LIMIT, this.getSingleLimit());
		cv.put(MONTH_LIMIT, this.getMonthLimit());
		return cv;
	}

	/**
	 * json初始化数据
	 * 
	 * @param json
	 */
	public void initByJson(JSONObject json) {
		if (json != null) {
			// An absent or non-numeric id becomes -1, which isEmpty reports as empty.
			this.setBankId(json.optInt("id", -1));
			this.setBankName(json.optString("name"));
			this.setBankIconUrl(json.optString("icon"));
			this.setBankInfo(json.optString("info"));
			this.setSingleLimit(json.optString("singleLimit"));
			this.setDayLimit(json.optString("dayLimit"));
			this.setMonthLimit(json.optString("monthLimit"));
			// Both app URLs sit in a nested "apkUrls" object; without it they become "" rather
			// than null.
			JSONObject urlsJson = json.optJSONObject("apkUrls");
			if (urlsJson != null) {
				this.setDirectBankUrl(urlsJson.optString("directBank"));
				this.setMobileBankUrl(urlsJson.optString("mobileBank"));
			} else {
				this.setDirectBankUrl("");
				this.setMobileBankUrl("");
			}

		}
	}

	/**
	 * json初始化数据
	 * 
	 * @param json
	 */
	public void InitBankEncodeJson(JSONObject json) {
		if (json != null) {
			// Here a missing id defaults to 0 instead of -1; isEmpty treats both alike.
			this.setBankId(json.optInt("id"));
			if (json.has("name")) {
				try {
					// Turns each char back into one ISO-8859-1 byte and reads those bytes as
					// UTF-8: UTF-8 bytes C3 A9 wrongly read as Latin-1 give "Ã©", and this step
					// turns them back into "é". Chars above U+00FF have no Latin-1 byte and become
					// '?'.
					this.setBankName(new String(json.optString("name").getBytes(
							"iso-8859-1"), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					// If reached, the name keeps its previous value, which is null on a new Bank.
					e.printStackTrace();
				}
			} else {
				this.setBankName("");
			}

			if (json.has("info")) {
				try {
					this.setBankInfo(new String(json.optString("info").getBytes(
							"iso-8859-1"), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				this.setBankInfo("");
			}
			// Direct and mobile URLs are never set here, so they keep their prior values, null on
			// a new object.
			this.setBankIconUrl(json.optString("icon"));
			this.setSingleLimit(json.optString("singleLimit"));
			this.setDayLimit(json.optString("dayLimit"));
			this.setMonthLimit(json.optString("monthLimit"));
		}
	}

	/**
	 * 获取支持银行列表
	 * 
	 * @param array
	 */
	public static List<Bank> getSupportedBanks(JSONArray array) {
		// A non-object element gives null, which InitBankEncodeJson ignores, so a blank Bank is
		// still added; the list has array.length() entries, or none for a null or empty array.
		List<Bank> list = new ArrayList();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				Bank bank = new Bank();
				bank.InitBankEncodeJson(array.optJSONObject(i));
				list.add(bank);
			}
		}
		return list;
	}

	/**
	 * json初始化数据
	 * 
	 * @param json
	 */
	public static List<Bank> initByJsonList(JSONObject json) {
		List<Bank> list = new ArrayList();
		JSONArray jsonArray = null;
		try {
			// A missing or non-array "banks" value throws here; jsonArray stays null and the list
			// comes back empty.
			jsonArray = json.getJSONArray("banks");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				Bank bank = new Bank();
				try {
					// A non-object element throws; the blank Bank is still added, so list
					// positions match array positions.
					bank.initByJson(jsonArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.add(bank);
			}
		}
		return list;
	}

	/**
	 * json初始化数据
	 * 
	 * @param jsonArray
	 */
	public static List<Bank> initByJsonList(JSONArray jsonArray) {
		List<Bank> list = new ArrayList();

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				Bank bank = new Bank();
				// optJSONObject gives null for a non-object element and initByJson skips null, so
				// the same blank-entry rule holds without a try block.
				bank.initByJson(jsonArray.optJSONObject(i));
				list.add(bank);
			}
		}
		return list;
	}

	public boolean isEmpty() {
		// A null id or one of 0 or below counts as empty; both JSON readers default a missing id
		// into that range.
		if (bankId == null || bankId.compareTo(0) <= 0) {
			return true;
		}
		return false;
	}

}
