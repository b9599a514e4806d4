package syvifen.puzzle.piece.bird;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import syvifen.puzzle.piece.library.R;

public class Main extends Activity {
	/** A cell with at least this share of opaque pixels starts a group of its own. */
	public static final float FILL_PERCENT = 0.5f;
	
	public static DisplayMetrics dm;
	public static int ScreenHeight;
	public static int RowPref;
	public static int ColPref;
	public static int ActiveImage;
	public static int BackgoundColor;
	
	/** Raised by PuzzleView when a group snaps onto its place, and when the picture is complete. */
	public static boolean PlayChpok;
	public static boolean PlayWin;
	
	/**
	 * ShowPicture wraps within this array, so its length alone bounds the picture index.
	 */
	private static final int[] PICTURES = {
		R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4, R.drawable.p5,
		R.drawable.p6, R.drawable.p7, R.drawable.p8, R.drawable.p9, R.drawable.p10,
		R.drawable.p11, R.drawable.p12, R.drawable.p13, R.drawable.p14, R.drawable.p15
	};
	
	/**
	 * COLORS[i] is painted for COLOR_NAMES[i], so both arrays must keep the same order and length.
	 */
	private static final CharSequence[] COLOR_NAMES = { "Black", "Dark blue", "Dark green", "Dark red" };
	private static final int[] COLORS = { Color.BLACK, 0xFF000060, 0xFF006000, 0xFF600000 };
	
	PuzzleView puzzle;
	SoundPool sounds;
	private int chpok;
	private int win;
	private int picture;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenHeight = dm.heightPixels;
		RowPref = 3;
		ColPref = 3;
		picture = 0;
		ActiveImage = PICTURES[picture];
		BackgoundColor = Color.BLACK;
		
		// PuzzleView cuts the picture while it is inflated, so the values above come first.
		setContentView(ScreenHeight <= 480 ? R.layout.puzzle_layout_m480 : R.layout.puzzle_layout_m800);
		puzzle = findViewById(R.id.puzzle);
		
		// Two streams, so the snap and the win sound raised by one touch can play together.
		sounds = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		chpok = sounds.load(this, R.raw.pok, 1);
		win = sounds.load(this, R.raw.win, 1);
		
		findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPicture(-1);
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPicture(1);
			}
		});
	}
	
	/**
	 * Plays the sounds that PuzzleView raised while it handled the touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The flags are set during super's dispatch, so they are read only after it returns; each
		// is cleared first so one raise plays once.
		boolean handled = super.dispatchTouchEvent(ev);
		
		if (PlayChpok) {
			PlayChpok = false;
			sounds.play(chpok, 1, 1, 0, 0, 1);
		}
		if (PlayWin) {
			PlayWin = false;
			sounds.play(win, 1, 1, 0, 0, 1);
		}
		return handled;
	}
	
	/**
	 * Steps to the picture before (-1) or after (1) the active one and cuts it.
	 */
	private void ShowPicture(int step) {
		// Adding the length keeps the sum from going negative, as % keeps the sign: from picture
		// 0, step -1 gives (0 - 1 + 15) % 15 = 14, the last picture.
		picture = (picture + step + PICTURES.length) % PICTURES.length;
		ActiveImage = PICTURES[picture];
		
		// The drawing thread reads the pieces while it holds the holder.
		synchronized (puzzle.getHolder()) {
			puzzle.getThread().ChangePicture(this);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.setting:
			ShowSettings();
			return true;
		case R.id.bcolor:
			new AlertDialog.Builder(this)
				.setTitle(R.string.pick_a_color)
				.setItems(COLOR_NAMES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BackgoundColor = COLORS[which];
					}
				})
				.show();
			return true;
		case R.id.buy_full:
			// The id comes from getPackageName(), so the link always names this app's own package.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			return true;
		case R.id.more_app:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + getPackageName())));
			return true;
		case R.id.exit:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void ShowSettings() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.setting_label);
		dialog.setContentView(R.layout.showsettings);
		
		final EditText rows = dialog.findViewById(R.id.num_row);
		final EditText cols = dialog.findViewById(R.id.col_num);
		rows.setText(String.valueOf(RowPref));
		cols.setText(String.valueOf(ColPref));
		
		dialog.findViewById(R.id.settingssave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both sizes are stored before the cut, which reads them: 4 rows and 5 columns
				// give 20 cells.
				RowPref = ReadSize(rows, RowPref);
				ColPref = ReadSize(cols, ColPref);
				
				// The picture is cut anew for the new size.
				synchronized (puzzle.getHolder()) {
					puzzle.getThread().SetOncePicture(Main.this);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * The size in the field, or the current one when the field is empty or outside 2 to 6.
	 */
	private static int ReadSize(EditText field, int current) {
		String text = field.getText().toString();
		if (text.length() == 0) {
			return current;
		}
		int size = Integer.parseInt(text);
		return (size >= 2 && size <= 6) ? size : current;
	}
}
