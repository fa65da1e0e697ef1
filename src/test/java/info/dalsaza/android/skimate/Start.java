/*
 * Finds the launcher activity through the package manager, as a home screen would, and runs it. It
 * then advances the main looper two seconds so the delayed start happens, and builds whatever
 * activity was started, using that same intent. The list helpers from ResortListTest lay out the
 * resulting ResortList and print each row.
 */
package info.dalsaza.android.skimate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app as a launcher does, under Robolectric, and prints the screen that the
 * launcher activity opens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first match; the call throws if the manifest declares no launcher activity for
		// this package.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		System.out.println("Launcher: " + launcherClass.getName());

		Activity splash = Robolectric.buildActivity(launcherClass, main).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("Opens: " + nextClass.getName());

		// The cast holds only while the splash opens the resort list.
		ResortList list = (ResortList) Robolectric.buildActivity(nextClass, next).setup().get();
		ListView listView = ResortListTest.list(list);
		for (int position = 0; position < listView.getCount(); position++) {
			System.out.println("  " + ResortListTest.row(listView, position));
		}
	}
}
