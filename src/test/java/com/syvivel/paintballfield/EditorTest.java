/*
 * Exercises the editor's controls with clicks, long presses, taps, drags and two-finger rotations
 * on the field view. It checks the resulting items, sprites, toasts and background colour.
 * Pictures are compared with isPicture, which scales the expected drawable to the bitmap's size.
 * Positions are read from the shared item list, and a tap at (x, y) places an item with its origin
 * at (x + 30, y + 30).
 */
package com.syvivel.paintballfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditorTest extends EditorTestBase {

	/**
	 * Renders the field view into a bitmap and samples the pixel 5 in from the bottom-left corner,
	 * the point these tests use for the field colour.
	 */
	int backgroundPixel() {
		View field = find(R.id.field);
		Bitmap shot = Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888);
		field.draw(new Canvas(shot));
		return shot.getPixel(5, field.getHeight() - 5);
	}

	@Test
	public void fileEditAndClearButtonsShowAndHideTheirRows() {
		startEditor("new");
		// Each pair is a toggle button and the row it shows; every row starts GONE, and two clicks
		// bring it back to GONE.
		int[][] rows = {{R.id.file, R.id.files}, {R.id.edit, R.id.edits}, {R.id.clear, R.id.clearOptions}};
		for (int[] row : rows) {
			assertEquals(View.GONE, find(row[1]).getVisibility());
			click(row[0]);
			assertEquals(View.VISIBLE, find(row[1]).getVisibility());
			click(row[0]);
			assertEquals(View.GONE, find(row[1]).getVisibility());
		}
	}

	@Test
	public void addPlacesThePickedBunkerAndBringsBackTheLastPick() {
		startEditor("new");
		// A long press on Add opens the bunker picker; a plain click on Add, later in this test,
		// switches modes instead.
		find(R.id.addBunker).performLongClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// All fifteen kinds must appear in the picker as ImageButtons.
		int[] kinds = {R.id.can, R.id.minican, R.id.giantmeduza, R.id.meduza, R.id.dorito, R.id.minidorito, R.id.liedown,
				R.id.snakebeam, R.id.m, R.id.mcross, R.id.maya, R.id.temple, R.id.cone, R.id.minim, R.id.cake};
		for (int kind : kinds)
			assertTrue(dialog.findViewById(kind) instanceof ImageButton);
		dialog.findViewById(R.id.meduza).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(shows(R.id.selectedBunker, R.drawable.meduza));

		tap(100, 100);
		assertEquals(1, items().size());
		Bunker placed = items().get(0);
		// Type 0 is a bunker; the player tests count type 1 as players and type 2 as opponents.
		assertEquals(0, placed.getmType());
		// A tap at (100,100) gives an origin of (130,130).
		assertEquals(130f, placed.getOrigin().x, 0);
		assertEquals(130f, placed.getOrigin().y, 0);
		assertTrue(isPicture(placed.getBunker(), R.drawable.meduza));

		click(R.id.addBunker);
		// Pressing Add again switches to move mode, so the tap at (250,250) adds nothing. A third
		// press returns to adding with meduza still selected.
		assertEquals("Move existing bunkers enabled.", ShadowToast.getTextOfLatestToast());
		tap(250, 250);
		assertEquals(1, items().size());
		click(R.id.addBunker);
		assertTrue(shows(R.id.selectedBunker, R.drawable.meduza));
		tap(250, 250);
		assertEquals(2, items().size());
		assertTrue(isPicture(items().get(1).getBunker(), R.drawable.meduza));
	}

	@Test
	public void bunkerColourSwitchesTheDialogAndThePicksBetweenBlueAndRed() {
		startEditor("new");
		click(R.id.bunkerColour);
		// One click flips the bunker colour from blue to red, and the picker then offers red
		// sprites.
		assertTrue(shows(R.id.bunkerColour, R.drawable.red));
		find(R.id.addBunker).performLongClick();
		idle();
		ImageButton can = (ImageButton) ShadowDialog.getLatestDialog().findViewById(R.id.can);
		assertTrue(isPicture(((android.graphics.drawable.BitmapDrawable) can.getDrawable()).getBitmap(), R.drawable.redcan));
		can.performClick();
		idle();
		assertTrue(shows(R.id.selectedBunker, R.drawable.redcan));
		tap(100, 100);
		assertTrue(isPicture(items().get(0).getBunker(), R.drawable.redcan));

		click(R.id.bunkerColour);
		assertTrue(shows(R.id.bunkerColour, R.drawable.blue));
		pickBunker(R.id.can);
		// Switching back to blue makes the next pick use the blue sprite.
		assertTrue(shows(R.id.selectedBunker, R.drawable.can));
	}

	@Test
	public void mirrorPlacesAPartnerThatPointsBack() {
		startEditor("new");
		pickBunker(R.id.can);
		click(R.id.addBunker);
		// The mirror button is hidden in move mode and appears once Add is pressed again.
		assertEquals(View.INVISIBLE, find(R.id.mirrorButton).getVisibility());
		click(R.id.addBunker);
		assertEquals(View.VISIBLE, find(R.id.mirrorButton).getVisibility());
		click(R.id.mirrorButton);
		tap(100, 100);
		assertEquals(2, items().size());
		Bunker bunker = items().get(0);
		Bunker partner = items().get(1);
		// The two bunkers record each other's IDs in both directions.
		assertEquals(bunker.getBunkerID(), partner.getmBunkerMirrorID());
		assertEquals(partner.getBunkerID(), bunker.getmBunkerMirrorID());
		assertEquals(320 - bunker.getmWidth() - 100 + 54, partner.getOrigin().x, 0.01);
		assertEquals(bunker.getOrigin().y, partner.getOrigin().y, 0);
	}

	@Test
	public void moveDragsItemsAndASecondFingerRotatesOnlyBunkers() {
		startEditor("new");
		pickBunker(R.id.can);
		tap(100, 100);
		click(R.id.addPlayer);
		tap(100, 250);
		click(R.id.addPlayer);

		// Grabbing inside the can at (110,110) and releasing at (200,150) puts its origin at
		// (230,180), 30 past the release point.
		drag(110, 110, 200, 150);
		Bunker bunker = items().get(0);
		assertEquals(230f, bunker.getOrigin().x, 0);
		assertEquals(180f, bunker.getOrigin().y, 0);
		// A second finger swept from straight above the held point to straight right of it turns
		// the bunker 90 degrees. The repeated sweep adds another 90, so rotation accumulates.
		rotate(210, 160, 210, 60, 310, 160);
		assertEquals(90, bunker.getmRotation());
		rotate(215, 165, 215, 65, 315, 165);
		assertEquals(180, bunker.getmRotation());

		// The same gesture on the player leaves it at 0, because only bunkers rotate.
		rotate(105, 255, 105, 155, 205, 255);
		assertEquals(0, items().get(1).getmRotation());
	}

	@Test
	public void playersAndOpponentsStopAtFiveEachAndAreHitAtTheirDrawnSize() {
		startEditor("new");
		click(R.id.addPlayer);
		// Six taps at x 20 to 270 in steps of 50, one more than the cap, so a count of 5 shows the
		// sixth was refused.
		for (int x = 20; x <= 270; x += 50)
			tap(x, 250);
		click(R.id.addOpponent);
		for (int x = 20; x <= 270; x += 50)
			tap(x, 150);
		int players = 0, opponents = 0;
		for (Bunker item : items()) {
			if (item.getmType() == 1) players++;
			if (item.getmType() == 2) opponents++;
			// Players and opponents report the width and height of their sprite, which the edge
			// drag below relies on.
			assertEquals(item.getBunker().getWidth(), (int) item.getmWidth());
			assertEquals(item.getBunker().getHeight(), (int) item.getmHeight());
		}
		assertEquals(5, players);
		assertEquals(5, opponents);

		click(R.id.addPlayer);
		Bunker first = items().get(0);
		// Grabs 2 pixels inside the sprite's right edge, less the 30 placement offset, to show the
		// hit area covers the whole sprite.
		float nearEdgeX = first.getOrigin().x + first.getBunker().getWidth() - 2 - 30;
		drag(nearEdgeX, 252, nearEdgeX, 300);
		assertEquals(10, items().size());
		// The release at y 300 gives an origin of 330 and the count stays 10, so the drag moved
		// the player rather than adding one.
		assertEquals(330f, first.getOrigin().y, 0);
	}

	@Test
	public void selectColourSetsTheSpriteOfNewPlayersAndOpponents() {
		startEditor("new");
		PaintballBunkerFragment fragment = (PaintballBunkerFragment) editor.get().getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		click(R.id.addPlayer);
		// selectColour 1 picks red and 0 picks blue, for whichever of player or opponent mode is
		// active.
		fragment.selectColour(1);
		assertTrue(shows(R.id.selectedBunker, R.drawable.redplayer));
		tap(100, 250);
		assertTrue(isPicture(items().get(0).getBunker(), R.drawable.redplayer));

		click(R.id.addOpponent);
		fragment.selectColour(0);
		assertTrue(shows(R.id.selectedBunker, R.drawable.blueopponentplayer));
		tap(200, 250);
		assertTrue(isPicture(items().get(1).getBunker(), R.drawable.blueopponentplayer));
		((BunkerView) find(R.id.field)).setColour(1);
		tap(250, 250);
		assertTrue(isPicture(items().get(2).getBunker(), R.drawable.redopponentplayer));
	}

	@Test
	public void removeTakesOnlyTheTouchedItem() {
		startEditor("new");
		pickBunker(R.id.can);
		tap(60, 100);
		tap(200, 100);
		click(R.id.removeBunker);
		// (70,110) lies only inside the first can, whose origin is at x 90; the second, at 230,
		// stays.
		tap(70, 110);
		assertEquals(1, items().size());
		assertEquals(230f, items().get(0).getOrigin().x, 0);
	}

	@Test
	public void namesModeNamesTheTouchedItemAndCancelKeepsTheName() {
		startEditor("new");
		pickBunker(R.id.can);
		tap(100, 100);
		click(R.id.addPlayer);
		tap(100, 250);
		click(R.id.names);

		tap(110, 110);
		// The dialog title names the kind of item touched.
		assertEquals("Set Bunker Name", shadowOf(latestAlert()).getTitle().toString());
		answer("Alpha");
		assertEquals("Alpha", items().get(0).getmName());

		tap(105, 255);
		assertEquals("Set Player Name", shadowOf(latestAlert()).getTitle().toString());
		latestAlert().getButton(Dialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("", items().get(1).getmName());
	}

	@Test
	public void changeFieldSwitchesBetweenTheGreenAndTheBlankField() {
		startEditor("new");
		// The field starts green, turns light after one switch, and is green again after the
		// second.
		assertEquals(0xff388e3c, backgroundPixel());
		click(R.id.changeField);
		assertEquals(0xfff8efe0, backgroundPixel());
		click(R.id.changeField);
		assertEquals(0xff388e3c, backgroundPixel());
	}

	@Test
	public void longPressesShowEachControlsHint() {
		startEditor("new");
		Object[][] hints = {
				{R.id.loadField, "Load existing field."},
				{R.id.saveField, "Saves the current field."},
				{R.id.shareLayout, "Share field layouts."},
				{R.id.pickColour, "Select a colour for a new line."},
				{R.id.bunkerColour, "Choose between blue and red bunkers"},
				{R.id.names, "Set name for players and bunkers."},
				{R.id.clearLines, "Wipes the current lines off field."},
				{R.id.clearField, "Wipes the current field."},
				{R.id.removeBunker, "Select bunkers to remove."},
				{R.id.mirrorButton, "Turns on mirroring for adding bunkers to field."},
				{R.id.drawLine, "Draw lines on field."},
				{R.id.changeField, "Switch between green and clear fields."},
				{R.id.addPlayer, "Add team 1 players (maximum of 5)"},
				{R.id.addOpponent, "Add team 2 players (maximum of 5)"}};
		for (Object[] hint : hints) {
			// performLongClick returning true shows each control consumes its long press as well
			// as showing the hint.
			assertTrue(find((Integer) hint[0]).performLongClick());
			assertEquals(hint[1], ShadowToast.getTextOfLatestToast());
		}
	}
}
