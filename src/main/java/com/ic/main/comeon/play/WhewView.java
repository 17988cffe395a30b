/*
 * Draws each ring from a radius kept in radiusList. While running, every onDraw paints all rings
 * and grows each by one pixel. It then adds a new ring, drops the oldest once it passes half the
 * smaller side, and calls invalidate to get the next frame. stop clears the rings, so the view
 * draws nothing until start is called again.
 */
package com.ic.main.comeon.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The ripple shown while matching: rings grow from the centre and fade, a new one every 60 frames,
 * between start and stop.
 */
public class WhewView extends View {
	private Paint paint;
	private List<Integer> radiusList;
	private boolean isStarting = false;

	public WhewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(0xff59cd15);
		radiusList = new ArrayList<Integer>();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rings are drawn from the view's centre, so max is the largest radius that fits inside
		// the view.
		int max = Math.min(getWidth(), getHeight()) / 2;
		for (int i = 0; i < radiusList.size(); i++) {
			int radius = radiusList.get(i);
			// Alpha falls linearly with radius. With max 200 and radius 100, 255 - 25500 / 200 =
			// 255 - 127 = 128. Past max it clamps at 0. While the view has no size yet, max is 0
			// and rings are drawn opaque.
			paint.setAlpha(max > 0 ? Math.max(0, 255 - 255 * radius / max) : 255);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
			if (isStarting) {
				radiusList.set(i, radius + 1);
			}
		}
		if (isStarting) {
			// A new ring starts once the newest one has reached radius 60, so running rings sit 60
			// pixels apart.
			if (radiusList.isEmpty() || radiusList.get(radiusList.size() - 1) >= 60) {
				radiusList.add(0);
			}
			// One removal per frame is enough: all rings grow at the same rate, so the oldest ring
			// sits at index 0 and crosses max first.
			if (radiusList.get(0) > max) {
				radiusList.remove(0);
			}
			invalidate();
		}
	}

	public void start() {
		// The invalidate makes the first onDraw happen, and from there each running frame
		// schedules the next one.
		isStarting = true;
		invalidate();
	}

	public void stop() {
		isStarting = false;
		radiusList.clear();
		invalidate();
	}
}
