/*
 * Draws fading ripple rings around touch points. PointOn adds a ring group and turns animation on;
 * each onDraw pass draws every group's rings and, while running, grows and dims them, adds a ring
 * when a group's newest reaches width 17, and retires a group once it holds six rings, then calls
 * invalidate to request the next frame.
 */
package com.ic.main.comeon.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ClickView extends View {
	private Paint paint;
	/**
	 * Growth cap for a ring's width; maxWidth / 15 gives 17, the spacing at which a group adds its
	 * next ring.
	 */
	private int maxWidth = 255;

	private List<DrawRound> listRound;
	private boolean isStarting = false;

	public ClickView(Context context) {
		super(context);
		init();
	}

	public ClickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClickView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		paint = new Paint();
		// This colour carries no alpha; setAlpha gives each ring its own alpha before it is drawn.
		paint.setColor(0x59ccf5);
		listRound = new ArrayList<DrawRound>();
	}

	// 绘制圆形
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setBackgroundColor(0x000000);
		int num = 0;

		for (int j = 0; j < listRound.size(); j++) {
			DrawRound draw = listRound.get(j);
			if (draw == null) {
				num++;
				continue;
			}

			List<Integer> alphaList = draw.alphaList;
			List<Integer> startWidthList = draw.startWidthList;
			float xs = draw.x;
			float ys = draw.y;

			int alpha, startWidth;
			for (int i = 0; i < alphaList.size(); i++) {
				alpha = alphaList.get(i);
				startWidth = startWidthList.get(i);
				paint.setAlpha(alpha);

				canvas.drawCircle(xs, ys, startWidth + 20, paint);
				// Each running frame adds 1 to the width and takes 3 off the alpha, so a ring
				// starting at 255 reaches 0 after 85 frames.
				if (isStarting && alpha > 0 && startWidth < maxWidth) {
					alphaList.set(i, alpha - 3);
					startWidthList.set(i, startWidth + 1);
				}
			}

			if (isStarting
					&& startWidthList.get(startWidthList.size() - 1) == maxWidth / 15) {
				alphaList.add(255);
				startWidthList.add(0);
			}

			// Five new rings, 17 frames apart, make six after 85 frames; the group is set to null
			// rather than removed, so the indexes in this loop stay valid.
			if (isStarting && startWidthList.size() == 6) {
				startWidthList.remove(0);
				alphaList.remove(0);
				listRound.set(j, null);
			}
		}

		// Nulls left by the previous frame were counted in num, and each remove(null) takes out
		// one.
		for (int i = 0; i < num; i++)
			listRound.remove(null);
		invalidate();
	}

	class DrawRound {
		public List<Integer> alphaList = new ArrayList<Integer>();
		public List<Integer> startWidthList = new ArrayList<Integer>();
		private float x = 0.0f;
		private float y = 0.0f;

		public DrawRound(float xx, float yy) {
			alphaList.add(255);
			startWidthList.add(0);
			x = xx;
			y = yy;
		}
	}

	public void PointOn(float x, float y) {
		listRound.add(new DrawRound(x, y));
		isStarting = true;
	}

	public void start() {
		isStarting = true;
	}

	public void stop() {
		isStarting = false;
	}

	public boolean isStarting() {
		return isStarting;
	}
}
