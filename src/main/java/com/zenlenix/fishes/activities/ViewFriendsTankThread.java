package com.zenlenix.fishes.activities;

import android.graphics.Canvas;

/**
 * The friend's tank panel's loop, as FishesThread is the player's.
 */
public class ViewFriendsTankThread extends FishesThread {
	private final FriendPanel panel;

	public ViewFriendsTankThread(FriendPanel panel) {
		super(panel.getHolder());
		this.panel = panel;
	}

	@Override
	protected void drawFrame(Canvas canvas) {
		panel.updatePhysics();
		panel.onDraw(canvas);
	}
}
