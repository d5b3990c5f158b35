/*
 * Lists the banks passed in the Intent so the user can pick one, and returns the chosen bank to
 * the caller as an activity result. One bank id, also from the Intent, is marked as recommended
 * with a suffix, both on its row and in a joined list of names. BankAdapter binds each Bank to a
 * BankViewHolder row. The last row also shows a warning text built from the recommended bank's
 * name, buildBankNames and the bank count.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.ui.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

public class SupportBankActivity extends BaseFragmentActivity {

    @Bind(R.id.commonbar_title)
    CommonTitleBar mCommonTitle;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private List<Bank> banks = new ArrayList<>();
    /**
     * Id of the bank shown as recommended; the bankId extra replaces it and also falls back to 7.
     */
    int recommendedBankId = 7;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_support_bank);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mCommonTitle.hideRightButton();
        mCommonTitle.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recommendedBankId = getIntent().getIntExtra("bankId", 7);
        // The list arrives as a serializable extra. When it is null or empty no adapter is set, so
        // the adapter and buildBankNames, which only the adapter calls, only ever see a non-empty
        // list.
        banks = (List<Bank>) getIntent().getSerializableExtra("bankList");

        if(null != banks && 0 != banks.size()) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);

            mRecyclerView.setAdapter(new BankAdapter());
        }

    }

    /**
     * Joins the bank names with 、 and adds (推荐) after the recommended one, skipping null entries.
     * For example, banks A with id 7 and B with id 8, with 7 recommended, give A(推荐)、B.
     */
    private String buildBankNames() {
        StringBuffer sb = new StringBuffer();
        if (banks.size() != 0) {
            for (int i = 0; i < banks.size(); i++) {
                Bank bank = banks.get(i);
                if (bank != null) {
                    sb.append(bank.getBankName());
                    // getBankId is checked for null before the comparison, so a missing id is
                    // never unboxed.
                    if (bank.getBankId() != null && bank.getBankId() == recommendedBankId) {
                        sb.append("(推荐)");
                    }

                    if (i < banks.size() - 1) {
                        sb.append("、");
                    }
                }
            }
        }
        return sb.toString();
    }

    class BankAdapter extends RecyclerView.Adapter<BankViewHolder> {

        @Override
        public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_support_bank_layout, parent, false);
            return new BankViewHolder(rootView);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, though the adapter is only attached when the list is
            // non-empty.
            return null == banks ? 0 : banks.size();
        }

        @Override
        public void onBindViewHolder(BankViewHolder holder, final int position) {
            final Bank bank = banks.get(position);
            if (bank != null) {
                Glide.with(mContext)
                        .load(bank.getBankIconUrl())
                        .placeholder(R.drawable.default_avatar_shadow)
                        .into(holder.icon);
                if(bank.getBankId() != null && bank.getBankId() == recommendedBankId){
                    holder.name.setText(bank.getBankName() + "(推荐)");
                }else {
                    holder.name.setText(bank.getBankName());
                }

                if (!TextUtils.isEmpty(bank.getBankInfo())) {
                    holder.info.setText(bank.getBankInfo());
                } else {
                    holder.info.setText("");
                }

                holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured at bind time and rechecked against the current
                        // list size before the bank is returned with RESULT_OK.
                        if (position >= 0 && position < banks.size()) {
                            Intent data = new Intent();
                            data.putExtra("bank", bank);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                });
                // Only the last row shows the warning. Every other row hides it, which matters
                // because a recycled holder may still have it shown.
                if (position == banks.size() - 1) {
                    holder.warningLayout.setVisibility(View.VISIBLE);
                    // 根据是推荐银行来确定显示内容
                    String bankNames = "";
                    // Ids 7, 8 and 14 each map to a fixed bank name; any other id leaves the name
                    // empty in the formatted warning.
                    if (recommendedBankId == 7) {
                        bankNames = "浦发银行";
                    } else if (recommendedBankId == 8) {
                        bankNames = "民生银行";
                    } else if (recommendedBankId == 14) {
                        bankNames = "广发银行";
                    }

                    // The string resource takes three arguments: the recommended bank's name, the
                    // joined list from buildBankNames, and the number of banks as a string.
                    holder.warningText.setText(getString(R.string.open_waring_bank_text, bankNames, buildBankNames(), String.valueOf(banks.size())));
                } else {
                    holder.warningLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    class BankViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        TextView info;
        TextView warningText;
        LinearLayout warningLayout;
        RelativeLayout contentLayout;

        public BankViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.bank_icon);
            name = (TextView) itemView.findViewById(R.id.bank_name);
            info = (TextView) itemView.findViewById(R.id.bank_info);
            warningText = (TextView) itemView.findViewById(R.id.text_waring_prompt);
            warningLayout = (LinearLayout) itemView.findViewById(R.id.waring_layout);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
        }
    }

}
