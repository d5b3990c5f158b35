/*
 * Represents one cash coupon read from JSON and converts a JSON array into a list of coupons.
 * Price, redeem base and status are plain ints. The validity date is parsed with Joda-Time from a
 * "yyyy-MM-dd" string.
 */
package com.zenvolix.financing.client.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class CashCoupon implements Serializable {
	
	private String mId;
	public String getId() {
		return mId;
	}
	public void setId(String mId) {
		this.mId = mId;
	}
	
	private int mPrice;
	public int getPrice() {
		return mPrice;
	}
	public void setPrice(int mPrice) {
		this.mPrice = mPrice;
	}
	
	private int mRedeemBase;
	public int getmRedeemBase() {
		return mRedeemBase;
	}
	public void setRedeemBase(int redeemBase) {
		this.mRedeemBase = redeemBase;
	}
	
	private int mStatus;
	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	
	private DateTime mValid;	
	public DateTime getValid() {
		return mValid;
	}
	public void setValid(DateTime mValid) {
		this.mValid = mValid;
	}
	
	private String mComment;
	public String getComment() {
		return mComment;
	}
	public void setComment(String mComment) {
		this.mComment = mComment;
	}
	
	/**
	 * A null object leaves every field at its default. Otherwise missing numeric keys read as 0
	 * and missing text keys as empty.
	 */
	public void InitByJson(JSONObject data){
		if(data != null){
			setId(data.optString("id"));
			setPrice(data.optInt("price"));
			setRedeemBase(data.optInt("redeemBase"));
			setStatus(data.optInt("status"));
			// Epoch millisecond 0 in the default time zone. A date that matches the pattern parses
			// to midnight of that day in the default zone.
			DateTime dt = new DateTime(0);
			try{
				DateTimeFormatter dtf =  DateTimeFormat.forPattern("yyyy-MM-dd");
				dt = dtf.parseDateTime(data.optString("valid"));
			}
			catch(Exception e){
				// unparsable date keeps the epoch default
			}
			setValid(dt);
			setComment(data.optString("comment"));
		}
	}
	
	/**
	 * Returns an empty list, never null, for a null or empty array. An entry that is not a JSON
	 * object still adds a coupon with default fields, because optJSONObject yields null and
	 * InitByJson then does nothing.
	 */
	public static List<CashCoupon> getCashCouponLsit(JSONArray jArray){
		List<CashCoupon> list = new ArrayList<CashCoupon>();
		if(jArray != null && jArray.length() >0){
			for(int i=0;i<jArray.length();i++){
				CashCoupon item = new CashCoupon();
				item.InitByJson(jArray.optJSONObject(i));
				list.add(item);
			}
		}
		return list;
	}
}
