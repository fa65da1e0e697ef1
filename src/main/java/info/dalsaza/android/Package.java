/*
 * Answers questions about the app's own installed package through the context it is given.
 */
package info.dalsaza.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This app's package.
 */
public class Package {

	private Context context;

	public Package(Context context) {

		this.context = context;
	}

	public PackageInfo getInfo() {

		try {
			// Flags 0 asks only for the basic package information.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException exception) {
			// The app's own package is always installed.
			throw new RuntimeException(exception);
		}
	}

	public boolean isDebuggable() {

		// True when the debuggable bit is set in the application flags.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
