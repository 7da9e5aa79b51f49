/*
 * Runs a 4x4 sliding-tile puzzle: a randomly chosen picture is cut into sixteen square pieces, the
 * last left blank, and the board is scrambled by random legal slides. Each RelativeLayout cell
 * holds its picture piece as child 0 and a number label as child 1, and its tag records the home
 * index of the piece it currently shows. A tap slides the tapped cell into the blank when they are
 * neighbours; once every tag equals its cell index the puzzle is solved, the timer stops, taps are
 * ignored and the share and new game buttons appear. A java.util.Timer counts seconds on its own
 * thread and posts display updates to the UI thread.
 */
package hu.jalmetra.bajasomborgreenways.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.NewFacebookShare;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.dialog.ImageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SliderGameActivity extends Activity {

	private final static int WIDTH = 4;
	private final static int HEIGHT = 4;

	private long start;
	private int currentImageId;
	private String currentName;
	private String currentCity;
	private RelativeLayout[] items = new RelativeLayout[WIDTH * HEIGHT]; // 4x4

	private int[] imageIds = new int[10];
	private int[] names = new int[10];
	private int[] cities = new int[10];
	private int emptyPosition; // 0-15
	private String sTime;

	private TextView tvSteps;
	private TextView tvHelp;
	private TextView tvTime;

	/**
	 * Elapsed play time in milliseconds, raised by 1000 on each timer tick and reset to 0 by next.
	 */
	private long time;
	/**
	 * Moves made in the current game; shuffle resets it so its own moves are not counted.
	 */
	private int steps;

	/**
	 * Number of random legal slides shuffle makes from the solved board.
	 */
	private int difficulty = 100;

	private int[] dimens; // screen size in pixels

	private Timer timer;
	private TimerTask task;

	private ImageButton btBack;
	private ImageView ivHome;

	/**
	 * Left padding of the field container, subtracted on both sides when sizing the cells.
	 */
	private int margin;

	/**
	 * Cleared when the puzzle is solved so further taps on cells are ignored.
	 */
	private boolean enable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_slider_game);

		sTime = getString(R.string.your_time);

		dimens = getScreenSize();

		// Read after setContentView so the layout exists; initItems needs this value to size the
		// cells.
		margin = findViewById(R.id.ll_field).getPaddingLeft();

		tvSteps = (TextView) findViewById(R.id.tv_steps);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvHelp = (TextView) findViewById(R.id.tv_help);

		btBack = (ImageButton) findViewById(R.id.bt_back);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


		ivHome = (ImageView) findViewById(R.id.iv_home);
		ivHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(SliderGameActivity.this, ApplicationContext.getContentViewActivityClass()).putExtra("ContentID", MyApplicationContext.getFirstPageId(MyApplicationContext.getAppLang())).putExtra("PageType", Enums.PageType.ptContent)
		                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
		                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
		                .putExtra("qrcode_navigated", false);
				SliderGameActivity.this.startActivity(mainIntent);
			}
		});

		tvHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ImageDialog(SliderGameActivity.this, currentImageId).show();
			}
		});



		findViewById(R.id.bt_new_game).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.bt_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Splits the elapsed milliseconds as updateTimer does, e.g. 75000 ms gives 01:15.
				long time = SliderGameActivity.this.time;
				int mins = (int) (time / 1000 / 60);
				int secs = (int) ((time - mins * 1000 * 60) / 1000);

				new NewFacebookShare(SliderGameActivity.this, getString(R.string.share_fb_slider, format(mins) + ":" + format(secs), steps + ""), getString(R.string.url));
				finish();
			}
		});

		// Order matters: next reads imageIds and the cells filled by initItems and sets the blank
		// to cell 15, which shuffle starts from, and hideButtons turns taps on.
		loadImages();
		initItems();
		next();
		shuffle(difficulty);
		hideButtons();

	}

	private void loadImages() {
		imageIds[0] = R.drawable.memory0;
		imageIds[1] = R.drawable.memory1;
		imageIds[2] = R.drawable.memory2;
		imageIds[3] = R.drawable.memory3;
		imageIds[4] = R.drawable.memory4;
		imageIds[5] = R.drawable.memory5;
		imageIds[6] = R.drawable.memory6;
		imageIds[7] = R.drawable.memory7;
		imageIds[8] = R.drawable.memory8;
		imageIds[9] = R.drawable.memory9;
	}

	private void initTimer() {
		timer = new Timer();
		// The tick runs on the timer thread, so the text view is updated through runOnUiThread.
		task = new TimerTask() {

			@Override
			public void run() {
				time += 1000;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateTimer();
					}
				});
			}
		};

	}

	private void updateTimer() {

		// Whole minutes first, then the remaining seconds; for example 75000 ms gives mins 1 and
		// secs (75000 - 60000) / 1000 = 15, shown as 01:15.
		int mins = (int) (time / 1000 / 60);
		int secs = (int) ((time - mins * 1000 * 60) / 1000);
		tvTime.setText(sTime + ": " + format(mins) + ":" + format(secs));
	}

	private void updateSteps() {
		tvSteps.setText(getString(R.string.your_steps) + ": " + steps);
	}

	private void next() {
		// The name and city string arrays are read at the same index, so they pair with imageIds
		// by position.
		int index = new Random().nextInt(imageIds.length);
		currentName = getResources().getStringArray(R.array.slider_names)[index];
		currentCity = getResources().getStringArray(R.array.slider_cities)[index];
		currentImageId = imageIds[index];
		((TextView) findViewById(R.id.tv_name)).setText(currentName);
		((TextView) findViewById(R.id.tv_city)).setText(currentCity);
		addImage(BitmapFactory.decodeResource(getResources(), currentImageId));
		steps = 0;
		start = System.currentTimeMillis();
		time = 0;
		// addImage leaves the last cell without a picture, so the blank starts at index 15.
		emptyPosition = WIDTH * HEIGHT - 1;

		for (int i = 0; i < WIDTH * HEIGHT; i++) {
			// Shows every number label; step hides the label of whichever cell becomes blank.
			items[i].getChildAt(1).setVisibility(View.VISIBLE);
		}

		// A new Timer is made on each call, and time was just reset to 0.
		startTimer();
		updateSteps();

	}

	private void initItems() {
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll1);
		items[0] = (RelativeLayout) ll1.getChildAt(0);
		items[1] = (RelativeLayout) ll1.getChildAt(1);
		items[2] = (RelativeLayout) ll1.getChildAt(2);
		items[3] = (RelativeLayout) ll1.getChildAt(3);
		LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll2);
		items[4] = (RelativeLayout) ll2.getChildAt(0);
		items[5] = (RelativeLayout) ll2.getChildAt(1);
		items[6] = (RelativeLayout) ll2.getChildAt(2);
		items[7] = (RelativeLayout) ll2.getChildAt(3);
		LinearLayout ll3 = (LinearLayout) findViewById(R.id.ll3);
		items[8] = (RelativeLayout) ll3.getChildAt(0);
		items[9] = (RelativeLayout) ll3.getChildAt(1);
		items[10] = (RelativeLayout) ll3.getChildAt(2);
		items[11] = (RelativeLayout) ll3.getChildAt(3);
		LinearLayout ll4 = (LinearLayout) findViewById(R.id.ll4);
		items[12] = (RelativeLayout) ll4.getChildAt(0);
		items[13] = (RelativeLayout) ll4.getChildAt(1);
		items[14] = (RelativeLayout) ll4.getChildAt(2);
		items[15] = (RelativeLayout) ll4.getChildAt(3);

		for (int i = 0; i < items.length; i++) {
			// The tag starts as the cell's own index, which is the solved state check looks for.
			items[i].setTag(i);
			final int index = i;
			items[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (enable) {
						step(index);
						if (check()) {
							stopTimer();
							showButtons();
						}
					}
				}
			});
			// Cells are square and four fit across the screen width minus both margins, e.g. a
			// width of 1080 and a margin of 20 give (1080 - 40) / 4 = 260 pixels.
			items[i].getLayoutParams().width = (dimens[0] - margin * 2) / WIDTH;
			items[i].getLayoutParams().height = (dimens[0] - margin * 2) / WIDTH;
		}
	}

	/**
	 * Cuts the bitmap into a 4x4 grid by integer division, so an 800x600 image gives 200x150
	 * pieces and the piece at row 1, column 2 starts at (400, 150); labels run 1 to 16 row by row
	 * and the last cell's picture is cleared to form the blank.
	 */
	private void addImage(Bitmap imgOriginal) {

		int width = imgOriginal.getWidth();
		int height = imgOriginal.getHeight();

		for (int row = 0; row < WIDTH; row++) {
			for (int column = 0; column < HEIGHT; column++) {
				((ImageView) items[row * WIDTH + column].getChildAt(0)).setImageBitmap(Bitmap.createBitmap(imgOriginal, column * (width / WIDTH), row * (height / HEIGHT), width / WIDTH, height / HEIGHT));
				((TextView) items[row * WIDTH + column].getChildAt(1)).setText(((((row) * WIDTH) + 1 + column) + ""));
			}
		}

		((ImageView) items[items.length - 1].getChildAt(0)).setImageBitmap(null);

	}

	/**
	 * Only legal slides from the blank are made, so the scrambled board can always be solved; step
	 * counts each move, hence the reset of steps afterwards.
	 */
	private void shuffle(int difficulty) {
		List<Integer> possible = getPossibleSteps();
		Random ran = new Random();

		for (int i = 0; i < difficulty; i++) {
			int direction = ran.nextInt(possible.size());
			step(possible.get(direction));
			possible = getPossibleSteps();
		}

		steps = 0;
		updateSteps();
	}

	/**
	 * Lists the cells next to the blank that may slide into it; the left and right checks keep to
	 * the blank's row, e.g. with the blank at 4 the left neighbour 3 is rejected since 3 is below
	 * the row start 4, and with the blank at 7 the right neighbour 8 exceeds the row end 7.
	 */
	private List<Integer> getPossibleSteps() {
		List<Integer> possible = new ArrayList<>();

		if ((emptyPosition - 1) >= ((emptyPosition / WIDTH) * WIDTH)) {
			possible.add(emptyPosition - 1);
		}
		if ((emptyPosition + 1) <= (((emptyPosition / WIDTH) + 1) * WIDTH) - 1) {
			possible.add(emptyPosition + 1);
		}
		if (emptyPosition - WIDTH >= 0) {
			possible.add(emptyPosition - WIDTH);
		}
		if (emptyPosition + WIDTH < WIDTH * HEIGHT) {
			possible.add(emptyPosition + WIDTH);
		}

		return possible;
	}

	/**
	 * Taps on cells not next to the blank change nothing; for example with the blank at 4, index 3
	 * equals 4 - 1 but lies in row 0 while the blank is in row 1, so it is refused. On a valid
	 * move the picture and label move into the blank, the tapped cell becomes the new blank, and
	 * the tags are swapped so each still names the piece it shows.
	 */
	private void step(int index) {

		// horizontal moves must stay within the row of the empty tile
		if (((index == emptyPosition - 1 || index == emptyPosition + 1) && index / WIDTH == emptyPosition / WIDTH) || (index == emptyPosition - WIDTH) || (index == emptyPosition + WIDTH)) {

			((ImageView) items[emptyPosition].getChildAt(0)).setImageBitmap(((BitmapDrawable) ((ImageView) items[index].getChildAt(0)).getDrawable()).getBitmap());
			((ImageView) items[index].getChildAt(0)).setImageBitmap(null);

			// Labels are swapped rather than copied one way so the blank cell keeps its hidden
			// number.
			String num = ((TextView) items[emptyPosition].getChildAt(1)).getText().toString();
			((TextView) items[emptyPosition].getChildAt(1)).setText(((TextView) items[index].getChildAt(1)).getText().toString());
			((TextView) items[index].getChildAt(1)).setText(num);

			items[index].getChildAt(1).setVisibility(View.INVISIBLE);
			items[emptyPosition].getChildAt(1).setVisibility(View.VISIBLE);

			Integer emptyTag = (Integer) items[emptyPosition].getTag();
			items[emptyPosition].setTag(items[index].getTag());
			items[index].setTag(emptyTag);
			emptyPosition = index;
			steps++;
			updateSteps();

		}
	}

	/**
	 * Solved only when every cell's tag equals its index, i.e. each piece is back home with the
	 * blank at 15.
	 */
	private boolean check() {

		for (int i = 0; i < items.length; i++) {
			if (!(((Integer) items[i].getTag()) == i))
				return false;
		}
		return true;

	}

	private void showButtons() {
		findViewById(R.id.bt_new_game).setVisibility(View.VISIBLE);
		findViewById(R.id.bt_share).setVisibility(View.VISIBLE);
		tvHelp.setVisibility(View.INVISIBLE);
		// Set after the solve so the numbers and further taps are turned off together.
		enable = false;

		for (int i = 0; i < items.length; i++) {
			items[i].getChildAt(1).setVisibility(View.INVISIBLE);
		}
	}

	private void hideButtons() {
		findViewById(R.id.bt_new_game).setVisibility(View.INVISIBLE);
		findViewById(R.id.bt_share).setVisibility(View.INVISIBLE);
		tvHelp.setVisibility(View.VISIBLE);
		enable = true;
	}

	private void startTimer() {
		initTimer();
		// First tick after one second, then every second.
		timer.schedule(task, 1000, 1000);

	}

	private void stopTimer() {
		timer.cancel();
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer so its thread stops posting updates after the activity is gone.
		stopTimer();
		super.onDestroy();
	}

	private String format(int i) {
		// Pads to two digits, e.g. 5 becomes 05.
		return String.format("%02d", i);
	}

	/**
	 * Returns width and height in pixels at index 0 and 1; only the width is used to size the
	 * cells.
	 */
	private int[] getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		return new int[] { width, height };

	}

}
