/*
 * Wraps the platform's conversion of HTML markup into styled text and keeps its deprecation
 * warning suppressed in one place.
 */
package info.dalsaza.android;

import android.text.Html;
import android.text.Spanned;

public class HTML {

	// Styled text from HTML markup.
	@SuppressWarnings("deprecation")
	public static Spanned format(String markup) {

		return Html.fromHtml(markup);
	}
}
