/*
 * The start run, not part of the game: starts the game-server stand-in, launches the game's
 * launcher activity under Robolectric as the device's launcher would, follows each screen the
 * game opens (registering a player on the way) and writes a PNG of each to target/screens/.
 * Run with: mvn -B test -Dtest=standin.StartRun
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melviren.rpg.utils.CoreConstants;
import com.zenlenix.fishland.lite.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
	private final File screens = new File("target/screens");

	@Test
	public void startTheGame() throws Exception {
		GameServer server = GameServer.start();
		try {
			Device.setUp();
			Device.trust(server.certificate());
			CoreConstants.SERVER_URL = server.url();
			screens.mkdirs();

			Activity screen = Robolectric.buildActivity(Class.forName("com.zenlenix.fishes.activities.StartGame").asSubclass(Activity.class)).setup().get();
			int count = 0;
			boolean written = false;
			while (screen != null) {
				Intent next = null;
				for (int i = 0; i < 400 && next == null; i++) {
					shadowOf(Looper.getMainLooper()).idle();
					next = shadowOf(screen).getNextStartedActivity();
					if (next == null && count > 0 && i == 80)
						break;
					Thread.sleep(25);
				}
				if (!written)
					write(screen, ++count);
				if (next == null)
					break;
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				written = false;
				Device.showSurfaces(screen);
				if (!Device.surfaces(screen.getWindow().getDecorView()).isEmpty())
					idle(1000);
				View name = screen.findViewById(R.id.editGangName);
				if (name instanceof EditText) {
					write(screen, ++count);
					written = true;
					((EditText) name).setText("nemo");
					screen.findViewById(R.id.btnRegister).performClick();
				}
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the main looper run for a while, as the device's main thread would. */
	private static void idle(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 25) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	private void write(Activity screen, int count) throws Exception {
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(screens, count + "-" + screen.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Screen: " + file);
	}
}
