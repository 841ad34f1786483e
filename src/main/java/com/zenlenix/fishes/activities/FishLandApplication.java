package com.zenlenix.fishes.activities;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes (formKey = "YOUR_FORM_KEY")
public class FishLandApplication extends Application {
	
	
	// ACRA is set up before super.onCreate so crash reporting starts first.
	@Override
	public void onCreate() {
		// The following line triggers the initialization of ACRA
		ACRA.init(this);
		super.onCreate();
	}
}
