/*
 * Drives the field editor through its own buttons and touches to check line drawing and colouring,
 * clearing, saving, loading, autosave on leaving, and sharing a picture. Each test starts the
 * editor with a file name extra and works the screen with the EditorTestBase helpers. It then
 * reads state back from the in-memory item and line lists, or from disk through JSONSerializer.
 */
package com.syvivel.paintballfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EditorFilesTest extends EditorTestBase {

	/**
	 * Reads the bunkers back from the saved file, separately from what the editor holds in memory.
	 */
	ArrayList<Bunker> savedItems(String file) throws Exception {
		return new JSONSerializer(editor.get(), file).loadBunker();
	}

	ArrayList<Line> savedLines(String file) throws Exception {
		return new JSONSerializer(editor.get(), file).loadLine();
	}

	/**
	 * Coordinates are compared with zero tolerance, so each stored float must equal its touch
	 * point exactly.
	 */
	static void assertLine(Line line, float startX, float startY, float stopX, float stopY, int colour) {
		assertEquals(startX, line.startX, 0);
		assertEquals(startY, line.startY, 0);
		assertEquals(stopX, line.stopX, 0);
		assertEquals(stopY, line.stopY, 0);
		assertEquals(colour, line.getColour());
	}

	@Test
	public void linesModeDrawsALineFromTouchToRelease() {
		startEditor("new");
		click(R.id.drawLine);
		assertEquals(View.VISIBLE, find(R.id.pickColour).getVisibility());
		// drag sends a down, a move at the midpoint and an up; the line runs from the down point
		// to the up point.
		drag(100, 100, 200, 100);
		assertEquals(1, lines().size());
		assertLine(lines().get(0), 100, 100, 200, 100, Color.BLACK);
	}

	@Test
	public void pickedColourColoursTheLinesDrawnAfterIt() {
		startEditor("new");
		click(R.id.drawLine);
		drag(100, 100, 200, 100);
		click(R.id.pickColour);
		// Black is entry 0 of the colour list, so a new editor shows 0 checked; after Red is
		// picked it shows 2.
		assertEquals(0, latestAlert().getListView().getCheckedItemPosition());
		pickItem("Red");
		// Picking an entry closes the dialog by itself, with no OK button.
		assertFalse(latestAlert().isShowing());
		drag(100, 200, 200, 200);
		// The new colour leaves the existing line black, and only lines drawn afterwards are red.
		assertEquals(Color.BLACK, lines().get(0).getColour());
		assertEquals(Color.RED, lines().get(1).getColour());
		click(R.id.pickColour);
		assertEquals(2, latestAlert().getListView().getCheckedItemPosition());
	}

	@Test
	public void clearLinesWipesOnlyTheLinesAndGoesBackToMove() {
		startEditor("new");
		pickBunker(R.id.can);
		tap(100, 100);
		click(R.id.drawLine);
		drag(100, 250, 200, 250);
		confirm(R.id.clearLines, Dialog.BUTTON_NEGATIVE);
		assertEquals(1, lines().size());

		confirm(R.id.clearLines, Dialog.BUTTON_POSITIVE);
		// After clearing lines the editor is in move mode, so the drag below moves the can instead
		// of drawing.
		assertEquals("Move existing bunkers/players enabled.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lines().size());
		assertEquals(1, items().size());
		drag(110, 110, 200, 150);
		assertEquals(0, lines().size());
		// The can, placed by a tap at x 100 with origin 130, lands 30 past the release x of 200,
		// at 230.
		assertEquals(230f, items().get(0).getOrigin().x, 0);
	}

	@Test
	public void clearFieldEmptiesItAndTheNextPauseSavesToTheTempSlot() throws Exception {
		makeField("North", 60);
		PaintballField field = startEditor("North");
		click(R.id.drawLine);
		drag(100, 250, 200, 250);
		confirm(R.id.clearField, Dialog.BUTTON_POSITIVE);
		assertEquals(0, items().size());
		assertEquals(0, lines().size());
		// Clearing the field drops the saved name from the title. The pause then writes to
		// temp.jso, and North.json keeps its one bunker.
		assertEquals("Paintball Field Planner", field.getTitle().toString());
		leave();
		assertEquals("Don't forget to set a save name", ShadowToast.getTextOfLatestToast());
		assertEquals(0, savedItems("temp.jso").size());
		assertEquals(1, savedItems("North.json").size());
	}

	@Test
	public void savedFieldReadsBackTheSame() throws Exception {
		PaintballField field = startEditor("new");
		pickBunker(R.id.dorito);
		tap(100, 100);
		click(R.id.addBunker);
		// Holds the dorito at (110,110) and sweeps a second finger from straight above to the
		// upper right, a 45 degree turn checked below.
		rotate(110, 110, 110, 10, 210, 10);
		click(R.id.addPlayer);
		tap(100, 250);
		click(R.id.names);
		tap(120, 120);
		answer("Alpha");
		click(R.id.drawLine);
		click(R.id.pickColour);
		pickItem("Red");
		drag(50, 300, 250, 320);

		click(R.id.saveField);
		// The save dialog is prefilled with temp for an unnamed field.
		assertEquals("temp", ((android.widget.EditText) shadowOf(latestAlert()).getView()).getText().toString());
		answer("Home");
		assertEquals("Field Name Home saved.", ShadowToast.getTextOfLatestToast());
		assertEquals("Paintball Field Planner - Home", field.getTitle().toString());
		// One save writes both a fields file and a lines file under the same name.
		assertTrue(storage("paintball/fields/Home.json").isFile());
		assertTrue(storage("paintball/lines/Home.json").isFile());

		ArrayList<Bunker> saved = savedItems("Home.json");
		assertEquals(2, saved.size());
		assertEquals(45, items().get(0).getmRotation());
		for (int i = 0; i < 2; i++) {
			Bunker before = items().get(i), after = saved.get(i);
			assertEquals(before.getmType(), after.getmType());
			assertEquals(before.getCurrent(), after.getCurrent());
			// The saved origin equals the live current point, so a save records where each item
			// was moved to.
			assertEquals(before.getCurrent(), after.getOrigin());
			assertEquals(before.getmWidth(), after.getmWidth(), 0);
			assertEquals(before.getmHeight(), after.getmHeight(), 0);
			assertEquals(before.getmRotation(), after.getmRotation());
			assertEquals(before.getmName(), after.getmName());
			assertTrue(before.getBunker().sameAs(after.getBunker()));
		}
		assertLine(savedLines("Home.json").get(0), 50, 300, 250, 320, Color.RED);
	}

	@Test
	public void loadInTheEditorShowsThePickedFieldsItemsAndLines() {
		// North gets two cans, at x 60 and 160; South gets one.
		makeField("North", 60, 160);
		makeField("South", 60);
		startEditor("North");
		click(R.id.drawLine);
		drag(100, 250, 200, 250);
		leave();

		PaintballField field = startEditor("new");
		click(R.id.loadField);
		assertEquals(2, latestAlert().getListView().getCount());
		pickItem("North.json");
		assertEquals(2, items().size());
		// The line drawn before leaving North was autosaved and loads back with it.
		assertEquals(1, lines().size());
		assertEquals("Paintball Field Planner - North", field.getTitle().toString());
	}

	@Test
	public void pauseSavesANamedFieldUnderItsNameAndAnUnnamedOneToTheTempSlot() throws Exception {
		makeField("North", 60);
		startEditor("North");
		pickBunker(R.id.can);
		tap(160, 100);
		leave();
		// Leaving a named field autosaves under its name, so North now holds the original can plus
		// the new one.
		assertEquals(2, savedItems("North.json").size());

		startEditor("new");
		confirm(R.id.clearField, Dialog.BUTTON_POSITIVE);
		pickBunker(R.id.can);
		tap(160, 100);
		leave();
		assertEquals("Don't forget to set a save name", ShadowToast.getTextOfLatestToast());
		// After Clear Field the new editor is unnamed, so its single can goes to the temp slot and
		// North is untouched.
		assertEquals(1, savedItems("temp.jso").size());
		assertEquals(2, savedItems("North.json").size());
	}

	@Test
	public void shareRendersTheFieldAndOffersItAsAJpeg() throws Exception {
		// With storage unmounted, share only shows an error toast and starts no activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		startEditor("new");
		click(R.id.shareLayout);
		assertEquals("Error sharing field.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(editor.get()).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pickBunker(R.id.can);
		tap(100, 100);
		click(R.id.shareLayout);
		File picture = storage("myPic/field.jpg");
		// The JPEG is rendered at the field view's width.
		assertEquals(find(R.id.field).getWidth(), BitmapFactory.decodeStream(new FileInputStream(picture)).getWidth());

		Intent chooser = shadowOf(editor.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream extra is a file URI pointing at the written picture.
		assertEquals("file://" + picture.getAbsolutePath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}
}
