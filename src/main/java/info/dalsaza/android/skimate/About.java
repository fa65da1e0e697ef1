/*
 * Fills the About screen. The version label joins a localized prefix with the package's version
 * name, and the credits and disclaimer strings are turned from HTML into styled text.
 */
package info.dalsaza.android.skimate;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import info.dalsaza.android.HTML;

public class About extends info.dalsaza.android.Activity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		Resources res = getResources();

		setContentView(R.layout.about);

		// Set version number.
		TextView version = (TextView) findViewById(R.id.App_Version);
		version.setText(res.getString(R.string.version) + " " + getPackage().getInfo().versionName);

		// Set credits.
		TextView credits = (TextView) findViewById(R.id.App_Credits);
		// The formatted credits need a LinkMovementMethod for their links to respond to taps;
		// without it the links show but do nothing.
		credits.setMovementMethod(LinkMovementMethod.getInstance());
		credits.setText(HTML.format(res.getString(R.string.credits)));

		// Set disclaimer.
		TextView disclaimer = (TextView) findViewById(R.id.App_Disclaimer);
		disclaimer.setText(HTML.format(res.getString(R.string.disclaimer)));
	}

}
