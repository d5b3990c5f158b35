/*
 * Shows the string passed as the "bigtext" extra in a full-screen view with no title, and closes
 * when the root layout is tapped.
 */
package com.zenvolix.financing.client.chat;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;

public class ShowBigTextActivity extends BaseFragmentActivity {

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    TextView bigTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_show_bigtext);
        // A missing extra gives null here, which goes straight to setText.
        String content = getIntent().getStringExtra("bigtext");
        bigTextView = (TextView)findViewById(R.id.tv_bigtext);
        bigTextView.setText(content);
       RelativeLayout rootView = (RelativeLayout)findViewById(R.id.root_view);
        // Tapping the root layout finishes the activity without setting a result.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
