/*
 * Declares an Activity subclass with no members or behaviour of its own.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;

public class GiftItem extends Activity {
}
