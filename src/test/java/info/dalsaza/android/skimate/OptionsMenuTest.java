/*
 * Checks the options menu behavior shared by the app's activities: the list's items open Settings
 * and About, the home item goes back only where navigation is enabled, the per-activity action bar
 * is dropped on destroy, and About shows its version and linked credits.
 */
package info.dalsaza.android.skimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.widget.TextView;

import info.dalsaza.android.widget.actionbar.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

	@Test
	public void settingsAndAboutOpenFromTheList() {

		// setup runs creation through visible, so the menu can be built on a live activity.
		ResortList activity = Robolectric.buildActivity(ResortList.class).setup().get();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);

		assertEquals("Settings", menu.getItem(0).getTitle());
		// True shows that a handler took the item, and the started intent names the target class.
		assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
		assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		assertEquals("About", menu.getItem(1).getTitle());
		assertTrue(activity.onOptionsItemSelected(menu.getItem(1)));
		assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeGoesBackExceptOnTheList() {

		ResortList list = Robolectric.buildActivity(ResortList.class).setup().get();
		// The list turns navigation off, so home is reported as unhandled and the list stays open.
		assertFalse(list.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertFalse(list.isFinishing());

		About about = Robolectric.buildActivity(About.class).setup().get();
		// About keeps navigation on, so home acts as back and finishes it.
		assertTrue(about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(about.isFinishing());
	}

	@Test
	public void anActivitysActionBarGoesWhenItIsDestroyed() {

		ActivityController<About> controller = Robolectric.buildActivity(About.class).setup();
		// Taken while the activity is alive, to compare with the bar asked for after destroy.
		ActionBar actionBar = ActionBar.getInstance(controller.get());

		controller.pause().stop().destroy();
		// Destroy removes the kept instance, so asking again creates a new bar.
		assertNotSame(actionBar, ActionBar.getInstance(controller.get()));
	}

	@Test
	public void aboutShowsTheVersionAndLinkedCredits() {

		About about = Robolectric.buildActivity(About.class).setup().get();

		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.App_Version)).getText().toString());
		Spanned credits = (Spanned) ((TextView) about.findViewById(R.id.App_Credits)).getText();
		// Two URLSpans show that the credits were rendered from HTML markup with two links.
		assertEquals(2, credits.getSpans(0, credits.length(), URLSpan.class).length);
	}
}
