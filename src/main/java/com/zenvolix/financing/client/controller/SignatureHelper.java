/*
 * Signs request content through a lazily created, process-wide instance. The context from the
 * first getInstance call is kept, and the contexts passed in later calls are ignored.
 */
package com.zenvolix.financing.client.controller;

import android.content.Context;

import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.utils.MD5;

public class SignatureHelper {

	private static SignatureHelper instance = null;
	
	private Context context;
	private FinancingApplication app;

	private SignatureHelper(Context ctx) {
		context = ctx;
		app = (FinancingApplication) context.getApplicationContext();
	}
	
	public synchronized static SignatureHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new SignatureHelper(ctx);
		}
		return instance;
	}
	
	public String computeSign(String content) {
		String sign = "";
		// The MD5 input is the content, then "mslc", then the user id; with no account user the
		// sign stays an empty string.
		if (app.getAccountUser() != null) {
			sign = MD5.toMD5(content + "mslc" + app.getAccountUser().getUserId());
		}
		return sign;
	}
}
