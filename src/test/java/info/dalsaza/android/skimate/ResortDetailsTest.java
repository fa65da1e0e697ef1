/*
 * Drives the resort details screen under Robolectric through its lifecycle and through the
 * JavaScript object that its web view registers as "android". The helpers build the activity from
 * an enabled resort that is passed as the "resort" extra. Each test then calls the bridge or the
 * web view client and drains the main looper, so that posted work runs before the asserts check
 * views, started intents, dialogs and preferences. Shadows record the last URL loaded and the next
 * activity started, so the asserts read what the activity asked for rather than what a device
 * would do.
 */
package info.dalsaza.android.skimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import info.dalsaza.android.widget.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResortDetailsTest {

	// Creates the activity with an enabled resort as its "resort" extra; setup() runs it on.
	static <T extends android.app.Activity> ActivityController<T> create(Class<T> activity, String id, String name, String region, String country) {

		// Resort takes the country before the region, so the last two arguments swap order here.
		Resort resort = new Resort(id, name, country, region);
		// The resort is enabled because the list screen opens nothing for a disabled resort.
		resort.setEnabled(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("resort", resort);
		return Robolectric.buildActivity(activity, intent).create();
	}

	static ResortDetails open() {

		// Runs the lifecycle up to visible, so the resume script has already been loaded and the
		// news dialog may already be showing.
		return create(ResortDetails.class, "arlberg", "Arlberg", "TI-VB", "AT").start().postCreate(null).resume().visible().get();
	}

	static JavaScriptInterface android(WebView webView) {

		// The shadow returns whatever object was registered under "android"; the cast holds only
		// while the activity registers a JavaScriptInterface there.
		return (JavaScriptInterface) shadowOf(webView).getJavascriptInterface("android");
	}

	@Test
	public void thePageShowsAndTheMapOpensOnceThePageIsReady() {

		ActivityController<ResortDetails> controller = create(ResortDetails.class, "arlberg", "Arlberg", "TI-VB", "AT");
		ResortDetails activity = controller.get();
		WebView webView = (WebView) activity.findViewById(R.id.ResortDetail);
		Button mapButton = (Button) activity.findViewById(R.id.ResortDetail_MapButton);

		// Checked right after create(): onCreate alone loads the page, with the resort id in the
		// fragment as "r=arlberg".
		assertEquals("file:///android_asset/details.html#r=arlberg", shadowOf(webView).getLastLoadedUrl());
		controller.start().postCreate(null).resume().visible();
		// Resuming loads a script URL over the page instead of a new page, so the last URL carries
		// the call.
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("skimate.Details.Activity.resume();"));
		assertEquals("arlberg", new Preferences(activity).getString("last-resort", ""));
		// Until the page reports that it is ready, the web view stays hidden and the map button
		// stays disabled.
		assertEquals(View.INVISIBLE, webView.getVisibility());
		assertFalse(mapButton.isEnabled());
		assertEquals("Arlberg", activity.getActionBar().getTitle());
		// The codes "TI-VB" and "AT" come out as display names, with two regions joined by " / ".
		assertEquals("Tyrol / Vorarlberg, Austria", activity.getActionBar().getSubtitle());

		android(webView).onReady();
		// onReady's effect is posted to the main looper, so idle() must run before the view
		// changes become visible.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, webView.getVisibility());
		assertTrue(mapButton.performClick());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Map.class.getName(), intent.getComponent().getClassName());
		assertEquals("arlberg", ((Resort) intent.getSerializableExtra("resort")).getID());

		controller.pause();
		// Pausing also calls into the page through a script URL, just as resuming does.
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("skimate.Details.Activity.pause()"));
	}

	@Test
	public void aPageErrorOffersTheWirelessSettings() {

		ResortDetails activity = open();

		// Simulates the page reporting an error; the activity responds with the network error
		// dialog.
		android((WebView) activity.findViewById(R.id.ResortDetail)).throwError("offline");
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.network_error), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The positive button leads out of the app to the system's wireless settings screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void onlyHotelLinksOpenOutsideTheApp() {

		ResortDetails activity = open();
		WebView webView = (WebView) activity.findViewById(R.id.ResortDetail);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// Returning false lets the web view load an ordinary link itself, so no intent is started.
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://www.example.org/"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A hotel.info link is taken over and handed to an ACTION_VIEW intent with the same URL.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.hotel.info/arlberg"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.hotel.info/arlberg", intent.getDataString());
	}

	@Test
	public void theNewsShowOncePerVersion() {

		open();
		// The first open of a details screen shows exactly one dialog, the news for this version.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertTrue(message.getText().toString().startsWith("Welcome to SkiMate 1.0"));

		Robolectric.buildActivity(ResortList.class).setup();
		// Opening the list afterwards in the same app adds no dialog, so the count stays at one.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
