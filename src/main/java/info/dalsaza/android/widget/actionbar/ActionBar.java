/*
 * Hands out one action bar per activity. getInstance builds a NativeActionBar on Honeycomb and
 * later, or an EmulatedActionBar before that, caches it and returns the cached one on later calls.
 * removeInstance drops the cache entry, so it belongs with the activity's teardown.
 */
package info.dalsaza.android.widget.actionbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;

import java.util.Hashtable;

@SuppressLint("NewApi")
public abstract class ActionBar {
	
	/**
	 * Keyed by the activity's hashCode; an entry, with its reference to the activity, stays until
	 * removeInstance is called.
	 */
	private static Hashtable<Integer, ActionBar> instances = new Hashtable<Integer, ActionBar>();
	
	/**
	 * Package-private, so only classes in this package can extend it.
	 */
	ActionBar() {}
	
	public static final ActionBar getInstance(Activity activity) {
		
		ActionBar actionBar;
		Integer activityHashCode = activity.hashCode();
		if (instances.containsKey(activityHashCode)) {
			actionBar = instances.get(activityHashCode);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				actionBar = new NativeActionBar(activity);
			} else {
				actionBar = new EmulatedActionBar(activity);
			}
			instances.put(activityHashCode, actionBar);
		}
		return actionBar;
	}
	
	public static final void removeInstance(Activity activity) {
		
		instances.remove(activity.hashCode());
	}
	
	public abstract boolean isNative();
	public abstract void enableIcon(boolean flag);
	public abstract void enableTitle(boolean flag);
	public abstract void setIcon(Drawable icon);
	public abstract void setTitle(String title);
	public abstract void setSubtitle(String subTitle);
	public abstract void show();
	public abstract void setMenu(Menu menu);
}
