/*
 * Draws an action bar inside the activity's own layout. Views are found by name at run time
 * (ActionBar, ActionBar_Icon, ActionBar_MenuButton, ActionBar_Title, ActionBar_Subtitle), so the
 * layout must declare those IDs. Each setter stores its value and calls update, which writes to
 * the views only after show has been called, so settings made before show are applied together
 * then. setMenu turns title-less menu items into buttons on the bar.
 */
package info.dalsaza.android.widget.actionbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

@SuppressLint("NewApi")
public class EmulatedActionBar extends info.dalsaza.android.widget.actionbar.ActionBar {
	
	private Activity activity;
	private android.app.ActionBar actionBar;
	private Drawable icon;
	/**
	 * Icon and title start enabled and the texts start empty, so show alone displays the icon
	 * beside an empty title.
	 */
	private boolean iconEnabled = true;
	private boolean titleEnabled = true;
	private String title = "";
	private String subtitle = "";
	private boolean isShowing = false;
	/**
	 * Buttons already added, keyed by menu item ID; a repeated setMenu skips IDs found here, so no
	 * item gets a second button.
	 */
	private HashMap<Integer, ImageButton> buttons = new HashMap<Integer, ImageButton>();
	
	EmulatedActionBar(Activity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public boolean isNative() {
		
		return false;
	}
	
	@Override
	public void enableIcon(boolean flag) {
		
		iconEnabled = flag;
		update();
	}
	
	@Override
	public void enableTitle(boolean flag) {
		
		titleEnabled = flag;
		update();
	}

	@Override
	public void setIcon(Drawable icon) {
		
		this.icon = icon;
		update();
	}
	
	@Override
	public void setTitle(String title) {
		
		this.title = title;
		update();
	}
	
	@Override
	public void setSubtitle(String subTitle) {
		
		this.subtitle = subTitle;
		update();
	}
	
	@Override
	public void show() {
		
		isShowing = true;
		update();
	}
	
	@Override
	public void setMenu(Menu menu) {
		
		final LinearLayout actionBar = (LinearLayout) getView("ActionBar");
		int id = getResourceID("action_bar_button", "layout");
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem menuItem = menu.getItem(i);
			int menuItemID = menuItem.getItemId();
			final Integer hashMapID = menuItemID;
			// Only items with an empty title become bar buttons; titled items stay in the options
			// menu.
			if (TextUtils.isEmpty(menuItem.getTitle()) && (buttons.containsKey(hashMapID) == false)) {
				final ImageButton button = (ImageButton) inflater.inflate(id, null);
				button.setId(menuItemID);
				button.setImageDrawable(menuItem.getIcon());
				// The item is hidden from the options menu, since its button now sits on the bar.
				menuItem.setVisible(false);
				// The insertion index is childCount - 1; with three children, for example, the
				// button goes to index 2, just ahead of the last child.
				actionBar.addView(button, actionBar.getChildCount() - 1); // NOTE: Before the last child view
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Clicks reach the activity through onOptionsItemSelected, as if the menu
						// item itself had been chosen.
						activity.onOptionsItemSelected(menuItem);
					}
				});
				buttons.put(hashMapID, button);
			}
		}
	}
	
	private void update() {
		
		if (isShowing) {
			try {
				// If the icon view cannot be found, nothing is updated. Missing menu, title or
				// subtitle views raise a NullPointerException, which is logged and ends the
				// update.
				ImageButton icon = (ImageButton) getView("ActionBar_Icon");
				if (icon != null) {
					// INVISIBLE hides the view but keeps its space in the layout. The click
					// listener is attached only when the icon is enabled and is not removed when
					// it is disabled.
					icon.setVisibility(iconEnabled ? View.VISIBLE : View.INVISIBLE);
					icon.setImageDrawable(this.icon);
					if (iconEnabled) {
						icon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// Tapping the icon acts as the back key.
								activity.onBackPressed();
							}
						});
					}
					ImageButton menuIcon = (ImageButton) getView("ActionBar_MenuButton");
					menuIcon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							activity.openOptionsMenu();
						}
					});
					TextView title = (TextView) getView("ActionBar_Title");
					title.setVisibility(titleEnabled ? View.VISIBLE : View.INVISIBLE);
					title.setText(this.title);
					TextView subtitle = (TextView) getView("ActionBar_Subtitle");
					subtitle.setVisibility(titleEnabled ? View.VISIBLE : View.INVISIBLE);
					subtitle.setText(this.subtitle);
					isShowing = true;
				}
			} catch (NullPointerException exception) {
				Log.w("", "", exception);
			}
		}
	}
	
	private int getResourceID(String name, String type) {
		
		Resources resources = activity.getResources();
		// getIdentifier looks the name up at run time in the app's package and returns 0 when no
		// such resource exists.
		return resources.getIdentifier(name, type, activity.getPackageName());
	}
	
	private View getView(String id) {
		
		return activity.findViewById(getResourceID(id, "id"));
	}
}
