/*
 * Represents one row of a query that joins a user with an address-book contact. InitValueByDB
 * first lets Customer read the user columns. It then reads the contacts_-prefixed columns into a
 * new Contact and parses the same friend_type and r_type columns into the separate ForContact
 * fields. The contact's name becomes the sort key.
 */
package com.zenvolix.financing.client.bean.user;

import android.database.Cursor;

import com.zenvolix.financing.type.CommonRelationType;

public class ContactWithUserInfo extends Customer {

	private String mSortLetters;

	/**
	 * This is a primitive, so getNeedInvited never returns null, and passing null to
	 * setSNeedInvited throws a NullPointerException while unboxing.
	 */
	private boolean mNeedInvited;

	public Contact getContact() {
		return mContact;
	}

	public void setContact(Contact mContact) {
		this.mContact = mContact;
	}

	/**
	 * InitValueByDB sets this to a fresh Contact on each call; it is null until then.
	 */
	Contact mContact;

	

	public String getSortLetters() {
		return mSortLetters;
	}

	public Boolean getNeedInvited() {
		return mNeedInvited;
	}

	public void setSNeedInvited(Boolean needInvited) {
		mNeedInvited = needInvited;
	}

	@Override
	public void InitValueByDB(Cursor cursor) {
		// Any exception from the user-column read is printed and swallowed, so the contact part is
		// still read; fields set before the failure keep their values.
		try {
			super.InitValueByDB(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Contact contact = new Contact();
		// The contact columns are read outside the try, so an exception here reaches the caller.
		contact.setPhoneNumber(cursor.getString(cursor
				.getColumnIndex("contacts_phone_number")));
		contact.setName(cursor.getString(cursor
				.getColumnIndex("contacts_name")));
		contact.setRemark(cursor.getString(cursor
				.getColumnIndex("contacts_remark")));
		contact.setUserId(cursor.getInt(cursor
				.getColumnIndex("contacts_user_id")));
		contact.setNickName(cursor.getString(cursor
				.getColumnIndex("contacts_nick_name")));
		// These are the same columns Customer has just read. Unlike Customer, a null friend_type
		// leaves friendTypeForContact as it was instead of setting no_friend.
		friendtype = cursor.getString(cursor.getColumnIndex(FRIEND_TYPE));
		relationtype = cursor.getString(cursor
				.getColumnIndex(R_TYPE));

		// Any non-null value other than yes_friend, including an unexpected string, maps to
		// no_friend.
		if (friendtype != null) {
			if (friendtype
					.equals(CommonRelationType.FriendType.yes_friend.name())) {
				this.setFriendTypeForContact(CommonRelationType.FriendType.yes_friend);
			} else {
				this.setFriendTypeForContact(CommonRelationType.FriendType.no_friend);
			}
		}

		if (relationtype != null) {
			// Matching uses the exact enum constant name; a string that matches none of the ten
			// listed constants leaves relationTypeForContact unchanged.
			if (relationtype
					.equals(CommonRelationType.RelationType.friend_status_accept
							.name())) {
				this.setRelationTypeForContact(CommonRelationType.RelationType.friend_status_accept);
			} else if (relationtype
					.equals(CommonRelationType.RelationType.friend_status_acceptedbyfriend
							.name())) {
				this.setRelationTypeForContact(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
			} else if (relationtype
					.equals(CommonRelationType.RelationType.friend_status_add
							.name())) {
				this.setRelationTypeForContact(CommonRelationType.RelationType.friend_status_add);
			} else if (relationtype
					.equals(CommonRelationType.RelationType.friend_status_apply
							.name())) {
				this.setRelationTypeForContact(CommonRelationType.RelationType.friend_status_apply);
			} else if (relationtype
					.equals(CommonRelationType.RelationType.friend_status_delete
							.name())) {
				this.setRelationTypeForContact(CommonRelationType.RelationType.friend_status_delete);
			} else if (relationtype
					.equals(CommonRelationType.RelationType.friend_status_friendinaddressbook
							.name())) {
				this.setRelationTypeForContact(CommonRelationType.RelationType.friend_status_friendinaddressbook);
			} else if (relationtype
					.equals(CommonRelationType.RelationType.friend_status_reserved
							.name())) {
				this.setRelationTypeForContact(CommonRelationType.RelationType.friend_status_reserved);
			} else if (relationtype
					.equals(CommonRelationType.RelationType.friend_status_waitforaccept
							.name())) {
				this.setRelationTypeForContact(CommonRelationType.RelationType.friend_status_waitforaccept);
			} else if (relationtype
					.equals(CommonRelationType.RelationType.unknown_friend
							.name())) {
				this.setRelationTypeForContact(CommonRelationType.RelationType.unknown_friend);
			}else if (relationtype
					.equals(CommonRelationType.RelationType.friend_status_deletedByFriend
							.name())) {
				this.setRelationTypeForContact(CommonRelationType.RelationType.friend_status_deletedByFriend);
			}
		}

		setContact(contact);
		// The sort key is the contact's raw name and is null when contacts_name is NULL.
		setSortLetters(contact.getName());
	}

	public void setFriendTypeForContact(CommonRelationType.FriendType friendTypeForContact) {
		this.friendTypeForContact = friendTypeForContact;
	}

	public void setSortLetters(String mSortLetters) {
		this.mSortLetters = mSortLetters;
	}

	public void setRelationTypeForContact(CommonRelationType.RelationType relationTypeForContact) {
		this.relationTypeForContact = relationTypeForContact;
	}

	public CommonRelationType.FriendType getFriendTypeForContact() {
		return friendTypeForContact;
	}

	public CommonRelationType.RelationType getRelationTypeForContact() {
		return relationTypeForContact;
	}

	private CommonRelationType.FriendType friendTypeForContact;
	private CommonRelationType.RelationType relationTypeForContact;

	/**
	 * These keep the raw strings from the last InitValueByDB call after parsing.
	 */
	private String friendtype;

	private String relationtype;

}
