/*
 * Tests the interface that the pages' JavaScript calls, reached through the web views of the
 * resort details and map activities, together with the chrome client's dialogs and the web view
 * client's asset serving.
 */
package info.dalsaza.android.skimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import info.dalsaza.android.widget.WebView;

import java.io.IOException;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {

	/**
	 * Opens the resort details and takes the interface attached to its web view.
	 */
	static JavaScriptInterface android() {

		return ResortDetailsTest.android((WebView) ResortDetailsTest.open().findViewById(R.id.ResortDetail));
	}

	@Test
	public void answersThePagesQuestions() {

		JavaScriptInterface android = android();

		// A relative data path is expected to come back resolved against the base URI.
		assertEquals("http://maker.example/ski-mate/app/1.0/data/arlberg.json", android.getURI("data/arlberg.json"));
		// Under the default test configuration the currency is expected to be USD and the unit
		// system imperial.
		assertEquals("USD", android.getCurrency());
		assertEquals("imperial", android.getUnitSystem());
		// Written through a separate Preferences object, so the next answer shows that the
		// interface reads the setting on every call.
		new Preferences(ResortDetailsTest.open()).setUnitSystem(Preferences.METRIC_UNITS);
		assertEquals("metric", android.getUnitSystem());

		// 24-hour "HH:MM" in the given zone: India is 5:30 ahead of UTC.
		String utc = android.getTime("UTC");
		String india = android.getTime("Asia/Kolkata");
		assertTrue(utc, utc.matches("\\d\\d:\\d\\d"));
		// Example: UTC 23:00 and India 04:30 give 270 - 1380 = -1110 minutes, and adding 1440
		// before the modulo brings that to 330. The delta of 1 allows for a minute turning over
		// between the two calls.
		int minutes = Integer.parseInt(india.substring(0, 2)) * 60 + Integer.parseInt(india.substring(3))
				- Integer.parseInt(utc.substring(0, 2)) * 60 - Integer.parseInt(utc.substring(3));
		assertEquals(330, (minutes + 1440) % 1440, 1);
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void aLanguageWithoutTranslationFallsBackToEnglish() {

		// German has no translation, so the page language is expected to fall back to en.
		assertEquals("en", android().getLanguage());
	}

	@Test
	public void listsTheTilesThatCoverABox() {

		JavaScriptInterface android = android();

		// Berlin's tile on level 10.
		assertEquals("[\"10\\/550\\/335\"]", android.getTilesXYZ(10, 0, 13.4, 52.52, 13.4, 52.52));
		// Slashes arrive escaped as \/ in the JSON. This box around 0,0 covers the single tile of
		// level 0 and all four of level 1.
		assertEquals("[\"0\\/0\\/0\",\"1\\/0\\/0\",\"1\\/0\\/1\",\"1\\/1\\/0\",\"1\\/1\\/1\"]",
				android.getTilesXYZ(0, 1, -10, -10, 10, 10));
	}

	@Test
	public void alertsConfirmOnOKCancelOnBackAndGeolocationIsGranted() {

		WebView webView = MapTest.webView(MapTest.open());
		// One-element arrays let the anonymous callbacks store results in effectively final
		// locals.
		final boolean[] confirmed = { false };
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {

				confirmed[0] = result.getResult();
			}
		});

		// onJsAlert returns true, meaning the app shows the dialog itself.
		assertTrue(webView.getWebChromeClient().onJsAlert(webView, "file:///android_asset/map.html", "Lift closed", result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lift closed", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper delivers the click's work before the result is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);

		// Robolectric's JsResult records a cancel instead of handing it on.
		webView.getWebChromeClient().onJsAlert(webView, "file:///android_asset/map.html", "Lift closed", result);
		// Back cancels the dialog, which cancels the result.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(result).wasCancelled());

		final boolean[] granted = { false };
		// The prompt is answered at once, without asking the user, so granted is already set when
		// the call returns.
		webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("file://", new GeolocationPermissions.Callback() {
			public void invoke(String origin, boolean allow, boolean retain) {

				granted[0] = allow;
			}
		});
		assertTrue(granted[0]);
	}

	static String serve(WebView webView, String url) throws IOException {

		// A null response means the request isn't intercepted and the web view would load it on
		// its own.
		WebViewClient client = shadowOf(webView).getWebViewClient();
		WebResourceResponse response = client.shouldInterceptRequest(webView, url);
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token.
		return response == null ? null : new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void assetRequestsAreServedFromTheAssets() throws IOException {

		WebView details = (WebView) ResortDetailsTest.open().findViewById(R.id.ResortDetail);
		WebView map = MapTest.webView(MapTest.open());

		// Query and fragment are expected to be ignored when the asset is looked up, and a missing
		// asset is expected to give null.
		assertTrue(serve(details, "file:///android_asset/details.html#r=arlberg").contains("android.onReady();"));
		assertTrue(serve(map, "file:///android_asset/map.html?x=1#r=arlberg").contains("android.closeInfoPopup();"));
		assertNull(serve(map, "file:///android_asset/missing.html"));
	}
}
