/*
 * Compares the installed versionCode with the one in an Update object, then shows either a
 * latest-version alert or an update prompt. The dialogs and the auto-check cancel flag are static,
 * so they are shared by all instances for the life of the process. For a forced update reached by
 * an automatic check, the prompt has no cancel button, cannot be closed with Back or an outside
 * tap, and stays open after Update is tapped.
 */
package com.zenvolix.financing.client.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;

import com.zenvolix.financing.client.bean.Update;
import com.zenvolix.financing.client.widget.ConfirmDialog;

public class UpgradeManager {
    /**
     * Set once the user declines an automatically triggered prompt; later automatic checks then
     * return without showing anything.
     */
    public static boolean mIsAutoCheckCancelled = false; // 自动检测是否被取消
    private static Dialog latestVersionDialog = null;
    private static Dialog updatePromptDialog = null;


    public Update mUpdateInfo;//版本升级的信息
    private int currentVersionCode;//当前应用版本号

    public UpgradeManager(Context context, Update info) {
        mUpdateInfo = info;
        try {
            // If the package lookup fails, the code stays 0, so any positive remote versionCode
            // counts as newer.
            currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * 判断是否需要进行更新操作
     */
    public boolean needUpdate() {

        // mUpdateInfo must not be null.
        return currentVersionCode < mUpdateInfo.getVersionCode();
    }

    /**
     * 根据是否需要更新显示对应的对话框
     *
     * @param isAutoCheck 是否为自动检查
     */
    public void showResultDialog(Context context, boolean isAutoCheck) {
        if (needUpdate()) {
            showUpdateDialog(context, isAutoCheck);
        } else {
            // 提示已经是最新版本
            if (!isAutoCheck)
                showLatestVersionDialog(context);
        }
    }

    /**
     * 提示已经是最新版本
     */
    private void showLatestVersionDialog(Context context) {
        // The previous alert is dismissed first so that at most one alert is tracked. An
        // IllegalArgumentException from dismiss is logged and ignored.
        if (latestVersionDialog != null) {
            try {
                latestVersionDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            latestVersionDialog = null;
        }

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setTitle("系统提示");
        mBuilder.setMessage("您当前已经是最新版本");
        mBuilder.setPositiveButton("确定", null);
        latestVersionDialog = mBuilder.create();
        latestVersionDialog.show();
    }

    /**
     * 通知有新的版本，进行版本升级
     */
    private void showUpdateDialog(final Context context, final boolean isAutoCheck) {
        /*无上下文或自动检测已被取消时直接返回*/
        if (context == null || (isAutoCheck && mIsAutoCheckCancelled))
            return;

        /*已有对话框时只清除引用，本次不再弹出*/
        if (updatePromptDialog != null) {
            updatePromptDialog = null;
            // A call made right after this one will therefore build and show a new prompt.
            return;
        }

        /*若有新版本更新，则系统提示有新版本更新*/
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context).setGravity2(Gravity.LEFT);
        // The cancel button is left out only when the update is forced and the check is automatic;
        // a manual check of a forced update can still be declined.
        if (!mUpdateInfo.getForce() || !isAutoCheck)// 强制更新不能取消
            builder.setCancelButton("暂不更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isAutoCheck)
                        mIsAutoCheckCancelled = true;
                    dialog.dismiss();
                    updatePromptDialog = null;
                }
            });

        builder.setConfirmButton("更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {// 执行升级操作
                /*直接调用系统浏览器软件*/
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The download URL is handed to whatever app handles ACTION_VIEW.
                intent.setData(Uri.parse(mUpdateInfo.getDownloadUrl()));
                context.startActivity(intent);
                if (!mUpdateInfo.getForce() || !isAutoCheck) {// 强制更新不需要关闭dialog
                    dialog.dismiss();
                    updatePromptDialog = null;
                }
            }

        });
        builder.setMessage(mUpdateInfo.getUpdateLog());
        builder.setTitle("发现新版本：" + mUpdateInfo.getVersionName());
        updatePromptDialog = builder.create();
        updatePromptDialog.setCanceledOnTouchOutside(false); // 点击外部不消失
        updatePromptDialog.setCancelable(false); // 返回键不可取消
        try {
            // Any exception from show is swallowed, and the reference stays set, so the next call
            // only clears it.
            updatePromptDialog.show();
        } catch (Exception e) {
        }
    }
}
