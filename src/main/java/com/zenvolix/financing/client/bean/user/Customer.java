/*
 * Represents a User as seen from the current user's side, adding a friend type and a relation
 * type. InitValueByDB fills the fields from a cursor row by column name and turns text columns
 * into CommonRelationType enums. The copy constructor duplicates an existing Customer field by
 * field. ContactWithUserInfo extends this class and reuses the FRIEND_TYPE and R_TYPE column
 * names.
 */
package com.zenvolix.financing.client.bean.user;

import android.database.Cursor;

import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.type.CommonRelationType;

public class Customer extends User {

	private static final long serialVersionUID = 1L;
	/**
	 * Cursor column names for the friend and relation types, shared with ContactWithUserInfo.
	 */
	public static final String FRIEND_TYPE = "friend_type";
	public static final String R_TYPE = "r_type";

	/**
	 * These are protected so the copy constructor and subclasses reach them directly;
	 * ContactWithUserInfo keeps its own ForContact pair beside them.
	 */
	protected CommonRelationType.FriendType friendType;
	protected CommonRelationType.RelationType relationType;

	public Customer() {

	}

	/**
	 * Copies references, so strings and enums are shared with other; only the fields listed here
	 * are carried over.
	 */
	public Customer(Customer other) {
		this.userId = other.userId;
		this.address = other.address;
		this.avatarUrl = other.avatarUrl;
		this.birthday = other.birthday;
		this.gender = other.gender;
		this.phoneNumber = other.phoneNumber;
		this.status = other.status;
		this.twoDimenCode = other.twoDimenCode;
		this.userName = other.userName;
		this.userNickname = other.userNickname;
		this.userRemark = other.userRemark;
		this.usertype = other.usertype;
		this.friendType = other.friendType;
		this.relationType = other.relationType;
	}

	@Override
	public void InitValueByDB(Cursor cursor) {
		// Columns are looked up by name, so the query must supply these aliases. The phone number
		// comes from client_phone_number, and the real name comes from name rather than nick_name.
		this.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		this.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
		this.setPhoneNumber(cursor.getString(cursor
				.getColumnIndex("client_phone_number")));
		this.setGender(cursor.getString(cursor.getColumnIndex("gender")));
		this.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		this.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
		this.setTwoDimenCode(cursor.getString(cursor
				.getColumnIndex("two_dimen_code")));
		this.setAvatarUrl(cursor.getString(cursor
				.getColumnIndex("avatar_url")));

		String userTypes = cursor.getString(cursor
				.getColumnIndex("user_types"));
		// Only the exact text UserTypeClient gives a client; null or any other value, for example
		// an empty string, falls back to UserTypeManager.
		if (userTypes != null
				&& userTypes.equals(CommonRelationType.UserType.UserTypeClient.name())) {
			this.setUsertype(CommonRelationType.UserType.UserTypeClient);
		} else {
			this.setUsertype(CommonRelationType.UserType.UserTypeManager);
		}

		this.setUserNikename(cursor.getString(cursor
				.getColumnIndex("nick_name")));
		this.setUserRemark(cursor.getString(cursor
				.getColumnIndex("user_remark")));

		this.setRealName(cursor.getString(cursor.getColumnIndex("name")));
		String friendTypes = cursor.getString(cursor
				.getColumnIndex(FRIEND_TYPE));
		String relationTypes = cursor.getString(cursor
				.getColumnIndex(R_TYPE));

		// friendType is always set here: yes_friend only for that exact text, and no_friend for
		// null or anything else.
		if (friendTypes != null
				&& friendTypes.equals(CommonRelationType.FriendType.yes_friend.name())) {
			this.setFriendType(CommonRelationType.FriendType.yes_friend);
		} else {
			this.setFriendType(CommonRelationType.FriendType.no_friend);
		}

		// reserved | apply | waitforaccept | accept | acceptedbyfriend | add |
		// delete | friendinaddressbook "reserved",//状态保留字段
		// "apply",//申请添加好友
		// "waitforaccept",//apply类型好友添加成功之后，对方状态
		// "accept",//接受添加的请求
		// "acceptedbyfriend",//apply 的请求对方接受之后的状态
		// "delete",//删除好友
		// "add",//加好友
		// "friendinaddressbook"//通讯录联系人
		if (relationTypes != null) {
			// Values are compared with the enum constants' names, so the stored text must be the
			// full constant name, such as friend_status_apply. A null or unmatched value leaves
			// relationType as it was, which may be non-null after the copy constructor or an
			// earlier call.
			if (relationTypes
					.equals(CommonRelationType.RelationType.friend_status_accept
							.name())) {
				this.setRelationType(CommonRelationType.RelationType.friend_status_accept);
			} else if (relationTypes
					.equals(CommonRelationType.RelationType.friend_status_acceptedbyfriend
							.name())) {
				this.setRelationType(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
			} else if (relationTypes
					.equals(CommonRelationType.RelationType.friend_status_add
							.name())) {
				this.setRelationType(CommonRelationType.RelationType.friend_status_add);
			} else if (relationTypes
					.equals(CommonRelationType.RelationType.friend_status_apply
							.name())) {
				this.setRelationType(CommonRelationType.RelationType.friend_status_apply);
			} else if (relationTypes
					.equals(CommonRelationType.RelationType.friend_status_delete
							.name())) {
				this.setRelationType(CommonRelationType.RelationType.friend_status_delete);
			} else if (relationTypes
					.equals(CommonRelationType.RelationType.friend_status_friendinaddressbook
							.name())) {
				this.setRelationType(CommonRelationType.RelationType.friend_status_friendinaddressbook);
			} else if (relationTypes
					.equals(CommonRelationType.RelationType.friend_status_reserved
							.name())) {
				this.setRelationType(CommonRelationType.RelationType.friend_status_reserved);
			} else if (relationTypes
					.equals(CommonRelationType.RelationType.friend_status_waitforaccept
							.name())) {
				this.setRelationType(CommonRelationType.RelationType.friend_status_waitforaccept);
			} else if (relationTypes
					.equals(CommonRelationType.RelationType.unknown_friend
							.name())) {
				this.setRelationType(CommonRelationType.RelationType.unknown_friend);
			}else if (relationTypes
					.equals(CommonRelationType.RelationType.friend_status_deletedByFriend
							.name())) {
				this.setRelationType(CommonRelationType.RelationType.friend_status_deletedByFriend);
			}
		}
	}

	public CommonRelationType.FriendType getFriendType() {
		return friendType;
	}

	public void setFriendType(CommonRelationType.FriendType mFriendtype) {
		friendType = mFriendtype;
	}

	public CommonRelationType.RelationType getRelationType() {
		return relationType;
	}

	public void setRelationType(CommonRelationType.RelationType mRelationtype) {
		relationType = mRelationtype;
	}
}
