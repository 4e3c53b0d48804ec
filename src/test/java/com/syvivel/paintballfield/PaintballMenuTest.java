/*
 * Tests the start menu: the manifest's launcher activity, the intents its buttons send to the
 * editor, the load and delete dialogs over saved fields, and the About popup. Intents captured
 * from the menu are passed to startEditor, so the editor starts with exactly what the menu sent.
 */
package com.syvivel.paintballfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class PaintballMenuTest extends EditorTestBase {

	/** Starts the manifest's launcher activity, as Android does. */
	static Activity launch() throws Exception {
		// setPackage limits resolution to this app, so the launcher lookup can only match its own
		// activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// The class is taken from the resolved manifest entry, so the test follows the manifest
		// instead of naming PaintballMenu.
		return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();
	}

	/**
	 * Clicks a menu button and returns the next intent it started, or null if it started none.
	 */
	Intent press(Activity menu, int button) {
		menu.findViewById(button).performClick();
		idle();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void startShowsTheMenuAndNewFieldResolvesToTheEditor() throws Exception {
		Activity menu = launch();
		assertTrue(menu instanceof PaintballMenu);
		assertEquals("New Field", ((Button) menu.findViewById(R.id.newField)).getText().toString());
		assertEquals("Load Field", ((Button) menu.findViewById(R.id.loadField)).getText().toString());
		assertEquals("Delete Field", ((Button) menu.findViewById(R.id.deleteField)).getText().toString());
		Intent intent = press(menu, R.id.newField);
		// New Field sends the file name new, and that intent resolves through the manifest to
		// PaintballField.
		assertEquals("new", intent.getStringExtra(PaintballMenu.FILE_NAME));
		ResolveInfo target = menu.getPackageManager().resolveActivity(intent, 0);
		assertEquals(PaintballField.class.getName(), target.activityInfo.name);
	}

	@Test
	public void newFieldReopensTheBunkersAndLinesOfTheWorkInProgress() throws Exception {
		Activity menu = launch();
		PaintballField field = startEditor(press(menu, R.id.newField));
		pickBunker(R.id.can);
		tap(100, 100);
		click(R.id.drawLine);
		drag(50, 300, 200, 300);
		leave();

		// Opening New Field again brings back the bunker and line left on leaving, under the plain
		// title of an unnamed field.
		field = startEditor(press(menu, R.id.newField));
		assertEquals(1, items().size());
		assertEquals(1, lines().size());
		assertEquals(200f, lines().get(0).stopX, 0);
		assertEquals("Paintball Field Planner", field.getTitle().toString());
	}

	@Test
	public void loadFieldOpensThePickedField() throws Exception {
		startEditor("new");
		leave();
		// Leaving an unnamed field writes temp.jso, yet the load list below shows only the two
		// named fields.
		assertTrue(storage("paintball/fields/temp.jso").exists());
		makeField("North", 60);
		makeField("South", 60, 160);
		Activity menu = launch();
		menu.findViewById(R.id.loadField).performClick();
		idle();
		ListView list = latestAlert().getListView();
		assertEquals(2, list.getCount());
		// Entries are sorted by name, so North comes first.
		assertEquals("North.json", list.getItemAtPosition(0));
		pickItem("South.json");

		// The pick starts the editor through an intent, which is handed to startEditor here.
		PaintballField field = startEditor(shadowOf(menu).getNextStartedActivity());
		assertEquals(2, items().size());
		assertEquals("Paintball Field Planner - South", field.getTitle().toString());
	}

	@Test
	public void deleteFieldRemovesTheFieldAndItsLines() throws Exception {
		makeField("North", 60);
		makeField("South", 60);
		Activity menu = launch();
		menu.findViewById(R.id.deleteField).performClick();
		idle();
		pickItem("North.json");
		// Deleting removes both the fields and lines files of that name and leaves the other field
		// alone.
		assertEquals("Field North.json deleted.", ShadowToast.getTextOfLatestToast());
		assertFalse(storage("paintball/fields/North.json").exists());
		assertFalse(storage("paintball/lines/North.json").exists());
		assertTrue(storage("paintball/fields/South.json").exists());
		assertTrue(storage("paintball/lines/South.json").exists());
	}

	@Test
	public void aboutShowsThePopupThatATouchOutsideCloses() throws Exception {
		Activity menu = launch();
		Menu options = new RoboMenu(menu);
		// The options menu is built into a RoboMenu so the About item can be selected directly.
		menu.onCreateOptionsMenu(options);
		assertTrue(menu.onOptionsItemSelected(options.findItem(R.id.about)));
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertNotNull(popup.getContentView());
		// An ACTION_OUTSIDE touch dispatched to the popup's root view dismisses it.
		popup.getContentView().getRootView().dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
		assertFalse(popup.isShowing());
	}
}
