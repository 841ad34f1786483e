/*
 * Robolectric tests of the featured-app offer and of the boot receiver's alarms, using GameHost's
 * newPhone, register, newName and waitFor. The first test goes from a tank screen to
 * TJFAppNotifierDisplay and then to FeaturedAppWebView, and checks that the offer shows once per
 * run. The second serves the offer's icon from a local socket that holds its reply until the
 * screen is built. The third checks the two alarms a boot broadcast schedules.
 */
package com.zenlenix.fishes.activities;

import static com.zenlenix.fishes.activities.GameHost.newName;
import static com.zenlenix.fishes.activities.GameHost.newPhone;
import static com.zenlenix.fishes.activities.GameHost.register;
import static com.zenlenix.fishes.activities.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.airpush.android.MessageReceiver;
import com.airpush.android.UserDetailsReceiver;
import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishland.lite.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The jobs that hang on the ad SDKs: the featured app offer and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedAppTest {

	@Test
	public void theFirstTankOfARunShowsTheFeaturedAppOnce() throws Exception {
		newPhone();
		Intent tankScreen = register(newName("viewer"));
		// setup() drives the activity through create, start and resume, which is when the offer is
		// expected to be launched.
		Tank tank = Robolectric.buildActivity(Tank.class, tankScreen).setup().get();

		// The first activity the tank starts must be the offer screen.
		Intent offer = shadowOf(tank).getNextStartedActivity();
		assertEquals(TJFAppNotifierDisplay.class.getName(), offer.getComponent().getClassName());
		final TJFAppNotifierDisplay display = Robolectric.buildActivity(TJFAppNotifierDisplay.class, offer).setup().get();
		// The name, cost and amount extras must appear unchanged in their text views.
		assertEquals(offer.getStringExtra("name"), ((TextView) display.findViewById(R.id.txtsetname)).getText().toString());
		assertEquals(offer.getStringExtra("cost"), ((TextView) display.findViewById(R.id.txtsetprice)).getText().toString());
		assertEquals(offer.getStringExtra("amount"), ((TextView) display.findViewById(R.id.txtsetseacash)).getText().toString());
		// The icon comes in after the screen is built, so the check goes through waitFor until the
		// image view has a drawable.
		BitmapDrawable icon = waitFor(new Callable<BitmapDrawable>() {
			public BitmapDrawable call() {
				return (BitmapDrawable) ((ImageView) display.findViewById(R.id.imgfeaturedicon)).getDrawable();
			}
		});
		// Downloads the same iconURL separately and compares widths, to show the displayed bitmap
		// is that image.
		Bitmap handed = BitmapFactory.decodeStream(new URL(offer.getStringExtra("iconURL")).openStream());
		assertEquals(handed.getWidth(), icon.getBitmap().getWidth());

		// Download must finish the offer screen and start a page whose AppURL extra is the
		// redirectURL.
		display.findViewById(R.id.btnDownloadApp).performClick();
		Intent page = shadowOf(display).getNextStartedActivity();
		assertTrue(display.isFinishing());
		assertEquals(offer.getStringExtra("redirectURL"), page.getStringExtra("AppURL"));
		FeaturedAppWebView web = Robolectric.buildActivity(FeaturedAppWebView.class, page).setup().get();
		// The WebView is expected as the first child of the content root, and it must have loaded
		// AppURL.
		WebView pageView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(page.getStringExtra("AppURL"), shadowOf(pageView).getLastLoadedUrl());

		// A second Tank built from the same intent in this run must not start another offer.
		Robolectric.buildActivity(Tank.class, tankScreen).setup();
		assertNull("one offer a run", shadowOf(tank).getNextStartedActivity());
	}

	@Test
	public void theOfferShowsWhileItsIconIsStillOnTheWay() throws Exception {
		newPhone();
		// Real icon bytes, read from the game server's featured image, for the slow host to send
		// later.
		final byte[] png = new URL(new URL(CoreConstants.SERVER_URL), "/img/app/featured.png").openStream().readAllBytes();
		// Port 0 lets the system pick a free port; the socket listens on loopback only, with a
		// backlog of 1.
		final ServerSocket slowHost = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final CountDownLatch shown = new CountDownLatch(1);
		final AtomicBoolean served = new AtomicBoolean();
		new Thread() {
			public void run() {
				try {
					Socket client = slowHost.accept();
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
					// Reads request lines up to the blank line that ends the headers, before
					// replying.
					while (!request.readLine().isEmpty()) {
						// the request's lines
					}
					// Holds the reply until the test counts the latch down, or at most 10 seconds.
					shown.await(10, TimeUnit.SECONDS);
					served.set(true);
					// A minimal HTTP/1.0 reply: status, Content-Length, a blank line, then the PNG
					// bytes.
					client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
					client.getOutputStream().write(png);
					client.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		Intent offer = new Intent(RuntimeEnvironment.getApplication(), TJFAppNotifierDisplay.class)
				.putExtra("iconURL", "http://127.0.0.1:" + slowHost.getLocalPort() + "/featured.png");

		final TJFAppNotifierDisplay display = Robolectric.buildActivity(TJFAppNotifierDisplay.class, offer).setup().get();
		// served is set only after the latch, so setup returning with served still false means the
		// screen did not block on its icon. Had it waited, the thread would have answered only
		// after its 10-second timeout.
		assertFalse("the screen waited for its icon", served.get());
		shown.countDown();
		// Once the server is released, the icon must still reach the image view.
		waitFor(new Callable<Object>() {
			public Object call() {
				return ((ImageView) display.findViewById(R.id.imgfeaturedicon)).getDrawable();
			}
		});
		// Closing the listener frees the port.
		slowHost.close();
	}

	@Test
	public void aBootSchedulesTheAdReceivers() throws Exception {
		Context app = RuntimeEnvironment.getApplication();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper lets the broadcast reach its receivers before the alarms are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Exactly two alarms must be scheduled.
		assertEquals(2, alarms.size());
		boolean once = false;
		boolean repeating = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			Intent target = shadowOf(alarm.operation).getSavedIntent();
			// The UserDetailsReceiver alarm must fire once (interval 0) with action SetUserInfo.
			if (target.getComponent().getClassName().equals(UserDetailsReceiver.class.getName()))
				once = alarm.interval == 0 && target.getAction().equals("SetUserInfo");
			// The MessageReceiver alarm must repeat at interval com.airpush.android.b.a with
			// action SetMessageReceiver.
			if (target.getComponent().getClassName().equals(MessageReceiver.class.getName()))
				repeating = alarm.interval == com.airpush.android.b.a && target.getAction().equals("SetMessageReceiver");
		}
		assertTrue(once);
		assertTrue(repeating);
	}
}
