/*
 * Feeds a ViewPager with the latest three chat messages at most, one page per message.
 * instantiateItem picks a layout by chat type: link messages get a page that only reports taps,
 * while product messages have their content parsed as a product id, looked up through the shared
 * Controller and shown with rate, term and minimum amount. Because getItemPosition returns
 * POSITION_NONE, each notifyDataSetChanged from addMessage makes the pager rebuild its pages from
 * the current list.
 */
package com.zenvolix.financing.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.client.bean.chat.ChatGroupMsg;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.utils.ProductAmountUtils;
import com.ryanharter.viewpager.PagerAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductPagerAdapter extends PagerAdapter {

    private List<ChatGroupMsg> messages = new ArrayList<>();
    private List<View> views = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private Activity activity;
    private Controller controller;

    private ProductPagerListener listener;

    public ProductPagerAdapter(Activity activity) {
        this.activity = activity;
        context = this.activity;
        inflater = LayoutInflater.from(context);
        controller = Controller.getInstance();
    }

    public void addMessage(ChatGroupMsg message) {
        // Keeps a window of three: adding a fourth message drops the one at index 0, so messages
        // A, B and C followed by D leave B, C and D.
        if(messages.size() == 3) {
            messages.remove(0);
        }
        messages.add(message);
        notifyDataSetChanged();
    }

    /**
     * An index out of range is caught and logged, and the method returns null instead of throwing.
     */
    public ChatGroupMsg getMessage(int position) {
        ChatGroupMsg chatGroupMsg = null;
        try {
            chatGroupMsg = messages.get(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return chatGroupMsg;
    }

    public void setListener(ProductPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The page view is added to the container and also returned as the page key, which
     * isViewFromObject compares by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChatGroupMsg groupMsg = messages.get(position);
        View view = null;
        if (groupMsg.getChatType() == MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeLinkAccount)) {
            view = inflater.inflate(R.layout.item_live_link_layout, null);
            view = bindLinkView(view, position);
        } else if (groupMsg.getChatType() == MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeProduct)) {
            view = inflater.inflate(R.layout.item_live_product_layout, null);
            view = bindProductView(view, position, groupMsg);
        }
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private View bindProductView(View view, final int position, ChatGroupMsg message) {
        TextView productName = (TextView) view.findViewById(R.id.product_name);
        TextView productRateText = (TextView) view.findViewById(R.id.product_rate);
        TextView productRateTitle = (TextView) view.findViewById(R.id.product_rate_tv);
        TextView productDuration = (TextView) view.findViewById(R.id.product_duration);
        TextView productStartMoney = (TextView) view.findViewById(R.id.product_start_money);

        // The message content must be a numeric product id; Integer.valueOf throws for anything
        // else.
        FinancesProduct product = (FinancesProduct) controller
                .queryProduct(ProductInterface.ProductType.FinancesProductType,
                        Integer.valueOf(message.getContent()).intValue());
        if (product != null) {
            String pattern;
            // The expected rate is an integer in hundredths: 650 prints as 6.50 and 50 as 0.50,
            // where "#0.00" keeps the leading zero that "#.00" would drop; from 100 up, as with
            // 1234 giving 12.34, both patterns print the same.
            if (product.getProductExpectedRate().intValue() < 100f) {
                pattern = "#0.00";
            } else {
                pattern = "#.00";
            }
            DecimalFormat decimalFormat = new DecimalFormat(pattern);
            String rateText = decimalFormat.format(product.getProductExpectedRate().intValue() / 100f);
            // A non-empty extra yield is added after a plus sign and switches the title to the
            // alternate rate label.
            if(product.getExtraYield() == null || product.getExtraYield().isEmpty()) {
                productRateText.setText(rateText);
                productRateTitle.setText(R.string.product_rate_text);
            }else{
                productRateText.setText(rateText + "+" + product.getExtraYield());
                productRateTitle.setText(R.string.product_rate_text3);
            }
            productName.setText(product.getProductName());

            ProductCalculator calculator = new ProductCalculator(this.context, product);
            // An empty term text from the calculator shows a fixed label; any other term gets a
            // day unit after it.
            if(StringUtils.isEmpty(calculator.getInvestGapText())) {
                productDuration.setText("不固定");
            }else {
                productDuration.setText(calculator.getInvestGapText() + "天");
            }
            // Both null and the literal string "null" count as no minimum amount and leave the
            // field blank.
            if(product.getStartMoney() == null || product.getStartMoney().equals("null")){
                productStartMoney.setText("");
            }else {
                productStartMoney.setText(ProductAmountUtils.getAmountUnitStrings(product.getStartMoney()) + "起购");
            }
            // The click handler is set only when the product was found, so a page for an unknown
            // id gets no tap handler.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(position);
                }
            });
        }
        return view;
    }

    /**
     * Link pages bind no data; a tap only reports the page position.
     */
    private View bindLinkView(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onLinkClick(position);
            }
        });
        return view;
    }

    public interface ProductPagerListener {
        void onLinkClick(int position);

        void onItemClick(int position);
    }
}
