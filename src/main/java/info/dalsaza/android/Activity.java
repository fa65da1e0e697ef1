/*
 * Gives the app's activities one base that ties the lifecycle to an ActionBar kept per activity,
 * shown in a custom window title below API 11. onCreate requests that title and sets the bar's
 * icon, onPostCreate fills the title once content exists, and onDestroy drops the bar. Menu
 * selections are routed by reflection to handler methods named after the item's resource id. Small
 * helpers wrap preferences, package, locale, intents and string lookup.
 */
package info.dalsaza.android;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import info.dalsaza.android.widget.actionbar.ActionBar;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of the app's activities: preferences, package and locale information, string lookup by
 * name, the action bar (emulated below API 11) and menu items dispatched by their id's name.
 */
public class Activity extends android.app.Activity {

	// Cleared by subclasses before super.onCreate when the action bar's icon shall not go back.
	protected boolean actionBarNavigationEnabled = true;

	private Preferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Subclasses call setContentView after super.onCreate returns, so the window feature is
		// requested here before any content is set, as the platform requires.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}

		ActionBar.getInstance(this).enableIcon(actionBarNavigationEnabled);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// The title layout can only be set after the content exists, hence onPostCreate rather
			// than onCreate.
			int layout = getResources().getIdentifier("action_bar", "layout", getPackageName());
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layout);
			ActionBar.getInstance(this).show();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Records the class name of the activity paused last under a fixed key, overwriting the
		// one before.
		getPreferences().setString("__last-activity__", getClass().getName());
	}

	// The action bar kept for this activity goes with it.
	@Override
	protected void onDestroy() {

		super.onDestroy();

		ActionBar.removeInstance(this);
	}

	// A menu item is handed to the public method on<item id's name>Selected(MenuItem).
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home item returns actionBarNavigationEnabled, so with navigation off it is reported
		// as unhandled and nothing happens.
		if (item.getItemId() == android.R.id.home) {
			if (actionBarNavigationEnabled) {
				onBackPressed();
			}
			return actionBarNavigationEnabled;
		}

		try {
			// Example: an item whose id is named MenuItem_ZoomIn is sent to
			// onMenuItem_ZoomInSelected(MenuItem); getMethod finds only public methods, declared
			// or inherited.
			String name = getResources().getResourceEntryName(item.getItemId());
			Method handler = getClass().getMethod("on" + name + "Selected", MenuItem.class);
			// The handlers may be declared by a class that isn't public.
			handler.setAccessible(true);
			// The handler must return boolean, and its result becomes this method's result.
			return (Boolean) handler.invoke(this, item);
		}
		catch (NoSuchMethodException exception) {
			// Items without a handler fall back to the platform's default handling.
			return super.onOptionsItemSelected(item);
		}
		catch (IllegalAccessException | InvocationTargetException exception) {
			// An exception thrown inside the handler arrives wrapped and is rethrown unchecked.
			throw new RuntimeException(exception);
		}
	}

	public Preferences getPreferences() {

		// Created on first use and then kept for the life of the activity.
		if (preferences == null) {
			preferences = new Preferences(this);
		}

		return preferences;
	}

	public Package getPackage() {

		return new Package(this);
	}

	public Locale getLocale() {

		return new Locale(this);
	}

	public void startActivity(Class<?> activity) {

		startActivity(new Intent(this, activity));
	}

	public void startActivity(Class<?> activity, String key, Serializable value) {

		startActivity(new Intent(this, activity).putExtra(key, value));
	}

	public void startActivity(String action) {

		startActivity(new Intent(action));
	}

	public Serializable getExtraData(String key) {

		return getIntent().getSerializableExtra(key);
	}

	// The string resource named key, "-" read as "_"; the key itself where there is none.
	public String __(String key) {

		// Example: key GPS-disabled looks up the string GPS_disabled; getIdentifier answers 0 when
		// no such string exists.
		int id = getResources().getIdentifier(key.replace("-", "_"), "string", getPackageName());

		return (id == 0) ? key : getString(id);
	}

	public void log(int priority, Exception exception) {

		// The stack trace is logged at the given priority with the package name as tag.
		Log.println(priority, getPackageName(), Log.getStackTraceString(exception));
	}
}
