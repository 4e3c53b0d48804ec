package com.syvivel.paintballfield;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the screens as the app does and works them through their own controls. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {

	ActivityController<PaintballField> editor;

	/** Starts the editor with the extra that PaintballMenu sends. */
	PaintballField startEditor(String name) {
		Intent intent = new Intent("com.syvivel.paintballfield.PaintballField");
		intent.putExtra(PaintballMenu.FILE_NAME, name);
		return startEditor(intent);
	}

	PaintballField startEditor(Intent intent) {
		editor = Robolectric.buildActivity(PaintballField.class, intent).setup();
		return editor.get();
	}

	View find(int id) {
		return editor.get().findViewById(id);
	}

	void click(int id) {
		find(id).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	ArrayList<Bunker> items() {
		return BunkerLab.get(editor.get()).getBunker();
	}

	ArrayList<Line> lines() {
		return LineLab.get(editor.get()).getLine();
	}

	void touch(int action, float x, float y) {
		find(R.id.field).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** Sends a two-finger event: the first finger at (x0, y0), the second at (x1, y1). */
	void twoFingers(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[][] at = {{x0, y0}, {x1, y1}};
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[i][0];
			coords[i].y = at[i][1];
		}
		find(R.id.field).dispatchTouchEvent(MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		idle();
	}

	/** Holds the item at (x, y) and moves a second finger from (x1, y1) to (x2, y2). */
	void rotate(float x, float y, float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		twoFingers(MotionEvent.ACTION_POINTER_DOWN, x, y, x1, y1);
		twoFingers(MotionEvent.ACTION_MOVE, x, y, x2, y2);
		twoFingers(MotionEvent.ACTION_POINTER_UP, x, y, x2, y2);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Long-presses Add and picks the bunker with this id from the dialog. */
	void pickBunker(int kind) {
		find(R.id.addBunker).performLongClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(kind).performClick();
		idle();
	}

	/** Presses the button and answers the question it asks with this dialog button. */
	void confirm(int button, int answer) {
		click(button);
		latestAlert().getButton(answer).performClick();
		idle();
	}

	static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void answer(String text) {
		AlertDialog dialog = latestAlert();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void pickItem(String text) {
		ListView list = latestAlert().getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(list.getItemAtPosition(i))) {
				shadowOf(list).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	/** Saves the editor's field through its save dialog. */
	void save(String name) {
		click(R.id.saveField);
		answer(name);
		assertEquals("Field Name " + name + " saved.", ShadowToast.getTextOfLatestToast());
	}

	/** Leaves the editor as the user does, which autosaves it. */
	void leave() {
		editor.pause().stop().destroy();
	}

	/** Makes a saved field with one can bunker per x through the editor. */
	void makeField(String name, float... xs) {
		startEditor("new");
		confirm(R.id.clearField, Dialog.BUTTON_POSITIVE);
		pickBunker(R.id.can);
		for (float x : xs)
			tap(x, 100);
		save(name);
		leave();
	}

	/** True when the bitmap is this drawable, scaled to the bitmap's size. */
	boolean isPicture(Bitmap bitmap, int drawable) {
		Bitmap art = BitmapFactory.decodeResource(editor.get().getResources(), drawable);
		return bitmap.sameAs(Bitmap.createScaledBitmap(art, bitmap.getWidth(), bitmap.getHeight(), true));
	}

	/** True when the image button shows this drawable. */
	boolean shows(int button, int drawable) {
		return isPicture(((BitmapDrawable) ((ImageButton) find(button)).getDrawable()).getBitmap(), drawable);
	}

	static File storage(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}
}
