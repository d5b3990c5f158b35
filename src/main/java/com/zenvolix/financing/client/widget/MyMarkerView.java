/*
 * A MPAndroidChart marker that fills one TextView for the highlighted entry. The setters only
 * store data, and refreshContent reads it on each highlight. It builds a label line chosen by x
 * index, then optional prefix text, the value formatted with the stored pattern and an optional
 * unit. Candle entries show their high value instead.
 */
package com.zenvolix.financing.client.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class MyMarkerView extends MarkerView{

    private TextView contentView;
    private List<DateTime> timeData=new ArrayList<>();
    private List<String> labels=new ArrayList<>();
    private String extraText;
    private String unit;
    /**
     * DecimalFormat pattern; the default gives two decimals, so 3.14159 shows as 3.14.
     */
    private String formatPattern="##0.00";
    DecimalFormat valueFormat;


    public  MyMarkerView (Context context,int layoutResource) {
        super(context, layoutResource);
        contentView=(TextView)findViewById(R.id.tvContent);
    }
    /**
     * Copies the elements, so later changes to the caller's list are not seen here.
     */
    public void setTimeData(List<DateTime> timeData){
        this.timeData.clear();
        this.timeData.addAll(timeData);
    }


    public void setLables(List<String> labels){
        this.labels.clear();
        this.labels.addAll(labels);
    }

    public void setExtraString(String extraString){
        extraText=extraString;
    }
    public void setUnit(String unit){
        this.unit=unit;
    }
    public void setFormat_str(String format){
        this.formatPattern=format;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // timeData takes precedence over labels. Each one is used only when e.getXIndex() is within its
        // size; otherwise no time line is shown.
        String tmpTime="";
        if(timeData.size()>0){
            if(e.getXIndex()>=0 && e.getXIndex()<timeData.size())
                tmpTime=timeData.get(e.getXIndex()).toString("MM-dd");
        }
        else if(labels.size()>0){
            if(e.getXIndex()>=0 && e.getXIndex()<labels.size())
                tmpTime=labels.get(e.getXIndex());
        }
        if(e instanceof CandleEntry){
            CandleEntry ce = (CandleEntry) e;
            // Candle markers show the high value with no decimal digits and skip the label, prefix
            // and unit.
            contentView.setText(Utils.formatNumber(ce.getHigh(),0,true));
        }
        else{
            // Built on every call, so a pattern set with setFormat_str applies from the next
            // highlight.
            valueFormat=new DecimalFormat(formatPattern);
            String outPut="";
            // With label Q1, extra text "Rate: ", value 5.5 and unit %, the marker shows Q1 on one
            // line and Rate: 5.50% below it.
            if(tmpTime!=null && !StringUtils.isEmpty(tmpTime))outPut+=tmpTime+"\n";
            if(extraText!=null)outPut+=extraText;
            outPut+=valueFormat.format(e.getVal());
            if(unit!=null)outPut+=unit;
            contentView.setText(outPut);
        }
    }

    @Override
    public int getXOffset() {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }
}
