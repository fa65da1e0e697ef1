/*
 * Shows a sorted list of resorts read from data/resorts.json, each with a translated name, a
 * region and country line and a flag icon, with disabled resorts greyed out. Tapping a row opens
 * ResortDetails, but only for enabled resorts. resortMap indexes the same Resort objects by id.
 * onResume uses it to reopen the resort last saved by ResortDetails when the app returns through
 * the splash screen. Otherwise the saved id is cleared and a what's-new dialog may appear.
 */
package info.dalsaza.android.skimate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import info.dalsaza.android.AssetFile;
import info.dalsaza.android.HTML;
import info.dalsaza.android.Preferences;
import info.dalsaza.android.widget.Dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;

public class ResortList extends Activity {
	
	/**
	 * Filled in onCreate and read in onResume, which the activity lifecycle always runs after
	 * onCreate.
	 */
	HashMap<String, Resort> resortMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Assigned before super.onCreate so the value is already in place when the base onCreate
		// runs.
		actionBarNavigationEnabled = false;
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.resort_list);
			
		final ArrayList<Resort> resortList = new ArrayList<Resort>();
		resortMap = new HashMap<String, Resort>();
		
		try {
			
			AssetFile file = new AssetFile(this, "data/resorts.json");
			String content = file.getContent();
			
			JSONArray resorts = new JSONArray(content);
			
			// Each entry: [id, region, country, optional enabled flag]
			for (int index = 0, resortCount = resorts.length(); index < resortCount; index++) {
				
				JSONArray item = resorts.getJSONArray(index);
				
				String resortID = item.getString(0);
				String regionCode = item.getString(1);
				String countryCode = item.getString(2);
				
				// The display name comes from the id through __, not from the JSON.
				String resortName = __(resortID);
				
				Resort resort = new Resort(resortID, resortName, countryCode, regionCode);
				
				// Entries with only three elements keep the constructor's false, so they show grey
				// and can't be opened.
				if (item.length() == 4)
					resort.setEnabled(item.getBoolean(3));
				
				resortList.add(resort);
				resortMap.put(resortID, resort);
			}
		}
		catch (Exception exception) {
			
			// Any read or parse error stops loading here, leaving the list without an adapter
			// while resortMap keeps the entries read so far.
			log(Log.ERROR, exception);
			return;
		}
		
		// Uses Resort.compareTo, so the order follows collated names rather than ids.
		Collections.sort(resortList);
		
		// Debug builds add a test entry after sorting, so it stays first. It isn't put into
		// resortMap, so the splash reopen path can't find it.
		if (getPackage().isDebuggable()) {
			
			Resort koeln = new Resort("koeln", "Köln", "DE", "");
			koeln.setEnabled(true);
			resortList.add(0, koeln);
		}
		
		final ArrayAdapter<Resort> adapter = new ArrayAdapter<Resort>(this, R.layout.resort_list_item, resortList) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				Context context = ResortList.this;
				
				View view = convertView;
				
				// Reuses the recycled row when the list offers one and inflates a new row only
				// otherwise.
				if (view == null) {
					
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					view = inflater.inflate(R.layout.resort_list_item, null);
				}
				
				Resort resort = resortList.get(position);
				
				TextView textView;
				
				textView = (TextView)view.findViewById(R.id.ResortListItem_Name);
				textView.setText(resort.getName());
				// Grey marks the resorts that startResortDetails will refuse to open.
				textView.setTextColor(resort.isEnabled() ? Color.BLACK : Color.GRAY);
				
				textView = (TextView)view.findViewById(R.id.ResortListItem_Description);
				textView.setText(getRegionAndCountry(resort));
				
				ImageView imageView = (ImageView)view.findViewById(R.id.ResortListItem_Icon);
				imageView.setImageDrawable(resort.getFlagIcon(context));
				
				return view;
			}
		};
		
		final ListView listView = (ListView)findViewById(R.id.ResortList);
		listView.setAdapter(adapter);
		listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		listView.setTextFilterEnabled(false);
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override			
			public void onItemClick(AdapterView adapterView, View view, int pos, long id) {
				
				Resort resort = (Resort)listView.getItemAtPosition(pos);

				startResortDetails(resort);
			}
		});		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		Preferences preferences = getPreferences();
		
		String lastActivity = preferences.getString("__last-activity__", "");
		
		// Coming from the splash screen, reopen the last viewed resort
		if (lastActivity.equals(Splash.class.getName())) {
			
			String resortID = preferences.getString("last-resort", "");
			Resort resort = resortMap.get(resortID);
			
			// An empty or unknown id falls through to the normal path. A match is cleared before
			// opening, and the return skips the news check on this pass.
			if (resort != null) {
				
				preferences.setString("last-resort", "");
			
				startResortDetails(resort);
				
				return;
			}
		}
		
		// Any other arrival clears the saved id, so only a return through the splash screen
		// reopens a resort.
		preferences.setString("last-resort", "");
		
		int appVersion = getPackage().getInfo().versionCode;
		int newsVersion = preferences.getInteger("news_seen", 0);
		// Shares the news_seen key with ResortDetails, so the first screen to resume after an
		// update shows the news and the other then skips it.
		if (newsVersion < appVersion) {
			
			showNewsDialog();
				
				preferences.setInteger("news_seen", appVersion);
		}
	}
	
	private void showNewsDialog() {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
			AlertDialog dialog = Dialog.create(this, null);
			dialog.show();

			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			TextView message = (TextView)dialog.findViewById(android.R.id.message);
			message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			
			Resources resources = getResources();
			
			String version = getPackage().getInfo().versionName;
			String title = resources.getString(R.string.welcome);
			
			String markup = "<h2>" + title + "</h2>";
			String titleWithVersion = String.format(markup, version);
			
			markup = titleWithVersion + resources.getString(R.string.news);

			message.setText(HTML.format(markup));
		}
	}
	
	private void startResortDetails(Resort resort) {
		
		// Disabled resorts are silently ignored, both for taps and for the reopen path in
		// onResume.
		if (resort.isEnabled())
			startActivity(ResortDetails.class, "resort", resort);
	}
}
