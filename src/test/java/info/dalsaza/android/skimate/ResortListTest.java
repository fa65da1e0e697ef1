/*
 * Tests the resort list and the splash screen that leads to it. launch() runs Splash as a launcher
 * would and returns the intent that it started, and another test reuses that intent to tell an
 * arrival from the splash apart from any other start. list() lays out the list view, row() renders
 * one row as "name | description" with a " | grey" tail for grey names, and names() reads the
 * adapter's Resort items in order. Preferences in the shared application carry "gps-checked" and
 * "last-resort" between the activities.
 */
package info.dalsaza.android.skimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResortListTest {

	// Runs the splash screen as the launcher does and returns the activity that it opens.
	static Intent launch() {

		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		// Advances the main looper clock by two seconds so that the splash's delayed switch to the
		// next screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		splash.pause().stop();
		// The splash finishes itself after starting the next screen.
		assertTrue(splash.get().isFinishing());
		return shadowOf(splash.get()).getNextStartedActivity();
	}

	static ListView list(ResortList activity) {

		ListView list = (ListView) activity.findViewById(R.id.ResortList);
		list.measure(0, 0);
		// Lays the list out on a 1000 by 100000 pixel area so it acts as a measured, laid-out view
		// before rows are read or clicked.
		list.layout(0, 0, 1000, 100000);
		return list;
	}

	static String row(ListView list, int position) {

		// A null convertView makes the adapter inflate a fresh row on each call.
		android.view.View view = list.getAdapter().getView(position, null, list);
		TextView name = (TextView) view.findViewById(R.id.ResortListItem_Name);
		TextView description = (TextView) view.findViewById(R.id.ResortListItem_Description);
		// Only an exact match with Color.GRAY adds the tail; for example "Cerro Castor | Tierra
		// del Fuego, Argentina | grey". Any other shade reads as not grey.
		return name.getText() + " | " + description.getText() + (name.getCurrentTextColor() == Color.GRAY ? " | grey" : "");
	}

	// The resorts' names, or ids, in the list's order.
	static List<String> names(ListView list, boolean ids) {

		List<String> names = new ArrayList<String>();
		for (int position = 0; position < list.getCount(); position++) {
			// The adapter's items are Resort objects; any other item type would fail this cast.
			Resort resort = (Resort) list.getItemAtPosition(position);
			names.add(ids ? resort.getID() : resort.getName());
		}
		return names;
	}

	@Test
	public void splashOpensTheListAndClearsTheGPSCheck() {

		// Set to true first, so that reading false afterwards proves the splash cleared the flag.
		new Preferences(RuntimeEnvironment.getApplication()).setBoolean("gps-checked", true);

		Intent next = launch();

		assertEquals(ResortList.class.getName(), next.getComponent().getClassName());
		// The default is true, so a flag that was removed rather than set to false would also
		// pass.
		assertFalse(new Preferences(RuntimeEnvironment.getApplication()).getBoolean("gps-checked", true));
	}

	@Test
	public void listsTheResortsByNameWithRegionAndCountry() {

		ListView list = list(Robolectric.buildActivity(ResortList.class).setup().get());
		List<String> names = names(list, false);

		// The list holds 64 resorts, so index 63 is the last one and is checked below.
		assertEquals(64, list.getCount());
		// Accents sort with their letters: Åre among the A's, Sölden among the S's.
		assertEquals("Achenkirch", names.get(0));
		assertEquals("Adelboden", names.get(1));
		assertEquals("Andalo", names.get(2));
		assertEquals("Åre", names.get(3));
		assertTrue(names.indexOf("Sölden") > names.indexOf("Schnalstaler Gletscher"));
		assertTrue(names.indexOf("Sölden") < names.indexOf("Špindlerův Mlýn"));
		assertEquals("Zermatt", names.get(63));

		assertEquals("Achenkirch | Tyrol, Austria", row(list, 0));
		assertEquals("Åre | Sweden", row(list, 3));
		// Ischgl spans two regions and two countries, and each pair is joined with " / ".
		assertEquals("Ischgl | Tyrol / Grisons, Austria / Switzerland", row(list, names.indexOf("Ischgl")));
		// Cerro Castor is drawn grey, and the next test shows that clicking it opens nothing.
		assertEquals("Cerro Castor | Tierra del Fuego, Argentina | grey", row(list, names.indexOf("Cerro Castor")));
	}

	@Test
	public void aDisabledResortOpensNothingAndAnEnabledOneOpensItsDetails() {

		ResortList activity = Robolectric.buildActivity(ResortList.class).setup().get();
		ListView list = list(activity);
		List<String> ids = names(list, true);

		// The position is looked up by resort id, so the click does not depend on where the resort
		// sorts.
		list.performItemClick(null, ids.indexOf("cerro_castor"), 0);
		assertNull(shadowOf(activity).getNextStartedActivity());

		list.performItemClick(null, ids.indexOf("arlberg"), 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResortDetails.class.getName(), intent.getComponent().getClassName());
		assertEquals("arlberg", ((Resort) intent.getSerializableExtra("resort")).getID());
	}

	@Test
	public void aDebuggableBuildPutsKoelnFirst() {

		// Sets the debuggable flag on the shared ApplicationInfo before the activity is created.
		// The list then adds Köln at position 0 and every other resort moves down by one.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

		ListView list = list(Robolectric.buildActivity(ResortList.class).setup().get());

		assertEquals("Köln | Germany", row(list, 0));
		// Splits on the escaped " | " separator and compares only the name part of the row.
		assertEquals("Achenkirch", row(list, 1).split(" \\| ")[0]);
	}

	@Test
	public void reopensTheLastResortOnlyWhenReachedFromTheSplashScreen() {

		Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
		preferences.setString("last-resort", "zermatt");
		ResortList fromElsewhere = Robolectric.buildActivity(ResortList.class).setup().get();
		// Started without the splash's intent, the list reopens nothing.
		assertNull(shadowOf(fromElsewhere).getNextStartedActivity());
		// The stored resort is reset to "" rather than removed, because the null default would
		// show if the key were gone.
		assertEquals("", preferences.getString("last-resort", null));

		preferences.setString("last-resort", "zermatt");
		// Passing the intent that the splash started is what makes the list reopen the stored
		// resort.
		ActivityController<ResortList> list = Robolectric.buildActivity(ResortList.class, launch()).setup();
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(ResortDetails.class.getName(), intent.getComponent().getClassName());
		assertEquals("zermatt", ((Resort) intent.getSerializableExtra("resort")).getID());
	}
}
