/*
 * Shows the state of an electronic account and turns taps on its rows into child screens or a
 * close-account request. initData reads the account, close status and account status from the
 * launching intent, and finishes at once when the account is missing or the status is 1. Otherwise
 * it draws the close row, fetches the reset-password application status from the server and, only
 * for status 0, wires the password and unlock rows. accountStatus, closeStatus and
 * resetPwdApplyStatus are shared by the draw methods, onClick and onActivityResult. Child results
 * either finish this screen with RESULT_OK or refresh the reset status, and onDestroy cancels both
 * tagged requests.
 */
package com.zenvolix.financing.client.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CmbcAccountSetingActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;
    @Bind(R.id.account_close_layout)
    RelativeLayout mAccountCloseLayout;
    @Bind(R.id.cmbc_account_close)
    ImageView mCmbcAccountClose;
    @Bind(R.id.cmbc_account_close_right)
    ImageView mCmbcAccountCloseRight;
    @Bind(R.id.account_close_status)
    TextView mAccountCloseStatusTv;
    @Bind(R.id.updata_pwd_layout)
    RelativeLayout mUpdataPwdLayout;
    @Bind(R.id.reset_pwd_layout)
    RelativeLayout mResetPwdLayout;
    @Bind(R.id.reset_pwd_status)
    TextView mResetPwdStatus;
    @Bind(R.id.unlock_pwd_layout)
    RelativeLayout mUnlockPwdLayout;
    @Bind(R.id.account_unlock_layout)
    RelativeLayout mAccountUnlockLayout;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; the
     * four values must stay distinct, since the code is the only way the results are told apart.
     */
    public final  int withdrawRequestCode = 1006;
    public final  int closeRequestCode = 1001;
    public final  int resetPwdApplyRequestCode = 1002;//跳转到重置申请
    public final  int resetPwdRequestCode = 1003;//重置请求
    /**
     * Read from the account_info extra in initData and handed unchanged to every child activity
     * under the same key.
     */
    private  AccountInfo accountInfo;
    /**
     * Replaced in initData by the close_status extra, which can be null when absent;
     * onAccountCloseClick compares with the literal on the left, so null simply matches no code.
     */
    private String closeStatus="";//销户，提现状态
    /**
     * Only 0 and 6 change what the screen shows or does; 1 is also the default used when the extra
     * is missing.
     */
    private int accountStatus=1;
    /**
     * -1 stands for no known application: it is the start value, the fallback when the response
     * has no status, and the value set after a reset completes.
     */
    private int resetPwdApplyStatus =-1;
    @Override
    protected boolean skipStatistic() {
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, since Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cmbc_account_seting);
        // Binding must follow setContentView so the views exist, and precede initData, which uses
        // every bound field.
        ButterKnife.bind(this);
        initData();
    }
    private void initData(){
        accountInfo = getIntent().getParcelableExtra("account_info");
        // The return keeps the rest of setup from running on a screen that is already finishing.
        if (accountInfo == null){
            finish();
            ToastUtil.showToast(mContext, "获取电子账户失败", Toast.LENGTH_SHORT);
            return;
        }
        closeStatus= getIntent().getStringExtra("close_status");
        // A missing account_status defaults to 1 and so finishes the screen the same way as an
        // explicit 1.
        accountStatus = getIntent().getIntExtra("account_status",1);
        if (accountStatus ==1){
            finish();
            ToastUtil.showToast(mContext, "获取电子账户状态失败", Toast.LENGTH_SHORT);
            return;
        }
        // The left button finishes without setting a result, so the caller sees a cancelled
        // result.
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The close row gets the listener for every status that reaches this point;
        // onAccountCloseClick decides whether the tap does anything.
        mAccountCloseLayout.setOnClickListener(this);
        updateCloseStatus();
        // The apply status is fetched for every status, but taps on the reset row only arrive when
        // accountStatus is 0.
        requestApplyStatus();
        if (accountStatus == 0){
            mUpdataPwdLayout.setOnClickListener(this);
            mResetPwdLayout.setOnClickListener(this);
            mUnlockPwdLayout.setOnClickListener(this);
            mAccountUnlockLayout.setOnClickListener(this);
        }
    }
    /**
     * The text is made visible first and hidden again for any value outside 0 to 2, for example -1
     * after a completed reset; INVISIBLE keeps the row's space in the layout.
     */
    private void updateResetPwdStatus(){//0-申请中，1-审核通过，2-未通过
        mResetPwdStatus.setVisibility(View.VISIBLE);
        if (resetPwdApplyStatus ==0){
            mResetPwdStatus.setText("重置申请审核中,等待银行处理");
            mResetPwdStatus.setTextColor(mContext.getResources().getColor(R.color.color_1e91eb));
        }else if (resetPwdApplyStatus ==1){
            mResetPwdStatus.setText("重置申请审核已通过,请重置密码");
            mResetPwdStatus.setTextColor(mContext.getResources().getColor(R.color.color_1e91eb));
        }else if (resetPwdApplyStatus ==2){
            mResetPwdStatus.setText("重置申请审核已拒绝,请重新申请");
            mResetPwdStatus.setTextColor(mContext.getResources().getColor(R.color.uni_rose));
        }else{
            mResetPwdStatus.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Status 0 shows the pressed icon and the right arrow with empty text; status 6 shows the
     * normal icon, hides the arrow and picks a message from closeStatus; any other status leaves
     * the views as the layout defines them.
     */
    private void updateCloseStatus() {
        if (accountStatus ==0){
            mCmbcAccountClose.setImageResource(R.drawable.icon_account_close_pressed);
            mCmbcAccountCloseRight.setVisibility(View.VISIBLE);
            mAccountCloseStatusTv.setText("");
        }else if (accountStatus ==6) {
            mCmbcAccountClose.setImageResource(R.drawable.icon_account_close_normal);
            mCmbcAccountCloseRight.setVisibility(View.INVISIBLE);
            // closeStatus can be null when the extra is missing, so it is switched on as an empty
            // String then; codes other than 91, 92 and 93 leave the text
            // unchanged.
            switch (closeStatus == null ? "" : closeStatus) {
                case "91":
                    mAccountCloseStatusTv.setText("预销户处理中，等待银行解约");
                    break;
                case "92":
                    mAccountCloseStatusTv.setText("预销户完成，请转出余额");
                    break;
                case "93":
                    mAccountCloseStatusTv.setText("预销户完成，现在去销户");
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, such as backing out of a child screen, are ignored entirely.
        if(resultCode == RESULT_OK){
            if (requestCode == withdrawRequestCode) {
                // Withdraw and close both end this screen with RESULT_OK, passing the outcome on
                // to whatever started it.
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == closeRequestCode) {
                setResult(RESULT_OK);
                finish();
            }else if (requestCode == resetPwdApplyRequestCode){
                requestApplyStatus();
            }else if (requestCode == resetPwdRequestCode){
                // A finished reset is reflected locally by setting -1, which hides the status text
                // without another request.
                resetPwdApplyStatus = -1;
                updateResetPwdStatus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only rows that initData gave this listener arrive here: the close row always, and the
        // other four only when accountStatus is 0.
        switch (v.getId()){
            case R.id.updata_pwd_layout:
                openUpdataPwd();
                break;
            case R.id.reset_pwd_layout:
                // Status 1 opens the reset screen and status 0 does nothing, so a pending
                // application cannot be sent again; -1, 2 or any other value opens the application
                // screen.
                if (resetPwdApplyStatus ==1){
                    openResetPwd();
                }else if (resetPwdApplyStatus !=0){
                    openResetPwdApply();
                }
                break;
            case R.id.unlock_pwd_layout:
                openUnlockCmbcPwd();
                break;
            case R.id.account_unlock_layout:
                openUnlockAccount();
                break;
            case R.id.account_close_layout:
                onAccountCloseClick();
                break;
        }
    }

    /**
     * 1、当账户状态为非0、6时，点击不做处理
     * 2、当账户状态为0时，点击去销户
     * 3、当账户状态为6时，根据closeStatus处理：
     * a、当closeStatus为92时，现在去转出
     * b、当closeStatus为93时，弹出确认框询问，之后点击是，执行销户请求
     */
    private void onAccountCloseClick(){
        // With accountStatus 6 and closeStatus 91, null or any other code, and with any status
        // other than 0 or 6, the tap does nothing.
        if (accountStatus == 0){
            openCloseAccount();
        }else if (accountStatus == 6){
            if ("92".equals(closeStatus)) {
                openWithdraw();
            } else if ("93".equals(closeStatus)) {
                showCloseConfirmDialog();
            }
        }
    }
    /**
     * Unlock account, unlock password and update password are started without a request code, so
     * their results never reach onActivityResult.
     */
    private void openUnlockAccount(){
        Intent intent = new Intent(mContext,UnlockAccountActivity.class);
        intent.putExtra("account_info", accountInfo);
        startActivity(intent);
    }

    private void openUnlockCmbcPwd(){
        Intent intent = new Intent(mContext, UnlockCmbcPwdActivity.class);
        intent.putExtra("account_info", accountInfo);
        startActivity(intent);
    }
    /**
     * Started with resetPwdRequestCode so that a successful reset clears the application status
     * when control returns.
     */
    private void openResetPwd(){
        Intent intent = new Intent(mContext, CmbcResetPwdActivity.class);
        intent.putExtra("account_info", accountInfo);
        startActivityForResult(intent,resetPwdRequestCode);
    }
    private void openResetPwdApply(){
        Intent intent = new Intent(mContext, CmbcResetPwdApplyActivity.class);
        intent.putExtra("account_info", accountInfo);
        startActivityForResult(intent,resetPwdApplyRequestCode);
    }
    private void openUpdataPwd(){
        Intent intent = new Intent(mContext, CmbcUpdataPwdActivity.class);
        intent.putExtra("account_info", accountInfo);
        startActivity(intent);
    }
    private void openCloseAccount(){
        Intent intent = new Intent(mContext, CloseAccountActivity.class);
        intent.putExtra("account_info", accountInfo);
        startActivityForResult(intent, closeRequestCode);
    }

    /**
     * Only the confirm button sends the close request, and it dismisses the dialog first; cancel
     * just dismisses it.
     */
    private void showCloseConfirmDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
        builder.setCancelButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setConfirmButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestCloseAccount();
            }
        });
        builder.setCancelTextColor(R.color.common_text_color5);
        builder.setConfirmTextColor(R.color.uni_rose);
        builder.setMessage("现在就去销户?");
        builder.setTitle("系统提示");
        builder.create().show();
    }
    /**
     * The tag get_cmcb_apply_status matches the cancelAll in onDestroy, and applyType is sent as
     * the string 1. The progress dialog is closed on every callback path.
     */
    private  void requestApplyStatus(){
        showProgressDialog();
        Map<String,String> params = new HashMap<>();
        params.put("applyType",1+"");
        mHttpService.getMinshengApprovalsProgress(params, "get_cmcb_apply_status", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String s, JSONObject jsonResponse) {
                // A response that is not a success leaves the previous status and text unchanged.
                if (JsonResponses.isSuccess(jsonResponse) && JsonResponses.isSuccess(jsonResponse)) {
                    JSONObject jstatus = JsonResponses.getData(jsonResponse);
                    // The status is read from the data object's status field, with -1 when it is
                    // absent, and redrawn at once.
                    resetPwdApplyStatus = jstatus.optInt("status",-1);
                    updateResetPwdStatus();
                }
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String s, ApiErrorInfo apiErrorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String s, VolleyError volleyError) {
                closeProgressDialog();
            }
        });
    }
    /**
     * Sends an empty parameter map under the tag close_cmbc_account, which onDestroy cancels.
     */
    private void requestCloseAccount(){
        showProgressDialog();
        Map<String,String> params =new HashMap<>();
        mHttpService.minshengClose(params, "close_cmbc_account", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String s, JSONObject jsonResponse) {
                if (JsonResponses.isSuccess(jsonResponse) && JsonResponses.isSuccess(jsonResponse)) {
                    JSONObject jstatus = JsonResponses.getData(jsonResponse);
                    // Status 0, which is also the value when the field is missing, counts as
                    // closed and ends the screen with RESULT_OK; for example, a status of 1 only
                    // shows the failure toast and the screen stays open.
                    int status = jstatus.optInt("status", 0);
                    if (status== 0) {
                        ToastUtil.showToast(mContext, "销户成功", Toast.LENGTH_SHORT);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, "销户失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    // For a response that is not a success, the server message is shown only when
                    // it is non-null and non-empty.
                    String message = JsonResponses.getMessage(jsonResponse);
                    if(message != null && !message.isEmpty()){
                        ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String s, ApiErrorInfo apiErrorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String s, VolleyError volleyError) {
                closeProgressDialog();
                // Network failures close the dialog and then go to the shared handler on
                // mController.
                mController.showNetworkError(mContext, volleyError);
            }
        });

    }
    @Override
    protected void onDestroy() {
        // Pending requests are cancelled by the same two tags they were sent with, so they are
        // dropped when the screen is destroyed.
        super.onDestroy();
        mHttpService.cancelAll("close_cmbc_account");
        mHttpService.cancelAll("get_cmcb_apply_status");
    }

    /**
     * 提现
     */
    private void openWithdraw() {
        if (accountInfo != null) {
            // The withdraw screen opens only for a positive balance, so 0.0 shows a toast while
            // 0.01 opens it; its request code makes a successful withdrawal finish this screen.
            if (accountInfo.getBalance() > 0.00) {
                Intent intent = new Intent(mContext, CmbcAccountWithdrawActivity.class);
                intent.putExtra("account_info", accountInfo);
                startActivityForResult(intent, withdrawRequestCode);
            } else {
                ToastUtil.showToast(mContext, "单前余额为0元", Toast.LENGTH_SHORT);
            }
        }
    }
}
