/*
 * Builds an EmulatedActionBar over the About activity after swapping its content for the
 * action_bar layout. The test then checks that a subtitle set after show() reaches the subtitle
 * view and that an untitled menu item appears as an ImageButton carrying the item's id.
 */
package info.dalsaza.android.widget.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.ImageButton;
import android.widget.TextView;

import info.dalsaza.android.skimate.About;
import info.dalsaza.android.skimate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

// The action bar of API levels below 11, shown in an activity that holds its layout.
@RunWith(RobolectricTestRunner.class)
public class EmulatedActionBarTest {

	@Test
	public void aShownBarTakesALaterSubtitleAndAnUntitledItemAsAButton() {

		About about = Robolectric.buildActivity(About.class).setup().get();
		// Its layout and views go by name, as the action bar looks them up.
		about.setContentView(about.getResources().getIdentifier("action_bar", "layout", about.getPackageName()));
		EmulatedActionBar actionBar = new EmulatedActionBar(about);
		// Shown before the subtitle is set, so the test covers a subtitle that arrives later.
		actionBar.show();

		actionBar.setSubtitle("Arlberg");
		assertEquals("Arlberg", ((TextView) about.findViewById(about.getResources().getIdentifier("ActionBar_Subtitle", "id", about.getPackageName()))).getText().toString());

		Menu menu = new RoboMenu(about);
		// The item's title is null, which is the untitled case that should become an image button.
		menu.add(Menu.NONE, R.id.MenuItem_Position, Menu.NONE, null);
		actionBar.setMenu(menu);
		assertTrue(about.findViewById(R.id.MenuItem_Position) instanceof ImageButton);
	}
}
