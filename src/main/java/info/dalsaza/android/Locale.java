/*
 * Reads the configured locale once, at construction, and answers its country, language and
 * currency.
 */
package info.dalsaza.android;

import android.content.Context;

import java.util.Currency;

/**
 * The app's current locale.
 */
public class Locale {

	private java.util.Locale locale;

	@SuppressWarnings("deprecation")
	public Locale(Context context) {

		locale = context.getResources().getConfiguration().locale;
	}

	public String getCountry() {

		return locale.getCountry();
	}

	public String getLanguage() {

		return locale.getLanguage();
	}

	// ISO 4217 code of the locale's country.
	public String getCurrency() {

		// Currency.getInstance throws IllegalArgumentException when the locale's country isn't a
		// supported country code, an empty one included.
		return Currency.getInstance(locale).getCurrencyCode();
	}
}
