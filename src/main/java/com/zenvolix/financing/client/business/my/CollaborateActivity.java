/*
 * Shows a partnership contact screen with a bold heading and a title bar whose back button closes
 * it. The listed e-mail address is drawn underlined and bold, and tapping it opens a system
 * chooser to compose a message to that address.
 */
package com.zenvolix.financing.client.business.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

/**
 * 合作
 *
 */
public class CollaborateActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collaborate);
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.getPaint().setFakeBoldText(true);
        CommonTitleBar commonbar = (CommonTitleBar) findViewById(R.id.commonbar);
        commonbar.setTitleText(getString(R.string.collaborate));
        commonbar.setLeftButtonStyle(CommonTitleBar.CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_BACKBUTTON);
        commonbar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY);
        commonbar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        final TextView emailAddress = (TextView) findViewById(R.id.email_address_textview);
        // setFlags replaces every paint flag with underline alone, so the fake-bold call must come
        // after it or the bold would be lost.
        emailAddress.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        emailAddress.getPaint().setFakeBoldText(true);
        emailAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL expects a String array. The recipient is read from the displayed
                // text at tap time, so changing the layout text changes the address.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress.getText().toString()});
                intent.setType("plain/text");
                // The chooser lets the user pick the sending app each time rather than going
                // straight to a default.
                startActivity(Intent.createChooser(intent, "请选择发送软件"));
            }
        });
    }
}
