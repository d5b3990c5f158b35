/*
 * Shows a twelve-month calendar that ends with the month of currentDate, one RecyclerView row per
 * month, each with a title and a grid of day cells built in code on every bind. Days after
 * currentDate are greyed out and not clickable, the current day shows a label instead of its
 * number, and the day of selectedDate gets a highlight background. Clicking an enabled cell passes
 * its day to the listener set through setListener.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.utils.SystemUtils;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class SelectDateAdapter extends RecyclerView.Adapter {
    /**
     * Number of rows: position 11 is currentDate's month and position 0 is the month eleven months
     * earlier.
     */
    private final int monthCount = 12;
    private Context context;
    private DateTime currentDate;
    private DateTime selectedDate;
    /**
     * Read when a cell is clicked, so a listener set after binding still receives clicks; with
     * none set, clicks do nothing.
     */
    private OnDateSelectedListener listener;

    public SelectDateAdapter(Context context, DateTime currentDate, DateTime selectedDate) {
        this.context = context;
        this.currentDate = currentDate;
        this.selectedDate = selectedDate;
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDateViewHolder(parent, viewType);
    }

    /**
     * Ignores viewType, because every row is a month row.
     */
    public DateViewHolder createDateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_date_month, parent, false);
        return new DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDateViewHolder((DateViewHolder) holder, position);
    }

    public void bindDateViewHolder(DateViewHolder holder, int position) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Position 0 goes back 11 months and position 11 goes back none, so the rows run from
        // oldest to newest.
        DateTime month = currentDate.minusMonths(monthCount - 1 - position);
        // The holder may be recycled, so the previous month's grid is removed before the new one
        // is added.
        holder.monthLayout.removeAllViews();
        holder.monthLayout.addView(buildMonthLayout(month), params);

        int year = month.getYear();
        int m = month.getMonthOfYear();
        holder.monthTextView.setText(year + "年" + m + "月");

        // Even positions get a gray background and odd ones white, so the rows alternate.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.common_gray));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.common_white));
        }
    }

    public int getPositionForDate(DateTime date) {
        // Counts whole months from the first day of the date's month to currentDate. A date in
        // currentDate's month gives 0, so position 11, and a date in the month before gives 1, so
        // position 10; dates outside the twelve shown months give positions outside 0 to 11.
        Period period = new Period(date.dayOfMonth().withMinimumValue(), currentDate, PeriodType.months());
        return getItemCount() - period.getMonths() - 1;
    }

    @Override
    public int getItemCount() {
        return monthCount;
    }

    private LinearLayout buildMonthLayout(DateTime month) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        DateTime monthFirst = month.dayOfMonth().withMinimumValue();
        DateTime monthEnd = month.dayOfMonth().withMaximumValue();

        // Joda numbers Monday as 1 and Sunday as 7, so modulo 7 gives the number of empty cells
        // before day 1 in a grid that starts on Sunday, and the total is then rounded up to whole
        // weeks. A 30-day month starting on a Wednesday has 3 leading cells, and 33 rounds up to
        // 35 cells, which is five rows.
        int daysLeft = monthFirst.getDayOfWeek() % 7;
        int count = daysLeft + monthEnd.getDayOfMonth();
        if (count % 7 != 0) {
            count = count + 7 - count % 7;
        }

        LinearLayout row = null;
        int minWidth = SystemUtils.dipToPx(context, 40.0F);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(minWidth, minWidth);
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Width 0 with weight 1 makes the seven cells of a row equal in width; each cell is 55dp
        // high and holds a centered 40dp square label.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, SystemUtils.dipToPx(context, 55.0F));
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParams.weight = 1.0f;

        for (int i = 0; i < count; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(context);
                column.addView(row, rowParams);
            }

            if (row != null) {
                RelativeLayout item = new RelativeLayout(context);
                // Padding cells also get a day, which falls in the adjacent month, and a click
                // listener, but no number text.
                final DateTime day = monthFirst.plusDays(i - daysLeft);

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDateSelected(day);
                        }
                    }
                });

                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                int diff = compareDays(day, currentDate);

                // Only cells inside the month get a number; diff 0 replaces it with the today
                // label, and diff 1, meaning a later day, greys it out.
                if (i >= daysLeft && i < daysLeft + monthEnd.getDayOfMonth()) {
                    text.setTextColor(Color.rgb(50, 50, 50));
                    text.setText(String.valueOf(i - daysLeft + 1));
                    if (diff == 0) {
                        text.setText("今天");
                    } else if (diff == 1) {
                        text.setTextColor(Color.rgb(180, 180, 180));
                        text.setEnabled(false);
                        // setOnClickListener makes the item clickable, so this call has to come
                        // after it to leave future days unclickable.
                        item.setClickable(false);
                    }
                }

                // The month check keeps padding cells from taking the highlight when the selected
                // day lies in an adjacent month; selectedDate must not be null.
                if (day.getMonthOfYear() == month.getMonthOfYear() && compareDays(day, selectedDate) == 0) {
                    text.setBackgroundResource(R.drawable.bg_selected_date);
                    text.setTextColor(Color.WHITE);
                }

                item.addView(text, relParams);
                row.addView(item, itemParams);
            }
        }

        return column;
    }

    /**
     * Returns 0 when both values fall on the same calendar day by their yyyy-MM-dd text, ignoring
     * time of day; otherwise it returns the instant comparison, which gives 1 when dt1 is later.
     */
    private int compareDays(DateTime dt1, DateTime dt2) {
        String d1 = dt2.toString("yyyy-MM-dd");
        if (d1.equals(dt1.toString("yyyy-MM-dd"))) return 0;
        return dt1.compareTo(dt2);
    }

    public interface OnDateSelectedListener {
        /**
         * 日期选择回调
         * @param date 选择的日期
         */
        void onDateSelected(DateTime date);
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.month_tv)
        TextView monthTextView;
        @Bind(R.id.month_content)
        LinearLayout monthLayout;

        /**
         * ButterKnife.bind fills both fields through the generated binder.
         */
        public DateViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
