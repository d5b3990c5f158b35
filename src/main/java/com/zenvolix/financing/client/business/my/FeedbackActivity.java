/*
 * Collects a free-text feedback message of up to 140 characters and submits it to the server.
 * Views and the shared HTTP client are set up in onCreate, then listeners are wired to the
 * title-bar back button, the hardware back key and the submit button. Both back paths go through
 * handleBackPress, which asks for confirmation only when text has been entered. Submission shows a
 * progress dialog and the reply arrives in onSuccess or onError. A non-cancellable success dialog
 * then closes the screen. Touches outside the focused text field hide the soft keyboard.
 */
package com.zenvolix.financing.client.business.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends BaseFragmentActivity implements ApiClient.ApiCallback {
    private CommonTitleBar titleBar;
    private Button submitButton;
    private EditText contentEditText;
    private TextView countTextView;
    private Dialog successDialog;
    private FinancingHttpClient httpService;

    protected boolean skipStatistic() {
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_activity);
        initViews();
        setupListeners();
    }

    private void initViews() {
        // The client is taken from its shared instance; the null check keeps an existing one if
        // initViews runs again.
        if (this.httpService == null) {
            this.httpService = FinancingHttpClient.getInstance();
        }
        this.titleBar = (CommonTitleBar) findViewById(R.id.feedbackprofile_commonbar);
        this.submitButton = (Button) findViewById(R.id.settle_accounts);
        this.contentEditText = (EditText) findViewById(R.id.memotext1);
        this.countTextView = (TextView) findViewById(R.id.tv);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle. The comparisons are strict, so a touch exactly on an edge counts as outside. For
     * example, a field at left 20 with width 100 treats x strictly between 20 and 120 as inside.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v == null || !(v instanceof EditText)) {
            return false;
        }
        int[] l = new int[]{0, 0};
        // getLocationInWindow fills the array with the view's left and top in window coordinates,
        // which are then compared with the event's x and y.
        v.getLocationInWindow(l);
        int left = l[0];
        int top = l[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        if (event.getX() > ((float) left) && event.getX() < ((float) right) && event.getY() > ((float) top) && event.getY() < ((float) bottom)) {
            return false;
        }
        return true;
    }

    private void hideSoftKeyboard(IBinder token) {
        // Without a window token there is no keyboard window to hide, so the call is skipped.
        if (token != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Action 0 is MotionEvent.ACTION_DOWN, so the check runs once at the start of each
        // gesture. The event is always passed on, so normal touch handling continues.
        if (ev.getAction() == 0) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideSoftKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void handleBackPress() {
        // A missing or empty text field closes the screen at once; only entered content triggers
        // the discard prompt.
        if (this.contentEditText == null || this.contentEditText.getText() == null || StringUtils.isEmpty(this.contentEditText.getText().toString())) {
            finish();
            return;
        }
        new AlertDialog.Builder(this).setTitle("警告").setMessage("是否放弃编辑内容").setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                FeedbackActivity.this.finish();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void setupListeners() {
        this.titleBar.setTitleText(getString(R.string.feedbacktitle));
        this.titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FeedbackActivity.this.handleBackPress();
            }
        });
        this.titleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the exact empty string is rejected; text made of spaces is submitted as is.
                if (FeedbackActivity.this.contentEditText.getText().toString().equals("")) {
                    ToastUtil.showToast(FeedbackActivity.this, "填写的内容不能为空！", Toast.LENGTH_LONG);
                } else {
                    FeedbackActivity.this.submitFeedback(FeedbackActivity.this.contentEditText.getText().toString());
                }
            }
        });
        // Caps the field at 140 characters and keeps the remaining-count label updated.
        this.contentEditText.addTextChangedListener(new TextLengthWatcher(140, this.contentEditText));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. Returning true consumes it, so the default back
        // handling does not also finish the activity.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        handleBackPress();
        return true;
    }

    private void submitFeedback(String feedback) {
        showProgressDialog();
        Map<String, String> map = new HashMap<String, String>();
        map.put("content", feedback);
        this.httpService.updateFeedback(map, this);
    }

    public void showSuccessDialog(String message) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setTitle(message);
        builder.setMessage("");
        // Non-cancellable, so the user must press confirm, and that button is what finishes the
        // screen after a successful submit.
        builder.setCancelable(Boolean.valueOf(false));
        builder.setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing the field before finish stops onDestroy from dismissing a dialog that
                // is already gone.
                FeedbackActivity.this.successDialog = null;
                FeedbackActivity.this.finish();
            }
        });
        this.successDialog = builder.create();
        this.successDialog.show();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing dialog from outliving its activity's window.
        if (this.successDialog != null) {
            if (this.successDialog.isShowing()) {
                this.successDialog.dismiss();
            }
            this.successDialog = null;
        }
    }

    @Override
    public void onSuccess(String url, JSONObject response) {
        closeProgressDialog();
        // Only replies tagged with this request name are handled; others are ignored once the
        // progress dialog is closed.
        if (url.equals("updata_feedback")) {
            if (JsonResponses.isSuccess(response)) {
                showSuccessDialog(getString(R.string.feedbacksubmitfinish));
            } else {
                Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public String[] getErrorArgs(String url, ApiErrorInfo error) {
        return null;
    }

    @Override
    public void onError(String url, VolleyError error) {
        closeProgressDialog();
        Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * 限制输入长度并显示剩余字数
     */
    public class TextLengthWatcher implements TextWatcher {
        private int maxLength = 0;
        private EditText editText = null;

        public TextLengthWatcher(int maxLength, EditText editText) {
            this.maxLength = maxLength;
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text longer than maxLength is cut to its first maxLength characters, and the cursor
            // is restored, clamped to the new end. For example, pasting up to 150 characters with
            // the cursor at 150 leaves 140 characters with the cursor at 140. setText re-enters
            // this watcher, but the shortened text no longer exceeds the limit, so the re-entry
            // stops there.
            Editable editable = editText.getText();
            if (editable.length() > maxLength) {
                int selectionEnd = Selection.getSelectionEnd(editable);
                String text = editable.toString().substring(0, maxLength);
                editText.setText(text);
                Editable newEditable = editText.getText();
                Selection.setSelection(newEditable, selectionEnd > newEditable.length() ? newEditable.length() : selectionEnd);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The label counts against the literal 140. For example, 100 characters shows 40
            // remaining, while a length above 140 shows zero and a warning toast.
            if (s.length() > 140) {
                FeedbackActivity.this.countTextView.setText("您还可以输入0个字！");
                Toast.makeText(FeedbackActivity.this, "你输入的字数已经超过了140的限制！", Toast.LENGTH_SHORT).show();
            } else {
                FeedbackActivity.this.countTextView.setText("您还可以输入" + (140 - s.length()) + "个字！");
            }
        }
    }
}
