package info.dalsaza.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebViewClient;

import info.dalsaza.android.AssetFile;
import info.dalsaza.android.GestureDetector;
import info.dalsaza.android.GestureListener;

import java.io.IOException;
import java.util.Arrays;

public class WebView extends android.webkit.WebView implements SensorEventListener {
	
	private Context context;
	private GestureDetector gestureDetector;
	private android.webkit.WebViewClient webViewClient;
	private android.webkit.WebChromeClient webChromeClient;
	private SensorManager sensorManager;
	private Sensor accelerationSensor;
	private Sensor magneticFieldSensor;
	/**
	 * The two reading arrays hold the latest three-axis values; both start as zeros and are
	 * replaced whole on each event.
	 */
	private float[] accelerationSensorData;
	private float[] magneticFieldSensorData;
	private float[] orientationSensorData;
	private float[] rotationMatrix;
	
	public WebView(Context context) {
		
		super(context);
		
		setup(context);
	}
	
	public WebView(Context context, AttributeSet attributes) {
		
		super(context, attributes);
		
		setup(context);
	}
	
	public WebView(Context context, AttributeSet attributes, int defStyle) {
		
		super(context, attributes, defStyle);
		
		setup(context);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void setup(Context context) {
		
		this.context = context;
		WebSettings webSettings = getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		// Asking for a database named " " gives a path inside the database directory ending in "/
		// ". Trimming removes the space, leaving the directory path with its trailing slash, which
		// both the web database and geolocation settings use.
		String databasePath = context.getDatabasePath(" ").getAbsolutePath().trim();
		webSettings.setDatabasePath(databasePath);
		webSettings.setGeolocationDatabasePath(databasePath);
		webSettings.setSupportZoom(false);
		// Universal file access is set only on Jelly Bean and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowUniversalAccessFromFileURLs(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		setupCookieJar();
		setupCache(webSettings);
		setupSensors();
		// Gesture detection applies only when the hosting context is a GestureListener; otherwise
		// gestureDetector stays null and onTouchEvent skips it.
		if (context instanceof GestureListener) {
			gestureDetector = new GestureDetector(context);
		}
		setWebChromeClient(new _WebChromeClient());
		setWebViewClient(new _WebViewClient());
	}
	
	private void setupCache(WebSettings webSettings) {
		
		// 8 * 1024 * 1024 = 8,388,608 bytes; when this fills, onReachedMaxAppCacheSize raises the
		// quota.
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCachePath(context.getCacheDir().getAbsolutePath());
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
	}
	
	@SuppressWarnings("deprecation")
    private void setupCookieJar() {
		
		CookieManager.getInstance().setAcceptCookie(true);
		// The sync manager must be created before it can sync; startSync begins periodic copying
		// of cookies to storage.
		CookieSyncManager.createInstance(context).startSync();
	}
	
	private void setupSensors() {
		
        sensorManager = (SensorManager) context.getSystemService(Activity.SENSOR_SERVICE);
        // Get default sensors for orientation
        accelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerationSensorData = new float[3];
        magneticFieldSensorData = new float[3];
        orientationSensorData = new float[3];
        rotationMatrix = new float[9];
        // Creates the object that onSensorChanged later fills with an orientation property.
        executeJavaScript("window.sensor = {};");
    }
	
	public void executeJavaScript(String javaScriptCode) {
		
		// The code runs inside an immediately invoked function with try/catch, so a script error
		// is logged to the page console instead of escaping. The javascript: URL makes loadUrl run
		// it in the current page.
		loadUrl("javascript:(function() { try {" + javaScriptCode + "} catch(e) { console.error('Excpetion caught: ' + e); } })()");
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		
        // Only accelerometer and magnetic-field events update state; any other sensor returns
        // before a rotation matrix is computed.
        switch (event.sensor.getType()) {
            
            case Sensor.TYPE_ACCELEROMETER:
                // copyOf keeps just the first three values, dropping any extra values a sensor
                // reports.
                accelerationSensorData = Arrays.copyOf(event.values, 3);
                break;
            
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticFieldSensorData = Arrays.copyOf(event.values, 3);
                break;
            
            default:
            	return;
        }
        
        // This needs both vectors. While the acceleration array is still all zeros the library
        // reports failure, and nothing is sent to the page.
        boolean success = SensorManager.getRotationMatrix(rotationMatrix, null, accelerationSensorData, magneticFieldSensorData);
        if (success) {
        	
            SensorManager.getOrientation(rotationMatrix, orientationSensorData);
            // Angles in degrees; azimuth clockwise from north
            float azimuth = (float) Math.toDegrees(orientationSensorData[0]);
            float pitch = (float) Math.toDegrees(orientationSensorData[1]);
            float roll = (float) Math.toDegrees(orientationSensorData[2]);
            
            WindowManager windowManager;
            // An Activity supplies its own window manager; any other context falls back to the
            // system window service.
            if (context instanceof Activity) {
            	windowManager = ((Activity) context).getWindowManager();
            } else {
            	windowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
            }
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation(); // 0 = 0°, 1 = 90°, 2 = 180°, 3 = 270°
            // Each quarter turn of the display adds 90. For example, azimuth 170 with rotation 3
            // gives 170 + 270 = 440, because the sum is not wrapped into 0 to 360.
            azimuth += rotation * 90;
            
            // The floats are concatenated into a JavaScript array literal, e.g. "[ 440.0, -12.5,
            // 3.0 ]".
            executeJavaScript("window.sensor.orientation = [ " + azimuth + ", " + pitch + ", " + roll + " ];");
        }
	}
	
	public void registerOrientationListener() {
		
		// Both lookups return the default sensor of each type, the same ones held in the fields,
		// so unregisterOrientationListener removes what is registered here; SENSOR_DELAY_UI sets a
		// moderate rate.
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
	}
	
	public void unregisterOrientationListener() {
		
		sensorManager.unregisterListener(this, accelerationSensor);
		sensorManager.unregisterListener(this, magneticFieldSensor);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean result = false;
		// When the detector consumes the event, the standard WebView handling never sees it;
		// otherwise super decides. A NullPointerException from super is logged and the event is
		// reported as not handled.
		if (gestureDetector == null) {
			result = false;
		} else {
			result = gestureDetector.onTouchEvent(event);
		}
		if (result == false) {
			try {
				result = super.onTouchEvent(event);
			} catch (NullPointerException exception) {
				Log.e("", "Excpetion caught: ", exception);
			}
		}
		return result;
	}
	
	@Override
	public void setWebViewClient(android.webkit.WebViewClient webViewClient) {
		
		super.setWebViewClient(webViewClient);
		// The reference is kept so getWebViewClient returns the client last set.
		this.webViewClient = webViewClient;
	}
	
	@Override
	public android.webkit.WebViewClient getWebViewClient() {
		
		return webViewClient;
	}
	
	@Override
	public void setWebChromeClient(android.webkit.WebChromeClient webChromeClient) {
		
		super.setWebChromeClient(webChromeClient);
		// Kept so getWebChromeClient returns the client last set.
		this.webChromeClient = webChromeClient;
	}

	@Override
	public android.webkit.WebChromeClient getWebChromeClient() {
		
		return webChromeClient;
	}
	
	private class _WebChromeClient extends android.webkit.WebChromeClient {
		
		@Override
		public void onGeolocationPermissionsShowPrompt (String origin, GeolocationPermissions.Callback callback) {
			
			// Every origin gets location access. Because retain is false the grant is not
			// remembered, so this callback runs again on the next request.
			callback.invoke(origin, true, false);
		}
		
		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
			
			// For example, a required 6 MB yields a 12 MB quota.
			quotaUpdater.updateQuota(requiredStorage * 2); // NOTE: Storage is doubled if full to avoid further calls to onReachedMaxAppCacheSize
		}
		
		@Override
		public boolean onJsAlert(android.webkit.WebView view, String url, String message, final JsResult result) {
			
			// OK confirms the alert and backing out cancels it. Returning true tells the WebView
			// the alert is handled here, so it shows no dialog of its own.
			AlertDialog alert = Dialog.create(context, message, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					
					result.confirm();
				}
			});
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					
					result.cancel();
				}
			});
			alert.show();
			return true;

		}
	}
	
	private class _WebViewClient extends android.webkit.WebViewClient {
		
		private static final String ASSET_PREFIX = "file:///android_asset/";
		
		@Override
		public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
			
			// Asset URLs are read through AssetFile and streamed back with no MIME type or
			// encoding given. If reading fails, the error is logged and the request falls through
			// to default loading.
			if (url.startsWith(ASSET_PREFIX)) {
				try {
					AssetFile assetFile = new AssetFile(context, url);
					return new WebResourceResponse(null, null, assetFile.getAsStream());
				}
				catch (IOException exception) {
					Log.e(context.getPackageName(), "", exception);
				}
			}
			return super.shouldInterceptRequest(view, url);
		}
	}
}
