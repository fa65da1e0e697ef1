/*
 * Displays one resort through a bundled HTML page in a WebView, passing the resort id in the URL
 * fragment and exposing a JavaScript bridge named android. The WebView and map button stay hidden
 * and disabled until onReady runs. Errors reported through onError offer the wireless settings,
 * and pause and resume are forwarded to the page's script. Each resume saves the resort id as
 * last-resort so the list screen can reopen it, and a what's-new dialog appears once per version
 * code.
 */
package info.dalsaza.android.skimate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import info.dalsaza.android.AssetFile;
import info.dalsaza.android.HTML;
import info.dalsaza.android.Preferences;
import info.dalsaza.android.widget.Dialog;
import info.dalsaza.android.widget.WebView;

import java.io.IOException;

public class ResortDetails extends Activity {
	
	private Resort resort;
	
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.resort_details);

		// Stays disabled until onReady enables it, so the map can't be opened earlier.
		Button button = (Button)findViewById(R.id.ResortDetail_MapButton);
		button.setEnabled(false);
		
		webView = (WebView)findViewById(R.id.ResortDetail);
		webView.setVisibility(View.INVISIBLE);
			
		webView.setWebViewClient(new _WebViewClient());
		
		// Read back from the "resort" extra that ResortList passes when a row is opened.
		resort = (Resort)getExtraData("resort");
		
		setupActionBar(resort);
		
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.addJavascriptInterface(new JavaScriptInterface(this), "android");
		
		String url = "file:///android_asset/details.html#r=" + resort.getID();
		webView.loadUrl(url);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		super.onPostCreate(savedInstanceState);
		
		Preferences preferences = getPreferences();
		
		// news_seen holds the last version code whose news was shown, and the default of 0 makes a
		// first run show it. With 12 stored and version code 13, the dialog opens and 13 is
		// stored, so it won't reappear until the next version. Below Honeycomb nothing is shown
		// but the version is still recorded.
		int appVersion = getPackage().getInfo().versionCode;
		int newsVersion = preferences.getInteger("news_seen", 0);
		if (newsVersion < appVersion) {
			
			showNewsDialog();
				
				preferences.setInteger("news_seen", appVersion);
		}	
	}
	
	public void showMap(View view) {
		
		startActivity(Map.class, "resort", resort);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// This is the key ResortList reads on resume to reopen this resort after the splash
		// screen.
		getPreferences().setString("last-resort", resort.getID());
		
		webView.onResume();
		webView.executeJavaScript("skimate.Details.Activity.resume();");
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		webView.executeJavaScript("skimate.Details.Activity.pause()");
		webView.onPause();	
	}
	
	@Override
	public void onReady() {
		
		// Posted with runOnUiThread so the view changes happen on the UI thread, whichever thread
		// calls onReady.
		runOnUiThread(new Runnable () {
			public void run () {
				webView.setVisibility(View.VISIBLE);
				Button button = (Button)findViewById(R.id.ResortDetail_MapButton);
				button.setEnabled(true);
			}
		});
	}
	
	@Override
	public void onError(String message) {
		
		// Skipped while finishing, since the dialog needs a live activity window.
		if (isFinishing() == false) {
			
			runOnUiThread(new Runnable () {
				public void run () {
					// The dialog's button opens the system wireless settings.
					AlertDialog dialog = Dialog.create(ResortDetails.this, R.string.network_error, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							startActivity(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						}
					});
					
					dialog.show();			

					// The message view exists only once the dialog is shown, so the text size is
					// set after show.
					TextView message = (TextView)dialog.findViewById(android.R.id.message);
					message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				}
			});
		}
	}
	
	private void showNewsDialog() {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
			AlertDialog dialog = Dialog.create(this, null);
			dialog.show();

			// Widened to full width after show, once the dialog window has been set up.
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			TextView message = (TextView)dialog.findViewById(android.R.id.message);
			message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			
			Resources resources = getResources();
			
			String version = getPackage().getInfo().versionName;
			String title = resources.getString(R.string.welcome);
			
			String markup = "<h2>" + title + "</h2>";
			// The welcome text, wrapped in h2, serves as the format pattern with versionName as
			// its argument, so any format specifier in it receives the version name.
			String titleWithVersion = String.format(markup, version);
			
			markup = titleWithVersion + resources.getString(R.string.news);

			message.setText(HTML.format(markup));
		}
	}
	
	private class _WebViewClient extends WebViewClient {

		private static final String ASSET_PREFIX = "file:///android_asset/";
		
		// Hotel links are opened outside of the app
		@Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, String URL) {

            boolean result = false;
			
			// Returning true keeps the WebView from loading the link itself; every other URL
			// returns false and loads in place.
			if (URL != null && URL.startsWith("http://www.hotel.info/")) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
				webView.getContext().startActivity(intent);

				result = true;
			}
            
            return result;
		}
	
		// Asset requests are served through AssetFile
		@Override
		public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {

			if (url.startsWith(ASSET_PREFIX)) {
				try {
					AssetFile file = new AssetFile(ResortDetails.this, url);
					// Passes null MIME type and encoding. On IOException the error is logged and
					// the request falls through to the default handling, which returns null so the
					// WebView loads the URL normally.
					return new WebResourceResponse(null, null, file.getAsStream());
				}
				catch (IOException exception) {
					
					Log.e(getPackageName(), "", exception);
				}
			}
			
			return super.shouldInterceptRequest(view, url);
		}
	}
}
