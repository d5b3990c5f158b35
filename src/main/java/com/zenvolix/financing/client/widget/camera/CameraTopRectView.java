/*
 * Overlay that shades everything outside a centred frame in the aspect of an ID card (85.6:54),
 * draws corner brackets and a tip line above it, and exposes the frame's coordinates. All geometry
 * is computed once in the constructor from the display size, and the view's size is taken to equal
 * the screen. The getters let the camera view crop a captured picture to the same rectangle. The
 * context must be an Activity because the constructor casts it.
 */
package com.zenvolix.financing.client.widget.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.zenvolix.financing.utils.SystemUtils;

/**
 * 相机顶部覆盖的自定义view；主要用来做裁剪框预览图的绘制
 */
public class CameraTopRectView extends View {

	/**
	 * 实际屏幕的宽和高
	 */
	private int screenWidth, screenHeight;

	/**
	 * 自定义view的宽和高
	 */
	private int viewWidth, viewHeight;

	/**
	 * 扫描框宽和高
	 */
	public int rectWidth, rectHeight;

	/**
	 * 扫描框相对于屏幕的坐标
	 */
	private int rectLeft, rectTop,rectRight, rectBottom;

	/**
	 * 四个边角对应的长度
	 */
	private int cornerLength;

	private Paint textPaint;

	private Rect textRect;

	private int textBaseline;
	
	private Paint borderPaint;
	
	private String tips = "请将身份证放入到方框中";

	public CameraTopRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Activity activity = (Activity) context;
		// 获取屏幕的宽和高
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		viewHeight = screenHeight;
		viewWidth = screenWidth;

		// The frame is 20dp narrower than the screen. For example, 1080 px at density 3 gives
		// 1020, and the height 1020*54/85.6 is truncated to 643.
		rectWidth = screenWidth - SystemUtils.dipToPx(activity, 20);
		// 身份证高宽比
		rectHeight = (int) (rectWidth * 54 / 85.6);

		// The frame is centred on the full screen. For a 1080x1920 screen and a 1020x643 frame,
		// top = 638, left = 30, bottom = 1281 and right = 1050.
		rectTop = (viewHeight - rectHeight) / 2;
		rectLeft = (viewWidth - rectWidth) / 2;
		rectBottom = rectTop + rectHeight;
		rectRight = rectLeft + rectWidth;
		
		// Each corner bracket arm is an eighth of the screen width, e.g. 135 px on a 1080 px
		// screen.
		cornerLength = screenWidth / 8;
		
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);		// 设置画笔为抗锯齿
		borderPaint.setColor(Color.rgb(221, 66, 47));	// 设置画笔颜色
		borderPaint.setStyle(Paint.Style.STROKE);			// 设置画笔的样子
		borderPaint.setStrokeWidth(5);
		borderPaint.setAlpha(255);

		// 提示语
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		
		// This anti-aliased paint replaces the previous one and is used for the tip text, the
		// clear frame fill and the shading.
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStrokeWidth(3);
		textPaint.setTextSize(35);

		// The tip band lies 80 to 10 px above the frame top, e.g. 558 to 628 for a frame top of
		// 638.
		textRect = new Rect(rectLeft, rectTop - 80, rectRight, rectTop - 10);
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		// The baseline is placed so the font's top-to-bottom span sits in the middle of the band,
		// since drawText positions text by its baseline.
		textBaseline = textRect.top + (textRect.bottom - textRect.top 
				- fontMetrics.bottom + fontMetrics.top) / 2 
					- fontMetrics.top;
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//绘制精准扫描框
		textPaint.setColor(0x00000000);
		// textRect is reused as scratch for the four shade rectangles below and restored to the
		// tip band before the text is drawn.
		canvas.drawRect(textRect, textPaint);
		
		// 画完准扫描框的四边半透明阴影
		textPaint.setColor(0xA0000000);
		// 下边
		textRect = new Rect(0, viewHeight / 2 + rectHeight / 2, viewWidth, viewHeight);
		canvas.drawRect(textRect, textPaint);
		// 上边
		textRect = new Rect(0, 0, viewWidth, viewHeight / 2 - rectHeight / 2);
		canvas.drawRect(textRect, textPaint);
		// 左边
		textRect = new Rect(0, viewHeight / 2 - rectHeight / 2, (viewWidth - rectWidth) / 2, viewHeight / 2 + rectHeight / 2);
		canvas.drawRect(textRect, textPaint);
		// 右边
		textRect = new Rect(viewWidth - (viewWidth - rectWidth) / 2, viewHeight / 2 - rectHeight / 2, viewWidth, viewHeight / 2 + rectHeight / 2);
		canvas.drawRect(textRect, textPaint);

		textRect = new Rect(rectLeft, rectTop - 80, rectRight, rectTop - 10);
		// 绘制提示信息至上边框上方
		textPaint.setColor(Color.WHITE);
		// Centre alignment makes the band's centerX the horizontal middle of the text.
		canvas.drawText(tips, textRect.centerX(), textBaseline, textPaint);
		
		// 上方两个角
		canvas.drawLine(rectLeft, rectTop, rectLeft + cornerLength, rectTop, borderPaint);
		canvas.drawLine(rectRight - cornerLength, rectTop, rectRight, rectTop, borderPaint);		
		canvas.drawLine(rectLeft, rectTop, rectLeft, rectTop + cornerLength, borderPaint);
		canvas.drawLine(rectRight, rectTop, rectRight, rectTop + cornerLength, borderPaint);
		// 下方两个角
		canvas.drawLine(rectLeft, rectBottom, rectLeft + cornerLength, rectBottom, borderPaint);
		canvas.drawLine(rectRight - cornerLength, rectBottom, rectRight, rectBottom, borderPaint);		
		canvas.drawLine(rectLeft, rectBottom - cornerLength, rectLeft, rectBottom, borderPaint);		
		canvas.drawLine(rectRight, rectBottom - cornerLength, rectRight, rectBottom, borderPaint);
		
	}
	
	/**
	 * 设置提示文字
	 */
	public void setTips(String tips) {
		// A null tip is ignored. Otherwise invalidate() triggers a redraw with the new text.
		if(null != tips) {
			this.tips = tips;
			invalidate();
		}
	}
	
	/**
	 * 获取绘制的矩形在屏幕中的左边位置
	 */
	public int getRectLeft() {
		return rectLeft;
	}
	
	/**
	 * 获取绘制的矩形在屏幕中的上边位置
	 */
	public int getRectTop() {
		return rectTop;
	}
	
	/**
	 * 获取绘制的矩形在屏幕中的右边位置
	 */
	public int getRectRight() {
		return rectRight;
	}
	
	/**
	 * 获取绘制的矩形在屏幕中的下边位置
	 */
	public int getRectBottom() {
		return rectBottom;
	}
	
	/**
	 * These equal the screen size, and the camera view scales its picture to them before cropping.
	 */
	public int getViewWidth() {
		return viewWidth;
	}
	
	public int getViewHeight() {
		return viewHeight;
	}
}
