/*
 * Displays a fixed history of four rate points as a line chart, each labelled with a date-range
 * string. onCreate inflates the layout and calls initViews, which wires the title bar and the
 * bank-name link. It then fills the parallel rates and periods lists through loadData before
 * setupChart styles the chart and hands the data to setChartData. The marker view installed in
 * setupChart is fetched back in setChartData to receive the period labels, so that order must
 * hold.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.github.mikephil.charting.charts.CurrentLineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.business.product.ProductSpecificationActivity;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.widget.SuffixValueFormatter;
import com.zenvolix.financing.client.widget.MyMarkerView;

import java.util.ArrayList;
import java.util.List;

public class ShowPufaHighEndProductActivity extends BaseFragmentActivity implements OnChartValueSelectedListener {

    private View contentView;
    private CommonTitleBar titleBar;
    private CurrentLineChart chart;

    /**
     * Parallel to periods: index i of each list describes the same point, so the two must be
     * filled together and stay the same length.
     */
    private List<Double> rates = new ArrayList<Double>();
    private List<String> periods = new ArrayList<String>();

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since window features must be requested before content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_pufa_high_end_product, null);
        setContentView(contentView);
        initViews();
    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.commonbar);
        titleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);
        titleBar.getLeftButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        chart = (CurrentLineChart) findViewById(R.id.chart);

        findViewById(R.id.bank_name).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSpecification("说明函", FinancingUrl.pufaSpecUrl);
            }
        });

        // Data must be loaded before setupChart, because setChartData reads rates and periods to
        // build the entries.
        loadData();
        setupChart();
    }

    private void openSpecification(String name, String url){
        Intent intent = new Intent(mContext, ProductSpecificationActivity.class);
        intent.putExtra("sepecifiction_url", url);
        intent.putExtra("title_name", name);
        startActivity(intent);
    }

    /**
     * Clears both lists first, so a repeated call does not duplicate points.
     */
    private void loadData(){
        rates.clear();
        periods.clear();
        rates.add(4.25d);
        periods.add("04-22/10-27");
        rates.add(4.00d);
        periods.add("10-28/05-04");
        rates.add(4.60d);
        periods.add("05-05/11-09");
        rates.add(4.60d);
        periods.add("11-10/05-17");
    }

    private void setupChart() {
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);
        chart.setDescription("");

        chart.setHighlightEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);

        chart.setBorderColor(Color.TRANSPARENT);
        chart.setBorderWidth(0f);

        // setChartData later casts chart.getMarkerView() back to MyMarkerView, which works only
        // because this instance is set on the chart before setChartData runs.
        MyMarkerView mv = new MyMarkerView(mContext, R.layout.custom_marker_view);
        mv.setUnit("元");
        mv.setFormat_str("##0.00");
        SuffixValueFormatter axisFormatter = new SuffixValueFormatter(2, "");

        // set the marker to the chart
        chart.setMarkerView(mv);
        // enable/disable highlight indicators (the lines that indicate the
        // highlighted Entry)
        chart.setHighlightEnabled(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setValueFormatter(axisFormatter);
        // Colour 0 is fully transparent ARGB, so the left axis line is hidden while its labels
        // stay.
        leftAxis.setAxisLineColor(0);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.setDrawBorders(false);

        // Data is set before the animation and before invalidate, so the loaded points are what
        // get animated and redrawn; animateX runs for 3000 ms.
        setChartData();
        chart.animateX(3000);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.invalidate();
    }

    private void setChartData() {
        ArrayList<String> xValues = new ArrayList<String>();
        ArrayList<Entry> yValues = new ArrayList<Entry>();

        float val;
        // Builds one x label and one entry per period, with the list index as the x position.
        // Example: i = 1 gives the label "10-28/05-04" and Entry(4.0f, 1). The loop is bounded by
        // periods, so rates must hold at least as many values.
        for (int i = 0; i < periods.size(); i++) {
            val = rates.get(i).floatValue();
            xValues.add(periods.get(i));
            yValues.add(new Entry(val, i));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yValues, "");

        set1.setLineWidth(1.5f);
        set1.setCircleSize(4.0f);
        set1.setHighLightColor(Color.rgb(52, 63, 75));
        set1.setHighlightEnabled(true);
        set1.setColor(getResources().getColor(R.color.color_0077f0));
        set1.setDrawFilled(true);
        set1.setFillColor(getResources().getColor(R.color.color_e9f3fe));
        set1.setDrawValues(false);
        set1.setDrawHorizontalHighlightIndicator(true);
        set1.setDrawVerticalHighlightIndicator(true);

        // create a data object with the datasets
        LineData data = new LineData(xValues, set1);

        // set data
        chart.setData(data);
        // Depends on the marker set in setupChart before this call; the marker receives the same
        // periods list that supplies the x labels.
        MyMarkerView mv = (MyMarkerView) chart.getMarkerView();
        mv.setLables(periods);

        // With no entries, both axes hide their labels; with the four fixed points from loadData,
        // the else branch runs.
        if(yValues.size() == 0){
            chart.getAxisLeft().setDrawLabels(false);
            chart.getXAxis().setDrawLabels(false);
        }else{
            chart.getAxisLeft().setDrawLabels(true);
            chart.getXAxis().setDrawLabels(true);
        }
    }

    /**
     * Required by OnChartValueSelectedListener, which setupChart registers; selecting or clearing
     * a value does nothing beyond the chart's own highlight.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
    }

    @Override
    public void onNothingSelected() {

    }

}
