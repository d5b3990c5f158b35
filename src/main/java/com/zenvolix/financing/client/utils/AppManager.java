package com.zenvolix.financing.client.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Keeps the activities that register themselves, in the order they were added.
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		for (Iterator<Activity> it = activityStack.iterator(); it.hasNext();) {
			Activity a = it.next();
			if (a.isFinishing() || a.isDestroyed()) {
				it.remove();
			}
		}
		activityStack.add(activity);
	}
}
