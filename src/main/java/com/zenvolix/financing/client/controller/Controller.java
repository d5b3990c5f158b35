/*
 * Controller is a process-wide singleton that connects the app's screens to the local
 * ClientDatabase, to JSON sent by the server, and to the "config" SharedPreferences file. init
 * must run once with a Context before getInstance returns anything other than null. Most save
 * methods call replace on a table with values built by a bean. Most query methods open a cursor,
 * fill a bean from the first or each row through its InitValueByDB, and close the cursor in
 * finally; many swallow exceptions and return null or the rows read so far. The parse methods
 * build beans from server payloads, and saveFriend sends a friend to either the manager tables or
 * the user tables.
 */
package com.zenvolix.financing.client.controller;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import android.util.Base64;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.bean.City;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.bean.product.ProductFactory;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.bean.RoomEvent;
import com.zenvolix.financing.client.bean.SpecialSubject;
import com.zenvolix.financing.client.bean.Update;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.bean.user.Authority;
import com.zenvolix.financing.client.bean.user.Contact;
import com.zenvolix.financing.client.bean.user.ContactWithUserInfo;
import com.zenvolix.financing.client.bean.user.FinancesFriend;
import com.zenvolix.financing.client.bean.user.FinancesManager;
import com.zenvolix.financing.client.bean.user.UserAndManagerRelationShip;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.database.ClientDatabase;
import com.zenvolix.financing.client.database.sql.SqlStatements;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.utils.LogManager;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.exception.ReInitException;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.type.CommonRelationType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里编写主要的控制逻辑
 *
 */
public class Controller {

	/**
	 * Set only by init, so callers of getInstance get null until init has run.
	 */
	private static Controller instance = null;

	/**
	 * Static handle taken from ClientDatabase.getInstance() in the constructor; every query and
	 * write in this class goes through it, including the bank callback in queryBankById.
	 */
	private static ClientDatabase db;
	/**
	 * Supplies the package name for the client-type checks, the preferences used by the category
	 * methods, and the ProductCalculator in buildProductUrl.
	 */
	private Context context;
	/**
	 * The application context cast to FinancingApplication; it holds the logged-in AccountUser,
	 * the elapsed time, the bank list and the special-subject JSON that several methods read.
	 */
	private FinancingApplication application;

	/**
	 * Compares the package name with one fixed string: a match is the user client and any other
	 * name is AppClientTypeAmaldar; with no context it falls back to the user client.
	 */
	public Controller.AppClientType getClientType() {
		if (context != null) {
			String packageName = context.getPackageName();
			if (packageName.equals("com.fenvanex.android.licaiclient")) {
				return AppClientType.AppClientTypeUser;
			}
			return AppClientType.AppClientTypeAmaldar;
		}
		return AppClientType.AppClientTypeUser;
	}

	/**
	 * Makes the same decision as getClientType but returns it as an id, "1" for the user client
	 * and "2" otherwise, so the two methods must be changed together.
	 */
	public String getClientTypeId() {
		if (context != null) {
			String packageName = context.getPackageName();
			if (packageName.equals("com.fenvanex.android.licaiclient")) {
				return "1";
			}
			return "2";
		}
		return "1";
	}

	/**
	 * Protected; within this class only init creates an instance.
	 */
	protected Controller(Context context) {
		this.context = context;
		this.application = (FinancingApplication) this.context
				.getApplicationContext();

		db = ClientDatabase.getInstance();
	}

	/**
	 * Synchronized so that two racing calls cannot both create an instance; a second call throws
	 * ReInitException instead of replacing the first instance and its context.
	 */
	public static synchronized void init(Context context)
			throws ReInitException {
		if (instance == null) {
			instance = new Controller(context);
		} else {
			throw new ReInitException();
		}
	}

	public static Controller getInstance() {
		return instance;
	}

	/**
	 * One statement moves every chat record with status '1' to status '2'; any error is printed
	 * and ignored.
	 */
	public void resetChatRecordStatus() {
		try {
			String sql = "update chatrecordlist set status = '2' where status = '1'";
			db.execSQL(sql,
					new String[0]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A missing "updateClientInfo" object throws JSONException, which is caught here, so the
	 * caller gets an Update with no fields set; missing inner keys become "" or 0 through the opt
	 * getters.
	 */
	public static Update parseUpdate(JSONObject jsonObject) {
		Update update = new Update();
		try {
			JSONObject updateJson = jsonObject.getJSONObject("updateClientInfo");
			String updateLog = updateJson.optString("content");
			String versionName = updateJson.optString("version");
			String downLoadUrl = updateJson.optString("downloadUrl");
			if(!downLoadUrl.startsWith("http://") && !downLoadUrl.startsWith("https://")){
				downLoadUrl = "http://"+downLoadUrl;
			}
			int versionCode = updateJson.optInt("versionCode");

			// Only the exact text "1" forces the upgrade; any other value, including a missing
			// key, leaves force false.
			String isforce = updateJson.optString("forceUpgrade");
			Boolean force = false;
			if (isforce.equals("1")) {
				force = true;
			} else {
				force = false;
			}

			update.setVersionName(versionName);
			update.setVersionCode(versionCode);
			update.setDownloadUrl(downLoadUrl);
			update.setForce(force);
			update.setUpdateLog(updateLog);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return update;
	}

	/**
	 * Joins each contact to its cached user and to the logged-in user's friend relation, which is
	 * bound through the single placeholder. A contact whose is_deleted is null counts as not
	 * deleted.
	 */
	public List<ContactWithUserInfo> getInvitableContacts() {
		List<ContactWithUserInfo> contactInfoList = new ArrayList<ContactWithUserInfo>();
		try {
			String user_id = application.getAccountUser().getUserId();
			String[] arg = new String[] { user_id };
			Cursor c = ClientDatabase
					.getInstance()
					.rawQuery("select A.name as contacts_name,A.phone_number as contacts_phone_number,A.remark as contacts_remark,A.user_id as contacts_user_id,A.is_deleted as contacts_is_deleted,A.nick_name as contacts_nick_name,B.user_id as user_id,B.user_name as user_name,B.client_phone_number as client_phone_number,B.gender as gender,B.address as address,B.birthday as birthday,B.two_dimen_code as two_dimen_code,B.avatar_url as avatar_url,B.user_types as user_types,B.nick_name as nick_name,B.user_remark as user_remark,B.name as name,B.re_remark as re_remark,B.special_subject as special_subject,B.special_subject_id as special_subject_id,B.affiliation as affiliation,B.has_pufa_account as has_pufa_account,B.affiliation_id as affiliation_id,B.inviter as inviter,C.friend_type as friend_type,C.r_type as r_type from contacts A left join user B on B.user_id = A.user_id left join relational_u_u C on C.friend_id = B.user_id and C.user_id = ? where A.is_deleted is null or A.is_deleted != 1",
							arg);
			while (c.moveToNext()) {
				ContactWithUserInfo contactWithUserInfo = new ContactWithUserInfo();
				contactWithUserInfo.InitValueByDB(c);

				// Keeps only contacts that have both a name and a phone number and whose user id
				// is not the logged-in id. A non-numeric account id throws here, and the catch
				// returns the rows gathered so far.
				if (!StringUtils.isEmpty(contactWithUserInfo.getContact()
						.getName())
						&& !StringUtils.isEmpty(contactWithUserInfo.getContact()
								.getPhoneNumber())
						&& contactWithUserInfo.getContact().getUserId() != Integer
								.valueOf(user_id)) {
					contactWithUserInfo.setSNeedInvited(true);
					contactInfoList.add(contactWithUserInfo);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return contactInfoList;
	}

	/**
	 * Each "contactRecommends" entry holds a "user" object plus "name" and "status". User type "1"
	 * becomes a User and any other type becomes a Manager, and both go into the same list.
	 */
	public List<User> parseContactRecommends(JSONObject jsonObject) {
		List<User> recommendsUsers = new ArrayList<User>();
		try {
			JSONArray recommendsArray = jsonObject.optJSONArray("contactRecommends");
			for (int i = 0; i < recommendsArray.length(); i++) {
				JSONObject recommendJson = (JSONObject) recommendsArray
						.get(i);
				JSONObject userJson = recommendJson.optJSONObject("user");
				if (userJson.optString("type").equals("1")) {
					// 用户
					User recommendUser = new User();
					recommendUser.InitValueByJson(userJson);
					// Set after InitValueByJson, so the entry's "name" replaces any user name read
					// from the nested user object.
					recommendUser.setUserName(recommendJson.optString("name"));
					
					// Status "2" marks an existing friend; every other status, including a missing
					// one, becomes no_friend.
					if(recommendJson.optString("status").equals("2")){
						//已经是好友
						recommendUser.setStatus(CommonRelationType.FriendType.yes_friend);
					}else{
						recommendUser.setStatus(CommonRelationType.FriendType.no_friend);
					}
					
					recommendsUsers.add(recommendUser);
				} else {
					// 理财经理
					Manager recommendManager = new Manager();
					recommendManager.InitValueByJson(userJson);
					recommendManager.setUserName(recommendJson.optString("name"));
					
					if(recommendJson.optString("status").equals("2")){
						//已经是好友
						recommendManager.setStatus(CommonRelationType.FriendType.yes_friend);
					}else{
						recommendManager.setStatus(CommonRelationType.FriendType.no_friend);
					}
					
					recommendsUsers.add(recommendManager);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recommendsUsers;
	}

	/**
	 * Changes the application's current AccountUser in place. The user and nick names are blanked
	 * first so that a previous account's names stay only if InitValueByJson does not overwrite
	 * them.
	 */
	public void saveLoginUser(JSONObject userInfoJson) {
		AccountUser loginUser = application.getAccountUser();
		loginUser.setUserName("");
		loginUser.setNickName("");
		loginUser.InitValueByJson(userInfoJson);
		try {
			loginUser.setSessionKey(userInfoJson.optString("sessionKey"));
			// The imServer block is optional, but when it is present both "file" and "chat" are
			// required. If either is missing, the JSONException skips the activation and counter
			// resets below, while the session key is already set.
			if (userInfoJson.has("imServer")) {
				JSONObject imServerInfo = userInfoJson.getJSONObject("imServer");
				JSONObject fileServerInfo = imServerInfo.getJSONObject("file");
				JSONObject chatServerInfo = imServerInfo.getJSONObject("chat");
				loginUser.setChatIP(chatServerInfo.optString("ip"));
				loginUser.setChatPort(chatServerInfo.optString("port"));
				loginUser.setFileIP(fileServerInfo.optString("ip"));
				loginUser.setFilePort(fileServerInfo.optString("port"));
				loginUser.setIpChatString(loginUser.getChatIP() + ":"
						+ loginUser.getChatPort());
				loginUser.setIpFileString(loginUser.getFileIP() + ":"
						+ loginUser.getFilePort());
			}
			// A fresh login marks the account active and resets every new-item counter to "0".
			loginUser.setActivated(true);
			loginUser.setAddFriendNum("0");
			loginUser.setAddManagerNum("0");
			loginUser.setNewInvestNum("0");
			loginUser.setNewAppointNum("0");
			loginUser.setNewManagerNum("0");
			loginUser.setNewFriendNum("0");
			loginUser.setNewCouponNum("0");
			// 默认没有绑定个推别名
			loginUser.setAliasBinded("0");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		application.setAccountUser(loginUser);
	}

	/***************************************************************************************************************
	 * 和UserAndManagerRelationShip类相关的操作
	 * **************************************************************************************************************/

	public long insertManagerRelation(UserAndManagerRelationShip uMRelationShip) {

		// replace overwrites a row that conflicts with an existing one, so saving the same
		// relation twice does not fail.
		return db.replace(
				"relational_u_m", uMRelationShip.saveContentValues(uMRelationShip));
	}

	/**
	 * Matches on both manager_id and user_id; when no row matches, nothing is written and no row
	 * is inserted.
	 */
	public void updateManagerRelation(UserAndManagerRelationShip uMRelationShip) {
		String selection = "manager_id=? AND user_id=?";
		String[] selectionArgs = { ""
				+ uMRelationShip.getManager_id(), "" + uMRelationShip.getUser_id() };

		db.update(
				"relational_u_m", uMRelationShip.saveContentValues(uMRelationShip),
				selection, selectionArgs);
	}

	/* UserUser */
	public long insertUserRelation(UserAndUserRelationShip uURelationShip) {
		return db.replace(
				"relational_u_u", uURelationShip.saveContentValues(uURelationShip));
	}

	public void updateUserRelation(UserAndUserRelationShip uURelationShip) {
		// Matches on both friend_id and user_id; when no row matches, nothing is inserted.
		String selection = "friend_id=? AND user_id=?";
		String[] selectionArgs = { ""
				+ uURelationShip.getFriend_id(), "" + uURelationShip.getUser_id() };

		db.update(
				"relational_u_u", uURelationShip.saveContentValues(uURelationShip),
				selection, selectionArgs);
	}

	/***************************************************************************************************************
	 * 和User类相关的操作
	 * **************************************************************************************************************/

	public static Object deserialize(String str)
			throws IOException, ClassNotFoundException {
		// Reverses serialize by Base64-decoding the text and reading one Java object, which the
		// caller must cast. Malformed Base64 or an incompatible stream fails with an exception.
		byte[] byteArray = Base64.decode(str, Base64.DEFAULT);
		ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
		ObjectInputStream ois = new ObjectInputStream(bis);
		Object object = ois.readObject();
		ois.close();
		return object;
	}

	public static String serialize(Serializable object)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		oos.close();
		// Base64.DEFAULT inserts line breaks into long output; deserialize decodes with the same
		// flag, so the two stay compatible.
		return new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
	}

	/**
	 * If the user is already cached, the stored remark is copied over the incoming one, so a
	 * server refresh does not erase the local remark. The elapsed time is then stamped onto the
	 * user before the replace.
	 */
	public long saveUser(User user) {
		User u = queryUser(user.getUserId());
		if (u != null) {
			user.setUserRemark(u.getUserRemark());
		}
		user.setRelatiedMillionTime(String.valueOf(application
				.getElapsedTime()));
		return db.replace("user",
				user.saveContentValues());
	}

	/**
	 * Despite its name, wipeRemark=true keeps the stored remark by copying it onto the user, while
	 * false writes the user's own remark. The method returns the count of rows updated.
	 */
	public int updateUser(User user, boolean wipeRemark) {
		if (wipeRemark) {
			User u = queryUser(user.getUserId());
			if (u != null) {
				user.setUserRemark(u.getUserRemark());
			}
		}
		String selection = "user_id=?";
		String[] selectionArgs = { "" + user.getUserId() };
		user.setRelatiedMillionTime(String.valueOf(application
				.getElapsedTime()));
		return db.update("user",
				user.saveContentValues(), selection, selectionArgs);
	}

	/***************************************************************************************************************
	 * 和Product类相关的操作
	 ***************************************************************************************************************
	 */

	public long saveProduct(ProductInterface pi) {
		// The product supplies its own table name and values, so one method serves every product
		// kind.
		return db.replace(pi.GetDBTableName(), pi.saveContentValues());

	}

	public void updateProduct(ProductInterface pi) {
		String selection = pi.GetDBMainIDName() + "=?";
		String[] selectionArgs = { "" + pi.GetDBMainID() };
		db.update(pi.GetDBTableName(),
				pi.saveContentValues(), selection, selectionArgs);
	}

	/**
	 * The factory builds an empty product of the requested kind only to learn its table and key
	 * column, then the first matching row fills it. Any exception returns null.
	 */
	public ProductInterface queryProduct(ProductInterface.ProductType productKind, int productID) {
		ProductInterface pi = ProductFactory.createProduct(productKind);
		Cursor c = null;
		try {
			String clause = "select * from ";
			clause += (pi.GetDBTableName() + " where " + pi.GetDBMainIDName() + "=" + productID);
			c = db.rawQuery(clause, null);
			if (c == null)
				return null;
			c.getCount();
			if (c.moveToNext()) {
				pi.InitValueByDB(c);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogManager.LogShow("ChatListDb queryList exception: " + ex.toString());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// A product whose key is still null after loading counts as not found.
		if (pi.GetDBMainID() == null)
			return null;
		return pi;
	}

	/***************************************************************************************************************
	 * 和Current类相关的操作
	 ***************************************************************************************************************
	 */

	public long saveCurrent(CurrentDatil current) {
		return db.replace("current", current.toContentValues());
	}

	/**
	 * Returns the first row whose id matches, or null when there is no such row or an error
	 * occurs.
	 */
	public CurrentDatil queryCurrent(int id) {
		CurrentDatil current = null;
		Cursor c = null;
		try {
			String clause = "select * from ";
			clause += ("current where id=" + id);
			c = db.rawQuery(clause,null);
			if (c == null)
				return current;

			if (c.moveToNext()) {
				current = new CurrentDatil();
				current.fromCursor(c);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogManager.LogShow("ChatListDb queryList exception: " + ex.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return current;
	}

	/***************************************************************************************************************
	 * 和Authority类相关的操作
	 ***************************************************************************************************************
	 */

	public long saveAuthority(Authority authority) {
		return db.replace("authority",
				authority.saveContentValues(authority));
	}

	public long saveManager(Manager manager) {
		return db.replace("manager",
				manager.saveManagerContentValues());
	}

	/**
	 * Joins the manager row to its user row, and the aliases match the column names InitValueByDB
	 * reads. Because of the left join, a manager with no user row is still returned, with its user
	 * columns null.
	 */
	public Manager queryManager(int managerId) {
		Manager manager = null;
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select user.user_id as user_id,"
							+ "user.user_name as user_name,"
							+ "user.nick_name as nick_name,"
							+ "user.client_phone_number as client_phone_number,"
							+ "user.gender as gender,"
							+ "user.address as address,"
							+ "user.birthday as birthday,"
							+ "user.avatar_url as avatar_url,"
							+ "user.user_types as user_types,"
							+ "user.two_dimen_code as two_dimen_code,"
							+ "user.related_milliontime as related_milliontime,"
							+ "user.user_remark as user_remark,"
							+ "user.special_subject as special_subject,"
							+ "user.special_subject_id as special_subject_id,"
							+ "user.affiliation as affiliation,"
							+ "user.has_pufa_account as has_pufa_account,"
							+ "user.affiliation_id as affiliation_id,"
							+ "user.inviter as inviter,"
							+ "user.name as name,"
							+ "user.re_remark as re_remark,"
							+ "manager.user_id as manager_user_id,"
							+ "manager.manager_type as manager_type,"
							+ "manager.manager_title as manager_title,"
							+ "manager.manager_code as manager_code,"
							+ "manager.bank_id as bank_id,"
							+ "manager.bank_detail_id as bank_detail_id,"
							+ "manager.service_level as service_level,"
							+ "manager.profession_life_year as profession_life_year,"
							+ "manager.vocational_qualifications as vocational_qualifications,"
							+ "manager.manager_phone_number as manager_phone_number,"
							+ "manager.manager_called_name as manager_called_name,"
							+ "manager.manager_status as manager_status,"
							+ "manager.manager_branch_serialize as manager_branch_serialize "
							+ "from manager left join user on manager.user_id = user.user_id "
							+ "Where manager.user_id = ?",
					new String[] { String.valueOf(managerId) });
			if (c == null)
				return manager;
			if (c.moveToNext()) {
				manager = new Manager();
				manager.InitValueByDB(c);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogManager.LogShow("ChatListDb queryList exception: " + ex.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return manager;
	}

	/**
	 * Updates friend_type on every manager relation of the logged-in user, not on a single
	 * manager. The value is stored as the enum's toString(), while queryRelationManager matches on
	 * name().
	 */
	public void saveManagerRelation(CommonRelationType.FriendType ftype) {
		ContentValues cv = new ContentValues();
		cv.put("friend_type", ftype.toString());
		String whereClause = "user_id = ?";
		String[] whereArgs = { application.getAccountUser().getUserId() };
		db.update(
				"relational_u_m", cv, whereClause, whereArgs);
	}
	
	public long saveVideoAndWarn(RoomEvent room){
		// Uses insert rather than the replace used by the other save methods, so an existing row
		// is not overwritten.
		return db.insert("video_and_warn", room.toContentValues());
	}
	
	/**
	 * Returns the first event for the room id, or null when there is none.
	 */
	public RoomEvent queryVideoAndWarn(String roomId){
		RoomEvent roomEvent = null;
		Cursor c = null;
		try {
			String clause = "select * from ";
			clause += ("video_and_warn where room_id = ?");
			c = db.rawQuery(clause, new String[] { roomId });
			if (c == null)
				return roomEvent;

			if (c.moveToNext()) {
				roomEvent = new RoomEvent();
				roomEvent.fromCursor(c);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogManager.LogShow("ChatListDb queryList exception: " + ex.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return roomEvent;
	}

	/**
	 * Looks up the relation between one manager and the logged-in user and maps its text columns
	 * back to enum values.
	 */
	public UserAndManagerRelationShip queryRelationManager(int managerId) {
		UserAndManagerRelationShip uAMRelationShip = null;
		Cursor c = null;
		try {
			String clause = "select * from ";
			clause += ("relational_u_m where manager_id=" + managerId + " and user_id =" + application.getAccountUser().getUserId());
			c = db.rawQuery(clause,null);
			if (c == null)
				return uAMRelationShip;

			if (c.moveToNext()) {
				uAMRelationShip = new UserAndManagerRelationShip();
				uAMRelationShip.setManager_id(c.getInt(c.getColumnIndex("manager_id")));
				uAMRelationShip.setUser_id(c.getInt(c.getColumnIndex("user_id")));

				// Text matching neither FriendType name leaves the friend type unset. A null
				// column makes equals throw; the catch logs it and the partly filled relation is
				// still returned.
				String friend_type = c.getString(c
						.getColumnIndex("friend_type"));
				if (friend_type.equals(CommonRelationType.FriendType.no_friend.name())) {
					uAMRelationShip.setFriend_type(CommonRelationType.FriendType.no_friend);
				} else if (friend_type.equals(CommonRelationType.FriendType.yes_friend.name())) {
					uAMRelationShip.setFriend_type(CommonRelationType.FriendType.yes_friend);
				}

				// r_type is compared with each RelationType name in turn, and text matching none
				// of them leaves r_type unset.
				String r_type = c.getString(c.getColumnIndex("r_type"));
				if (r_type.equals(CommonRelationType.RelationType.unknown_friend.name())) {
					uAMRelationShip
							.setR_type(CommonRelationType.RelationType.unknown_friend);
				}else if (r_type.equals(CommonRelationType.RelationType.friend_status_accept.name())) {
					uAMRelationShip
							.setR_type(CommonRelationType.RelationType.friend_status_accept);
				}else if (r_type.equals(CommonRelationType.RelationType.friend_status_acceptedbyfriend.name())) {
					uAMRelationShip
							.setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
				}else if (r_type.equals(CommonRelationType.RelationType.friend_status_add.name())) {
					uAMRelationShip
					.setR_type(CommonRelationType.RelationType.friend_status_add);
				}else if (r_type.equals(CommonRelationType.RelationType.friend_status_apply.name())) {
					uAMRelationShip
					.setR_type(CommonRelationType.RelationType.friend_status_apply);
				}else if (r_type.equals(CommonRelationType.RelationType.friend_status_delete.name())) {
					uAMRelationShip
					.setR_type(CommonRelationType.RelationType.friend_status_delete);
				}else if (r_type.equals(CommonRelationType.RelationType.friend_status_deletedByFriend.name())) {
					uAMRelationShip
					.setR_type(CommonRelationType.RelationType.friend_status_deletedByFriend);
				}else if (r_type.equals(CommonRelationType.RelationType.friend_status_friendinaddressbook.name())) {
					uAMRelationShip
					.setR_type(CommonRelationType.RelationType.friend_status_friendinaddressbook);
				}else if (r_type.equals(CommonRelationType.RelationType.friend_status_waitforaccept.name())) {
					uAMRelationShip
					.setR_type(CommonRelationType.RelationType.friend_status_waitforaccept);
				}else if (r_type.equals(CommonRelationType.RelationType.friend_status_reserved.name())) {
					uAMRelationShip
					.setR_type(CommonRelationType.RelationType.friend_status_reserved);
				}
				uAMRelationShip.setDate(c.getString(c.getColumnIndex("date")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogManager.LogShow("ChatListDb queryList exception: " + ex.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return uAMRelationShip;
	}
	
	
	public long saveContact(Contact contact) {
		return db.replace("contacts", contact.saveContentValues(contact));
	}
	
	/**
	 * Only phone_number, name and remark are copied from the first matching row; other contact
	 * fields stay unset.
	 */
	public Contact queryContactByPhone(String phoneNum){
		Contact contact = null;
		Cursor c = null;
		try {
			String clause = "select * from ";			
			clause += ("contacts where phone_number=?");
			c = db.rawQuery(clause, new String[] { phoneNum });
			if (c == null)
				return contact;
			if (c.moveToNext()) {
				contact = new Contact();
				contact.setPhoneNumber(c.getString(c
						.getColumnIndex("phone_number")));
				contact.setName(c.getString(c
						.getColumnIndex("name")));
				contact.setRemark(c.getString(c
						.getColumnIndex("remark")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogManager.LogShow("ChatListDb queryList exception: " + ex.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return contact;
	}

	public UserAndUserRelationShip queryUserRelation(String userId,
			String friendId) {
		UserAndUserRelationShip uURelationShip = null;
		Cursor c = null;
		try {
			String clause = "select * from relational_u_u where user_id=? and friend_id=?";
			c = db.rawQuery(clause, new String[] { userId, friendId });
			// If several rows match, each one replaces the previous result, so the last row wins;
			// errors are swallowed and return whatever was built.
			while (c.moveToNext()) {
				uURelationShip = new UserAndUserRelationShip();
				uURelationShip.InitValueByDB(c);
			}
		} catch (Exception ex) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return uURelationShip;
	}

	/**
	 * 币种对应的字符串资源
	 */
	public int getCurrencyNameRes(String type) {
		// Maps a currency code string to a string resource: "-1" means no limit, codes "2" to "7"
		// each have their own resource, and any other code gives str_unknown.
		if (type.equals("-1")) {
			return R.string.common_nolimit;
		} else if (type.equals("2")) {
			return R.string.currency_renmingbi;
		} else if (type.equals("3")) {
			return R.string.currency_dollor;
		} else if (type.equals("4")) {
			return R.string.currency_eur;
		} else if (type.equals("5")) {
			return R.string.currency_pound;
		} else if (type.equals("6")) {
			return R.string.currency_aud;
		} else if (type.equals("7")) {
			return R.string.currency_gangbi;
		} else {
			return R.string.str_unknown;
		}
	}

	/**
	 * Reads versionName from the package info and falls back to the version_unknown resource when
	 * the package cannot be found.
	 */
	public static String getAppVersionName(Context context) {
		String versionName;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = context.getString(R.string.version_unknown);
		}
		return versionName;
	}

	public ArrayList<User> queryShareFinancesFriends(String userId) {
		ArrayList<User> users = new ArrayList<User>();
		Cursor c = null;

		try {
			Log.i("ContentValues", "shareFinancesFriends: "
					+ SqlStatements.queryClientFriendsByTime);
			// Runs the shared SQL constant with the user id as its only argument and turns each
			// row into a User; errors are printed and the rows read so far are returned.
			c = db.rawQuery(
					SqlStatements.queryClientFriendsByTime,
					new String[] { userId });
			while (c.moveToNext()) {
				User user = new User();
				user.InitValueByDB(c);
				users.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return users;
	}

	/**
	 * Same shape as queryShareFinancesFriends but with the date-ordered query, and errors are
	 * swallowed silently.
	 */
	public ArrayList<User> queryFinancesFriends(String userId) {
		ArrayList<User> users = new ArrayList<User>();
		Cursor c = null;

		try {
			String sql = SqlStatements.queryClientFriendsByDate;
			String[] strArray = new String[] { userId };
			Log.i("ContentValues", "getFinancesFriends" + sql);
			c = db.rawQuery( sql,
					strArray);
			while (c.moveToNext()) {
				User user = new User();
				user.InitValueByDB(c);
				Log.i("ContentValues", "getFinancesFriends: Id-->"
						+ user.getUserId());
				users.add(user);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return users;
	}

	/**
	 * Turns each row of the manager query into a Manager; errors silently return the managers read
	 * so far.
	 */
	public ArrayList<Manager> queryManagersByUser(String userId) {
		ArrayList<Manager> managers = new ArrayList<Manager>();
		Cursor c = null;
		try {
			String sql = SqlStatements.queryManagersOfUserOrdered;
			String[] strArray = new String[] { userId };
			c = db.rawQuery( sql,
					strArray);
			while (c.moveToNext()) {
				Manager manager = new Manager();
				manager.InitValueByDB(c);
				managers.add(manager);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return managers;
	}

	public UserAndManagerRelationShip queryManagerRelation(String userId,
			String manaId) {
		UserAndManagerRelationShip relation = null;
		Cursor c = null;
		try {
			String sql = "select * from relational_u_m where user_id=? and manager_id=?";
			c = db.rawQuery( sql,
					new String[] { userId, manaId });
			while (c.moveToNext()) {
				relation = new UserAndManagerRelationShip();
				relation.InitValueByDB(c);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return relation;
	}

	/**
	 * Each relation row becomes a FinancesFriend, and the row for the user itself is left out; a
	 * non-numeric userId throws in parseInt, and the catch returns an empty or partial list.
	 */
	public ArrayList<FinancesFriend> queryFriendList(String userId) {

		ArrayList<FinancesFriend> friends = new ArrayList<FinancesFriend>();
		Cursor c = null;
		try {
			String sql = SqlStatements.queryFriendRelations;
			String[] strArray = new String[] { userId };
			c = db.rawQuery( sql,
					strArray);
			while (c.moveToNext()) {
				FinancesFriend finaceFriend = new FinancesFriend();
				finaceFriend.InitValueByDB(c);
				if (finaceFriend.getUserId() != Integer.parseInt(userId))
					friends.add(finaceFriend);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return friends;
	}

	/**
	 * Runs the same friend-relation SQL as queryFriendList but fills FinancesManager objects
	 * through InitUserValueByDB, and also excludes the user itself.
	 */
	public ArrayList<FinancesManager> queryFinancesManagerUsers(String userId) {
		ArrayList<FinancesManager> managers = new ArrayList<FinancesManager>();
		Cursor c = null;

		try {
			String sql = SqlStatements.queryFriendRelations;
			String[] strArray = new String[] { userId };
			c = db.rawQuery( sql,
					strArray);
			while (c.moveToNext()) {
				FinancesManager finaceManager = new FinancesManager();
				finaceManager.InitUserValueByDB(c);
				if (finaceManager.getUserId() != Integer.parseInt(userId))
					managers.add(finaceManager);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		Log.i("ContentValues",
				"queryAllNewFinances: " + managers.size());
		return managers;
	}

	/**
	 * Reads manager relations rather than friend relations and fills FinancesManager through
	 * InitValueByDB, again skipping the user's own id.
	 */
	public ArrayList<FinancesManager> queryNewManagers(String userId) {
		ArrayList<FinancesManager> newManagers = new ArrayList<FinancesManager>();
		Cursor c = null;

		try {
			String sql = SqlStatements.queryManagerRelations;
			String[] strArray = new String[] { userId };
			Log.d("getnewmanagers", "sql:" + sql);
			c = db.rawQuery( sql,
					strArray);
			while (c.moveToNext()) {
				FinancesManager financesManager = new FinancesManager();
				financesManager.InitValueByDB(c);
				if (financesManager.getUserId() != Integer.parseInt(userId))
					newManagers.add(financesManager);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return newManagers;
	}

	/**
	 * Returns the first user row with this id, or null when there is none or an error occurs.
	 */
	public User queryUser(int id) {
		User user = null;
		Cursor c = null;
		try {
			String clause = "select * from ";
			clause += ("user where user_id=" + id);
			System.out.println("sql==" + clause);
			c = db.rawQuery(clause, null);
			if (c == null)
				return user;

			if (c.moveToNext()) {
				user = new User();
				user.InitValueByDB(c);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogManager.LogShow("ChatListDb queryList exception: " + ex.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return user;
	}

	public List<Chat> searchChats(String key) {
		List<Chat> chats = new ArrayList<Chat>();
		Cursor c = null;
		try {
			String user_id = application.getAccountUser().getUserId();
			String sql = SqlStatements.queryChatFriends;
			// Wraps the key for a LIKE match, so "ab" becomes "%ab%". The SQL must take the user
			// id followed by the pattern twice, in that order.
			String like_arg = "%" + key + "%";
			String[] argArray = new String[] { user_id, like_arg,
					like_arg };
			c = db.rawQuery( sql,
					argArray);

			// The chat and its user are both filled from the same cursor row.
			while (c.moveToNext()) {
				Chat chat = new Chat(Integer.valueOf(user_id));
				chat.InitValueByDB(c);
				User user = new User();
				user.InitValueByDB(c);
				chat.setUser(user);
				chats.add(chat);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return chats;
	}

	public List<Manager> searchManagers(String key) {
		List<Manager> managers = new ArrayList<Manager>();
		Cursor c = null;
		try {
			String sql = SqlStatements.queryManagersOfClient;
			String like_arg = "%" + key + "%";
			// Binds the account id and then the pattern twice; the SQL constant must have exactly
			// these three placeholders.
			String[] argArray = new String[] {
					application.getAccountUser().getUserId(), like_arg, like_arg };
			c = db.rawQuery( sql,
					argArray);
			while (c.moveToNext()) {
				Manager manager = new Manager();
				manager.InitValueByDB(c);
				managers.add(manager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return managers;
	}

	public List<User> searchUsers(String key) {
		List<User> users = new ArrayList<User>();
		Cursor c = null;
		try {
			String sql = SqlStatements.queryClientsOfUser;
			String like_arg = "%" + key + "%";
			// Binds the account id and then the pattern three times, so queryClientsOfUser must
			// have four placeholders in this order.
			String[] argArray = new String[] {
					application.getAccountUser().getUserId(), like_arg, like_arg,like_arg };
			c = db.rawQuery( sql,
					argArray);
			while (c.moveToNext()) {
				User user = new User();
				user.InitValueByDB(c);
				users.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return users;
	}
	
	/**
	 * Passes each element of "friends" to saveFriend. A missing array or a malformed element
	 * throws, and the catch stops any elements that come after it.
	 */
	public void saveFriends(JSONObject jsonObject){
		try {
			JSONArray friendsJson = jsonObject.getJSONArray("friends");
			for (int i = 0; i < friendsJson.length(); i++) {
				saveFriend(friendsJson.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entries without "destUser" are ignored. optString returns the text "null" for a JSON null
	 * remark, which is turned into "".
	 */
	public void saveFriend(JSONObject destUserJson){
		JSONObject userJson = destUserJson.optJSONObject("destUser");
		if (userJson != null) {
			User newUser = new User();
			newUser.InitValueByJson(userJson);
			String content = destUserJson.optString("remark");
			if(destUserJson.optString("remark").equals("null")){
				content = "";
			}
			newUser.setUserRemark(content);
			// For a manager, the relation goes into relational_u_m, and a fresh Manager parsed
			// from the same JSON is saved to both the user and manager tables. The remark read
			// above is not carried into this branch.
			if (newUser.getUsertype().equals(CommonRelationType.UserType.UserTypeManager)) {
				// 理财师
				UserAndManagerRelationShip managerRelation = new UserAndManagerRelationShip();
				managerRelation.setManager_id(newUser.getUserId());
				managerRelation.setUser_id(Integer.parseInt(application.getAccountUser()
						.getUserId()));
				managerRelation.setFriend_type(CommonRelationType.FriendType.yes_friend);
				managerRelation.setR_type(CommonRelationType.RelationType.unknown_friend);
				managerRelation.setDate(String.valueOf(application
						.getElapsedTime()));
				insertManagerRelation(managerRelation);
				
				Manager manager = new Manager();
				manager.InitValueByJson(userJson);
				saveUser(manager);
				saveManager(manager);
			} else {
				// saveUser swaps in the stored remark when this user is already cached, so the
				// remark from the JSON is kept only for users that are not yet stored.
				saveUser(newUser);
				UserAndUserRelationShip userRelation = new UserAndUserRelationShip();
				userRelation.setFriend_id(newUser.getUserId());
				userRelation.setUser_id(Integer.parseInt(application.getAccountUser()
						.getUserId()));
				userRelation.setFriend_type(CommonRelationType.FriendType.yes_friend);
				userRelation.setR_type(CommonRelationType.RelationType.unknown_friend);
				userRelation.setDate(String.valueOf(application
						.getElapsedTime()));
				insertUserRelation(userRelation);
			}
		}
	}

	/**
	 * A NoConnectionError gets its own message, and every other Volley error gets the generic
	 * network message.
	 */
	public static void showNetworkError(Context context, VolleyError error) {
		if (error instanceof NoConnectionError) {
			Toast.makeText(context, R.string.unsupport_network_connection,
					Toast.LENGTH_SHORT).show();
		} else {
			// 其他异常，一概提示网络异常
			Toast.makeText(context, R.string.str_tip_unknow_host_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	// 查询bank，如果没查询出来就从网络上进行查询
	public Bank queryBankById(Context context, int bankId) {
		// Ids of 1000 or more are reduced by integer division; for example, 12034 becomes 12.
		if (bankId >= 1000) {
			bankId = bankId / 1000;
		}

		// Final copies so that the anonymous callback can read the id and fill the same Bank
		// object.
		final int id = bankId;
		final Bank rtnbank = new Bank();
		Cursor c = null;
		try {
			String[] argsArray = new String[] { String.valueOf(id) };

			c = db.rawQuery("select * from bank where bank_id=?", argsArray);
			if (c != null) {
				// On a cache hit the bank is filled and returned at once.
				if (c.moveToNext()) {
					rtnbank.InitBankByDB(c);
					return rtnbank;
				}
				// On a miss the full bank list is requested and the still-empty rtnbank is
				// returned. Whenever the callback runs, it saves every bank and then fills that
				// same object if the id is now cached.
				FinancingHttpClient.getInstance().getBankList(
						new ApiClient.ApiCallback() {
							@Override
							public void onSuccess(String tag, JSONObject json) {

								if (JsonResponses.isSuccess(json)) {
									JSONObject dataJson = JsonResponses
											.getData(json);
									if (dataJson != null) {
										// 解析银行数据
										List<Bank> bankList = Bank
												.initByJsonList(dataJson);
										for (Bank bank : bankList) {
											Controller.getInstance().saveBank(
													bank);
										}
									}
								}

								String[] argsArray2 = new String[] { String
										.valueOf(id) };
								Cursor c2 = db
										.rawQuery("select * from bank where bank_id=?",
												argsArray2);
								if (c2 != null && c2.moveToNext()) {
									rtnbank.InitBankByDB(c2);
								}
							}

							@Override
							public String[] getErrorArgs(String tag,
									ApiErrorInfo error) {
								return null;
							}

							// Errors are ignored, so the returned bank stays empty.
							@Override
							public void onError(String tag, VolleyError error) {

							}
						});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogManager.LogShow("getBankById queryList exception: "
					+ ex.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rtnbank;
	}

	/**
	 * Integer.parseInt throws NumberFormatException on text that is not a number.
	 */
	public Bank queryBankById(Context context, String bankId) {
		return queryBankById(context, Integer.parseInt(bankId));
	}

	/**
	 * Synchronized because banks are saved from the network callback as well as from other
	 * callers; returns -1 when the database or the bank is null.
	 */
	public synchronized long saveBank(Bank bank) {
		if (db != null && bank != null) {
			return db.replace("bank",
					bank.saveContentValues());
		}
		return -1;
	}

	/**
	 * Returns every city row, or null only when the cursor itself is null.
	 */
	public List<City> queryCities() {
		Cursor c = db.rawQuery("select * from city",
				null);
		if (c != null) {
			List<City> cities = new ArrayList<City>();
			while (c.moveToNext()) {
				City city = new City();
				city.readFromCursor(c);
				cities.add(city);
			}
			return cities;
		}
		return null;
	}

	/**
	 * Takes metres as a string. For example, "150000" gives ">100km", "850.6" is truncated to
	 * "850m", and "2500" gives "2.50Km"; DecimalFormat uses the default locale's decimal
	 * separator.
	 */
	public static String formatDistance(String distance) {
		String result = "";
		if (Double.parseDouble(distance) / 1000 > 100) {
			result = ">100km";
		} else if (Double.parseDouble(distance) / 1000 < 1) {
			result = (int) (Double.parseDouble(distance)) + "m";
		} else {
			DecimalFormat df = new DecimalFormat("#.00");
			result = df.format(Double.parseDouble(distance) / 1000) + "Km";
		}
		return result;
	}

	public boolean isShowTimeExpired(Context c) {
		SharedPreferences sp = c.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The key "show_tiem" must match the spelling used in recordShowTime; 0 means nothing has
		// been recorded yet.
		long showTime = sp.getLong("show_tiem", 0);
		long currentTime = System.currentTimeMillis();
		long dayTime = 1000*60*60*24;
		// 默认少于1天
		return (currentTime-dayTime) >= showTime ? true : false;
	}

	public void recordShowTime(Context c) {
		SharedPreferences sp = c.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("show_tiem", System.currentTimeMillis());
		// commit writes synchronously, so a later isShowTimeExpired sees the new time.
		editor.commit();
	}
	
	public void recordAdIconTime(Context c) {
		SharedPreferences sp = c.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("ad_icon_time", System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * Returns 0 when no ad icon time has been recorded, which makes isAdIconExpired true.
	 */
	public long getAdIconTime(Context c) {
		SharedPreferences sp = c.getSharedPreferences("config", Context.MODE_PRIVATE);
		return sp.getLong("ad_icon_time", 0);
	}
	
	public String getAdIconJson(Context c) {
		SharedPreferences sp = c.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Returns "" when no ad icon JSON has been stored.
		return sp.getString("ad_icon_json", "");
	}
	
	public void saveAdIconJson(Context c,String json) {
		SharedPreferences sp = c.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ad_icon_json", json);
		editor.commit();
	}

	public boolean isAdIconExpired(Context c) {
		long currentTime = System.currentTimeMillis();
		long adIconTime = getAdIconTime(c);
		// 默认多于5分钟
		return (currentTime-1000*60*5) >= adIconTime ? true : false;
	}
	
	public void saveCatagoryJson(String json) {
		// Unlike the ad and show methods, this uses the controller's own context rather than a
		// parameter, so it works only after init.
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("catagory_json", json);
		editor.commit();
	}
	
	public String getCatagoryJson() {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return sp.getString("catagory_json", "");
	}
	
	/**
	 * Appends the bank name, redeem rate, duration, risk and redeem base as text to baseUrl.
	 * Category 2 sends the seven-day rate times 100; other categories send the integer part of the
	 * expected rate divided by 100 to two decimals, so 425 becomes "4.25".
	 */
	public String buildProductUrl(FinancesProduct p,String baseUrl) {
		DecimalFormat df = new DecimalFormat("0.00");
		ProductCalculator rcalc = new ProductCalculator(context, p);
		StringBuffer sb = new StringBuffer();
		sb.append(baseUrl);
		sb.append("?bankName=" + p.getBank().getBankName());
		sb.append("&redeemRate="+p.getExtraYield()+"&duration="+rcalc.getInvestGapText()+"&riskType="+rcalc.getRiskTypeText()+"&riskLevel="+rcalc.getRiskLevelText()+"&redeemBase="+p.getRedeemBase());
		if(p.getCategory()==2){
			sb.append("&estimatedRate="+(Double.valueOf(p.getSevenDayRate())*100));
		}else{
			sb.append("&estimatedRate=" + df.format(((float)(p.getProductExpectedRate().intValue())/(float)100)));
		}
		return sb.toString();
	}
	
	/**
	 * True only when the id is non-null and equals the id of one subject parsed from the
	 * application's cached special-subject JSON; it stops at the first match.
	 */
	public boolean hasMatchingEntry(String specialSubjectId){
		boolean hasMatching = false;
		List<SpecialSubject> subjects = SpecialSubject.parseList(application.getSpecialSubjectJson());
		if(subjects.size()>0 && specialSubjectId!=null){
			for (int i = 0; i < subjects.size(); i++) {
				if(specialSubjectId.equals(subjects.get(i).getId())){
					hasMatching = true;
					break;
				}
			}
		}else{
			hasMatching = false;
		}
		return hasMatching;
	}

	/**
	 * 当前程序运行类型
	 */
	public enum AppClientType {
		/**
		 * The two values returned by getClientType.
		 */
		AppClientTypeUser, AppClientTypeAmaldar;
	}


	public List<Bank> getBanks() {
		return application.getBanks();
	}

	/**
	 * The financial preference kept in the user's configuration: bankId, duration, currency,
	 * riskType and riskLevel, each a comma-separated list of codes, empty for 不限.
	 */
	public com.zenvolix.financing.client.bean.FinancialPreference parseFinancialPreference(JSONObject json) {
		com.zenvolix.financing.client.bean.FinancialPreference preference = new com.zenvolix.financing.client.bean.FinancialPreference();
		// Renames keys as it copies: duration goes to invest_gap, currency to money_type, and
		// riskLevel to risk_detail; a missing key becomes "".
		preference.setBank_id(json.optString("bankId"));
		preference.setInvest_gap(json.optString("duration"));
		preference.setMoney_type(json.optString("currency"));
		preference.setRisk_type(json.optString("riskType"));
		preference.setRisk_detail(json.optString("riskLevel"));
		return preference;
	}
}
