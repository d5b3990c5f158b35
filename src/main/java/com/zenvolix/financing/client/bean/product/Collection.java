/*
 * Serializable record of a product a user saved, holding the column names of the "collection"
 * table. saveContentValues maps the given instance, which need not be this one, into ContentValues
 * keyed by those names.
 */
package com.zenvolix.financing.client.bean.product;

import android.content.ContentValues;

import java.io.Serializable;

public class Collection implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DB_TABLE_NAME = "collection";

	public static final String USER_ID = "user_id";
	public static final String PRODUCT_ID = "product_id";
	public static final String ADD_DATE = "add_date";

	protected int userId;
	protected int productId;
	protected long addDate;

	public ContentValues saveContentValues(Collection collection) {

		ContentValues cv = new ContentValues();

		cv.put(USER_ID, collection.getUserId());
		cv.put(PRODUCT_ID, collection.getProductId());
		// The long add date is boxed to a Long and stored as its decimal text, so 1500 becomes
		// "1500".
		cv.put(ADD_DATE, collection.getAddDate().toString());

		return cv;
	}

	// getter and setter
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public Long getAddDate() {
		return addDate;
	}

	public void setAddDate(Long addDate) {
		this.addDate = addDate;
	}
}
