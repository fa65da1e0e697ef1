/*
 * Drives the map activity through Robolectric and checks what it sends to its page. Each
 * JavaScript call shows up as the web view's last loaded URL, so the tests assert on substrings of
 * page(map). Helpers open the activity for a fixed resort, find the info popup among the shown
 * windows, rebuild the options menu and press back. The tests cover the popup and the back key,
 * the GPS prompt, the zoom items, gestures turned into page events and the sensor orientation.
 */
package info.dalsaza.android.skimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import info.dalsaza.android.widget.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	static Map open() {

		// Runs the whole start-up sequence, start through visible, so the activity is resumed and
		// shown before a test acts on it.
		return ResortDetailsTest.create(Map.class, "arlberg", "Arlberg", "TI-VB", "AT").start().postCreate(null).resume().visible().get();
	}

	static WebView webView(Map map) {

		return (WebView) map.findViewById(R.id.Map);
	}

	static String page(Map map) {

		// Only the most recent load is kept, so each assertion sees just the latest call.
		return shadowOf(webView(map)).getLastLoadedUrl();
	}

	// The shown window that holds the map's info popup, or null.
	static View infoPopup() {

		// The popup has a window of its own, outside the activity's view tree, so every root view
		// known to the window manager is searched.
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View view = WindowManagerGlobal.getInstance().getRootView(name);
			if (view.findViewById(R.id.MapInfo_Name) != null) {
				return view;
			}
		}
		return null;
	}

	static Menu menu(Map map) {

		// A fresh menu each time, because item visibility is settled when the menu is created.
		Menu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		return menu;
	}

	static boolean back(Map map) {

		// A full press, down then up; running the looper lets posted work finish before
		// isFinishing is read.
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		return map.isFinishing();
	}

	@Test
	public void thePageDrivesTheInfoPopupAndTheBackKeyClosesIt() {

		// Only created, not started, so the first assertions see the state right after onCreate.
		ActivityController<Map> controller = ResortDetailsTest.create(Map.class, "arlberg", "Arlberg", "TI-VB", "AT");
		Map map = controller.get();
		// The resort id travels in the fragment of the page URL.
		assertEquals("file:///android_asset/map.html#r=arlberg", page(map));
		// The region codes are expected to appear as full names in the subtitle.
		assertEquals("Tyrol / Vorarlberg, Austria", map.getActionBar().getSubtitle());
		controller.start().postCreate(null).resume().visible();
		assertTrue(page(map).contains("skimate.Map.Activity.resume();"));
		JavaScriptInterface android = ResortDetailsTest.android(webView(map));

		android.setInfoPopupContent("Lift 3", "Chair lift", "lift-3");
		android.openInfoPopup();
		View popup = infoPopup();
		assertEquals("Lift 3", ((TextView) popup.findViewById(R.id.MapInfo_Name)).getText().toString());
		assertEquals("Chair lift", ((TextView) popup.findViewById(R.id.MapInfo_Description)).getText().toString());
		// The icon name lift-3 is expected as the drawable lift_3, with dashes turned into
		// underscores.
		assertEquals(map.getResources().getIdentifier("lift_3", "drawable", map.getPackageName()),
				shadowOf(((ImageView) popup.findViewById(R.id.MapInfo_Icon)).getDrawable()).getCreatedFromResId());

		// Back asks the page to close the popup and stays on the map.
		assertFalse(back(map));
		assertTrue(page(map).contains("skimate.Map.InfoPopup.close()"));

		// The page closes it through the interface, and is told to unselect the feature.
		android.closeInfoPopup();
		// The looper is run so any work posted by closeInfoPopup is done before the popup is
		// looked for.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(infoPopup());
		assertTrue(page(map).contains("skimate.Map.unselectFeature()"));

		// With no popup open, back finishes the activity.
		assertTrue(back(map));
		controller.pause();
		// Pausing is reported to the page as well.
		assertTrue(page(map).contains("skimate.Map.Activity.pause()"));
	}

	@Test
	public void positionOffersTheLocationSettingsOnceWhenGPSIsOff() {

		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS starts enabled, so the first selection centers the map without a dialog.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Map map = open();
		// Position is the menu's first item.
		MenuItem position = menu(map).getItem(0);

		map.onOptionsItemSelected(position);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertTrue(page(map).contains("skimate.Map.centerOwnPosition();"));

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off, a dialog offers the location settings.
		map.onOptionsItemSelected(position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(map.getString(R.string.GPS_disabled), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming starts the system's location source settings and still centers the map.
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
		assertTrue(page(map).contains("skimate.Map.centerOwnPosition();"));

		map.onOptionsItemSelected(position);
		// The list still holds only the first dialog, so the offer isn't repeated.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theZoomItemsShowWithTheSettingAndZoomThePage() {

		Map map = open();
		Menu menu = menu(map);
		// Both zoom items start hidden while the setting is off.
		assertFalse(menu.findItem(R.id.MenuItem_ZoomIn).isVisible());
		assertFalse(menu.findItem(R.id.MenuItem_ZoomOut).isVisible());

		// Written through a new Preferences object; the rebuilt menu picks the change up.
		new Preferences(map).setBoolean(Preferences.ZOOM_BUTTONS, true);
		menu = menu(map);
		assertTrue(menu.findItem(R.id.MenuItem_ZoomIn).isVisible());
		assertTrue(menu.findItem(R.id.MenuItem_ZoomOut).isVisible());

		map.onOptionsItemSelected(menu.findItem(R.id.MenuItem_ZoomIn));
		assertTrue(page(map).contains("skimate.Map.getMap().zoomIn()"));
		map.onOptionsItemSelected(menu.findItem(R.id.MenuItem_ZoomOut));
		assertTrue(page(map).contains("skimate.Map.getMap().zoomOut()"));
	}

	static MotionEvent touch(long time, int action, float... xy) {

		// xy holds one x,y pair per pointer; pointer ids equal their indexes, and an odd last
		// value is dropped.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int index = 0; index < count; index++) {
			properties[index] = new MotionEvent.PointerProperties();
			properties[index].id = index;
			coords[index] = new MotionEvent.PointerCoords();
			coords[index].x = xy[2 * index];
			coords[index].y = xy[2 * index + 1];
		}
		// Down time 0, no meta or button state, precision 1, and no device, edge flags, source or
		// flags.
		return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void gesturesReachThePageAsEvents() {

		Map map = open();
		WebView webView = webView(map);
		// The pointer index goes into the action's index bits, and getActionMasked still yields
		// POINTER_DOWN or POINTER_UP.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

		webView.onTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 100, 200));
		webView.onTouchEvent(touch(50, MotionEvent.ACTION_UP, 100, 200));
		// The second down, 100 ms after the first up, completes a double tap, so this event is
		// taken.
		assertTrue(webView.onTouchEvent(touch(150, MotionEvent.ACTION_DOWN, 100, 200)));
		assertTrue(page(map).contains("jc.core.Event.fire(window, 'double-tap', { type: 'double-tap'"));
		// A double tap carries no scale, hence the factor 0.0.
		assertTrue(page(map).contains("x: 100, y: 200, factor: 0.0 }"));
		webView.onTouchEvent(touch(200, MotionEvent.ACTION_UP, 100, 200));

		// A pinch: the fingers 100 apart, then 200.
		webView.onTouchEvent(touch(1000, MotionEvent.ACTION_DOWN, 100, 100));
		webView.onTouchEvent(touch(1010, secondDown, 100, 100, 200, 100));
		// The second finger moves from 100 to 200 away from the first: 200 over the starting 100
		// gives the factor 2.0.
		assertTrue(webView.onTouchEvent(touch(1100, MotionEvent.ACTION_MOVE, 100, 100, 300, 100)));
		assertTrue(page(map).contains("'scale', { type: 'scale'"));
		assertTrue(page(map).contains("factor: 2.0 }"));
		// Lifting the second finger ends the pinch with its last factor.
		webView.onTouchEvent(touch(1200, secondUp, 100, 100, 300, 100));
		assertTrue(page(map).contains("'scale-end', { type: 'scale-end'"));
		assertTrue(page(map).contains("factor: 2.0 }"));
		webView.onTouchEvent(touch(1300, MotionEvent.ACTION_UP, 100, 100));

		// A two-finger tap: down and up together, without moving.
		webView.onTouchEvent(touch(3000, MotionEvent.ACTION_DOWN, 100, 100));
		webView.onTouchEvent(touch(3010, secondDown, 100, 100, 200, 100));
		// 90 ms between the second finger's down and up, with no move in between, makes a tap
		// rather than a pinch.
		assertTrue(webView.onTouchEvent(touch(3100, secondUp, 100, 100, 200, 100)));
		assertTrue(page(map).contains("'2-finger-tap', { type: '2-finger-tap'"));
	}

	@Test
	public void theOrientationReachesThePage() {

		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Both sensors are registered before the map opens, so they exist when it starts.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magneticField = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensorManager).addSensor(accelerometer);
		shadowOf(sensorManager).addSensor(magneticField);
		Map map = open();

		// Lying flat, its top pointing north.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.81f }).build());
		// With gravity only on z and no x part in the field, the field's horizontal part lies
		// along the device's y axis, so the rotation is the identity and every angle is 0.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magneticField, new float[] { 0, 30, -40 }).build());

		String page = page(map);
		assertTrue(page, page.contains("window.sensor.orientation = [ "));
		// The regex keeps what lies between the brackets, and the list is split on comma and
		// space.
		String[] angles = page.replaceFirst("^.*orientation = \\[ (.*) \\];.*$", "$1").split(", ");
		for (String angle : angles) {
			// The tolerance of 0.1 allows for float rounding in the angles.
			assertEquals(0, Float.parseFloat(angle), 0.1);
		}
	}
}
