/*
 * Animated view that draws three labelled bubbles and a large central disc, each surrounded by
 * drifting translucent circles. onMeasure rebuilds every circle, scaling a 720x1080 reference
 * layout to the measured size. Each onDraw steps every AnimatedCircle toward a random point near
 * its origin, paints all shapes in a fixed layer order, then posts the next invalidate, so the
 * animation runs on its own. For taps, onTouchEvent records the ACTION_UP point, and the click
 * listener hit-tests that point against the circles and reports each one that contains it.
 */
package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvanex.android.licaiclient.R;

import java.util.Random;

public class CustomizationView extends View {
	/**
	 * After onMeasure: 0 to 2 are the labelled bubbles, 3 is the white central disc, and 4 is the
	 * same disc moved 4 reference units lower, black at alpha 51, and drawn beneath 3.
	 */
	private Circle[] circles;
	/**
	 * 0 to 2 drift around the bubbles, 3 to 11 form three bands of three colours around the disc,
	 * and 12 and 13 are small dots drawn above everything.
	 */
	private AnimatedCircle[] animatedCircles;
	private Handler handler;
    private float touchX;
    private float touchY;
    private OnCircleClickListener circleClickListener;

	public CustomizationView(Context context) {
		super(context);
		initViews();
	}

	public CustomizationView(Context context, AttributeSet attr) {
		super(context, attr);
		initViews();
	}

	private void initViews() {
		handler = new Handler();

		circles = new Circle[5];
		animatedCircles = new AnimatedCircle[14];

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (circles != null && circleClickListener != null) {
                    // Starts at length-2, so circles[4] is never tested and the central disc
                    // reports index 3. Every containing circle is reported, so a point inside two
                    // overlapping circles gives two calls. Example: on a 720x1080 view, a tap at
                    // (200,180) is 0 from circles[0]'s centre, 0 <= 95, so onCircleClick(v, 0)
                    // runs.
                    for (int i = circles.length - 2; i >= 0; i--) {
                        if (Math.sqrt(Math.pow(touchX - circles[i].x, 2) + Math.pow(touchY - circles[i].y, 2)) <= circles[i].radius) {
                            circleClickListener.onCircleClick(v, i);
                        }
                    }
                }
            }
        };
        setOnClickListener(listener);
	}

    public interface OnCircleClickListener{
        void onCircleClick(View v, int position);
    }

    public void setOnCircleClickListener(OnCircleClickListener circleClickListener){
        this.circleClickListener = circleClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The point is stored before super runs, because super's ACTION_UP handling is what leads
        // to the click listener above, which reads touchX and touchY.
        if(event.getAction() == MotionEvent.ACTION_UP){
            touchX = event.getX();
            touchY = event.getY();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Measured size in pixels, refreshed on each onMeasure and used as the scale for all circle
     * geometry.
     */
    int height;
	int width;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		height = getMeasuredHeight();
		width = getMeasuredWidth();

		// x and radius scale by width/720 and y by height/1080, so radii follow width only and
		// circles stay round. Example on 1080x1920: x = 200*1.5 = 300, y = 180*1.777 = 320, radius
		// = 95*1.5 = 142. Each measure pass creates new objects, so the animation restarts from
		// the origins.
		circles[0] = new Circle((int) (200 * (float) width / 720), (int) (180 * (float) height / 1080), (int) (95 * (float) width / 720),
				getResources().getColor(R.color.common_royal), 255);
		// Same centre and radius as its bubble at alpha 51, so it shows only where it drifts out,
		// up to 15 units away, in 1000 ms legs.
		animatedCircles[0] = new AnimatedCircle((int) (200 * (float) width / 720), (int) (180 * (float) height / 1080), (int) (95 * (float) width / 720),
				getResources().getColor(R.color.common_royal), 51, (int) (15 * (float) width / 720), 1000);

		circles[1] = new Circle((int) (580 * (float) width / 720), (int) (880 * (float) height / 1080), (int) (80 * (float) width / 720),
				getResources().getColor(R.color.common_indigo), 255);
		animatedCircles[1] = new AnimatedCircle((int) (580 * (float) width / 720), (int) (880 * (float) height / 1080), (int) (80 * (float) width / 720),
				getResources().getColor(R.color.common_indigo), 51, (int) (15 * (float) width / 720), 1000);

		circles[2] = new Circle((int) (100 * (float) width / 720), (int) (300 * (float) height / 1080), (int) (60 * (float) width / 720),
				getResources().getColor(R.color.common_text_aqua), 204);
		animatedCircles[2] = new AnimatedCircle((int) (100 * (float) width / 720), (int) (300 * (float) height / 1080), (int) (60 * (float) width / 720),
				getResources().getColor(R.color.common_text_aqua), 51, (int) (10 * (float) width / 720), 1000);

		circles[3] = new Circle((int) (360 * (float) width / 720), (int) (540 * (float) height / 1080), (int) (180 * (float) width / 720),
				Color.WHITE, 255);

		circles[4] = new Circle((int) (360 * (float) width / 720), (int) (544 * (float) height / 1080), (int) (180 * (float) width / 720),
				Color.BLACK, 51);

		// midi

		animatedCircles[3] = new AnimatedCircle((int) (360 * (float) width / 720), (int) (544 * (float) height / 1080), (int) (180 * (float) width / 720),
				getResources().getColor(R.color.common_text_malt), 25, (int) (30 * (float) width / 720), 2400);

		animatedCircles[4] = new AnimatedCircle((int) (360 * (float) width / 720), (int) (544 * (float) height / 1080), (int) (180 * (float) width / 720),
				getResources().getColor(R.color.common_text_red), 25, (int) (30 * (float) width / 720), 2400);

		animatedCircles[5] = new AnimatedCircle((int) (360 * (float) width / 720), (int) (544 * (float) height / 1080), (int) (180 * (float) width / 720),
				getResources().getColor(R.color.common_text_aqua), 25, (int) (30 * (float) width / 720), 2400);

		// Middle band is 10 units smaller at alpha 51 with 2200 ms legs. The disc drawn over it
		// hides it except where the drift pushes an edge past the rim.
		animatedCircles[6] = new AnimatedCircle((int) (360 * (float) width / 720), (int) (544 * (float) height / 1080), (int) (180 * (float) width / 720) - (int) (10 * (float) width / 720),
				getResources().getColor(R.color.common_text_malt), 51, (int) (30 * (float) width / 720), 2200);

		animatedCircles[7] = new AnimatedCircle((int) (360 * (float) width / 720), (int) (544 * (float) height / 1080), (int) (180 * (float) width / 720) - (int) (10 * (float) width / 720),
				getResources().getColor(R.color.common_text_red), 51, (int) (30 * (float) width / 720), 2200);

		animatedCircles[8] = new AnimatedCircle((int) (360 * (float) width / 720), (int) (544 * (float) height / 1080), (int) (180 * (float) width / 720) - (int) (10 * (float) width / 720),
				getResources().getColor(R.color.common_text_aqua), 51, (int) (30 * (float) width / 720), 2200);

		// Inner band is 20 units smaller and mostly opaque at alpha 178. Its 40-unit jitter
		// exceeds the 20-unit shrink, so its edges can show past the disc.
		animatedCircles[9] = new AnimatedCircle((int) (360 * (float) width / 720), (int) (544 * (float) height / 1080), (int) (180 * (float) width / 720) - (int) (20 * (float) width / 720),
				getResources().getColor(R.color.common_text_malt), 178, (int) (40 * (float) width / 720), 2000);

		animatedCircles[10] = new AnimatedCircle((int) (360 * (float) width / 720), (int) (544 * (float) height / 1080), (int) (180 * (float) width / 720) - (int) (20 * (float) width / 720),
				getResources().getColor(R.color.common_text_red), 178, (int) (40 * (float) width / 720), 2000);

		animatedCircles[11] = new AnimatedCircle((int) (360 * (float) width / 720), (int) (544 * (float) height / 1080), (int) (180 * (float) width / 720) - (int) (20 * (float) width / 720),
				getResources().getColor(R.color.common_text_aqua), 178, (int) (40 * (float) width / 720), 2000);

		// mini

		animatedCircles[12] = new AnimatedCircle((int) (360 * (float) width / 720), (int) (230 * (float) height / 1080), (int) (15 * (float) width / 720),
				getResources().getColor(R.color.common_royal), 127, (int) (15 * (float) width / 720), 2000);

		animatedCircles[13] = new AnimatedCircle((int) (190 * (float) width / 720), (int) (800 * (float) height / 1080), (int) (20 * (float) width / 720),
				getResources().getColor(R.color.common_pale), 153, (int) (20 * (float) width / 720), 2000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawCircles(canvas);
	}

	private void drawAnimatedCircle(Canvas c, AnimatedCircle cir) {
		// The position advances before the paint, so each frame draws the circle one step further
		// along its leg.
		cir.animate();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(cir.color);
		paint.setAlpha(cir.alpha);
		paint.setStyle(Paint.Style.FILL);
		c.drawCircle(cir.x, cir.y, cir.radius, paint);
	}

	private void drawCircle(Canvas c, Circle cir) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(cir.color);
		paint.setAlpha(cir.alpha);
		paint.setStyle(Paint.Style.FILL);
		c.drawCircle(cir.x, cir.y, cir.radius, paint);
	}

	/**
	 * Call order is the stacking order. Each halo is drawn before its bubble, the bands before the
	 * shadow and disc, the dots after them, and the labels last.
	 */
	private void drawCircles(final Canvas c) {
		drawAnimatedCircle(c, animatedCircles[0]);
		drawCircle(c, circles[0]);

		drawAnimatedCircle(c, animatedCircles[1]);
		drawCircle(c, circles[1]);

		drawAnimatedCircle(c, animatedCircles[2]);
		drawCircle(c, circles[2]);

		drawAnimatedCircle(c, animatedCircles[3]);
		drawAnimatedCircle(c, animatedCircles[4]);
		drawAnimatedCircle(c, animatedCircles[5]);
		drawAnimatedCircle(c, animatedCircles[6]);
		drawAnimatedCircle(c, animatedCircles[7]);
		drawAnimatedCircle(c, animatedCircles[8]);
		drawAnimatedCircle(c, animatedCircles[9]);
		drawAnimatedCircle(c, animatedCircles[10]);
		drawAnimatedCircle(c, animatedCircles[11]);

		drawCircle(c, circles[4]);
		drawCircle(c, circles[3]);

		drawAnimatedCircle(c, animatedCircles[12]);
		drawAnimatedCircle(c, animatedCircles[13]);

		Paint paint30ap = new Paint();
		paint30ap.setAntiAlias(true);
		paint30ap.setFilterBitmap(true);
		paint30ap.setColor(Color.WHITE);
		paint30ap.setTextSize(getResources().getDimension(R.dimen.text_size_small16));
		Paint.FontMetrics fontMetrics = paint30ap.getFontMetrics();
		String text = "随便";
		float textWidth = paint30ap.measureText(text);
		float x = circles[0].x - textWidth / 2;
		// Splits the label into two lines around the centre: the first baseline is at y - bottom/2
		// and the second at y + bottom/2 - top, with top being negative. Example: with top -30,
		// bottom 8 and y 320, the baselines are 316 and 354. The second line reuses the first
		// word's measured width.
		c.drawText(text, x, circles[0].y - fontMetrics.bottom / 2, paint30ap);
		text = "逛逛";
		x = circles[0].x - textWidth / 2;
		c.drawText(text, x, circles[0].y + fontMetrics.bottom / 2 - fontMetrics.top, paint30ap);

        text = "理财经理";
        textWidth = paint30ap.measureText(text);
        x = circles[1].x - textWidth/2;
        c.drawText(text, x, circles[1].y - fontMetrics.bottom / 2, paint30ap);
		text = "推荐";
		textWidth = paint30ap.measureText(text);
		x = circles[1].x - textWidth / 2;
		c.drawText(text, x, circles[1].y + fontMetrics.bottom / 2 - fontMetrics.top, paint30ap);

        // The third bubble is smaller, so it uses a smaller text size and re-reads the font
        // metrics before centring its two lines.
        paint30ap.setTextSize(getResources().getDimension(R.dimen.text_size_small));
        fontMetrics = paint30ap.getFontMetrics();
        text = "猜你";
        textWidth = paint30ap.measureText(text);
        x = circles[2].x - textWidth/2;
        c.drawText(text, x, circles[2].y-fontMetrics.bottom/2, paint30ap);
        text = "喜欢";
        textWidth = paint30ap.measureText(text);
        x = circles[2].x - textWidth/2;
        c.drawText(text, x, circles[2].y+fontMetrics.bottom/2-fontMetrics.top, paint30ap);


		// Each frame schedules the next: 10 ms after a draw, invalidate triggers another onDraw,
		// which posts again, so the circles keep moving while the view is drawn.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		}, 10);
	}

	/**
	 * Plain holder in pixels. alpha (0 to 255) is applied after the colour, so it replaces the
	 * colour's own alpha.
	 */
	class Circle {
		int x, y, radius, color, alpha;

		Circle(int x, int y, int radius, int color, int alpha) {
			this.x = x;
			this.y = y;
			this.radius = radius;
			this.color = color;
			this.alpha = alpha;
		}
	}

	/**
	 * Moves in straight legs from (startX, startY) to a random target near (originX, originY), and
	 * each leg lasts duration ms.
	 */
	class AnimatedCircle extends Circle {
		int jitter;
		long duration;
		long startTime;
		int targetX;
		int targetY;
		int startX;
		int startY;
		int originX;
		int originY;

		AnimatedCircle(int x, int y, int radius, int color, int alpha, int jitter, long duration) {
			super(x, y, radius, color, alpha);
			this.jitter = jitter;
			this.duration = duration;
			originX = x;
			originY = y;
			targetX = x;
			startX = x;
			targetY = y;
			startY = y;
		}

		public void animate() {
			// if reached target
			if (this.x == targetX && this.y == targetY) {
				randomizeTarget();
				startX = this.x;
				startY = this.y;
				startTime = System.currentTimeMillis();
			}

			// else keep reaching target
			long time = System.currentTimeMillis();
			// Snapping exactly onto the target lets the equality check above start a new leg on
			// the next frame.
			if (time >= startTime + duration) {
				this.x = targetX;
				this.y = targetY;
			} else {
				// Integer linear interpolation, multiplying before dividing to keep precision.
				// Example: start 300, target 315, duration 1000, 400 ms elapsed gives 300 +
				// 15*400/1000 = 306.
				this.x = startX + (targetX - startX) * (int) (time - startTime) / (int) duration;
				this.y = startY + (targetY - startY) * (int) (time - startTime) / (int) duration;
			}
		}

		public void randomizeTarget() {
			Random r = new Random();
			// nextInt(2*jitter) gives 0 to 2*jitter-1, so the target falls in origin-jitter to
			// origin+jitter-1 (for jitter 15, offsets -15 to 14). jitter must be positive or
			// nextInt throws IllegalArgumentException.
			this.targetX = originX + r.nextInt(jitter * 2) - jitter;
			this.targetY = originY + r.nextInt(jitter * 2) - jitter;
			// Clamps hold the target within origin plus or minus jitter on each axis.
			if (this.targetX < originX - jitter)
				this.targetX = originX - jitter;
			if (this.targetX > originX + jitter)
				this.targetX = originX + jitter;
			if (this.targetY < originY - jitter)
				this.targetY = originY - jitter;
			if (this.targetY > originY + jitter)
				this.targetY = originY + jitter;
		}
	}
}
