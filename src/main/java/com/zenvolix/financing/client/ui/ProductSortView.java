/*
 * Shows two sort buttons, one by rate and one by limit, each with an icon and a label, and keeps
 * one shared sort type and direction. A tap on either button flips the shared direction between
 * high-to-low and low-to-high and shows it on that button. It then resets the other button to its
 * neutral icon and label and reports type and direction to the OnSortButtonClickListener. Labels
 * live in arrays indexed by SortValue ordinal, and setShowType swaps the rate labels between
 * product and deposit wording.
 */
package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

public class ProductSortView extends LinearLayout {

    public enum SortType {
        SortTypeRate,
        SortTypeLimit
    }

    public enum SortValue {
        SORT_NONE,
        SORT_HIGH_TO_LOW,
        SORT_LOW_TO_HIGH,
        /**
         * Not a real direction: its ordinal, 3, sizes the label arrays so each of the other three
         * values has a slot.
         */
        SORT_VALUE_MAX
    }

    public interface OnSortButtonClickListener {
        void onSortChanged(SortType type, SortValue value);
    }

    public enum ShowType {
        PRODUCT_SHOW_TYPE,
        DEPOSIT_SHOW_TYPE
    }

    /**
     * These mirror the ordinals of SORT_NONE, SORT_HIGH_TO_LOW and SORT_LOW_TO_HIGH and must stay
     * in step with the enum order.
     */
    private final int sortNoneIndex = 0;
    private final int sortHighToLowIndex = 1;
    private final int sortLowToHighIndex = 2;
    //UI element
    private RelativeLayout sortRateView;
    private RelativeLayout sortLimitView;
    //drawable resource
    private Drawable rateNeutralDrawable;
    private Drawable limitNeutralDrawable;
    private Drawable rateUpDrawable;
    private Drawable rateDownDrawable;
    private Drawable limitUpDrawable;
    private Drawable limitDownDrawable;

    private ImageView sortRateIcon;
    private TextView sortRateText;
    private ImageView sortLimitIcon;
    private TextView sortLimitText;
    //strings
    private String[] rateLabels;
    private String[] limitLabels;

    private SortType sortType;
    /**
     * Shared by both buttons, so one button's toggle starts from the direction the other button
     * last set.
     */
    private SortValue sortValue;
    private OnSortButtonClickListener sortListener;
    private Context context;

    public ProductSortView(Context context) {
        // Leaves context and all child views unset. setShowType and the sort methods need the
        // two-argument constructor to have run.
        super(context);
    }

    public ProductSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this view, so the findViewById calls in initViews
        // resolve against it.
        inflater.inflate(R.layout.view_product_sort, this);
        initViews(context);
    }

    public void setOnSortButtonClickListener(OnSortButtonClickListener listener) {
        this.sortListener = listener;
    }

    private void initViews(Context context) {
        sortRateView = (RelativeLayout)findViewById(R.id.dummybtn_sort_by_rate);
        rateNeutralDrawable = getResources().getDrawable(R.drawable.sort_by_rate);
        rateUpDrawable = getResources().getDrawable(R.drawable.sort_by_rate_up);
        rateDownDrawable = getResources().getDrawable(R.drawable.sort_by_rate_down);
        sortRateIcon = (ImageView)findViewById(R.id.iv_sort_by_rate);
        sortRateText = (TextView)findViewById(R.id.tv_title_sort_by_rate);
        sortRateView.setOnClickListener(new RateClickListener());

        sortLimitView = (RelativeLayout)findViewById(R.id.dummybtn_sort_by_limit);
        limitNeutralDrawable = getResources().getDrawable(R.drawable.sort_by_gap);
        limitUpDrawable = getResources().getDrawable(R.drawable.sort_by_limit_up);
        limitDownDrawable = getResources().getDrawable(R.drawable.sort_by_limit_down);
        sortLimitIcon = (ImageView)findViewById(R.id.iv_sort_by_limit);
        sortLimitText = (TextView)findViewById(R.id.tv_title_sort_by_limit);
        sortLimitView.setOnClickListener(new LimitClickListener());
        // The starting state is rate, high to low. Only the rate button is updated here, so the
        // limit button keeps whatever its layout shows.
        sortType = SortType.SortTypeRate;
        sortValue = SortValue.SORT_HIGH_TO_LOW;
        rateLabels = new String[SortValue.SORT_VALUE_MAX.ordinal()];
        rateLabels[SortValue.SORT_NONE.ordinal()] = context.getString(R.string.str_sort_by_rate);
        rateLabels[SortValue.SORT_HIGH_TO_LOW.ordinal()] = context.getString(R.string.str_rate_from_top_to_bottom);
        rateLabels[SortValue.SORT_LOW_TO_HIGH.ordinal()] = context.getString(R.string.str_rate_from_bottom_to_top);
        limitLabels = new String[SortValue.SORT_VALUE_MAX.ordinal()];
        limitLabels[SortValue.SORT_NONE.ordinal()] = context.getString(R.string.str_sort_by_rate_deposit);
        limitLabels[SortValue.SORT_HIGH_TO_LOW.ordinal()] = context.getString(R.string.str_limit_from_long_to_short);
        limitLabels[SortValue.SORT_LOW_TO_HIGH.ordinal()] = context.getString(R.string.str_limit_from_short_to_long);
        sortRateIcon.setImageDrawable(rateDownDrawable);
        sortRateText.setText(rateLabels[sortHighToLowIndex]);
    }

    /**
     * Only rewrites the rate label strings; the visible text changes at the next setSortByRate
     * call, which happens on the next tap.
     */
    public void setShowType(ShowType showType) {
        if (showType == ShowType.DEPOSIT_SHOW_TYPE)
        {
            rateLabels[SortValue.SORT_NONE.ordinal()] = context.getString(R.string.str_sort_by_rate_deposit);
            rateLabels[SortValue.SORT_HIGH_TO_LOW.ordinal()] = context.getString(R.string.str_rate_from_top_to_bottom_deposit);
            rateLabels[SortValue.SORT_LOW_TO_HIGH.ordinal()] = context.getString(R.string.str_rate_from_bottom_to_top_deposit);
        }
        else
        {
            rateLabels[SortValue.SORT_NONE.ordinal()] = context.getString(R.string.str_sort_by_rate);
            rateLabels[SortValue.SORT_HIGH_TO_LOW.ordinal()] = context.getString(R.string.str_rate_from_top_to_bottom);
            rateLabels[SortValue.SORT_LOW_TO_HIGH.ordinal()] = context.getString(R.string.str_rate_from_bottom_to_top);
        }
    }

    private void setSortByRate(SortValue sortValue) {
        // There is no case for SORT_VALUE_MAX, so that value changes nothing and never indexes
        // past the three-slot array.
        switch (sortValue) {
            case SORT_NONE:
                sortRateIcon.setImageDrawable(rateNeutralDrawable);
                sortRateText.setText(rateLabels[SortValue.SORT_NONE.ordinal()]);
                break;
            case SORT_HIGH_TO_LOW:
                sortRateIcon.setImageDrawable(rateDownDrawable);
                sortRateText.setText(rateLabels[sortHighToLowIndex]);
                break;
            case SORT_LOW_TO_HIGH:
                sortRateIcon.setImageDrawable(rateUpDrawable);
                sortRateText.setText(rateLabels[sortLowToHighIndex]);
                break;
        }
    }

    private void setSortByLimit(SortValue sortValue) {
        switch (sortValue) {
            case SORT_NONE:
                sortLimitIcon.setImageDrawable(limitNeutralDrawable);
                sortLimitText.setText(limitLabels[SortValue.SORT_NONE.ordinal()]);
                break;
            case SORT_HIGH_TO_LOW:
                sortLimitIcon.setImageDrawable(limitDownDrawable);
                sortLimitText.setText(limitLabels[SortValue.SORT_HIGH_TO_LOW.ordinal()]);
                break;
            case SORT_LOW_TO_HIGH:
                sortLimitIcon.setImageDrawable(limitUpDrawable);
                sortLimitText.setText(limitLabels[SortValue.SORT_LOW_TO_HIGH.ordinal()]);
                break;
        }
    }

    class RateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // sortValue never holds SORT_NONE, so this alternates between the two real directions.
            // Example: from rate high-to-low, a tap on limit gives limit low-to-high, and a tap
            // back on rate gives rate high-to-low.
            if (sortValue == SortValue.SORT_HIGH_TO_LOW)
                sortValue = SortValue.SORT_LOW_TO_HIGH;
            else
                sortValue = SortValue.SORT_HIGH_TO_LOW;
            sortType = SortType.SortTypeRate;
            setSortByRate(sortValue);
            // Resetting the other button leaves only one button showing a direction.
            setSortByLimit(SortValue.SORT_NONE);
            // The listener runs after both buttons are redrawn and receives the new type and
            // direction.
            if (sortListener != null)
                sortListener.onSortChanged(sortType, sortValue);
        }
    }

    /**
     * Mirrors RateClickListener with the two buttons' roles swapped, and toggles the same shared
     * sortValue.
     */
    class LimitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (sortValue == SortValue.SORT_HIGH_TO_LOW)
                sortValue = SortValue.SORT_LOW_TO_HIGH;
            else
                sortValue = SortValue.SORT_HIGH_TO_LOW;
            sortType = SortType.SortTypeLimit;
            setSortByLimit(sortValue);
            setSortByRate(SortValue.SORT_NONE);
            if (sortListener != null)
                sortListener.onSortChanged(sortType, sortValue);
        }
    }
}
