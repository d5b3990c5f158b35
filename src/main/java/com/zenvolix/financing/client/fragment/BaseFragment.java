/*
 * Base class for fragments that sends page-start and page-end analytics events through
 * MobclickAgent only while the fragment is both resumed and visible to the user, combining the
 * user-visible hint with the resume and pause callbacks. onCreate caches the host activity as the
 * context, the application, and the shared HTTP client and Controller instances for subclasses. It
 * also owns at most one loading dialog at a time, created on demand and dropped when dismissed.
 * Subclasses choose through skipStatistic whether events are sent, and may override getPageString,
 * onVisible and onInvisible.
 */
package com.zenvolix.financing.client.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;

import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.ui.LoadingDialogManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected FinancingApplication mApplication;
    protected FinancingHttpClient mHttpService;
    protected Controller mController;
    protected Dialog mProgressDialog;

    protected boolean mIsCreated = false;
    protected boolean mIsPrepared = false;
    /**
     * mIsVisible mirrors the last setUserVisibleHint value and mIsResumed is true between onResume
     * and onPause; an event is sent only when one flag changes while the other is true, so each
     * start is paired with an end.
     */
    protected boolean mIsVisible = false;
	protected boolean mIsResumed = false;

    /**
     * 是否跳过页面统计
     */
    protected abstract boolean skipStatistic();

    /** Pages that report their statistics through their host take its callback here. */
    public void setPageListener(PageStatisticsCallback callback) {
    }

    protected void showProgressDialog() {
        // Nothing is created while a dialog is already held or the fragment is detached, so
        // repeated calls never stack dialogs.
        if (mProgressDialog == null && getActivity() != null) {
            mProgressDialog = LoadingDialogManager.getInstance().createDialog(getActivity(), "加载中...");
            // Returning true consumes every key: back dismisses the dialog and clears the field so
            // a later call can create a new one, and other keys are swallowed.
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                    return true;
                }
            });
            mProgressDialog.show();
        }
    }

    protected void closeProgressDialog() {
        // A dialog that is held but not showing keeps its reference, so showProgressDialog will
        // not create another.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected void getLoadingDate() {

    }

    /**
     * 返回页面名称
     */
    protected String getPageString() {
        // The fully qualified class name is the default page name reported to analytics.
        return this.getClass().getName();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i("Test", "BaseFragment setUserVisibleHint: ");
        super.setUserVisibleHint(isVisibleToUser);
        // If the page becomes visible before resume, nothing is sent here and onResume sends the
        // start instead.
        if (isVisibleToUser) {
            mIsVisible = true;
            onVisible();
			if (mIsResumed) {
				sendPageStart();
			}
        } else {
            mIsVisible = false;
            onInvisible();
			if (mIsResumed) {
				sendPageEnd();
			}
        }
    }

    @Override
    public void onResume() {
        super.onResume();
		if (mIsVisible) {
			sendPageStart();
		}

		mIsResumed = true;
    }

    /**
     * Calls the framework onResume directly, so a subclass that calls this in place of
     * super.onResume skips page-start reporting.
     */
    protected void onResumePass() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
		if (mIsVisible) {
			sendPageEnd();
		}

		mIsResumed = false;
    }

    protected void onPausePass() {
        super.onPause();
    }

	protected void sendPageStart() {
		if (!skipStatistic()) {
			MobclickAgent.onPageStart(getPageString());
		}
	}

	protected void sendPageEnd() {
		if (!skipStatistic()) {
			MobclickAgent.onPageEnd(getPageString());
		}
	}

    protected void onVisible() {
    }

    protected void onInvisible() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Test", "BaseFragment    onCreate: ");
        mContext = getActivity();
        // The cast requires the application class to be FinancingApplication; any other class
        // throws ClassCastException here.
        mApplication = (FinancingApplication) mContext.getApplicationContext();
        mIsCreated = true;
        mHttpService = FinancingHttpClient.getInstance();
        mController = Controller.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a showing dialog so it does not stay on screen after the fragment is
        // destroyed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
