package com.zenlenix.fishes.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zenlenix.fishes.bl.Methods;

/**
 * Ages the tank once a minute while it is open: play time, fish age and hunger, and the featured
 * items' timers (Methods.updateTimer), on the main thread. A tick after the tank has closed does
 * nothing.
 */
public class UpdateFishAge extends Service {
	private static final long MINUTE = 60 * 1000;
	private final Handler handler = new Handler();
	private final Runnable tick = new Runnable() {
		public void run() {
			if (Methods.context != null)
				Methods.updateTimer();
			handler.postDelayed(this, MINUTE);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler.postDelayed(tick, MINUTE);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
