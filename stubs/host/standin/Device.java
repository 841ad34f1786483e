/*
 * Host setup, not part of the game: under Robolectric it does the device's part and no more.
 * Bouncy Castle comes first among the security providers as on Android (the game's
 * PBEWithMD5AndDES keys with its DES/CBC cipher need it), and the phone has an id.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.RuntimeEnvironment;

public final class Device {
	public static final String PHONE_ID = "354707041234567";

	private Device() {
	}

	public static void setUp() {
		Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
		Security.insertProviderAt(new BouncyCastleProvider(), 1);

		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(PHONE_ID);
	}
}
