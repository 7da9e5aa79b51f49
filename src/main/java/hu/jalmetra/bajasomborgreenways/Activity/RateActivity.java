/*
 * Lets the user give one item, named by the "id" and "type" intent extras, a star score and a text
 * comment, and prefills both from a rating stored earlier through MyPreferences. Tapping a child
 * of the star row sets value and repaints the stars. The save button builds a Rate and, through
 * ApplicationContext.doWithNetOnly, sends it with Conn.rate on a background thread. Only when that
 * call reports success is the rate stored locally and a dialog shown whose confirm button closes
 * the screen.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Rate;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.bajasomborgreenways.MyPreferences;
import hu.jalmetra.bajasomborgreenways.R;

public class RateActivity extends Activity {

	// content
	int id;
	String type;
	/**
	 * Star count shared by prefill, star taps and sending; it stays 0 until one of those sets it,
	 * and it is sent truncated to an int.
	 */
	double value;
	
	// Views
	EditText etRating;
	LinearLayout llMyRating;
	Button btSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_rate);
		getViews();
		init();
	}

	private void getViews() {
		llMyRating = (LinearLayout) findViewById(R.id.ll_myratings);
		btSave = (Button) findViewById(R.id.bt_save);
		etRating = (EditText) findViewById(R.id.et_rate);
	}
	
	private void init() {
		// A missing "id" extra gives 0 and a missing "type" gives null; both are used unchanged
		// for the lookup and the upload.
		id = getIntent().getIntExtra("id", 0);
		type = getIntent().getStringExtra("type");
		
		// ha van itt pontszam mar, akkor kitolti
		Rate rate = MyPreferences.getRate(this, type, id);
		if (rate != null) {
			etRating.setText(rate.getDescription());
			value = rate.getValue();
			setStars(rate);
		}
		
		for (int i = 0; i < llMyRating.getChildCount(); i++) {
			// Copied into a final local so each anonymous listener keeps its own child index
			// instead of the changing loop variable.
			final int tempI = i;
			llMyRating.getChildAt(i).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rate(llMyRating.getChildAt(tempI));
				}
			});
		}
		
		btSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendRate();
			}
		});
		
		
	}
	
	/**
	 * Greys every star, then lights them from the first up to and including the tapped view; for
	 * example, tapping the third child (index 2) lights three stars and sets value to 3. Every
	 * child of the row is cast to ImageView, so the row must hold only ImageViews.
	 */
	private void rate(View v) {
		for (int i = 0; i < llMyRating.getChildCount(); i++) {
			((ImageView) llMyRating.getChildAt(i)).setImageResource(R.drawable.ic_star_grey);
		}
		
		for (int i = 0; i < llMyRating.getChildCount(); i++) {
			((ImageView) llMyRating.getChildAt(i)).setImageResource(R.drawable.ic_star_yellow);
			if (llMyRating.getChildAt(i) == v) {
				value = i+1;
				break;
			}
		}
	}
	
	/**
	 * Compares each index with the stored double, so a value of 3 lights indices 0–2, and 2.5 also
	 * lights three stars because 2 < 2.5.
	 */
	private void setStars(Rate rate) {
		for (int i = 0; i < llMyRating.getChildCount(); i++) {
			ImageView iv =(ImageView) llMyRating.getChildAt(i);
			if (i < rate.getValue()) {
				iv.setImageResource(R.drawable.ic_star_yellow);
			} else {
				iv.setImageResource(R.drawable.ic_star_grey);
			}
		}
	}
	
	private void sendRate() {
		String comment = etRating.getText().toString();
		// Built on the UI thread from the current field and text values and made final so the
		// background task reads this snapshot.
		final Rate rate = new Rate();
		rate.setId(id);
		rate.setType(type);
		rate.setValue(value);
		rate.setDescription(comment);

		ApplicationContext.doWithNetOnly(this, new Runnable() {

			@Override
			public void run() {
				new AsyncTask<Void, Void, Void>() {
					boolean success;

					@Override
					protected Void doInBackground(Void... params) {
						success = Conn.rate(rate.getType(), rate.getId(), (int) rate.getValue(), rate.getDescription());
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// When success is false, nothing is stored and no message is shown, so the
						// screen stays open.
						if (success) {
							// Stored only after the server call succeeds, so a later open of this
							// screen prefills these stars and this text.
							MyPreferences.addRate(RateActivity.this, rate);
							BaseDialog dialog = new BaseDialog(RateActivity.this, getString(R.string.send_rate), getString(R.string.ok), "") {
								
								@Override
								public void onSend() {
									finish();
								}
								
								@Override
								public void onNegativeButtonClicked() {
									
								}
							};
							dialog.setQuestion(getString(R.string.rate_sent));
							dialog.show();
						}
					}
				}.execute();

			}
		});
	}

}
