/*
 * Collects what is needed to open an electronic account: a bank, a card number, a phone and SMS
 * code, a six-digit trade password entered twice on a secure keyboard, and a photo of the card. On
 * start it reads the user's name and id number from the intent and requests a keyboard random key
 * and the list of supported banks. Pressing next checks the input locally, then asks the server
 * about the card, uploads the photo and submits the opening request, each step started from the
 * success callback of the one before. Fields set by these callbacks (ciphertexts, random key, code
 * task id, phone) are read together at submit. When the result screen returns RESULT_OK, this
 * activity finishes with RESULT_OK.
 */
package com.zenvolix.financing.client.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.cmbc.passguard.PassGuardEdit;

import com.keyboard.PasswordKeyboard;
import com.android.volley.VolleyError;
import com.cfca.mobile.sipcryptor.CodeException;
import com.soldalix.android.androidcommon.util.CommonUtils;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.business.product.ProductSpecificationActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通民生银行电子账户
 */
public class CmbcOpenAccountTwoActivity extends BaseFragmentActivity implements View.OnClickListener {


    /**
     * The fields below are assigned by the generated binder during ButterKnife.bind in onCreate,
     * so they cannot be private.
     */
    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;
    @Bind(R.id.bank_name)
    TextView mBankName;
    @Bind(R.id.bank_card_no)
    EditText mBankCardNo;
    @Bind(R.id.view_separate)
    View mViewSeparate;
    @Bind(R.id.card_error_msg_layout)
    LinearLayout mCardErrorMsgLayout;
    @Bind(R.id.user_phone)
    EditText mUserPhone;
    @Bind(R.id.user_ipone_code)
    EditText mUserIponeCode;
    @Bind(R.id.send_code)
    TextView mSendCode;
    @Bind(R.id.cmbc_pwd)
    TextView mCmbcPwd;
    @Bind(R.id.cmbc_pwd_define)
    TextView mCmbcPwdDefine;
    @Bind(R.id.next_button)
    Button mNextButton;
    @Bind(R.id.cmbc_open_account_pact)
    TextView mCmbcOpenAccountPact;
    @Bind(R.id.bank_card)
    ImageView mBankCard;

    /**
     * Created in initViews; its show call returns the ciphertext of an entry and exposes the
     * PassGuardEdit that held it.
     */
    private PasswordKeyboard keyboardHelper;
    /**
     * Kept only so checkPasswordsMatch can compare the two entries; each stays null until its
     * keyboard entry succeeds.
     */
    private PassGuardEdit pwdEdit;
    private PassGuardEdit pwdDefineEdit;
    /**
     * Decoded from the camera result; validateInput and uploadBankCard refuse to go on while it is
     * null, and onDestroy recycles it.
     */
    private Bitmap cardBitmap;

    /**
     * Taken from the card field only when next is pressed, so the upload and the submit use that
     * snapshot rather than later edits.
     */
    private String cardNo = "";
    /**
     * Read by updateCardErrorVisibility: false shows the card error row, true shows the separator.
     */
    private boolean cardSupported = false;
    /**
     * Set only when a code request succeeds, so the submit sends the number the code went to even
     * if the field was edited afterwards.
     */
    private String phone = "";
    private String verifyCode = "";
    /**
     * Returned by a successful code request and sent back with the opening request.
     */
    private String codeTaskId = "";             // 验证码任务id
    /**
     * Filled by fetchRandomKey; randomKey seeds the keyboard and is cleared after every submit
     * response, so the next keyboard opening fetches a new one.
     */
    private String randomKey = "";              // 键盘随机
    private String randomNo = "";               // 键盘唯一key
    /**
     * Empty until the keyboard returns ciphertext; validateInput and updateNextButtonState treat
     * empty as not entered.
     */
    private String passwordCipher = "";         // 交易密码
    private String confirmPasswordCipher = "";  // 交易密码
    private Bank selectedBank;                  // 选中的银行
    private SendCodeTimer sendCodeTimer = null; // 发送验证码倒计时
    /**
     * Read inside the keyboard callback to choose which cipher, edit and label get the result, so
     * it must be set before encryptPassword runs.
     */
    private int pwdType = 0;                    // 密码键盘类型-0密码键盘，1确认密码键盘
    /**
     * Kept as the anchor view passed to the password keyboard.
     */
    private View contentView;                   // 整体布局
    private String userName = "";
    private String userNo = "";
    /**
     * Filled by loadSupportedBanks and handed to the bank selector; it stays empty if that request
     * fails.
     */
    private List<Bank> bankList = new ArrayList<Bank>();
    /**
     * Decides whether acknowledging the bank warning goes on to the photo upload.
     */
    private boolean warningFromCheck = false;   // 警告窗是否由银行卡校验弹出
    @Override
    protected boolean skipStatistic() {
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView; binding then needs the
        // inflated layout, and initViews needs the bound fields.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_cmbc_open_two, null, false);
        setContentView(contentView);
        ButterKnife.bind(this);
        initViews();
    }

    /**
     * Sets up the agreement links, title bar, listeners and prefilled phone, and starts the random
     * key and bank list requests. The name and id number read here are sent unchanged at submit.
     */
    private void initViews() {
        keyboardHelper = new PasswordKeyboard(this);
        userName  = getIntent().getStringExtra("user_name");
        userNo = getIntent().getStringExtra("user_no");
        StringBuffer s = new StringBuffer();
        s.append("我同意");
        s.append("《中国民生银行电子账户服务协议》");
        s.append("和");
        s.append("《中国民生银行“跨行通”业务协议》");
        // Span offsets come from the string lengths: the prefix is 3 characters and the first
        // title 16, so the first link covers [3, 19); the single joining character moves the
        // second link to start at 20 and run to the full length of 37.
        SpannableStringBuilder ssb = new SpannableStringBuilder(s.toString());
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openAgreementPage("电子账户服务协议", FinancingUrl.minshengUserProtocolUrl);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super sets only the colour, so the default link
                // colour and underline are not applied.
                ds.setColor(mContext.getResources().getColor(R.color.common_text_color15));
            }
        }, "我同意".length(), "我同意".length() + "《中国民生银行电子账户服务协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openAgreementPage("“跨行通”业务协议", FinancingUrl.minshengPaymentProtocolUrl);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(R.color.common_text_color15));
            }
        }, "我同意".length() + "《中国民生银行电子账户服务协议》".length() + "和".length(), s.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what passes taps on the text to the ClickableSpans.
        mCmbcOpenAccountPact.setMovementMethod(LinkMovementMethod.getInstance());
        mCmbcOpenAccountPact.setText(ssb);

        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fetched early with autoEncrypt false so the key is usually ready when a password field
        // is tapped; if it is still empty then, encryptPassword fetches it again.
        fetchRandomKey(false);
        loadSupportedBanks();
        mBankName.setOnClickListener(this);
        // Each of the three watchers only reruns updateNextButtonState after an edit; the bank and
        // password parts of that check change through other callbacks.
        mBankCardNo.addTextChangedListener(new TextWatcher() {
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
        mUserPhone.addTextChangedListener(new TextWatcher() {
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
        mUserIponeCode.addTextChangedListener(new TextWatcher() {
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
        mSendCode.setOnClickListener(this);
        mCmbcPwd.setOnClickListener(this);
        mCmbcPwdDefine.setOnClickListener(this);
        mCmbcOpenAccountPact.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mBankCard.setOnClickListener(this);

        // Prefills the phone from the logged-in account when there is one; setting the text also
        // fires the phone watcher.
        AccountUser user = mApplication.getAccountUser();
        if (user != null) {
            mUserPhone.setText(user.getPhone());
        }
        // Starts enabled whatever the input; the next edit in a watched field recomputes the
        // state, and validateInput checks everything again on tap.
        mNextButton.setEnabled(true);
    }

    private void openAgreementPage(String title, String url) {
        Intent intent = new Intent(mContext, ProductSpecificationActivity.class);
        intent.putExtra("sepecifiction_url", url);
        intent.putExtra("title_name", title);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Handles every view registered with this listener; an id without a case, such as the
        // agreement text, does nothing here.
        switch (v.getId()) {
            case R.id.bank_name:
                openBankSelector();
                break;
            case R.id.send_code:
                sendVerifyCode();
                break;
            case R.id.cmbc_pwd:
                mCmbcPwd.setText("请设置交易密码（6位数字）");
                mCmbcPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
                pwdType = 0;
                // The label is reset before the keyboard opens, so a cancelled entry still shows
                // the prompt. The previous ciphertext in passwordCipher is kept.
                encryptPassword(false);
                break;
            case R.id.cmbc_pwd_define:
                mCmbcPwdDefine.setText("请再次确认交易密码");
                mCmbcPwdDefine.setTextColor(getResources().getColor(R.color.uni_gray_light));
                // pwdType tells the keyboard callback to fill the confirmation slot instead of the
                // first one.
                pwdType = 1;
                encryptPassword(false);
                break;
            case R.id.next_button:
                validateInput();
                break;
            case R.id.bank_card:
                // Request code 1003 is matched in onActivityResult to load the photo.
                openCamera(1003);
                break;
        }
    }

    /**
     * 打开拍照插件
     */
    private void openCamera(int requestCode) {
        Intent intent = new Intent(mContext, CameraActivity.class);
        // 1024L * 512L gives 524288, passed as a long under "size" together with the on-screen
        // hint.
        intent.putExtra("size", 1024L * 512L);
        intent.putExtra("tips", "请将银行卡放入到方框中");
        startActivityForResult(intent, requestCode);
    }

    /**
     * 信息校验
     */
    private void validateInput() {
        // Checks run in a fixed order and stop at the first failure with a toast: bank, card
        // number, code, password, confirmation, matching passwords, then photo. The server card
        // check starts only when all pass.
        verifyCode = mUserIponeCode.getText().toString().trim();
        cardNo = mBankCardNo.getText().toString().trim();
        if (selectedBank == null) {
            Toast.makeText(this, "请选择开户行", Toast.LENGTH_SHORT).show();
        } else if (cardNo.isEmpty()) {
            Toast.makeText(this, "请输入储蓄卡号", Toast.LENGTH_SHORT).show();
        } else if (verifyCode.isEmpty()) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (passwordCipher.isEmpty()) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (confirmPasswordCipher.isEmpty()) {
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
        } else if (checkPasswordsMatch()) {
            if (cardBitmap == null) {
                Toast.makeText(this, "请上传绑定的银行卡照片", Toast.LENGTH_SHORT).show();
                return;
            }
            // The server answer decides whether the upload and submit follow; see checkBankCard.
            checkBankCard(cardNo);  // 检查银行卡
        }
    }

    /**
     * 上传银行卡照片
     */
    private void uploadBankCard() {
        // The photo is checked again because the warning dialog can call this after the check in
        // validateInput.
        if (cardBitmap == null) {
            ToastUtil.showToast(mContext, "请上传绑定的银行卡照片", Toast.LENGTH_SHORT);
            return;
        }
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("mime", "jpg");
        params.put("cardNo", cardNo);
        // The card image goes as a Base64 string with mime "jpg" and the card number captured in
        // validateInput.
        params.put("cardImg", BitmapUtils.getBase64String(cardBitmap));
        mHttpService.uploadCardImg(params, "upload_bank_card", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject json) {
                closeProgressDialog();
                // Only a data entry that is not an empty string counts as success and leads to the
                // opening request; otherwise the server's msg is shown when there is one.
                if (JsonResponses.hasData(json) && JsonResponses.getData(json) != null && !JsonResponses.getData(json).equals("")) {
                    ToastUtil.showToast(mContext, "银行卡照片上传成功", Toast.LENGTH_SHORT);
                    submitOpenAccount();
                } else {
                    if (json != null && !json.optString("msg").isEmpty()) {
                        ToastUtil.showToast(mContext, json.optString("msg"), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                // Server-side errors close the dialog and supply no format arguments.
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                Controller.showNetworkError(mContext, error);
            }
        });
    }

    /**
     * 提交开户信息
     */
    private void submitOpenAccount() {
        // Phone and codeTaskId come from the last successful code request, the ciphertexts and
        // random key and number from the keyboard, and cardNo and verifyCode from validateInput.
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", userName);   // 姓名
        params.put("idNo", userNo);   // 身份证号
        params.put("cardNo", cardNo);   // 银行卡号
        params.put("phone", phone);
        params.put("code", verifyCode);
        if (selectedBank != null) {
            // bankId is left out when no bank is selected.
            params.put("bankId", String.valueOf(selectedBank.getBankId()));
        }
        params.put("code", verifyCode);
        params.put("codeTaskId", codeTaskId);
        params.put("password1", passwordCipher);
        params.put("password2", passwordCipher);
        params.put("pwRandom", randomKey);
        params.put("pwRandomNo", randomNo);

        mHttpService.openMinshengAccount(params, "cmbc_open_account", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject json) {
                closeProgressDialog();
                // randomKey is cleared on every outcome (success, server error or network error),
                // so the next keyboard use fetches a fresh key.
                randomKey = "";
                if (JsonResponses.hasData(json) && JsonResponses.getData(json) != null && !JsonResponses.getData(json).equals("")) {
                    JSONObject data = JsonResponses.getData(json);
                    if (data != null) {
                        // status defaults to 1 when absent; without accountInfo the AccountInfo is
                        // passed on as it was constructed.
                        int status = data.optInt("status", 1);
                        AccountInfo info = new AccountInfo();
                        if (data.has("accountInfo")) {
                            info.initByJson(data.optJSONObject("accountInfo"));
                        }
                        showResult(status, info.getAccountName(), info.getWebAccount());
                    } else {
                        showResult(1, "", "");
                    }
                } else {
                    if (json != null && !json.optString("msg").isEmpty()) {
                        ToastUtil.showToast(mContext, json.optString("msg"), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                randomKey = "";
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                randomKey = "";
                Controller.showNetworkError(mContext, error);
            }
        });
    }

    /**
     * 显示开户结果
     */
    private void showResult(int status, String name, String weAccount) {
        // Request code 1002: when the result screen returns RESULT_OK, onActivityResult finishes
        // this activity with RESULT_OK as well.
        Intent intent = new Intent(mContext, CmbcResultActivity.class);
        intent.putExtra("type", status);
        intent.putExtra("name", name);
        intent.putExtra("weAccount", weAccount);
        startActivityForResult(intent, 1002);
    }

    /**
     * 更新"下一步"按钮状态
     */
    private void updateNextButtonState() {
        // These locals shadow the fields of the same names, so this check never changes the values
        // used for submission.
        String cardNo = mBankCardNo.getText().toString().trim();
        String phone = mUserPhone.getText().toString().trim();
        String code = mUserIponeCode.getText().toString().trim();
        // All six must hold: three non-empty trimmed fields, a selected bank and both ciphertexts.
        if (cardNo.length() > 0 && phone.length() > 0 && code.length() > 0
                && selectedBank != null && passwordCipher.length() > 0 && confirmPasswordCipher.length() > 0) {
            mNextButton.setEnabled(true);
        } else {
            mNextButton.setEnabled(false);
        }
    }


    // 验证码发送倒计时
    public class SendCodeTimer extends CountDownTimer {
        /**
         * sendVerifyCode builds this with 60000 ms in total and 1000 ms between ticks.
         */
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // This is the only place that makes the code button clickable again after a successful
            // send.
            mSendCode.setEnabled(true);                // 允许点击
            mSendCode.setText("获取验证码");            // 按钮显示文字

        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59500 ms left shows as "59s".
            long index = millisUntilFinished / 1000;
            mSendCode.setText(index + "s");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled bank pick, result screen or photo leaves
        // all state unchanged.
        if (resultCode == RESULT_OK) {
            // 选择银行
            if (requestCode == 1001) {
                if (data != null) {
                    // The bank picked in SupportBankActivity comes back as a Serializable extra; a
                    // null bank is ignored.
                    Bank bank = (Bank) data.getSerializableExtra("bank");
                    if (bank != null) {
                        selectedBank = bank;
                        mBankName.setText(selectedBank.getBankName());
                        mBankName.setTextColor(mContext.getResources().getColor(R.color.common_text_color5));
                        updateNextButtonState();
                        // Picking a listed bank may open the warning dialog. Here its "我知道了"
                        // button does not start the photo upload.
                        warningFromCheck = false;
                        showBankWarningDialog();
                    }
                }
                // 开户结果
            } else if (requestCode == 1002) {
                // Passes the success on to this screen's caller and closes it.
                setResult(RESULT_OK);
                finish();
                // 拍摄银行卡
            } else if (requestCode == 1003) {
                if (data != null) {
                    String bitmapUrl = data.getStringExtra("bitmap_url");
                    if (bitmapUrl != null && !bitmapUrl.isEmpty()) {
                        // The decoded bitmap becomes the photo that validateInput and
                        // uploadBankCard check.
                        cardBitmap = BitmapUtils.decodeFile(bitmapUrl);
                        mBankCard.setImageBitmap(cardBitmap);
                    } else {
                        ToastUtil.showToast(mContext, "获取图片失败", Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests by the tags they were sent with.
        mHttpService.cancelAll("cmbc_open_account");
        mHttpService.cancelAll("cmbc_send_code");
        mHttpService.cancelAll("check_card");
        mHttpService.cancelAll("get_support_bank");
        mHttpService.cancelAll("upload_bank_card");
        // 回收银行卡图片
        if (cardBitmap != null) {
            // The isRecycled check avoids recycling twice; setting the field to null makes later
            // checks treat the photo as absent.
            if (!cardBitmap.isRecycled()) {
                cardBitmap.recycle();
            }
            cardBitmap = null;
        }
    }


    /**
     * 获得支持银行列表
     */
    private void loadSupportedBanks() {
        // Appends to bankList only when the response reports success and carries data; the
        // progress dialog is closed on every path, and on failure the list stays empty.
        showProgressDialog();
        mHttpService.getSupportedBankMs(new HashMap<>(), "get_support_bank", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (JsonResponses.isSuccess(json) && JsonResponses.hasData(json)) {
                    JSONArray rows = JsonResponses.getData(json).optJSONArray("supportedBanks");
                    bankList.addAll(Bank.getSupportedBanks(rows));
                }
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
            }
        });
    }

    /**
     * 警告窗
     */
    private void showBankWarningDialog() {
        // Only banks with id 6, 12, 39 or 40 get the dialog; for any other bank, or a null id,
        // nothing happens and the caller decides what follows.
        if (selectedBank != null && selectedBank.getBankId() != null
                && (selectedBank.getBankId() == 6
                || selectedBank.getBankId() == 12
                || selectedBank.getBankId() == 39
                || selectedBank.getBankId() == 40)) {
            final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
            builder.setCancelButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // After a card check, acknowledging continues the flow: upload, then submit.
                    // The card is marked supported.
                    if (warningFromCheck) {
                        uploadBankCard();
                    }
                    // cardSupported is set even when the dialog came from a bank pick, which hides
                    // the card error row.
                    cardSupported = true;
                    updateCardErrorVisibility();
                }
            });
            builder.setConfirmButton("更换银行卡", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Reopens the selector; a new pick runs the 1001 branch of onActivityResult
                    // again, which resets warningFromCheck to false.
                    openBankSelector();
                }
            });
            // Colours are passed as resource ids.
            builder.setCancelTextColor(R.color.common_text_color5);
            builder.setConfirmTextColor(R.color.uni_rose);
            StringBuffer sb = new StringBuffer();
            // The message names the selected bank.
            sb.append("因民生银行原因，").append(selectedBank.getBankName());
            sb.append("储蓄卡不支持平台内充值至民生银行电子账户，只可通过手机银行、网银或柜面转入资金");
            builder.setMessage(sb.toString());
            builder.setTitle("系统提示");
            ConfirmDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * 获取短信验证码, 需要先填写手机号
     */
    private void sendVerifyCode() {
        // An empty or invalid number stops with a toast before any request is made.
        final String phoneNumber = mUserPhone.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            Toast.makeText(CmbcOpenAccountTwoActivity.this, R.string.str_phonenumber_empty_warning, Toast.LENGTH_SHORT).show();
            return;
        } else if (!CommonUtils.isValidMobile(phoneNumber)) {
            Toast.makeText(CmbcOpenAccountTwoActivity.this, R.string.mobile_number_notvalid, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumber);
        params.put("type", "C01");
        mHttpService.createMinshengCodes(params, "cmbc_send_code", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject json) {
                closeProgressDialog();
                if (JsonResponses.hasData(json) && JsonResponses.getData(json) != null && !JsonResponses.getData(json).equals("")) {
                    JSONObject data = JsonResponses.getData(json);
                    // status defaults to -1, so a missing status counts as failure; only 0 stores
                    // the task id and phone, disables the button and starts the countdown.
                    int status = data.optInt("status", -1);
                    if (status == 0) {
                        codeTaskId = data.optString("taskId");
                        phone = phoneNumber;
                        mSendCode.setEnabled(false);
                        // The button stays disabled until onFinish, so this listener cannot start
                        // a second countdown while one runs.
                        sendCodeTimer = new SendCodeTimer(60 * 1000, 1000);
                        sendCodeTimer.start();
                        ToastUtil.showToast(mContext, "验证码已发送至您的手机",Toast.LENGTH_SHORT);
                    } else
                        ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);
                }
            }
            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                CmbcOpenAccountTwoActivity.this.closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                // Network errors only close the dialog here; no toast is shown.
                closeProgressDialog();
            }
        });
    }

    /**
     * 加密密码
     */
    private void encryptPassword(boolean autoEncrypt) {
        // Without a key the keyboard cannot open. With autoEncrypt false (a tap) it fetches a key
        // and opens the keyboard once the key arrives; with true the call already came from a
        // fetch, so it stops with a toast, which keeps the two methods from calling each other
        // without end.
        if (randomKey.isEmpty()) {
            if (autoEncrypt) {
                ToastUtil.showToast(mContext, "初始化键盘失败",Toast.LENGTH_SHORT);
            } else {
                fetchRandomKey(true);   // 获取randomKey
            }
            return;
        }
        // The keyboard config carries pwdType as the entry id, the random key, and min and max
        // both set to "6".
        JSONObject json = new JSONObject();
        try {
            json.put("id", String.valueOf(pwdType));
            json.put("randomNumber", randomKey);
            json.put("max", "6");
            json.put("min", "6");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        keyboardHelper.show(json.toString(), 1, contentView, new PasswordKeyboard.KeyboardCallback() {
            @Override
            public void onSuccess(String encryResult) {
                // pwdType is read when the callback runs, so the result goes to the field tapped
                // last.
                if (pwdType == 0) {
                    passwordCipher = encryResult;
                    // The PassGuardEdit is taken right after the entry because checkPasswordsMatch
                    // compares the two stored edits.
                    pwdEdit = keyboardHelper.getPassGuardEdit();             // 创建PassGuardEdit
                    mCmbcPwd.setText("******");
                    mCmbcPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                } else {
                    confirmPasswordCipher = encryResult;
                    pwdDefineEdit = keyboardHelper.getPassGuardEdit();      // 创建PassGuardEdit
                    mCmbcPwdDefine.setText("******");
                    mCmbcPwdDefine.setTextColor(getResources().getColor(R.color.common_text_color5));
                }
                // 更新下一步按钮状态
                updateNextButtonState();
                // Once both entries exist this toasts at once on a mismatch; the result is ignored
                // here and checked again in validateInput.
                checkPasswordsMatch();
            }

            @Override
            public void onFailure(String msg) {
                Log.i("", "onPwdSucess: " + msg);
                ToastUtil.showToast(mContext, "密码加密失败" + msg,Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 校验密码
     */
    private boolean checkPasswordsMatch() {
        // Returns false without a toast while either entry is missing; with both present, a
        // CodeException from the comparison also gives false and shows the mismatch toast.
        boolean check = false;
        if (pwdEdit != null && pwdDefineEdit != null) {
            try {
                check = this.pwdEdit.inputEqualsWith(this.pwdDefineEdit);
            } catch (CodeException e) {
                e.printStackTrace();
            }
            if (!check) {
                ToastUtil.showToast(mContext, "两次的密码不一致",Toast.LENGTH_SHORT);
            }
        }
        return check;
    }

    /**
     * 获取随机加密键
     * @param autoEncrypt 如果randomKey == "", 是否自动加密
     */
    private void fetchRandomKey(final boolean autoEncrypt) {
        // Sends type "1"; the response supplies the keyboard key under "random" and its id under
        // "randomNo".
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        mHttpService.getRandomMinshengCodes(params, "get_random", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject json) {
                closeProgressDialog();
                if (JsonResponses.hasData(json) && JsonResponses.getData(json) != null && !JsonResponses.getData(json).equals("")) {
                    JSONObject data = JsonResponses.getData(json);
                    // optString returns an empty string for a missing key, which the check below
                    // treats as failure.
                    randomKey = data.optString("random");
                    randomNo = data.optString("randomNo");
                    if (randomKey.isEmpty()) {
                        ToastUtil.showToast(mContext, "键盘初始化失败",Toast.LENGTH_SHORT);
                        return;
                    }
                    // autoEncrypt is true only when a password tap found no key, so the keyboard
                    // opens as soon as the key arrives.
                    if (autoEncrypt){
                        encryptPassword(true);     // 生成密码
                    }
                } else {
                    ToastUtil.showToast(mContext, "获取键盘失败",Toast.LENGTH_SHORT);
                }
            }
            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                Controller.showNetworkError(mContext, error);
                closeProgressDialog();
            }
        });
    }

    /**
     * 验证银行卡
     */
    private void checkBankCard(String cardNo) {
        // No progress dialog is shown for this check.
        HashMap<String, String> params = new HashMap<>();
        params.put("cardNo", cardNo);
        mHttpService.checkMinshengCard(params, "check_card", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (JsonResponses.hasData(json) && JsonResponses.getData(json) != null && !JsonResponses.getData(json).equals("")) {
                    JSONObject data = JsonResponses.getData(json);
                    if (data != null) {
                        // support defaults to 0, which counts as unsupported: the error row is
                        // shown and nothing is uploaded.
                        int type = data.optInt("support", 0);
                        if (type == 1) {
                            Bank bankInfo = new Bank();
                            bankInfo.initByJson(data.optJSONObject("bankInfo"));
                            // A bank with a usable id from the server replaces the user's choice,
                            // so the submitted bankId matches the card; an id of null or -1 keeps
                            // the earlier choice but still goes on to the upload.
                            if (bankInfo.getBankId() != null && bankInfo.getBankId() != -1) {
                                selectedBank = bankInfo;
                                mBankName.setText(bankInfo.getBankName());
                                mBankName.setTextColor(mContext.getResources().getColor(R.color.common_text_color5));
                                // For ids 6, 12, 39 and 40 the flow pauses at the warning dialog;
                                // because warningFromCheck is true, acknowledging there resumes
                                // with uploadBankCard, while choosing another card reopens the
                                // selector instead.
                                if (bankInfo.getBankId() == 6
                                        || bankInfo.getBankId() == 12
                                        || bankInfo.getBankId() == 39
                                        || bankInfo.getBankId() == 40) {
                                    warningFromCheck = true;
                                    showBankWarningDialog();
                                    return;
                                }
                            }
                            // The upload runs asynchronously, so the error row is updated at once,
                            // before the upload finishes.
                            uploadBankCard();
                            cardSupported = true;
                            updateCardErrorVisibility();
                        } else {
                            cardSupported = false;
                            updateCardErrorVisibility();
                        }
                    }
                }
            }
            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                return new String[0];
            }
            @Override
            public void onError(String tag, VolleyError error) {
                Controller.showNetworkError(mContext, error);
            }
        });
    }

    /**
     * 更新卡号错误提示
     */
    private void updateCardErrorVisibility() {
        // The error row and the separator are always shown as opposites.
        if (cardSupported) {
            mCardErrorMsgLayout.setVisibility(View.GONE);
            mViewSeparate.setVisibility(View.VISIBLE);
        } else {
            mCardErrorMsgLayout.setVisibility(View.VISIBLE);
            mViewSeparate.setVisibility(View.GONE);
        }
    }

    /**
     * 打开银行选择页面
     */
    private void openBankSelector() {
        // The bankId extra is the fixed value 8.
        Intent intent = new Intent(mContext, SupportBankActivity.class);
        intent.putExtra("bankId",8);
        Bundle bundle = new Bundle();
        // bankList is an ArrayList, which is Serializable, so the cast succeeds; the pick comes
        // back under request code 1001.
        bundle.putSerializable("bankList", (Serializable) bankList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1001);
    }
}
