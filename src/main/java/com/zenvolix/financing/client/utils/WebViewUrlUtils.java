/*
 * Keeps a per-instance list of visited URLs for back navigation. goBack drops the current entry,
 * loads the one before it and removes that too, so it is in the history again only if addUrl is
 * called for it. For example, [A, B, C] loads B and leaves [A].
 */
package com.zenvolix.financing.client.utils;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class WebViewUrlUtils {
	private List<String> urlHistory = new ArrayList<String>();
	
	/**
	 * 保存url
	 */
	public void addUrl(String url){
		// Null and empty URLs are ignored, so they never count toward canGoBack.
		if (url != null && !url.isEmpty()) {
			urlHistory.add(url);
		}
	}
	
	public void clearUrl(){
		urlHistory.clear();
	}
	
	/**
	 * @return true 可以回退
	 */
	public boolean canGoBack(){
		return urlHistory.size() > 1;
	}
	
	public void goBack(WebView webView){
		// Needs at least two entries and a non-null WebView; otherwise nothing changes.
		if (urlHistory.size() > 1 && webView != null) {
			// 移除当前url和上一个url，并加载上一个url
			urlHistory.remove(urlHistory.size() - 1);
			String prevUrl = urlHistory.get(urlHistory.size() - 1);
			urlHistory.remove(urlHistory.size() - 1);
			webView.loadUrl(prevUrl);
		}
	}
}
