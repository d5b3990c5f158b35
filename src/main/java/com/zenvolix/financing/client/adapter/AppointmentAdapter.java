/*
 * Fills a RecyclerView with one card per Investment, showing the manager's avatar, bank branch,
 * rating, work start date, certificate and appointment time, plus an action or outcome label that
 * depends on the order status. A list of Boolean flags is kept index-aligned with the investment
 * list by setInvestments and addInvestments and records which card is expanded. Tapping a card's
 * summary row or its shrink button rewrites those flags and redraws the whole list with
 * notifyDataSetChanged. An expanded card fetches its manager's customer count from the server, and
 * the answer is cached in a map shared by all holders so later binds can reuse it.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.soldalix.android.androidcommon.util.DateParseUtil;
import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

public class AppointmentAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Created once in the constructor and changed only in place, so the reference handed out by
     * getInvestments always tracks the adapter's current data.
     */
    private List<Investment> investments;
    /**
     * Holds one entry per investment, where true means that card's detail section is shown. It
     * stays null until setInvestments or addInvestments first runs, and bindHolder reads an entry
     * for every position, so one of those calls must come before the first bind.
     */
    private List<Boolean> expandedFlags = null;
    /**
     * Maps manager user id to customer count. It is filled only by successful server replies and
     * read by every holder on later binds.
     */
    private Map<Integer, Integer> customerCounts;
    private ItemClickListener itemClickListener;

    public AppointmentAdapter(Context context) {
        this.investments = new ArrayList<>();
        customerCounts = new HashMap<>();
        this.context = context;
    }

    /**
     * Rebuilds the flag list with one false per current investment, so after a replace every card
     * starts collapsed; for example, three investments give false, false, false.
     */
    private void resetExpandedFlags() {
        if (investments != null) {
            if (expandedFlags == null) {
                expandedFlags = new ArrayList<>();
            } else {
                expandedFlags.clear();
            }
            for (int i = 0; i < investments.size(); i++) {
                expandedFlags.add(false);
            }
        }
    }

    /**
     * Hands out the live list rather than a copy, so items added or removed through it do not get
     * matching expanded flags.
     */
    public List<Investment> getInvestments() {
        return investments;
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Replaces the contents and collapses every card. It does not notify the RecyclerView itself,
     * so the caller has to trigger the redraw.
     */
    public void setInvestments(List<Investment> datas) {
        this.investments.clear();
        this.investments.addAll(datas);
        resetExpandedFlags();
    }

    /**
     * Appends one false flag per new item and leaves the existing flags untouched, so an already
     * expanded card stays open and flags and investments stay index-aligned.
     */
    public void addInvestments(List<Investment> datas) {
        this.investments.addAll(datas);
        if (datas != null) {
            if (expandedFlags == null) {
                expandedFlags = new ArrayList<>();
            }
            for (int i = 0; i < datas.size(); i++) {
                expandedFlags.add(false);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ManagerViewHolder instances.
        bindHolder((ManagerViewHolder) holder, position);
    }

    /**
     * Setting a click listener, even an empty one, makes the card root clickable, so taps on it
     * are consumed without any action.
     */
    public ManagerViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_effective_appointment, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ManagerViewHolder holder = new ManagerViewHolder(view);
        return holder;
    }

    /**
     * Fills one card from the investment at this position and wires its listeners. The handlers
     * capture the position passed in here, not one looked up at tap time.
     */
    public void bindHolder(final ManagerViewHolder holder, final int position) {
        final Investment order = investments.get(position);
        // A non-empty avatar URL is loaded through Glide with a placeholder. Otherwise a text
        // avatar is drawn from the display name, sized to the icon's current width and height.
        if (order.getManager().getAvatarUrl() != null && !"".equals(order.getManager().getAvatarUrl())) {
            Glide.with(context.getApplicationContext()).load(order.getManager().getAvatarUrl())
                    .placeholder(R.drawable.default_avatar_shadow).into(holder.managerIcon);
        }
        else {
            AvatarImageMaker maker = new AvatarImageMaker(context);
            Bitmap bitmap = maker.createTextAvatar(order.getManager().getDisplayName(), holder.managerIcon.getWidth(), holder.managerIcon.getHeight());
            // Clearing Glide first cancels any load still pending from an earlier binding of this
            // recycled view, so it cannot overwrite the generated bitmap.
            Glide.clear(holder.managerIcon);
            holder.managerIcon.setImageBitmap(bitmap);
        }

        holder.managerName.setText(order.getManager().getUserNickname());
        Manager manager = order.getManager();
        BankSub b = manager.getmBankSerialize();

        // When branch info is missing, all three fields are blanked explicitly so text from a
        // previously bound item does not linger in a recycled holder.
        if (b != null) {
            holder.subbankName.setText(b.getBankName() + b.getBankSubName());
            holder.bankNameText.setText(b.getBankName() + b.getBankSubName());
            holder.addressText.setText(b.getBankSubAddress());
        }
        else {
            holder.subbankName.setText("");
            holder.bankNameText.setText("");
            holder.addressText.setText("");
        }
        // Status 0 shows the connect action, and statuses 2 and 3 each show one outcome label. Any
        // other status leaves the three visibilities as the previous binding set them.
        if (order.getStatus() == 0) {
            holder.connectButton.setVisibility(View.VISIBLE);
            holder.interviewSuccessText.setVisibility(View.GONE);
            holder.noInterviewText.setVisibility(View.GONE);
        } else if (order.getStatus() == 2) {
            holder.connectButton.setVisibility(View.GONE);
            holder.interviewSuccessText.setVisibility(View.VISIBLE);
            holder.noInterviewText.setVisibility(View.GONE);
        } else if (order.getStatus() == 3) {
            holder.connectButton.setVisibility(View.GONE);
            holder.interviewSuccessText.setVisibility(View.GONE);
            holder.noInterviewText.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isEmpty(manager.getManagerCode())) {
            holder.badgeNumText.setText(manager.getManagerCode());
        } else {
            holder.badgeNumText.setText("");
        }

        // Stripping the text "level" from the service level leaves the digits for the rating bar,
        // so "level4" becomes 4. A value that still does not parse is logged, and the rating keeps
        // its previous value.
        if (!StringUtils.isEmpty(manager.getServiceLevel())) {
            try {
                holder.serviceRating.setRating(Integer.parseInt(manager.getServiceLevel().toString().replace("level", "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!StringUtils.isEmpty(manager.getManagerWorkStartTime())) {
            holder.workingYearsText.setText(DateParseUtil.formatDate(manager.getManagerWorkStartTime()));
        } else {
            holder.workingYearsText.setText("暂无");
        }

        if (StringUtils.isEmpty(manager.getCertificate())) {
            holder.certificateLayout.setVisibility(View.GONE);
        } else {
            holder.certificateText.setText(manager.getCertificate());
            holder.certificateLayout.setVisibility(View.VISIBLE);
        }

        // The purchased time must match the full seconds pattern or Joda's parse throws. It is
        // redisplayed with the seconds field dropped.
        DateTime time = DateTime.parse(order.getPurchasedTime(), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
        holder.appointmentDate.setText(time.toString("yyyy-MM-dd HH:mm"));

        holder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });

        // An expanded card also shows its manager's customer count, either from the cache or from
        // a new request.
        if (expandedFlags.get(position).equals(true)) {
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.loadCustomerCount(manager.getUserId());
        } else {
            holder.detailLayout.setVisibility(View.GONE);
        }

        // All flags are rewritten and the whole list is notified so the previously open card
        // collapses in the same redraw. For example, with card 1 open, tapping card 3 leaves card
        // 1 false and card 3 true.
        holder.summaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapse an open item, otherwise expand only the tapped one
                if (expandedFlags.get(position).equals(true))  {
                    expandedFlags.set(position, false);
                } else {
                    for (int i = 0; i < getItemCount(); i ++) {
                        if (i == position) {
                            expandedFlags.set(i, true);
                        } else {
                            expandedFlags.set(i, false);
                        }
                    }
                }

                notifyDataSetChanged();
            }
        });

        // Collapses only this card; the other cards are already closed under the one-open rule
        // kept by the summary handler.
        holder.shrinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandedFlags.set(position, false);
                notifyDataSetChanged();
            }
        });

        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return investments.size();
    }

    /**
     * Looks up every view reference once per inflated card. Being an inner class, it reads and
     * writes the adapter's customerCounts cache directly.
     */
    class ManagerViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout summaryLayout;
        LinearLayout detailLayout;
        TextView connectButton;
        RoundImageView managerIcon;
        TextView managerName;
        TextView subbankName;
        TextView appointmentDate;

        TextView consultTimeText;
        TextView workingYearsText;
        TextView bankNameText;
        TextView addressText;
        TextView badgeNumText;
        RatingBar serviceRating;
        TextView certificateText;
        LinearLayout certificateLayout;
        ImageView shrinkButton;
        TextView interviewSuccessText;
        TextView noInterviewText;

        LinearLayout consultTimeLayout;

        public ManagerViewHolder(View itemView) {
            super(itemView);

            detailLayout = (LinearLayout) itemView.findViewById(R.id.appointment_detail);
            summaryLayout = (RelativeLayout) itemView.findViewById(R.id.appointment_summary);
            managerIcon = (RoundImageView) itemView.findViewById(R.id.manager_icon);
            managerName = (TextView) itemView.findViewById(R.id.manager_name_tv);
            subbankName = (TextView) itemView.findViewById(R.id.subbank_name_tv);
            appointmentDate = (TextView) itemView.findViewById(R.id.appointment_date);

            connectButton = (TextView) itemView.findViewById(R.id.tv_connection);
            consultTimeLayout = (LinearLayout) itemView.findViewById(R.id.consult_time_layout);
            certificateLayout = (LinearLayout) itemView.findViewById(R.id.certificate_content);
            consultTimeText = (TextView) itemView.findViewById(R.id.consult_time_tv);
            workingYearsText = (TextView) itemView.findViewById(R.id.working_years_tv);
            bankNameText = (TextView) itemView.findViewById(R.id.bank_name_tv);
            addressText = (TextView) itemView.findViewById(R.id.address_tv);
            badgeNumText = (TextView) itemView.findViewById(R.id.badge_num_tv);
            serviceRating = (RatingBar) itemView.findViewById(R.id.service_rating);
            certificateText = (TextView) itemView.findViewById(R.id.certificate_tv);
            shrinkButton = (ImageView) itemView.findViewById(R.id.shrink_button_iv);
            interviewSuccessText = (TextView) itemView.findViewById(R.id.status_interview_success);
            noInterviewText = (TextView) itemView.findViewById(R.id.status_no_interview);
        }

        /**
         * A cached count is shown immediately. Otherwise the count row is hidden and the manager
         * id is posted to the server. A successful reply with a data object caches customerCount
         * and shows it; optInt yields 0 when that key is absent. Errors leave the row hidden and
         * nothing cached, so the next expanded bind asks the server again.
         */
        public void loadCustomerCount(final int managerId) {
            if (customerCounts.containsKey(managerId)) {
                Integer countValue = customerCounts.get(managerId);
                consultTimeText.setText(String.valueOf(countValue.intValue()));
                consultTimeLayout.setVisibility(View.VISIBLE);
            } else {
                consultTimeLayout.setVisibility(View.GONE);

                Map<String, String> postData = new HashMap<String, String>();
                postData.put("managerId", String.valueOf(managerId));
                FinancingHttpClient.getInstance().requestManagerCustomerCount(postData, new ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject json) {
                        if (JsonResponses.isSuccess(json)) {
                            JSONObject jsonObject = JsonResponses.getData(json);
                            if (jsonObject != null) {
                                int count = jsonObject.optInt("customerCount");
                                customerCounts.put(managerId, count);
                                consultTimeText.setText(String.valueOf(count));
                                consultTimeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {

                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Called from the connect action with the adapter position captured when the card was bound.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
