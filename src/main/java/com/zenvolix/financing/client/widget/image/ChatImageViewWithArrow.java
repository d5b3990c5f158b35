/*
 * Draws the image as usual, then paints a light gray bubble border over it with a triangular arrow
 * on one side, so an image message looks like a chat bubble. The side is set by a boolean styled
 * attribute read once in the styled constructors; the one-argument constructor leaves it false,
 * which puts the arrow on the left. On every draw, ImageView paints the picture first, and onDraw
 * then fills two paths over the arrow strip and strokes three lines along the other edges.
 */
package com.zenvolix.financing.client.widget.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.utils.SystemUtils;

/**
 * 聊天功能使用的自定义ImageView，在一侧绘制带箭头的气泡边框，用于显示所发送的图片消息。
 *
 */
public class ChatImageViewWithArrow extends ImageView
{
	/**
	 * False draws the arrow strip on the left edge and true on the right; it stays false unless
	 * the XML attribute sets it.
	 */
	private boolean arrowOnRight = false;

	public ChatImageViewWithArrow(Context context)
	{
		super(context);
	}

	public ChatImageViewWithArrow(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ChatImageView, defStyle, 0);
		int n = a.getIndexCount();
		// Only indices the XML actually set are visited, so an absent attribute keeps arrowOnRight
		// false rather than taking getBoolean's fallback of true.
		for (int i = 0; i < n; i++)
		{
			int attr = a.getIndex(i);
			switch (attr)
			{
			case R.styleable.ChatImageView_chatImageViewWithArrow_arrow:
				arrowOnRight = a.getBoolean(attr, true);
				break;
			}
		}
		// The TypedArray goes back to the shared pool here and must not be read after this call.
		a.recycle();
	}

	public ChatImageViewWithArrow(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Before layout the width is 0, so nothing is overlaid until the view has a size.
		if (this.getWidth() != 0)
		{
			Paint paint1 = new Paint();
			Paint paint2 = new Paint();
			Paint lineX = new Paint();
			paint1.setColor(getResources().getColor(R.color.uni_gray_light));
			paint2.setColor(getResources().getColor(R.color.uni_gray_light));
			lineX.setColor(getResources().getColor(R.color.uni_gray_light));
			lineX.setStrokeWidth(2);

			int width = this.getWidth();
			int height = this.getHeight();
			// The arrow area is 40 dp tall, converted to pixels; for example, at density 2 this
			// gives arrowSize = 80.
			int arrowSize = SystemUtils.dipToPx(getContext(), 40);

			Path path1 = new Path();
			Path path2 = new Path();

			if (arrowOnRight)
			{

				// The arrow strip is sqrt(3)/6 of arrowSize wide, so with arrowSize 80 it is about
				// 23.1 px at the right edge. The notch spans y = 26.7 to 53.3 (a third to two
				// thirds of arrowSize), and its tip is at y = 40.
				float startX = (float) (width - Math.sqrt(3) / 6 * arrowSize);
				path1.moveTo(startX, 0);
				path1.lineTo(width, 0);
				path1.lineTo(width, height);
				path1.lineTo(startX, height);
				path1.lineTo(startX, 2 / (float) 3 * arrowSize - 2);
				path1.lineTo(width - 2, arrowSize / (float) 2);
				path1.lineTo(startX, arrowSize / (float) 3 + 2);
				path1.lineTo(startX, 0);

				// path2 repeats the outline 2 px toward the image, with the notch base not inset,
				// so its fill overlaps path1 in the same color.
				path2.moveTo(startX + 2, 0);
				path2.lineTo(width, 0);
				path2.lineTo(width, height);
				path2.lineTo(startX + 2, height);
				path2.lineTo(startX + 2, 2 / (float) 3 * arrowSize);
				path2.lineTo(width, arrowSize / (float) 2);
				path2.lineTo(startX + 2, arrowSize / (float) 3);
				path2.lineTo(startX + 2, 0);

				canvas.drawPath(path1, paint1);
				canvas.drawPath(path2, paint2);

				// Three 2 px lines frame the top, left and bottom of the image area that lies
				// outside the arrow strip.
				canvas.drawLine(0, 0, startX, 0, lineX);
				canvas.drawLine(0, 0, 0, height, lineX);
				canvas.drawLine(0, height - 1, startX, height - 1, lineX);
			}
			else
			{
				// This is the mirror of the right-hand case: the strip runs from x = 0 to startX,
				// and the arrow tip points left at half of arrowSize.
				float startX = (float) Math.sqrt(3) / 6 * arrowSize;
				path1.moveTo(0, 0);
				path1.lineTo(startX, 0);
				path1.lineTo(startX, arrowSize / (float) 3 + 2);
				path1.lineTo(2, arrowSize / (float) 2);
				path1.lineTo(startX, 2 * arrowSize / (float) 3 - 2);
				path1.lineTo(startX, height);
				path1.lineTo(0, height);
				path1.lineTo(0, 0);

				path2.moveTo(0, 0);
				path2.lineTo(startX - 2, 0);
				path2.lineTo(startX - 2, arrowSize / (float) 3);
				path2.lineTo(0, arrowSize / (float) 2);
				path2.lineTo(startX - 2, 2 * arrowSize / (float) 3);
				path2.lineTo(startX - 2, height);
				path2.lineTo(0, height);
				path2.lineTo(0, 0);

				canvas.drawPath(path1, paint1);
				canvas.drawPath(path2, paint2);

				canvas.drawLine(startX, 0, width, 0, lineX);
				// The right and bottom lines sit 2 px inside the edge so that the 2 px stroke,
				// which is centred on the line, is not clipped by the view bounds.
				canvas.drawLine(width - 2, 0, width - 2, height, lineX);
				canvas.drawLine(startX, height - 2, width, height - 2, lineX);
			}

		}
	}
}
