package hu.jalmetra.bajasomborgreenways;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a text and a link through the apps of the device that take plain text (Facebook among
 * them): the platform's share chooser is opened at once.
 */
public class NewFacebookShare {

	public NewFacebookShare(Activity activity, String text, String url) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share)));
	}
}
