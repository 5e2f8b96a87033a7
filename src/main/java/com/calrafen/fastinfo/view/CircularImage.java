/*
 * Clips ImageView drawing to a circle; the one Path field is rebuilt from the current width and
 * height on every onDraw, so a resize needs no extra step.
 */
package com.calrafen.fastinfo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片裁成以控件中心为圆心、短边为直径的圆
 */
public class CircularImage extends ImageView {
	private Path circle = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
				Path.Direction.CW);
		// The save and restore pair keeps the circular clip limited to the superclass drawing.
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
