/*
 * Host setup, not part of the game: under Robolectric it does the device's part and no more.
 * Bouncy Castle comes first among the security providers as on Android (the game's
 * PBEWithMD5AndDES keys with its DES/CBC cipher need it), the phone has an id, sounds load and
 * play, and the device trusts the game server's certificate, as one with it installed would.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Device {
	public static final String PHONE_ID = "354707041234567";

	private Device() {
	}

	public static void setUp() {
		Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
		Security.insertProviderAt(new BouncyCastleProvider(), 1);

		setPhoneId(PHONE_ID);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
	}

	/** The id the phone reports. */
	public static void setPhoneId(String phoneId) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(phoneId);
	}

	/** Trusts the certificate for every HTTPS connection, as a device with it installed does. */
	public static void trust(X509Certificate certificate) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		keyStore.setCertificateEntry("game-server", certificate);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	/** The surfaces of the activity's views, as the device gives them once its window shows. */
	public static void showSurfaces(Activity activity) {
		for (SurfaceView view : surfaces(activity.getWindow().getDecorView())) {
			((DeviceSurface) Shadow.extract(view)).create();
		}
	}

	/** The surfaces go, as when the window hides. */
	public static void hideSurfaces(Activity activity) {
		for (SurfaceView view : surfaces(activity.getWindow().getDecorView())) {
			((DeviceSurface) Shadow.extract(view)).destroy();
		}
	}

	static List<SurfaceView> surfaces(View view) {
		List<SurfaceView> found = new ArrayList<SurfaceView>();
		if (view instanceof SurfaceView) {
			found.add((SurfaceView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(surfaces(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}
}
