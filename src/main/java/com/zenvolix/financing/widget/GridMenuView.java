/*
 * Builds a white grid of clickable square cells, three per row, with one-pixel divider lines
 * between rows and columns. setCellNum sets the cell count and rebuilds the whole view tree
 * through buildLayout, which records each row and cell in lists. onMeasure later reads those lists
 * by index i * 3 + j and sizes every cell to a third of the width. Clicks go to the listener with
 * the cell's index, and setCellEnabled grays a cell with a translucent overlay and stops its
 * clicks from reaching the listener.
 */
package com.zenvolix.financing.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenvolix.financing.R;

import java.util.ArrayList;
import java.util.List;

public class GridMenuView extends FrameLayout {
    /**
     * Holds the requested cells plus the optional extra one, and rowCount is derived from it. The
     * constructor's first build uses the default of a single row.
     */
    private int cellNum = 1;
    private int rowCount = 1;
    /**
     * Side length in pixels of every cell, recomputed on each measure pass.
     */
    private int cellSize = 0;

    private LinearLayout rootLayout;
    /**
     * Rows and cells mirror the view tree. Cells holds three entries per row in row-major order,
     * so the cell at row i, column j is at index i * 3 + j.
     */
    private List<LinearLayout> rows = new ArrayList<LinearLayout>();
    private List<FrameLayout> cells = new ArrayList<FrameLayout>();

    private OnCellClickListener onCellClickListener;

    public GridMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        buildLayout();
    }

    public void setCellNum(int cellNum) {
        setCellNum(cellNum, true);
    }

    public void setCellNum(int cellNum, boolean addMoreCell) {
        // Example: setCellNum(4) stores 5, then rowCount = (5 - 1) / 3 + 1 = 2. With addMoreCell
        // false it stores 4 and still gets 2 rows. Any stored value from 1 to 3 gives one row.
        this.cellNum = cellNum + (addMoreCell ? 1 : 0);
        rowCount = (this.cellNum - 1) / 3 + 1;
        // Rebuilding discards every earlier cell, so enabled states and any content added through
        // getCell must be applied again after this call.
        buildLayout();
    }

    private void buildLayout() {
        // 删除原有视图信息
        if (rootLayout != null) {
            removeAllViews();
            rows.clear();
            cells.clear();
        }

        // The root fills this FrameLayout and stacks its children vertically: the top line first,
        // then each row followed by that row's bottom line.
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(lp);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.common_white));
        addView(rootLayout);

        // 添加顶部分割线
        View topLine = new View(getContext());
        topLine.setBackgroundColor(getResources().getColor(R.color.divider_line_color));
        topLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        rootLayout.addView(topLine);

        for (int i = 0; i < rowCount; i++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            rootLayout.addView(rowLayout);
            rows.add(rowLayout);

            // Every row always gets three cells, even when cellNum is not a multiple of three, so
            // the last row can hold cells beyond the requested count.
            for (int j = 0; j < 3; j++) {
                // 除第一列外，每一列前面添加一个分割线（竖线）
                if (j > 0) {
                    View divider = new View(getContext());
                    divider.setBackgroundColor(getResources().getColor(R.color.divider_line_color));
                    divider.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                    rowLayout.addView(divider);
                }

                // This index counts only cells, not dividers, so it matches the cell's position in
                // the cells list and in onMeasure.
                final int cellIndex = i * 3 + j;
                final FrameLayout cellLayout = new FrameLayout(getContext());
                // The wrap-content width is only a starting value; onMeasure replaces it with
                // cellSize.
                cellLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                rowLayout.addView(cellLayout);

                // The tagged overlay fills the cell and is what setCellEnabled recolors. It is
                // found again by its tag, so the tag string must stay identical in both places.
                FrameLayout backgroundLayout = new FrameLayout(getContext());
                backgroundLayout.setBackgroundColor(Color.WHITE);
                backgroundLayout.setAlpha(1.0f);
                backgroundLayout.setTag("background_layout");
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                cellLayout.addView(backgroundLayout, layoutParams);

                cellLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so setOnCellClickListener
                        // works whether it is called before or after a rebuild. Clicks on disabled
                        // cells are dropped here.
                        if (onCellClickListener != null && v.isEnabled()) {
                            onCellClickListener.onCellClick((FrameLayout) v, cellIndex);
                        }
                    }
                });
                cells.add(cellLayout);
            }

            // 添加底部分割线
            View bottomLine = new View(getContext());
            bottomLine.setBackgroundColor(getResources().getColor(R.color.divider_line_color));
            bottomLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            rootLayout.addView(bottomLine);
        }
    }

    public void setCellEnabled(int cellIndex, boolean enabled) {
        // The index must be below rowCount * 3, otherwise List.get throws
        // IndexOutOfBoundsException.
        cells.get(cellIndex).setEnabled(enabled);
        FrameLayout backgroundLayout =(FrameLayout) cells.get(cellIndex).findViewWithTag("background_layout");
        if(enabled){
            backgroundLayout.setBackgroundColor(Color.WHITE);
            backgroundLayout.setAlpha(1.0f);
        }else{
            // The disabled look is the uni_black color at 12 percent opacity, laid over the white
            // root.
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.uni_black));
            backgroundLayout.setAlpha(0.12f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewGroup.LayoutParams params = getLayoutParams();
        // The two subtracted pixels are the two vertical dividers in each row. Example: a width of
        // 1080 gives cellSize = (1080 - 2) / 3 = 359.
        cellSize = (width - 2) / 3;
        // Adds one pixel for each row's bottom line plus one for the top line. With cellSize 359
        // and 2 rows the height is 718 + 2 + 1 = 721.
        params.height = cellSize * rowCount + rowCount + 1; // 加上行分割线
        // This needs layout params already supplied by the parent, because params is dereferenced
        // above. Calling setLayoutParams during measure requests another layout pass.
        setLayoutParams(params);

        for (int i = 0; i < rowCount; i++) {
            ViewGroup.LayoutParams lp = rows.get(i).getLayoutParams();
            lp.height = cellSize;
            rows.get(i).setLayoutParams(lp);

            for (int j = 0; j < 3; j++) {
                ViewGroup.LayoutParams cp = cells.get(i * 3 + j).getLayoutParams();
                cp.width = cellSize;
                cells.get(i * 3 + j).setLayoutParams(cp);
            }
        }
        // Children are measured with the row heights and cell widths just written.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnCellClickListener(OnCellClickListener onCellClickListener) {
        this.onCellClickListener = onCellClickListener;
    }

    /**
     * Returns the cell container so callers can add content; the index range is the same as in
     * setCellEnabled.
     */
    public FrameLayout getCell(int index) {
        return cells.get(index);
    }

    public interface OnCellClickListener {
        void onCellClick(FrameLayout cellView, int cellIndex);
    }
}
