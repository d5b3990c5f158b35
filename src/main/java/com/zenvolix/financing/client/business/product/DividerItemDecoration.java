/*
 * Reserves a gap after each RecyclerView item and paints the theme's list divider into it, below
 * the item or to its right depending on orientation. The drawable is read once from the context's
 * theme in the constructor, and every draw call shares it. getItemOffsets sizes the gap from the
 * drawable's intrinsic height or width, and onDraw picks the matching draw method so the line
 * lands inside that gap.
 */
package com.zenvolix.financing.client.business.product;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
  /**
   * Only one attribute is read, so the divider is at index 0 of the TypedArray.
   */
  private static final int[] ATTRS = { android.R.attr.listDivider };
  private Drawable divider;
  // 1 draws dividers below each item, 0 to the right of each item
  private int orientation;

  public DividerItemDecoration(Context context, int orientation)
  {
    // The attribute is resolved against the context's current theme, and the array is recycled
    // only after getDrawable has read from it.
    TypedArray array = context.obtainStyledAttributes(ATTRS);
    this.divider = array.getDrawable(0);
    array.recycle();
    // Because this goes through setOrientation, any value other than 0 or 1 throws
    // IllegalArgumentException at construction.
    setOrientation(orientation);
  }

  /**
   * Draws a vertical strip to the right of each attached child, spanning the parent's height minus
   * its vertical padding. Example: a child with right 300, rightMargin 8 and a divider 2 wide gets
   * x from 308 to 310.
   */
  public void drawHorizontal(Canvas canvas, RecyclerView parent)
  {
    int top = parent.getPaddingTop();
    int height = parent.getHeight();
    int paddingBottom = parent.getPaddingBottom();
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      View child = parent.getChildAt(i);
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
      int left = layoutParams.rightMargin + child.getRight();
      // The one shared drawable is given new bounds for each child, so setBounds must come before
      // draw on every pass.
      this.divider.setBounds(left, top, left + this.divider.getIntrinsicWidth(), height - paddingBottom);
      this.divider.draw(canvas);
    }
  }

  /**
   * Draws a strip under each child, from the left padding to the right padding. Example: bottom
   * 120, bottomMargin 0 and a divider 1 high give y from 120 to 121.
   */
  public void drawVertical(Canvas canvas, RecyclerView parent)
  {
    int left = parent.getPaddingLeft();
    int width = parent.getWidth();
    int paddingRight = parent.getPaddingRight();
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      View child = parent.getChildAt(i);
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
      int top = layoutParams.bottomMargin + child.getBottom();
      this.divider.setBounds(left, top, width - paddingRight, top + this.divider.getIntrinsicHeight());
      this.divider.draw(canvas);
    }
  }

  /**
   * The offset equals the strip the draw methods paint, so items never overlap their divider.
   */
  @Override
  public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
  {
    if (this.orientation == 1)
    {
      outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
      return;
    }
    outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
  }

  /**
   * This runs before the children are drawn, so the divider shows only in the room that
   * getItemOffsets left.
   */
  @Override
  public void onDraw(Canvas canvas, RecyclerView parent)
  {
    if (this.orientation == 1)
    {
      drawVertical(canvas, parent);
      return;
    }
    drawHorizontal(canvas, parent);
  }

  public void setOrientation(int orientation)
  {
    // A rejected value throws before the field is touched, so the current orientation stays as it
    // was.
    if ((orientation != 0) && (orientation != 1))
      throw new IllegalArgumentException("invalid orientation");
    this.orientation = orientation;
  }
}
