// Stand-in for the MPAndroidChart library (2.x API): a view that keeps its line data and draws it
// as a line over an x axis of labels and a left y axis of values, with an optional fill, circles
// on the values, a highlight of the touched value with its marker view, and an animation that
// reveals the line from left to right.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {

    private static final int Y_LABEL_COUNT = 6;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private LineData data;
    private OnChartValueSelectedListener listener;
    private MarkerView markerView;
    private String description = "Description";
    private boolean drawGridBackground = true;
    private boolean highlightEnabled = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private float borderWidthDp = 1f;
    private float phaseX = 1f;
    private Highlight highlight;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public MarkerView getMarkerView() {
        return markerView;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Text drawn at the bottom right; an empty text draws nothing. */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** With dragging on, moving a finger moves the highlight along the line. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** Kept for the caller; this chart always shows all of its values. */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Kept for the caller; this chart always shows all of its values. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    /** Border width in dp. */
    public void setBorderWidth(float width) {
        borderWidthDp = width;
    }

    /** Reveals the line from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private List<Entry> entries() {
        if (data == null || data.getDataSet() == null) {
            return null;
        }
        // Only the one data set is drawn; MPAndroidChart draws every set in the chart data.
        return data.getDataSet().getYVals();
    }

    private float left() {
        return axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? 48 * density : 8 * density;
    }

    private float right() {
        return getWidth() - (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled() ? 48 * density : 8 * density);
    }

    private float top() {
        return 12 * density;
    }

    private float bottom() {
        return getHeight() - (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? 24 * density : 8 * density);
    }

    private int xCount() {
        int count = data == null ? 0 : data.getXVals().size();
        List<Entry> entries = entries();
        if (entries != null) {
            for (Entry e : entries) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return Math.max(count, 1);
    }

    private float xPos(int xIndex) {
        int count = xCount();
        if (count == 1) {
            return (left() + right()) / 2f;
        }
        return left() + (right() - left()) * xIndex / (count - 1);
    }

    /**
     * The range is the data's span padded by a tenth on each side, with no pull towards zero,
     * unlike MPAndroidChart 2.x, whose y axes start at zero by default. Values 2 to 12 give 1 to
     * 13; a flat line at 5 gives 4.5 to 5.5, and a flat line at 0 gives -1 to 1.
     */
    private float[] yRange() {
        LineDataSet set = data.getDataSet();
        float min = set.getYMin();
        float max = set.getYMax();
        if (max - min < 1e-6f) {
            float pad = Math.abs(max) > 0 ? Math.abs(max) * 0.1f : 1f;
            return new float[]{min - pad, max + pad};
        }
        float pad = (max - min) * 0.1f;
        return new float[]{min - pad, max + pad};
    }

    private float yPos(float value, float[] range) {
        return bottom() - (bottom() - top()) * (value - range[0]) / (range[1] - range[0]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Entry> entries = entries();
        paint.setTextSize(10 * density);
        if (entries == null || entries.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        LineDataSet set = data.getDataSet();
        float[] range = yRange();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left(), top(), right(), bottom(), paint);
        }
        drawYAxis(canvas, range);
        drawRightAxis(canvas, range);
        drawXAxis(canvas);
        drawLine(canvas, set, entries, range);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidthDp * density);
            canvas.drawRect(left(), top(), right(), bottom(), paint);
        }
        if (description != null && description.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 4 * density, getHeight() - 4 * density, paint);
        }
        if (legend.isEnabled() && set.getLabel() != null && set.getLabel().length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            float y = getHeight() - 4 * density;
            canvas.drawRect(4 * density, y - 8 * density, 12 * density, y, paint);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), 16 * density, y, paint);
        }
        drawHighlight(canvas, set, entries, range);
    }

    private void drawYAxis(Canvas canvas, float[] range) {
        if (!axisLeft.isEnabled()) {
            return;
        }
        paint.setStrokeWidth(density);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            // Labels sit at even fifths of the padded range, unrounded, so they are not the neat
            // steps MPAndroidChart picks.
            float value = range[0] + (range[1] - range[0]) * i / (Y_LABEL_COUNT - 1);
            float y = yPos(value, range);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left(), y, right(), y, paint);
            }
            if (axisLeft.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.DKGRAY);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.getFormattedLabel(value), left() - 4 * density, y + 4 * density, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(axisLeft.getAxisLineColor());
        canvas.drawLine(left(), top(), left(), bottom(), paint);
    }

    private void drawRightAxis(Canvas canvas, float[] range) {
        if (!axisRight.isEnabled()) {
            return;
        }
        if (axisRight.isDrawLabelsEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < Y_LABEL_COUNT; i++) {
                float value = range[0] + (range[1] - range[0]) * i / (Y_LABEL_COUNT - 1);
                canvas.drawText(axisRight.getFormattedLabel(value), right() + 4 * density, yPos(value, range) + 4 * density, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(axisRight.getAxisLineColor());
        canvas.drawLine(right(), top(), right(), bottom(), paint);
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        List<String> labels = data.getXVals();
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top() - 2 * density : bottom() + 14 * density;
        float charWidth = paint.measureText("0");
        float lastRight = -Float.MAX_VALUE;
        paint.setStrokeWidth(density);
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            float x = xPos(i);
            float half = paint.measureText(label) / 2f;
            if (x - half < lastRight + xAxis.getSpaceBetweenLabels() * charWidth) {
                continue;
            }
            lastRight = x + half;
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, top(), x, bottom(), paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.DKGRAY);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, x, labelY, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(xAxis.getAxisLineColor());
        float axisY = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top() : bottom();
        canvas.drawLine(left(), axisY, right(), axisY, paint);
    }

    private void drawLine(Canvas canvas, LineDataSet set, List<Entry> entries, float[] range) {
        int shown = Math.max(1, Math.round(entries.size() * phaseX));
        Path line = new Path();
        for (int i = 0; i < shown; i++) {
            Entry e = entries.get(i);
            float x = xPos(e.getXIndex());
            float y = yPos(e.getVal(), range);
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xPos(entries.get(shown - 1).getXIndex()), bottom());
            fill.lineTo(xPos(entries.get(0).getXIndex()), bottom());
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < shown; i++) {
            Entry e = entries.get(i);
            float x = xPos(e.getXIndex());
            float y = yPos(e.getVal(), range);
            if (set.getCircleSize() > 0) {
                canvas.drawCircle(x, y, set.getCircleSize() * density / 2f, paint);
            }
            if (set.isDrawValuesEnabled()) {
                paint.setTextAlign(Paint.Align.CENTER);
                // Values take the left axis's label format; MPAndroidChart formats them with the
                // data set's value formatter.
                canvas.drawText(axisLeft.getFormattedLabel(e.getVal()), x, y - 6 * density, paint);
            }
        }
    }

    private void drawHighlight(Canvas canvas, LineDataSet set, List<Entry> entries, float[] range) {
        if (highlight == null) {
            return;
        }
        Entry e = entryAt(entries, highlight.getXIndex());
        if (e == null) {
            return;
        }
        float x = xPos(e.getXIndex());
        float y = yPos(e.getVal(), range);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getHighLightColor());
        paint.setStrokeWidth(density);
        if (set.isVerticalHighlightIndicatorEnabled()) {
            canvas.drawLine(x, top(), x, bottom(), paint);
        }
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(left(), y, right(), y, paint);
        }
        if (markerView != null) {
            markerView.refreshContent(e, highlight);
            markerView.draw(canvas, x, y);
        }
    }

    private static Entry entryAt(List<Entry> entries, int xIndex) {
        for (Entry e : entries) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Entry> entries = entries();
        if (!touchEnabled || entries == null || entries.isEmpty()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && dragEnabled)) {
            getParent().requestDisallowInterceptTouchEvent(true);
            selectNearest(entries, event.getX());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }

    private void selectNearest(List<Entry> entries, float touchX) {
        if (!highlightEnabled || !data.getDataSet().isHighlightEnabled()) {
            return;
        }
        if (touchX < left() || touchX > right()) {
            if (highlight != null) {
                highlight = null;
                invalidate();
                if (listener != null) {
                    listener.onNothingSelected();
                }
            }
            return;
        }
        Entry nearest = null;
        float best = Float.MAX_VALUE;
        for (Entry e : entries) {
            float d = Math.abs(xPos(e.getXIndex()) - touchX);
            if (d < best) {
                best = d;
                nearest = e;
            }
        }
        if (nearest == null) {
            return;
        }
        // Touching the value that is already highlighted keeps it; MPAndroidChart clears it and
        // calls onNothingSelected.
        if (highlight != null && highlight.getXIndex() == nearest.getXIndex()) {
            return;
        }
        highlight = new Highlight(nearest.getXIndex());
        invalidate();
        if (listener != null) {
            listener.onValueSelected(nearest, 0, highlight);
        }
    }
}
