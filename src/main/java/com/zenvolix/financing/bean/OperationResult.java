/*
 * Holds the outcome of a server call as parsed by initByJson: missing string keys become "" and a
 * missing or non-numeric status becomes 0.
 */
package com.zenvolix.financing.bean;

import org.json.JSONObject;

public class OperationResult {
	private String id;
	private int status;
	private String valid;
	private String comment;
	
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * json初始化数据
	 * @param json
	 */
	public void initByJson(JSONObject json)
	{
		this.setId(json.optString("id"));
		// Status is the only numeric field; id, valid and comment stay strings even when the JSON
		// holds numbers.
		this.setStatus(json.optInt("status"));
		this.setValid(json.optString("valid"));
		this.setComment(json.optString("comment"));
	}
}
