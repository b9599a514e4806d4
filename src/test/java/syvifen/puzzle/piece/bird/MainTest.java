/*
 * Tests the Main activity under Robolectric: each test builds a fresh Main through setup(), takes
 * the puzzle view's drawing thread, then drives the game with touch events, button clicks, menu
 * items and dialogs. The checks read the thread's piece groups and pixels, the sounds played by
 * the activity's SoundPool, started intents and frames from the surface holder. Main keeps its
 * sizes, picture and colour in static fields, but onCreate sets them all again, so a test that
 * changes them does not affect the next one.
 */
package syvifen.puzzle.piece.bird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import display.ShadowDisplaySurface;
import syvifen.puzzle.piece.library.R;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private Main main;
	private PuzzleView.PuzzleThread thread;

	@Before
	public void start() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		thread = main.puzzle.getThread();
	}

	private PuzzleView.PuzzleThread.GroupAreas group(int i) {
		return thread.AreaGroup.get(i);
	}

	/**
	 * Goes through Main.dispatchTouchEvent rather than the view, so the sound flags raised while
	 * PuzzleView handles the touch are played there and can be seen by played().
	 */
	private void touch(int action, int x, int y) {
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Grabs group i at a point 5 px inside its corner and moves that point to (x, y). */
	private void drag(int i, int x, int y) {
		// Both ends are offset by 5, so the grab point keeps its offset from the corner and the
		// group's corner lands on (x, y): from corner (x, y), drag(0, x + 10, y - 10) presses at
		// (x + 5, y + 5) and moves to (x + 15, y - 5), a move of (10, -10).
		touch(MotionEvent.ACTION_DOWN, group(i).getMinX() + 5, group(i).getMinY() + 5);
		touch(MotionEvent.ACTION_MOVE, x + 5, y + 5);
	}

	private boolean played(int sound) {
		return shadowOf(main.sounds).wasResourcePlayed(sound);
	}

	/**
	 * create() calls surfaceCreated on the holder's callbacks, and nextFrame waits for two more
	 * posts so the frame returned was begun after the call. It gives up after 10 s and returns the
	 * last frame posted, which is null when none was posted. destroy() then calls
	 * surfaceDestroyed.
	 */
	private Bitmap frame() throws InterruptedException {
		ShadowDisplaySurface.Holder surface = (ShadowDisplaySurface.Holder) main.puzzle.getHolder();
		surface.create();
		Bitmap frame = surface.nextFrame();
		surface.destroy();
		return frame;
	}

	@Test
	public void startShowsTheShadowAboveAndThePiecesBelow() throws Exception {
		Bitmap frame = frame();
		try (FileOutputStream out = new FileOutputStream("target/frame.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// the half-transparent grey shadow over the black background
		assertEquals(0xFF606060, frame.getPixel(160, 100));
		assertEquals(9, thread.GetAreaGroupNum());
		for (int i = 0; i < 9; i++) {
			// No group may begin above PuzzleView.Height, so all pieces start below the picture's
			// place.
			assertTrue(group(i).getMinY() >= PuzzleView.Height);
			assertEquals(0xFF3366CC, frame.getPixel(group(i).getMinX() + 1, group(i).getMinY() + 1));
		}
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void startAtExtraHighDensityCutsThePicture() {
		assertEquals(9, thread.GetAreaGroupNum());
	}

	@Test
	public void twoLowCellsApartFromTheOthersJoinEachOther() throws Exception {
		// a full cell at the top left, and a shape over two cells of the bottom row, each less than half full
		Main.ActiveImage = main.getResources().getIdentifier("apart", "drawable", main.getPackageName());
		// The cut runs on a daemon thread that is joined for at most 10 s, so a cut that never
		// ends fails the next assertion instead of blocking the test run.
		Thread cut = new Thread(() -> thread.ChangePicture(main));
		cut.setDaemon(true);
		cut.start();
		cut.join(10000);
		assertFalse("cutting the picture hangs", cut.isAlive());
		assertEquals(2, thread.GetAreaGroupNum());
		// Each bottom cell is under FILL_PERCENT full, so neither starts a group, and the two end
		// up together in group 1.
		assertEquals(2, group(1).getAreaCnt());
	}

	@Test
	public void resumingAndTheBackKeyLeaveTheGameWorking() {
		thread.unpause();
		// keys move the focus on the screen, as with a d-pad
		main.getWindow().getDecorView().getViewRootImpl().touchModeChanged(false);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(main.puzzle.requestFocus());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void dragMovesTheTouchedGroupByTheMove() {
		int x = group(0).getMinX(), y = group(0).getMinY();
		drag(0, x + 10, y - 10);
		touch(MotionEvent.ACTION_UP, x + 15, y - 5);
		assertEquals(x + 10, group(0).getMinX());
		assertEquals(y - 10, group(0).getMinY());

		// the picture's place holds no piece yet
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		touch(MotionEvent.ACTION_MOVE, 25, 25);
		assertEquals(x + 10, group(0).getMinX());
		assertEquals(y - 10, group(0).getMinY());
	}

	@Test
	public void groupWithin5PixelsSnapsOntoItsPlaceAndStays() {
		int targetX = group(0).getTargetX(), targetY = group(0).getTargetY();
		// The corner ends at (targetX + 6, targetY + 2), 6 px off in x, so it does not snap. The
		// next move of (-4, +6) brings the corner to (targetX + 2, targetY + 3), which is within 5
		// px, so the group snaps.
		drag(0, targetX + 6, targetY + 2);
		assertEquals(targetX + 6, group(0).getMinX());
		assertFalse(played(R.raw.pok));

		touch(MotionEvent.ACTION_MOVE, targetX + 7, targetY + 8);
		assertEquals(targetX, group(0).getMinX());
		assertEquals(targetY, group(0).getMinY());
		assertTrue(played(R.raw.pok));

		touch(MotionEvent.ACTION_MOVE, targetX + 40, targetY + 40);
		assertEquals(targetX, group(0).getMinX());
		assertEquals(targetY, group(0).getMinY());
	}

	@Test
	public void releasingTheLastGroupOnItsPlacePlaysTheWinSound() {
		for (int i = 0; i < 9; i++) {
			assertFalse(played(R.raw.win));
			// An offset of (2, 3) is within the snap range, and the win sound is expected only
			// after the ninth group is released.
			drag(i, group(i).getTargetX() + 2, group(i).getTargetY() + 3);
			touch(MotionEvent.ACTION_UP, 0, 0);
		}
		assertTrue(played(R.raw.win));
	}

	@Test
	public void nextCutsTheFollowingPictureAndPrevWrapsToTheLast() {
		main.findViewById(R.id.next).performClick();
		assertEquals(R.drawable.p2, Main.ActiveImage);
		assertEquals(0xFFCC3333, thread.pixels[0]);
		for (int i = 0; i < thread.GetAreaGroupNum(); i++) {
			assertTrue(group(i).getMinY() >= PuzzleView.Height);
		}

		main.findViewById(R.id.prev).performClick();
		// From p2, the first prev goes to p1. The second computes (0 - 1 + 15) % 15 = 14 and wraps
		// to p15.
		main.findViewById(R.id.prev).performClick();
		assertEquals(R.drawable.p15, Main.ActiveImage);
		assertEquals(0xFFFF3366, thread.pixels[0]);

		// a size set before the picture changes cuts the next picture too
		Main.RowPref = 4;
		Main.ColPref = 5;
		main.findViewById(R.id.next).performClick();
		assertEquals(20, thread.GetAreaGroupNum());
	}

	private void saveSettings(String rows, String cols) {
		shadowOf(main).clickMenuItem(R.id.setting);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.num_row)).setText(rows);
		((EditText) dialog.findViewById(R.id.col_num)).setText(cols);
		dialog.findViewById(R.id.settingssave).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void settingsOf4RowsAnd5ColumnsGive20Cells() {
		saveSettings("4", "5");
		assertEquals(20, thread.GetAreaGroupNum());
	}

	@Test
	public void settingsKeepAnEmptyOrOutOfRangeField() {
		// The empty row field keeps 3, and 9 is outside 2 to 6, so columns stay 3, which gives 3 ×
		// 3 = 9 groups.
		saveSettings("", "9");
		assertEquals(3, Main.RowPref);
		assertEquals(3, Main.ColPref);
		assertEquals(9, thread.GetAreaGroupNum());
	}

	@Test
	public void chosenColourIsPaintedBehindTheShadow() throws Exception {
		shadowOf(main).clickMenuItem(R.id.bcolor);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 picks COLORS[2], 0xFF006000.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(0xFF006000, frame().getPixel(160, 460));
	}

	@Test
	public void storeItemsOpenTheMarket() {
		shadowOf(main).clickMenuItem(R.id.buy_full);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// getPackageName() gives the activity's package, which is appended to the market link.
		assertEquals("market://details?id=syvifen.puzzle.piece.bird", intent.getDataString());

		shadowOf(main).clickMenuItem(R.id.more_app);
		assertEquals("market://search?q=syvifen.puzzle.piece.bird", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitFinishesTheActivity() {
		shadowOf(main).clickMenuItem(R.id.exit);
		assertTrue(main.isFinishing());
	}
}
