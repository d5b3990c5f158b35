/*
 * Lets the user rename a group. The launching intent supplies the group's id, current name and
 * silent flag in a "group" bundle, and the name field is pre-filled. The title bar's right button
 * posts the edited name through updateGroup, the clear icon empties the field, and the left button
 * closes the screen. A successful update sets result code 1 with the new name under "groupName".
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import org.json.JSONObject;

public class ChangeGroupNameActivity extends BaseFragmentActivity {

    @Bind(R.id.common_title_bar) CommonTitleBar mTitleBar;
    @Bind(R.id.iv_group_name_cancle) ImageView mCancleName;
    @Bind(R.id.et_group_name) EditText mGroupName;
    private long groupId;
    private String groupName;
    private int silentFlag;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_group_name);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        // The intent must carry a "group" bundle, since getBundleExtra returns null without it.
        // Missing entries read as 0 or null.
        Bundle group = getIntent().getBundleExtra("group");
        groupId = group.getLong("groupId");
        groupName = group.getString("groupName");
        silentFlag = group.getInt("isSilent");

        mGroupName.setText(groupName);


        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新群名称
                submitGroupName();
            }
        });

        mCancleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGroupName.setText("");
            }
        });


    }

    private void submitGroupName() {
        String newName = mGroupName.getText().toString();
        // The name is sent as typed, without trimming, and the silent flag is sent back unchanged.
        mHttpService.updateGroup(null, groupId, newName, silentFlag, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (JsonResponses.isSuccess(json) && JsonResponses.getData(json) != null) {

                    Intent intent = new Intent();
                    intent.putExtra("sss","ssss");
                    intent.putExtra("groupName", newName);
                    // Only sets the result; the screen stays open until the user leaves it.
                    setResult(1, intent);

                }
            }

            @Override
            public void onError(String tag, VolleyError error) {

                // Shows the Volley error's message as a toast.
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                return null;
            }
        });

    }

}
