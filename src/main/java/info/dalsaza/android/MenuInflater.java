/*
 * Fills an options menu from a resource and passes it on to the ActionBar kept for the activity.
 */
package info.dalsaza.android;

import android.app.Activity;
import android.view.Menu;

import info.dalsaza.android.widget.actionbar.ActionBar;

public class MenuInflater {

	// Inflates the menu resource and hands the menu to the activity's action bar.
	public static void inflate(Activity activity, Menu menu, int menuResource) {

		activity.getMenuInflater().inflate(menuResource, menu);
		// The menu is filled before the action bar receives it.
		ActionBar.getInstance(activity).setMenu(menu);
	}
}
