/*
 * Forwards calls to the activity's platform action bar. When the activity has none, every method
 * does nothing; show and setMenu are always empty.
 */
package info.dalsaza.android.widget.actionbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;

@SuppressLint("NewApi")
public class NativeActionBar extends info.dalsaza.android.widget.actionbar.ActionBar {
	
	private android.app.ActionBar actionBar;
	
	@SuppressLint("NewApi")
    NativeActionBar(Activity activity) {
		
		actionBar = activity.getActionBar();
		if (actionBar != null) {
			// Icon and title start enabled, matching the emulated bar's defaults.
			enableIcon(true);
			enableTitle(true);
		}
	}
	
	@Override
	public boolean isNative() {
		
		return true;
	}
	
	@Override
	public void enableIcon(boolean flag) {
		
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(flag);
			// Enabling the icon also shows it as an up affordance; disabling turns both off.
			actionBar.setDisplayHomeAsUpEnabled(flag);
		}
	}
	
	@Override
	public void enableTitle(boolean flag) {
		
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(flag);
		}
	}

	@Override
	public void setIcon(Drawable icon) {
		
		// setIcon on the platform bar needs Ice Cream Sandwich or later; on earlier versions the
		// call is skipped.
		if ((actionBar != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			actionBar.setIcon(icon);
		}
	}
	
	@Override
	public void setTitle(String title) {
		
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	@Override
	public void setSubtitle(String subTitle) {
		
		if (actionBar != null) {
			actionBar.setSubtitle(subTitle);
		}
	}
	
	@Override
	public void show() {}
	
	@Override
	public void setMenu(Menu menu) {}
}
