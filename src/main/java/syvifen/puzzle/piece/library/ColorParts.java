package syvifen.puzzle.piece.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * One piece of the picture: its bitmap and where it stands.
 */
public class ColorParts {
	/** Pieces made since the last Reset. */
	private static int count = 0;
	
	protected Bitmap img;
	protected int coordX;
	protected int coordY;
	
	/**
	 * context and aim are not kept.
	 */
	public ColorParts(Context context, Bitmap image, Point point, Point aim) {
		img = image;
		coordX = point.x;
		coordY = point.y;
		// ShadowParts calls this constructor too, so shadows are counted as well.
		count++;
	}
	
	/**
	 * Starts the count of pieces anew, before a picture is cut again.
	 */
	public static void Reset() {
		count = 0;
	}
	
	public Bitmap getBitmap() {
		return img;
	}
	
	public void setX(int newValue) {
		coordX = newValue;
	}
	
	public void setY(int newValue) {
		coordY = newValue;
	}
}
