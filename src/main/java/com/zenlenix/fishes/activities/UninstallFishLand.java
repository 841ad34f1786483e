/*
 * Activity that only runs the base onCreate, setting no layout.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.os.Bundle;

public class UninstallFishLand extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
    }	
		
}
