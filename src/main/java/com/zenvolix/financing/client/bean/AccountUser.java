/*
 * Holds the signed-in account in one Serializable object: profile, session tokens, chat and file
 * server endpoints, location, password flags and notification counters. InitValueByJson fills the
 * profile from the "userInfo" object of a JSON response. It stores the sub-bank as the string that
 * Controller.serialize produces, and getBankSub turns that string back into an object through
 * Controller.deserialize. Several counter setters add a positive incoming value to the stored
 * count instead of replacing it. convert2User copies the profile fields into a User.
 */
package com.zenvolix.financing.client.bean;

import android.os.Bundle;

import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.type.CommonRelationType;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountUser implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String userId;
	private String userName;
	private String phoneNumber;
	private String gender;
	private String address;
	private String specialSubject;
	private String birthDate;
	private String twoDimenCode;
	private String avatarUrl;
	private CommonRelationType.UserType usertype;
	private String userNickName;
	private String userRemark;
	private String mName;
	private String mIdNum;
	private String sessionKey;

	/**
	 * Location starts as the text form of Double.MAX_VALUE, not "0". The getters put "0" in place
	 * only for null or empty values, so an unset location still reads as that very large number.
	 */
	private String locationX = String.valueOf(Double.MAX_VALUE);
	private String locationY = String.valueOf(Double.MAX_VALUE);
	
	//是否展示代理
	protected String mProxy;
	public String getProxy(){
		return mProxy;
	}
	public void setProxy(String proxy){
		mProxy = proxy;
	}
	//是否设置密码
	protected String mSetPassword;//N,Y
	/**
	 * Stored as "N" or "Y". getSetPassword returns false only for "N", so a null field, before any
	 * call, reports true.
	 */
	public void setSetPassword(boolean isSetPassword){
		if(!isSetPassword){
			mSetPassword = "N";
		}
		else{
			mSetPassword = "Y";
		}
	}
	public boolean getSetPassword(){
		if("N".equals(mSetPassword)){
			return false;
		}
		else{
			return true;
		}
	}
	//是否设置支付密码
	private String mSetPayPassword;//N,Y
	public void setPayPassword(boolean isSetPassword){
		if(!isSetPassword){
			mSetPayPassword = "N";
		}
		else{
			mSetPayPassword = "Y";
		}
	}
	/**
	 * Uses the same rule as getSetPassword: only "N" gives false, and an unset field reports true.
	 */
	public boolean getPayPassword(){
		if("N".equals(mSetPayPassword)){
			return false;
		}
		else{
			return true;
		}
	}
	public String getSpecialSubject() {
		return specialSubject;
	}
	public void setSpecialSubject(String specialSubject) {
		this.specialSubject = specialSubject;
	}
	private String mAliasBinded;
	public String getAliasBinded(){
		return mAliasBinded;
	}
	public void setAliasBinded(String source){
		mAliasBinded = source;
	}
	/**
	 * Holds the sub-bank as the string made by Controller.serialize, which InitValueByJson writes.
	 * getBankSubString returns it without decoding.
	 */
	private String bankSub;
	public String getBankSubString(){
		return bankSub;
	}
	/**
	 * Rebuilds a BankSub from the stored string through Controller.deserialize on every call. If
	 * that throws IOException or ClassNotFoundException, the stack trace is printed and null is
	 * returned, so callers must handle null.
	 */
	public BankSub getBankSub(){
		try {
			return (BankSub)Controller.deserialize(bankSub);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	public void setBankSub(String bankSub){
		this.bankSub = bankSub;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String mUserId) {
		this.userId = mUserId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String mUserName) {
		this.userName = mUserName;
	}

	public String getPhone() {
		return phoneNumber;
	}

	public void setPhone(String mPhoneNumber) {
		this.phoneNumber = mPhoneNumber;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}


	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getTwoDimenCode() {
		return twoDimenCode;
	}

	public void setTwoDimenCode(String twoDimenCode) {
		this.twoDimenCode = twoDimenCode;
	}

	public String getProfileURL() {
		return avatarUrl;
	}

	public void setProfileURL(String profileURL) {
		this.avatarUrl = profileURL;
	}

	public CommonRelationType.UserType getUsertype() {
		return usertype;
	}

	public void setUsertype(CommonRelationType.UserType usertype) {
		this.usertype = usertype;
	}

	public String getNickName() {
		return userNickName;
	}

	public void setNickName(String nickName) {
		this.userNickName = nickName;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getIdNum() {
		return mIdNum;
	}

	public void setIdNum(String mIdNum) {
		this.mIdNum = mIdNum;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String newKey) {
		this.sessionKey = newKey;
	}

	private String cityName;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String newCity) {
		cityName = newCity;
	}

	public AccountUser() {
	}

	public AccountUser(Bundle bundle) {
	}

	private String cityCode;

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String newCityCode) {
		cityCode = newCityCode;
	}
	
	private boolean activated;

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	private String accessSession;

	public String getAccessSession() {
		return accessSession;
	}

	public void setAccessSession(String accessSession) {
		this.accessSession = accessSession;
	}

	private String chatIP;

	public String getChatIP() {
		return chatIP;
	}

	public void setChatIP(String chatIP) {
		this.chatIP = chatIP;
	}

	private String chatPort;

	public String getChatPort() {
		return chatPort;
	}

	public void setChatPort(String chatPort) {
		this.chatPort = chatPort;
	}

	private String fileIP;

	public String getFileIP() {
		return fileIP;
	}

	public void setFileIP(String fileIP) {
		this.fileIP = fileIP;
	}

	private String filePort;

	public String getFilePort() {
		return filePort;
	}

	public void setFilePort(String filePort) {
		this.filePort = filePort;
	}

	/**
	 * Returns "0" only when the stored value is null or empty. Otherwise it returns the stored
	 * text, which is the Double.MAX_VALUE string until setLocationX runs.
	 */
	public String getLocationX() {
		if (locationX == null || locationX.isEmpty()) {
			return "0";
		} else {
			return locationX;
		}
	}

	public void setLocationX(String locationX) {
		this.locationX = locationX;
	}

	public String getLocationY() {
		if (locationY == null || locationY.isEmpty()) {
			return "0";
		} else {
			return locationY;
		}
	}

	public void setLocationY(String locationY) {
		this.locationY = locationY;
	}

	private String IpFileString;

	public String getIpFileString() {
		return IpFileString;
	}

	public void setIpFileString(String ipFileString) {
		IpFileString = ipFileString;
	}

	private String IpChatString;

	public String getIpChatString() {
		return IpChatString;
	}

	public void setIpChatString(String ipChatString) {
		IpChatString = ipChatString;
	}
	
	private String mNewCouponNum;
	public String getNewCouponNum() {
		return mNewCouponNum;
	}
	public void setNewCouponNum(String mNewCouponNum) {
		this.mNewCouponNum = mNewCouponNum;
	}
	
	private String mAddFriendNum;
	public String getAddFriendNum() {
		return mAddFriendNum;
	}
	public void setAddFriendNum(String mAddFriendNum) {
		this.mAddFriendNum = mAddFriendNum;
	}
	private String mNewFriendNum;
	public String getNewFriendNum() {
		return mNewFriendNum;
	}
	public void setNewFriendNum(String mNewFriendNum) {
		this.mNewFriendNum = mNewFriendNum;
	}
	
	private String mAddManagerNum;
	public String getAddManagerNum() {
		return mAddManagerNum;
	}
	public void setAddManagerNum(String addManagerNum) {
		this.mAddManagerNum = addManagerNum;
	}
	private String mNewManagerNum;
	public String getNewManagerNum() {
		return mNewManagerNum;
	}
	public void setNewManagerNum(String newManagerNum) {
		this.mNewManagerNum = newManagerNum;
	}
	
	private String mNewInvestNum;
	public String getNewInvestNum() {
		return mNewInvestNum;
	}
	/**
	 * Adds rather than replaces: a positive incoming value is added to the stored count, so stored
	 * "3" plus incoming "2" gives "5". Zero or a negative value replaces the count. If either
	 * string fails to parse, the catch stores the incoming string unchanged. This includes a null
	 * stored count on the first call, so a first incoming "2" becomes "2".
	 */
	public void setNewInvestNum(String newInvestNum) {
		try{
			if(Integer.parseInt(newInvestNum) > 0){
				this.mNewInvestNum = String.valueOf(Integer.parseInt(newInvestNum) + Integer.parseInt(this.mNewInvestNum));
			}
			else{
				this.mNewInvestNum = newInvestNum;
			}
		}
		catch(Exception e){
			this.mNewInvestNum = newInvestNum;
			e.printStackTrace();
		}
	}
	
	//历史预约
	private String mHistoryAppointNum;
	public String getHistoryAppointNum() {
		return mHistoryAppointNum;
	}
	/**
	 * Uses the same add-or-replace rule as setNewInvestNum, applied to the historical appointment
	 * count.
	 */
	public void setHistoryAppointNum(String mHistoryAppointNum) {
		try{
			if(Integer.parseInt(mHistoryAppointNum) > 0){
				this.mHistoryAppointNum = String.valueOf(Integer.parseInt(mHistoryAppointNum) + Integer.parseInt(this.mHistoryAppointNum));
			}
			else{
				this.mHistoryAppointNum = mHistoryAppointNum;
			}
		}
		catch(Exception e){
			this.mHistoryAppointNum = mHistoryAppointNum;
			e.printStackTrace();
		}
	}
	//新预约
	private String mNewAppointNum;
	public String getNewAppointNum() {
		return mNewAppointNum;
	}
	/**
	 * Uses the same add-or-replace rule as setNewInvestNum, applied to the new appointment count.
	 */
	public void setNewAppointNum(String mNewAppointNum) {
		try{
			if(Integer.parseInt(mNewAppointNum) > 0){
				this.mNewAppointNum = String.valueOf(Integer.parseInt(mNewAppointNum) + Integer.parseInt(this.mNewAppointNum));
			}
			else{
				this.mNewAppointNum = mNewAppointNum;
			}
		}
		catch(Exception e){
			this.mNewAppointNum = mNewAppointNum;
			e.printStackTrace();
		}
	}
	
	/**
	 * Prefers the real name when mName is non-empty. Otherwise it falls back to the nickname,
	 * which may itself be null or empty.
	 */
	public String getDisplayName(){
		String show_name = "";
		if(mName != null && !mName.isEmpty())
			show_name = mName;
		else
			show_name = userNickName;
		
		return show_name;
	}

	/**
	 * Needs a "userInfo" object. If it is absent, getJSONObject throws JSONException, the trace is
	 * printed and no field changes. Inside it, optString yields empty text for missing keys, so
	 * absent text fields become empty rather than null.
	 */
	public void InitValueByJson(JSONObject json) {
		try {
			JSONObject jUser = json.getJSONObject("userInfo");
			setAddress(jUser.optString("address"));
			// Type code 2 maps to a manager. Every other value, including 0 from a missing key,
			// maps to a client.
			setUsertype((jUser.optInt("type") == 2) ? CommonRelationType.UserType.UserTypeManager : CommonRelationType.UserType.UserTypeClient);
			setNickName(jUser.optString("nickName"));
			setBirthDate(jUser.optString("birthDate"));
			setGender(jUser.optString("gender"));
			setProfileURL(jUser.optString("profileURL"));
			setPhone(jUser.optString("phone"));
			setUserId(jUser.optString("id"));
			setName(jUser.optString("name"));
			setIdNum(jUser.optString("idNo"));
			setSpecialSubject(jUser.optString("specialSubject"));
			// Both password flags default to true when their key is missing, which matches how the
			// getters treat an unset flag.
			setSetPassword(jUser.optBoolean("setPassword",true));
			setPayPassword(jUser.optBoolean("setPayPassword",true));
			// The proxy flag is kept as the decimal text of an integer, "-1" when the key is
			// missing.
			setProxy(String.valueOf(jUser.optInt("proxy",-1)));
			
			// A BankSub is created even when "subBank" is missing, in which case optJSONObject
			// passes null to InitByJson. The object is then serialized to a string. If
			// serialization throws IOException, the earlier bankSub string stays in place.
			BankSub bankSub = new BankSub();
			bankSub.InitByJson(jUser.optJSONObject("subBank"));
			try {
				String bankSubStr = Controller.serialize(bankSub);
				setBankSub(bankSubStr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The user type is copied from usertype.
	 */
	public User convert2User(){
		// Copies only profile fields. Session, endpoint, location, counter and password fields are
		// not carried over.
		User user = new User();
		user.setAddress(getAddress());
		user.setUsertype(usertype);
		user.setUserNikename(userNickName);
		user.setBirthday(birthDate);
		user.setGender(gender);
		user.setAvatarUrl(avatarUrl);
		user.setPhoneNumber(phoneNumber);
		// userId must be decimal integer text. A missing or non-numeric id makes Integer.valueOf
		// throw NumberFormatException, which is not caught here.
		user.setUserId(Integer.valueOf(userId));
		user.setIdNo(mIdNum);
		user.setRealName(mName);
		return user;
	}
	
}
