/*
 * Draws a pie chart from a list of items onto whatever canvas it is given, using only the sizes
 * and data set through its setters, so it never relies on measurement or layout. Callers set
 * geometry, background colour and data, then call draw on a bitmap canvas; onDraw turns each
 * item's share of the total into a wedge, in list order, starting at three o'clock. As a side
 * effect, drawing writes each item's Percent back into the shared item objects, and an optional
 * drawable resource is drawn over the same rectangle afterwards.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

/**
 * Pie chart drawn from its own geometry, so it can be drawn straight onto a bitmap without being
 * measured or attached.
 */
public class View_PieChart extends View {

	private int mWidth;
	private int mHeight;
	private int mGapLeft;
	private int mGapRight;
	private int mGapTop;
	private int mGapBottom;
	private int mOverlayId;
	private int mBgColor;
	private List<PieDetailsItem> mData;
	private double mTotal;

	public View_PieChart(Context context)
	{
		super(context);
	}

	/**
	 * The oval is the box of width by height minus the four gaps, and the overlay gets the same
	 * bounds; an overlayId of 0 means no overlay.
	 */
	public void setGeometry(int width, int height, int gapLeft, int gapRight, int gapTop, int gapBottom, int overlayId)
	{
		mWidth = width;
		mHeight = height;
		mGapLeft = gapLeft;
		mGapRight = gapRight;
		mGapTop = gapTop;
		mGapBottom = gapBottom;
		mOverlayId = overlayId;
	}

	public void setSkinParams(int bgColor)
	{
		mBgColor = bgColor;
	}

	public void setData(List<PieDetailsItem> data, double total)
	{
		mData = data;
		mTotal = total;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(mBgColor);
		RectF oval = new RectF(mGapLeft, mGapTop, mWidth - mGapRight, mHeight - mGapBottom);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		float inicio = 0;
		// Data must be set before the first draw, since the loop walks mData directly.
		for (PieDetailsItem item : mData)
		{
			// Worked example: Count 30 of a total 40 gives Percent 75 and a sweep of 270 degrees;
			// the next item then starts at 270, so the wedges follow each other clockwise.
			item.Percent = (float) (100 * item.Count / mTotal);
			float angulo = 3.6f * item.Percent;
			paint.setColor(item.Color);
			canvas.drawArc(oval, inicio, angulo, true, paint);
			inicio += angulo;
		}
		if (mOverlayId != 0)
		{
			Drawable overlay = getResources().getDrawable(mOverlayId);
			overlay.setBounds(mGapLeft, mGapTop, mWidth - mGapRight, mHeight - mGapBottom);
			overlay.draw(canvas);
		}
	}
}
