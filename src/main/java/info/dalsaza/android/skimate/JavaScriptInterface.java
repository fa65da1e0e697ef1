/*
 * The object exposed to the page's JavaScript: the page calls its annotated methods to drive the
 * map info popup and to read the unit system, language, currency and local time. It also builds
 * server URIs, reports readiness and errors back to the activity, lists map tiles and moves the
 * progress bar. The progress bar and popup are passed in through setters, and calls made before
 * that are ignored by the null checks. WebView invokes these methods on a background thread, which
 * is why setProgress posts its work to the UI thread.
 */
package info.dalsaza.android.skimate;

import android.text.format.Time;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import info.dalsaza.android.AssetFile;
import info.dalsaza.util.Version;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressWarnings("unused")
public class JavaScriptInterface {

	private Activity activity;

	/*--------------------------------------------------------------------*/
	// Main view
	/*--------------------------------------------------------------------*/
	private String uri;

	/*--------------------------------------------------------------------*/
	// Progress bar
	/*--------------------------------------------------------------------*/
	private ProgressBar progressBar;

	/*--------------------------------------------------------------------*/
	// Options Menu
	/*--------------------------------------------------------------------*/
	private MenuItem menuItem;

	/*--------------------------------------------------------------------*/
	// Map information popup
	/*--------------------------------------------------------------------*/
	private MapInfoLayer infoPopup;

    /*--------------------------------------------------------------------*/
    // Preferences
    /*--------------------------------------------------------------------*/
	private Preferences preferences;

	public JavaScriptInterface (Activity activity) {
		this.activity = activity;

		// Construct base URL.
		info.dalsaza.android.Package pack = activity.getPackage();
		// Debuggable builds point at a different server than release builds.
		String branch = pack.isDebuggable() ? "http://192.168.0.22/" : "http://maker.example/ski-mate/";
		String version = String.valueOf(Version.getMajorMinor(pack.getInfo().versionName));

		// The version part is whatever Version.getMajorMinor derives from the package's version
		// name, turned into a string.
		uri = branch + "app/" + version;
	}

	public void setProgressBar (ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setInfoPopup (MapInfoLayer popup) {
		infoPopup = popup;
	}

	@JavascriptInterface
	public void setInfoPopupContent (String name, String description, String iconName) {
		if (infoPopup != null) {
			infoPopup.setContent(name, description, iconName);
		}
	}

	@JavascriptInterface
	public void openInfoPopup () {
		if (infoPopup != null) {
			infoPopup.open();
		}
	}

	@JavascriptInterface
	public void closeInfoPopup () {
		if (infoPopup != null) {
			infoPopup.close();
		}
	}

	@JavascriptInterface
	public String getUnitSystem () {
		// A fresh Preferences is built on each call. Its getUnitSystem may save a locale-based
		// default on first use.
		Preferences preferences = new Preferences(activity);

		return (preferences.getUnitSystem() == Preferences.IMPERIAL_UNITS) ? "imperial" : "metric";
	}

	@JavascriptInterface
	public String getLanguage () {
		String language = activity.getLocale().getLanguage();
		// A language counts as supported only when a matching file exists under data/l10n in the
		// assets, for example data/l10n/de.js for "de".
		AssetFile languageFile = new AssetFile(activity, "data/l10n/" + language + ".js");

		// Use the default language (English) if no translation file is
		// available.
		if (!languageFile.exists()) {
			language = "en";
		}

		return language;
	}

	@JavascriptInterface
	public String getCurrency () {
		return activity.getLocale().getCurrency();
	}

	@JavascriptInterface
	public String getURI (String path) {
		// For example, getURI("resorts.json") returns the base URI followed by "/resorts.json".
		return uri + "/" + path;
	}

	@JavascriptInterface
	public String getTime (String timeZone) {
		// The zone is given by ID, so the page can show a resort's local time rather than the
		// device's; the result looks like "09:05".
		Time time = new Time(timeZone);
		time.setToNow();

		// Always 24-hour format.
		return time.format("%H:%M");
	}

	@JavascriptInterface
	public void onReady () {
		activity.onReady();
	}

	@JavascriptInterface
	public void throwError (String message) {
		activity.onError(message);
	}

	@JavascriptInterface
	public String getTilesXYZ (int level, int numSubLevels, double minLon, double minLat, double maxLon, double maxLat) {
		ArrayList<String> tiles = new ArrayList<String>();

		// Every tile of the XYZ (Web Mercator) grid that covers the box, on each level.
		for (int z = level; z <= level + numSubLevels; z++) {
			// North maps to smaller Y in this grid, so the top row comes from maxLat and the
			// bottom row from minLat. Levels run from level through level + numSubLevels
			// inclusive.
			int maxX = getTileX(maxLon, z), minY = getTileY(maxLat, z), maxY = getTileY(minLat, z);

			for (int x = getTileX(minLon, z); x <= maxX; x++) {
				for (int y = minY; y <= maxY; y++) {
					// For example, z=1 with lon -10..10 and lat 40..50 gives x 0..1 and y 0..0, so
					// the tiles are "1/0/0" and "1/1/0".
					tiles.add(z + "/" + x + "/" + y);
				}
			}
		}

		return new JSONArray(tiles).toString();
	}

	private static int getTileX (double lon, int z) {
		int n = 1 << z;

		// The clamp keeps the edge on the grid: lon 180 gives (360/360)*n = n, which becomes n-1.
		return Math.min(n - 1, Math.max(0, (int) Math.floor((lon + 180) / 360 * n)));
	}

	private static int getTileY (double lat, int z) {
		int n = 1 << z;
		double latRad = Math.toRadians(lat);
		double y = (1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * n;

		// The same clamp maps latitudes beyond the projection's limit of about ±85.05° onto the
		// first and last rows.
		return Math.min(n - 1, Math.max(0, (int) Math.floor(y)));
	}

	/*--------------------------------------------------------------------*/
	// Progress bar logic
	/*--------------------------------------------------------------------*/

	@JavascriptInterface
	public void setProgress (int progress) {

		// Range check.
		if (progress < 0 || progress > 100) {
			// Values outside 0..100 are dropped silently, leaving the bar as it was.
			return;
		}

		if (progressBar != null) {
			// ProgressBar may only be touched on the UI thread, while bridge calls arrive on
			// another thread.
			activity.runOnUiThread(new Runnable() {
				public void run () {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);

					// The bar is shown on every update and hidden again once it reaches its
					// maximum, so a final call with 100 hides it when the max is 100.
					if (progressBar.getProgress() == progressBar.getMax()) {
						progressBar.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

}
