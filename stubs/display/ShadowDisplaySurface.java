/*
 * Stand-in for the device's display surface, which Robolectric does not have. Its holder hands
 * the drawing thread a Canvas on a bitmap the size of the screen and keeps each frame that is
 * posted; create() and destroy() tell the SurfaceView's callbacks that the surface came or went,
 * as the device does.
 */
package display;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static class Holder extends FakeSurfaceHolder {
		private Bitmap drawing;
		private volatile Bitmap frame;
		private volatile int posted;

		/**
		 * Ignores dirty and draws the whole screen on a new bitmap; on a device the canvas is
		 * clipped to dirty.
		 */
		@Override
		public Canvas lockCanvas(Rect dirty) {
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			drawing = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frame = drawing;
			posted++;
		}

		public void create() {
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceCreated(this);
			}
		}

		public void destroy() {
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceDestroyed(this);
			}
		}

		/** A frame begun after this call, or the last one posted when none comes within 10 s. */
		public Bitmap nextFrame() throws InterruptedException {
			int seen = posted;
			for (int i = 0; i < 1000 && posted < seen + 2; i++) {
				Thread.sleep(10);
			}
			return frame;
		}
	}
}
