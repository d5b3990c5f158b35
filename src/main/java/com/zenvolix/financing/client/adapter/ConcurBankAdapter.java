/*
 * Shows a row of bank banners in a RecyclerView, one item per entry in the list it is given.
 * onBindViewHolder sets the item's margins from its position and loads the banner image with
 * Glide. For non-null entries it also wires a click that opens SalesBankActivity for the card's
 * bank. The list is held by reference, and its size is the item count.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.SalesBankActivity;
import com.zenvolix.financing.client.bean.BankCard;
import com.zenvolix.financing.utils.SystemUtils;

import java.util.List;

public class ConcurBankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Used as given, so changes to this list appear only after the caller issues a notify call.
     */
    private List<BankCard> banners;

    public ConcurBankAdapter(Context context, List<BankCard> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_concur_banke, parent, false);
        ConcurBankViewHolder holder = new ConcurBankViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConcurBankViewHolder viewHolder = (ConcurBankViewHolder)holder;
        // The existing layout params object is changed in place; the first item gets a 15 dp left
        // margin, the others 0, and every item gets a 5 dp right margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewHolder.sales_bank_banner_layout.getLayoutParams();
        if(position == 0){
            layoutParams.setMargins(SystemUtils.dipToPx(context,15),0,SystemUtils.dipToPx(context,5),0);
        }
        else{
            layoutParams.setMargins(SystemUtils.dipToPx(context,0),0,SystemUtils.dipToPx(context,5),0);
        }

        final BankCard bankCard = banners.get(position);

        // Null entries skip both the image load and the click listener.
        if (bankCard != null) {
            // The card-number value is passed to Glide as the image source, and the default icon
            // shows until that source has loaded.
            Glide.with(context).load(bankCard.getCardNumber()).placeholder(R.drawable.icon_concur_bank_default).into(viewHolder.sales_bank_banner);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing unless the card has a bank with a non-null, non-zero id.
                    if(bankCard.getBank() != null && bankCard.getBank().getBankId() != null && bankCard.getBank().getBankId() != 0){
                        Intent intent = new Intent(context, SalesBankActivity.class);
                        // The bank id is sent to SalesBankActivity as a String, not a number.
                        intent.putExtra("bank_id", bankCard.getBank().getBankId().toString());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    class ConcurBankViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.sales_bank_banner_layout)
        LinearLayout sales_bank_banner_layout;
        @Bind(R.id.sales_bank_banner)
        ImageView sales_bank_banner;

        public ConcurBankViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
