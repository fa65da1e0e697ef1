/*
 * The bottom popup that shows a selected map feature's name, description and icon. Map builds it
 * once in onCreate. The page then drives it through JavaScriptInterface with setContent, open and
 * close. Any dismissal calls Map.onInfoPopupClose, which tells the page to unselect the feature.
 * The popup takes no focus or touches, so the map under it stays usable.
 */
package info.dalsaza.android.skimate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

@SuppressWarnings("deprecation")
class MapInfoLayer {

	private Map context;
	private PopupWindow popupWindow;
	private View view;
	private View map;
	private Resources resources;

	public MapInfoLayer (Map context) {
		this.context = context;

		// Inflate a new view hierarchy from the specified xml resource.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent; its size comes from the PopupWindow below.
		view = inflater.inflate(R.layout.map_info, null, false);

		resources = context.getResources();
		map = context.findViewById(R.id.Map);

		// The dimension resource is in pixels and is truncated to an int for the window height.
		float height = resources.getDimension(R.dimen.MapInfoPopup_height);

		// Setup PopupWindow.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, (int) height);

		// Set an empty background.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(resources));

		// Don't set the focus on the PopupWindow, so the views outside of it
		// stay usable.
		popupWindow.setFocusable(false);

		// The PopupWindow doesn't receive touch events.
		popupWindow.setTouchable(false);

		// No onTouch() events are raised for events outside the bounds of the
		// PopupWindow.
		popupWindow.setOutsideTouchable(false);

		// Disable Animation of the PopupWindow.
		popupWindow.setAnimationStyle(0);

		// To not have focus on other elements within the activity, the
		// focusable-in-touch-mode property has to be set on the popup
		// window's content (can be set on the content by using for example:
		// <LinearLayout android:focusableInTouchMode="true" ...>).
		popupWindow.getContentView().setFocusableInTouchMode(true);

		// To receive onDismiss events, the popups needs an Dismiss listener.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss () {
				MapInfoLayer.this.context.onInfoPopupClose();
			}
		});
	}

	public void setContent (String name, String description, String iconName) {
		// Set name and description.
		TextView nameView = (TextView) view.findViewById(R.id.MapInfo_Name);
		nameView.setText(name);

		TextView descriptionView = (TextView) view.findViewById(R.id.MapInfo_Description);
		descriptionView.setText(description);

		// Set icon.
		ImageView iconView = (ImageView) view.findViewById(R.id.MapInfo_Icon);

		// Spaces, slashes and hyphens become underscores to match drawable names: "chair-lift 4/6"
		// becomes "chair_lift_4_6".
		iconName = iconName.replaceAll("[ /-]", "_");
		// getIdentifier returns 0 when no drawable has that name.
		int resourceID = resources.getIdentifier(iconName, "drawable", context.getPackageName());
		iconView.setImageResource(resourceID);
	}

	public void open () {
		// The popup spans the full width at the bottom of the window that holds the map view.
		popupWindow.showAtLocation(map, Gravity.BOTTOM, 0, 0);
	}

	public void close () {
		// Dismissing fires the listener set in the constructor, which reaches
		// Map.onInfoPopupClose.
		popupWindow.dismiss();
	}

	public boolean isShowing () {
		return popupWindow.isShowing();
	}

}
