/*
 * Runs the first step of opening a bank account: the user confirms a name and ID number and
 * supplies front and back ID-card photos before moving on. Photos come from one of two places.
 * Earlier uploads are fetched when the screen opens, unless the reUpload extra is set, and
 * CameraActivity returns a file path; frontUrl/backUrl and frontBitmap/backBitmap hold these two
 * sources. checkAndSubmit chooses between uploading the bitmaps and opening the bank's second
 * step, and after a successful upload a reUpload flow instead submits the pictures for audit and
 * opens CmbcResultActivity. When the second step or the result page returns RESULT_OK under
 * request code 1003, this screen finishes with RESULT_OK too.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CmbcOpenAccountOneActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Bind(R.id.next_button)
    Button next_button;
    @Bind(R.id.user_name_et)
    EditText user_name_et;
    @Bind(R.id.user_no_et)
    EditText user_no_et;
    @Bind(R.id.id_card_fron)
    ImageView id_card_fron;
    @Bind(R.id.id_card_back)
    ImageView id_card_back;

    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;

    View rootView;

    /**
     * The caller's "bankType" extra: 14 for Guangfa; without it 8, Minsheng. goToNextStep opens the
     * bank's second step by it.
     */
    private int accountType;

    /**
     * Server URLs of photos already accepted. They start empty, not null, so the isEmpty checks
     * need no null test, and an empty value means that side still needs a photo or upload.
     */
    private String frontUrl = "";
    private String backUrl = "";

    /**
     * Photos decoded from CameraActivity results; recycleBitmaps recycles and nulls them in
     * onDestroy.
     */
    private Bitmap frontBitmap;
    private Bitmap backBitmap;

    /**
     * True when the caller passes the reUpload extra. In that case the saved photos are not
     * fetched, checkAndSubmit always goes to the photo checks, and a successful upload leads to
     * the audit submit instead of the second step.
     */
    private Boolean reUpload=false;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView. ButterKnife.bind has to follow
        // it so the views exist when initView uses the bound fields.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_cmbc_open_one, null, false);
        setContentView(rootView);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mTitleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        next_button.setOnClickListener(this);
        id_card_fron.setOnClickListener(this);
        id_card_back.setOnClickListener(this);
        reUpload = getIntent().getBooleanExtra("reUpload", false);
        accountType = getIntent().getIntExtra("bankType", 8);
        if (!reUpload) {
            loadIdPictures();
        }

        // Prefills from the account user and locks each field that already has a value, so a known
        // name or ID number cannot be edited; a null or empty value leaves its field editable.
        AccountUser accountUser = mApplication.getAccountUser();
        if (accountUser != null) {
            user_name_et.setText(accountUser.getName());
            if (null != accountUser.getName() && !accountUser.getName().isEmpty()) {
                user_name_et.setFocusable(false);
                user_name_et.setFocusableInTouchMode(false);
            }
            user_no_et.setText(accountUser.getIdNum());
            if (null != accountUser.getIdNum() && !accountUser.getIdNum().isEmpty()) {
                user_no_et.setFocusable(false);
                user_no_et.setFocusableInTouchMode(false);

            }
            // setText ran before the watchers below were added, so the button state is computed
            // here directly.
            updateNextButtonState();
        }

        user_name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
            }
        });
        user_no_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
            }
        });
        // This leaves the button enabled even when the fields are empty, until the first edit runs
        // updateNextButtonState; checkAndSubmit still checks both fields on each tap.
        next_button.setEnabled(true);
    }

    /**
     * Enables the button only when both trimmed fields are non-empty, so a value made only of
     * spaces counts as empty.
     */
    private void updateNextButtonState() {
        String userName = user_name_et.getText().toString().trim();
        String userNo = user_no_et.getText().toString().trim();
        if (userName.length() > 0 && userNo.length() > 0) {
            next_button.setEnabled(true);
        } else {
            next_button.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Request codes 1001 and 1002 tell onActivityResult which side a returned photo belongs
        // to.
        switch (v.getId()) {
            case R.id.next_button:
                checkAndSubmit();
                break;
            case R.id.id_card_fron:
                startCamera(1001);
                break;
            case R.id.id_card_back:
                startCamera(1002);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // This reads the new intent, since setIntent has replaced the activity's old one.
        reUpload = getIntent().getBooleanExtra("reUpload", false);
        // Only the images are reset. frontUrl, backUrl, both bitmaps and accountType keep their
        // earlier values, so checkAndSubmit can still use them.
        id_card_fron.setImageResource(R.drawable.icon_default_idcard_fron);
        id_card_back.setImageResource(R.drawable.icon_default_idcard_back);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera, changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                if (data != null) {
                    // CameraActivity returns a file path in bitmap_url. A null or empty path shows
                    // an error toast, while a null intent is ignored without one. A decoded bitmap
                    // replaces that side's earlier one.
                    String imgPath = data.getStringExtra("bitmap_url");
                    if (imgPath != null && !imgPath.isEmpty()) {
                        frontBitmap = BitmapUtils.decodeFile(imgPath);
                        id_card_fron.setImageBitmap(frontBitmap);
                    } else {
                        ToastUtil.showToast(mContext, "获取图片失败", Toast.LENGTH_SHORT);
                    }
                }
            } else if (requestCode == 1002) {
                if (data != null) {
                    String imgPath = data.getStringExtra("bitmap_url");
                    if (imgPath != null && !imgPath.isEmpty()) {
                        backBitmap = BitmapUtils.decodeFile(imgPath);
                        id_card_back.setImageBitmap(backBitmap);
                    } else {
                        ToastUtil.showToast(mContext, "获取图片失败", Toast.LENGTH_SHORT);
                    }
                }

            } else if (requestCode == 1003) {
                // Both the second step and the result page use 1003, so success in either one ends
                // this step and passes RESULT_OK to the caller.
                setResult(Activity.RESULT_OK);
                finish();
            }

        }
    }


    /**
     * Checks run in order and stop at the first failure: empty name, empty ID number, an ID number
     * that is not exactly 18 characters, then the photos. Example: with reUpload false and both
     * URLs loaded by loadIdPictures, it goes straight to goToNextStep without uploading. With
     * frontUrl empty but a front bitmap taken and backUrl set, it uploads. A side counts as
     * missing only when it has neither a URL nor a bitmap.
     */
    private void checkAndSubmit() {
        if (user_name_et.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast(mContext, "请输入姓名", Toast.LENGTH_SHORT);
        } else if (user_no_et.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast(mContext, "请输入身份证", Toast.LENGTH_SHORT);
        } else if (user_no_et.getText().toString().trim().length() != 18) {
            ToastUtil.showToast(mContext, "请输入正确的身份证", Toast.LENGTH_SHORT);
        } else if (reUpload || backUrl.isEmpty() || frontUrl.isEmpty()
        ) {
            if (frontUrl.isEmpty() && frontBitmap == null) {
                ToastUtil.showToast(mContext, "请选择正面身份证照片", Toast.LENGTH_SHORT);
            } else if (backUrl.isEmpty() && backBitmap == null) {
                ToastUtil.showToast(mContext, "请选择反面身份证照片", Toast.LENGTH_SHORT);
            } else {
                uploadIdPictures();
            }
        } else {
            goToNextStep();
        }

    }

    private void goToNextStep() {
        String userName = user_name_et.getText().toString().trim();
        String userNo = user_no_et.getText().toString().trim();
        Intent intent;
        if (accountType == 8) {
            intent = new Intent(mContext, CmbcOpenAccountTwoActivity.class);

        } else {
            intent = new Intent(mContext, CgfbOpenAccountTwoActivity.class);

        }
        // Step two receives the trimmed name and ID number under user_name and user_no; code 1003
        // lets onActivityResult finish this screen when that step succeeds.
        intent.putExtra("user_name", userName);
        intent.putExtra("user_no", userNo);
        startActivityForResult(intent, 1003);
    }

    /**
     * Opens CameraActivity with the given code: 1001 for the front, 1002 for the back.
     */
    private void startCamera(int requestCode) {
        Intent intent = new Intent(mContext, CameraActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These tags match the ones passed by loadIdPictures and uploadIdPictures.
        mHttpService.cancelAll("get_Myid_picture");
        mHttpService.cancelAll("upload_picture");
        recycleBitmaps();
    }

    private void recycleBitmaps() {
        // The isRecycled check avoids recycling twice, and nulling lets a later call skip the
        // bitmap.
        if (frontBitmap != null && !frontBitmap.isRecycled()) {
            frontBitmap.recycle();
            frontBitmap = null;
        }
        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
            backBitmap = null;
        }
    }

    /**
     * Called only when reUpload is false. On success it stores the front and back URLs, where
     * optString gives an empty string for a missing key, and loads each non-empty one into its
     * image view with Glide. On any failure the URLs stay empty, so checkAndSubmit will ask for
     * photos.
     */
    private void loadIdPictures() {
        Log.i("=============>11", "getMyIdPicture");
        Map<String, String> params = new HashMap<>();
        mHttpService.getMyIdPicture(params, "get_Myid_picture", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();

                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null && !JsonResponses.getData(response).equals("")) {
                    JSONObject jsonObject = JsonResponses.getData(response);
                    if (jsonObject != null) {
                        frontUrl = jsonObject.optString("front");
                        backUrl = jsonObject.optString("back");

                        if (!frontUrl.isEmpty()) {
                            Glide.with(mContext).load(frontUrl).into(id_card_fron);
                        }

                        if (!backUrl.isEmpty()) {
                            Glide.with(mContext).load(backUrl).into(id_card_back);
                        }
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
            }
        });
    }


    private void uploadIdPictures() {
        // Returns without a request only when both bitmaps are null. Otherwise both are
        // Base64-encoded and sent with mime jpg while a progress dialog shows.
        if (backBitmap == null && frontBitmap == null)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("mime", "jpg");
        params.put("front", BitmapUtils.getBase64String(frontBitmap));
        params.put("back", BitmapUtils.getBase64String(backBitmap));
        showProgressDialog();
        mHttpService.uploadIdPicture(params, "upload_picture", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();

                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null && !JsonResponses.getData(response).equals("")) {

                    JSONObject jsonObject = JsonResponses.getData(response);
                    // The server answers with the stored URLs. If both are empty, the photos count
                    // as rejected and nothing changes. Otherwise each non-empty URL replaces its
                    // field, and an empty one leaves the old value.
                    String front = jsonObject.optString("front");
                    String back = jsonObject.optString("back");
                    if (front.isEmpty() && back.isEmpty()) {
                        ToastUtil.showToast(mContext, "身份证照片审核失败，请重新上传", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast(mContext, "身份证上传成功", Toast.LENGTH_SHORT);
                        if (!front.isEmpty()) {
                            frontUrl = front;
                        }
                        if (!back.isEmpty()) {
                            backUrl = back;
                        }
                        // A reUpload flow submits the new pictures for audit and shows the result;
                        // otherwise the user goes on to step two.
                        if (reUpload) {
                            submitIdPicture();
                        } else {
                            goToNextStep();
                        }
                    }
                } else if (response != null && !response.optString("msg").isEmpty()) {
                    // A failed response shows the server's msg when there is one; with no msg,
                    // only the dialog closes.
                    ToastUtil.showToast(mContext, response.optString("msg"), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                // Network failures close the dialog and hand the error to mController to show.
                mController.showNetworkError(mContext, error);
            }
        });
    }

    /**
     * Sends no parameters and is reached only after a successful upload in the reUpload flow.
     */
    private void submitIdPicture() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        mHttpService.submitMinshengIdPictureAudit(params, "submit_id_picture", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();

                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null && !JsonResponses.getData(response).equals("")) {
                    JSONObject jsonObject = JsonResponses.getData(response);

                    if (jsonObject != null) {

                        // status falls back to 1 when the key is missing. The name and web account
                        // come from accountInfo when it is present, otherwise from an AccountInfo
                        // that was never initialised.
                        int status = jsonObject.optInt("status", 1);

                        AccountInfo accountInfo = new AccountInfo();
                        if (jsonObject.has("accountInfo")) {
                            JSONObject accountInfoJs = jsonObject.optJSONObject("accountInfo");
                            accountInfo.initByJson(accountInfoJs);
                        }
                        String name = accountInfo.getAccountName();
                        String weAccount = accountInfo.getWebAccount();

                        openResultPage(status, name, weAccount);
                    } else {
                        openResultPage(1, "", "");
                    }

                } else if (response != null && !response.optString("msg").isEmpty()) {
                    ToastUtil.showToast(mContext, response.optString("msg"), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                mController.showNetworkError(mContext, error);
            }
        });
    }

    /**
     * Passes the status as type, along with the name and web account; request code 1003 makes a
     * RESULT_OK from the result page finish this screen as well.
     */
    private void openResultPage(int status, String name, String weAccount) {
        Intent intent = new Intent(mContext, CmbcResultActivity.class);
        intent.putExtra("type", status);
        intent.putExtra("name", name);
        intent.putExtra("weAccount", weAccount);
        startActivityForResult(intent, 1003);
    }

}
