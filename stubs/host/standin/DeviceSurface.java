/*
 * Host setup, not part of the game: a SurfaceView's surface as a device gives it. Robolectric's
 * own holder hands out no canvas; this one hands out a canvas over a bitmap the view's size, and
 * the last frame posted shows where the view is when the window is drawn, as the device's
 * compositor shows it. Registered in robolectric.properties.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();
	private Bitmap frame;

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected synchronized void dispatchDraw(Canvas canvas) {
		if (frame != null)
			canvas.drawBitmap(frame, 0, 0, null);
	}

	/** The surface is ready, as when the window shows. */
	public void create() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** The surface goes, as when the window hides. */
	public void destroy() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	private class Holder extends FakeSurfaceHolder {
		private Bitmap drawing;

		@Override
		public Canvas lockCanvas() {
			if (view.getWidth() <= 0 || view.getHeight() <= 0)
				return null;
			if (drawing == null || drawing.getWidth() != view.getWidth() || drawing.getHeight() != view.getHeight())
				drawing = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (DeviceSurface.this) {
				frame = drawing.copy(Bitmap.Config.ARGB_8888, false);
			}
		}
	}
}
