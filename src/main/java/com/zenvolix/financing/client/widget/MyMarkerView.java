package com.zenvolix.financing.client.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.c.k;
import com.github.mikephil.charting.c.o;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.d.c;
import com.github.mikephil.charting.h.h;
import com.soldalix.android.androidcommon.util.StringUtil;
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
    private String formatPattern="##0.00";
    DecimalFormat valueFormat;


    public  MyMarkerView (Context context,int layoutResource) {
        super(context, layoutResource);
        contentView=(TextView)findViewById(R.id.tvContent);
    }
    /**
     * The list is copied, so later changes to the caller's list are not seen until this is called
     * again.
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
    public void a(o e, c highlight) {
        // timeData takes precedence over labels. Each one is used only when e.f() is within its
        // size; otherwise no time line is shown.
        String tmpTime="";
        if(timeData.size()>0){
            if(e.f()>=0 && e.f()<timeData.size())
                tmpTime=timeData.get(e.f()).toString("MM-dd");
        }
        else if(labels.size()>0){
            if(e.f()>=0 && e.f()<labels.size())
                tmpTime=labels.get(e.f());
        }
        // For k entries only the h.a text is shown, and the time, extra text and unit are left
        // out.
        if(e instanceof k){
            k ce = (k) e;
            contentView.setText(h.a(ce.a(),0,true));
        }
        else{
            // Rebuilt on each call so a pattern set with setFormat_str applies to the next marker.
            valueFormat=new DecimalFormat(formatPattern);
            String outPut="";
            if(tmpTime!=null && !StringUtil.isEmpty(tmpTime))outPut+=tmpTime+"\n";
            if(extraText!=null)outPut+=extraText;
            // Layout is time line, extra text, value, unit. With no extra text, unit "%" and value
            // 3.456, the default pattern gives "3.46%".
            outPut+=valueFormat.format(e.b());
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
