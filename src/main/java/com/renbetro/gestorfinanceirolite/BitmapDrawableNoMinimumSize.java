package com.renbetro.gestorfinanceirolite;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap tile that never forces a minimum size on the view it backs.
 */
public class BitmapDrawableNoMinimumSize extends BitmapDrawable {

	public BitmapDrawableNoMinimumSize(Resources res, int resId)
	{
		super(res, BitmapFactory.decodeResource(res, resId));
	}

	@Override
	public int getMinimumWidth()
	{
		return 0;
	}

	@Override
	public int getMinimumHeight()
	{
		return 0;
	}
}
