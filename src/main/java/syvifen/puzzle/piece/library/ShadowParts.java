package syvifen.puzzle.piece.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * The grey shadow of one piece, drawn where the piece belongs.
 */
public class ShadowParts extends ColorParts {
	
	public ShadowParts(Context context, Bitmap image, Point point, Point aim) {
		super(context, image, point, aim);
	}
	
	/**
	 * ColorParts offers setters for the place but no getters; these read it back.
	 */
	public int getX() {
		return coordX;
	}
	
	public int getY() {
		return coordY;
	}
}
