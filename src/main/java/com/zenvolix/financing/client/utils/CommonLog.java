package com.zenvolix.financing.client.utils;

/**
 * Named logger handle; holds the tag its log lines are written under.
 */
public class CommonLog {
	private final String tag;

	public CommonLog(String tag) {
		// Fixed at construction; every line from this handle uses it.
		this.tag = tag;
	}
}
