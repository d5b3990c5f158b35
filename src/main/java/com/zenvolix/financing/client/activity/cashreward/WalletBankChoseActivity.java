/*
 * Lets the user choose the card to withdraw to, and returns the choice to the caller. The rows are
 * filled from intent extras: the pufa account's web account number, and a second saved card's
 * logo, name and number. A tap on either row finishes the screen with RESULT_OK and an int "type"
 * extra that tells the caller which row was chosen.
 */
package com.zenvolix.financing.client.activity.cashreward;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.bean.user.BindBankCard;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.GlideManager;

// 现金奖励-选择提现银行卡
public class WalletBankChoseActivity extends BaseFragmentActivity implements View.OnClickListener {
    private AccountInfo pufaAccount;
    private String cardLogo;
    private String cardName;
    private String cardNo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_bank_chose);
        initViews();
    }

    // 初始化
    private void initViews() {
        // All setup, including the back button, sits inside this check, so no listeners are
        // attached when there is no intent.
        if (getIntent() != null) {
            findViewById(R.id.rl_chose_bank_pufa).setOnClickListener(this);
            findViewById(R.id.rl_chose_bank_save).setOnClickListener(this);
            ImageView saveImage = (ImageView) findViewById(R.id.account_bank_icon_save);
            TextView pufaName = (TextView) findViewById(R.id.account_bank_no_pufa);
            TextView saveName = (TextView) findViewById(R.id.account_bank_no_save);
            TextView saveType = (TextView) findViewById(R.id.account_bank_name_save);
            CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.commonbar);
            titleBar.showLeftButton();
            titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            pufaAccount = getIntent().getParcelableExtra("pufaAccount");
            cardLogo = getIntent().getStringExtra("mCardLogo");
            cardName = getIntent().getStringExtra("mCardName");
            cardNo = getIntent().getStringExtra("mCardNo");
            // The pufa row shows a tail only when the account has a name and a non-empty
            // bound-card list whose first card has a number. The digits come from getWebAccount,
            // not from that card.
            if (pufaAccount != null && pufaAccount.getAccountName() != null && pufaAccount.getBindBankCards() != null && pufaAccount.getBindBankCards().size() > 0) {
                BindBankCard bankcard = pufaAccount.getBindBankCards().get(0);
                if (bankcard != null && (bankcard.getCardNo() != null)) {
                    String mAccountNo = pufaAccount.getWebAccount();
                    // The number must be longer than four characters. For example, "6225881234"
                    // shows "尾号1234", while a four-character number leaves the layout's text
                    // unchanged.
                    if (mAccountNo != null && mAccountNo.length() > 4) {
                        pufaName.setText("尾号" + mAccountNo.substring(mAccountNo.length() - 4, mAccountNo.length()));
                    }
                }
            }
            // The saved-card row is filled only when the logo, name and number extras are all
            // non-empty. GlideManager loads the logo, and the last four characters of cardNo are
            // shown.
            if (!TextUtils.isEmpty(cardNo) && !TextUtils.isEmpty(cardName) && !TextUtils.isEmpty(cardLogo)) {
                GlideManager.loadImage(this, cardLogo, saveImage);
                saveName.setText("尾号" + cardNo.substring(cardNo.length() - 4, cardNo.length()));
                saveType.setText(cardName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_chose_bank_pufa:
                // 浦发
                Intent intent1 = new Intent();
                // Type 1 means the pufa row; type 2 at the next case means the saved card. The
                // caller reads the "type" extra.
                intent1.putExtra("type", 1);
                setResult(RESULT_OK, intent1);
                finish();
                break;
            case R.id.rl_chose_bank_save:
                Intent intent2 = new Intent();
                intent2.putExtra("type", 2);
                setResult(RESULT_OK, intent2);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }
}
