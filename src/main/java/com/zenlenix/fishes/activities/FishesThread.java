package com.zenlenix.fishes.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The tank panel's loop: while running, it moves everything on the panel and draws it, about 30
 * times a second.
 */
public class FishesThread extends Thread {
	private static final long FRAME_TIME = 33;
	private final SurfaceHolder surfaceHolder;
	private Panel panel;
	private volatile boolean running = false;

	public FishesThread(Panel panel, Context context) {
		this(panel.getHolder());
		this.panel = panel;
	}

	protected FishesThread(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/** One frame on the locked canvas. */
	protected void drawFrame(Canvas canvas) {
		panel.updatePhysics();
		panel.onDraw(canvas);
	}

	@Override
	public void run() {
		while (running) {
			Canvas canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas(null);
				if (canvas != null) {
					synchronized (surfaceHolder) {
						drawFrame(canvas);
					}
				}
			} finally {
				if (canvas != null)
					surfaceHolder.unlockCanvasAndPost(canvas);
			}
			try {
				sleep(FRAME_TIME);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
