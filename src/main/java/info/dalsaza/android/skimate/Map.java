/*
 * The map screen for one resort. It loads the local map.html into a WebView, with the resort ID in
 * the URL hash, and registers JavaScriptInterface so the page can call back. Menu actions,
 * gestures and lifecycle changes are forwarded to the page as JavaScript calls. The bottom info
 * popup is opened by the page and closed by the back key or on dismissal. The order in onCreate
 * matters: MapInfoLayer looks up the map view, so the layout must be set first, and the interface
 * gets the popup before the page loads.
 */
package info.dalsaza.android.skimate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import info.dalsaza.android.GestureListener;
import info.dalsaza.android.MenuInflater;
import info.dalsaza.android.widget.Dialog;
import info.dalsaza.android.widget.WebView;
import info.dalsaza.android.widget.actionbar.ActionBar;

public class Map extends Activity implements GestureListener {
	private JavaScriptInterface jsInterface;
	private MapInfoLayer infoLayer;
	private WebView webView;

	@Override
	public void onCreate (Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.map);

		// Setup the info layer at the bottom of the screen.
		Resort resort = (Resort) getExtraData("resort");
		setupActionBar(resort);
		// MapInfoLayer finds R.id.Map in its constructor, so it has to be built after
		// setContentView.
		infoLayer = new MapInfoLayer(this);

		// Setup the JS interface.
		jsInterface = new JavaScriptInterface(this);
		jsInterface.setInfoPopup(infoLayer);

		// Setup the web view displaying the whole app.
		webView = (WebView) findViewById(R.id.Map);
		// The page reaches the interface through the global name "android".
		webView.addJavascriptInterface(jsInterface, "android");
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// Push the resort ID as anchor for the location hash.
		webView.loadUrl("file:///android_asset/map.html#r=" + resort.getID());
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater.inflate(this, menu, R.menu.map_actions);
		// This variant acts only when the action bar is native; the non-native buttons are handled
		// by the no-argument variant in onResume.
		setupZoomButtons(menu);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuItem_PositionSelected (MenuItem item) {
		// Ask for GPS.
		checkGPS();

		// The GPS check only shows a dialog, so centering is requested whether or not the provider
		// is enabled.
		webView.executeJavaScript("skimate.Map.centerOwnPosition();");

		return true;
	}

	public boolean onMenuItem_ZoomInSelected (MenuItem item) {
		webView.executeJavaScript("skimate.Map.getMap().zoomIn()");

		return true;
	}

	public boolean onMenuItem_ZoomOutSelected (MenuItem item) {
		webView.executeJavaScript("skimate.Map.getMap().zoomOut()");

		return true;
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Any key pressed while the popup shows asks the page to close it, but only the back key
		// is consumed; other keys carry on to the default handling.
		if (infoLayer.isShowing()) {
			webView.executeJavaScript("skimate.Map.InfoPopup.close()");

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();

		// invalidateOptionsMenu makes onCreateOptionsMenu run again, so a changed zoom-button
		// preference from Settings takes effect. Older versions update the button views directly
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Handles changing of zoom buttons preference.
			invalidateOptionsMenu();
		}
		else {
			setupZoomButtons();
		}

		// The page is told to resume only after the WebView has resumed, and onPause runs the same
		// steps in reverse order.
		webView.onResume();
		webView.registerOrientationListener();
		webView.executeJavaScript("skimate.Map.Activity.resume();");
	}

	@Override
	protected void onPause() {
		super.onPause();

		webView.executeJavaScript("skimate.Map.Activity.pause()");
		webView.unregisterOrientationListener();
		webView.onPause();
	}

	@Override
	public boolean onTwoFingerTap (MotionEvent event) {
		fireJavaScriptEvent("2-finger-tap", event, 0);

		return true;
	}

	@Override
	public boolean onDoubleTap (MotionEvent event) {
		fireJavaScriptEvent("double-tap", event, 0);

		return true;
	}

	@Override
	public boolean onScale (MotionEvent event, float scaleFactor) {
		fireJavaScriptEvent("scale", event, scaleFactor);

		return true;
	}

	@Override
	public void onScaleEnd (MotionEvent event, float scaleFactor) {
		fireJavaScriptEvent("scale-end", event, scaleFactor);
	}

	private void fireJavaScriptEvent (String name, MotionEvent event, float scaleFactor) {
		// A double tap at (120.4, 300.6) yields { type: 'double-tap', timeStamp: ..., x: 120, y:
		// 301, factor: 0.0 } as a JavaScript object literal.
		Object[] properties = {
			"type: '" + name + "'",
			"timeStamp: " + System.currentTimeMillis(),
			// All gestures use the first touch point.
			"x: " + Math.round(event.getX(0)),
			"y: " + Math.round(event.getY(0)),
			// The scale factor for the scale and scale-end event.
			"factor: " + scaleFactor
		};

		String parameters = TextUtils.join(", ", properties);

		// The name is placed inside single quotes in the script, and every caller passes a fixed
		// literal.
		webView.executeJavaScript("jc.core.Event.fire(window, '" + name + "', { " + parameters + " })");
	}

	public void onInfoPopupClose () {
		// Dismissal can start from closeInfoPopup, which the page calls off the UI thread, so the
		// WebView call is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run () {
				webView.executeJavaScript("skimate.Map.unselectFeature()");
			}
		});
	}

	private void checkGPS () {
		final Preferences preferences = getPreferences();

		// Check if there's a GPS device and if it is enabled unless the
		// notification was already shown.
		if (!preferences.getBoolean(Preferences.GPS_CHECKED, false)) {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				AlertDialog dialog = Dialog.create(this, R.string.GPS_disabled, new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface dialog, int id) {
						// The dialog's button opens the system location settings screen.
						startActivity(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					}
				});

				dialog.show();

				// Increase font size for the message.
				TextView view = (TextView) dialog.findViewById(android.R.id.message);
				// The message view is looked up after show(), because an AlertDialog creates its
				// views when it is shown.
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				// Make sure the message is only shown once.
				preferences.setBoolean(Preferences.GPS_CHECKED, true);
			}
		}
	}

	private void setupZoomButtons (Menu menu) {
		ActionBar actionBar = ActionBar.getInstance(this);

		if (actionBar.isNative()) {
			Preferences preferences = getPreferences();
			boolean visible = preferences.getBoolean(Preferences.ZOOM_BUTTONS, false);

			// Hide the zoom buttons unless the "Show Zoom Buttons" preference
			// is enabled.
			MenuItem zoomOutItem = menu.findItem(R.id.MenuItem_ZoomOut);
			zoomOutItem.setVisible(visible);

			MenuItem zoomInItem = menu.findItem(R.id.MenuItem_ZoomIn);
			zoomInItem.setVisible(visible);
		}
	}

	private void setupZoomButtons () {
		ActionBar actionBar = ActionBar.getInstance(this);

		if (!actionBar.isNative()) {
			Preferences preferences = getPreferences();
			// GONE also frees the buttons' layout space, while INVISIBLE would keep it.
			int visibleStyle = preferences.getBoolean(Preferences.ZOOM_BUTTONS, false) ? View.VISIBLE : View.GONE;

			// Hide the zoom buttons unless the "Show Zoom Buttons" preference
			// is enabled.
			View zoomOutButton = findViewById(R.id.MenuItem_ZoomOut);

			// Each button is checked for null because it may not be present in the current layout.
			if (zoomOutButton != null) {
				zoomOutButton.setVisibility(visibleStyle);
			}

			View zoomInButton = findViewById(R.id.MenuItem_ZoomIn);

			if (zoomInButton != null) {
				zoomInButton.setVisibility(visibleStyle);
			}
		}
	}

}
