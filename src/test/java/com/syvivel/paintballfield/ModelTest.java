/*
 * Tests the model beneath the editor: a bunker's hit test, its JSON form, loading from missing or
 * malformed files, the lab singleton reading its first named field, and saves that fail on a
 * directory path. Files are written under the paths EditorTestBase.storage resolves, which are the
 * ones JSONSerializer reads from.
 */
package com.syvivel.paintballfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules under the jobs: hit tests, a bunker's saved form, and reading and writing fields. */
public class ModelTest extends EditorTestBase {

	@Test
	public void containsTestsTheOriginWithEdgesOutside() {
		Bunker bunker = new Bunker(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888), new PointF(10, 20));
		bunker.setmWidth(30);
		bunker.setmHeight(40);
		// The hit box spans 30 by 40 from the origin with its edges excluded. (11,21) is inside,
		// while (10,30) on the left edge, (40,30) on the right edge and (20,60) on the bottom edge
		// are outside.
		assertTrue(bunker.contains(11, 21));
		assertFalse(bunker.contains(10, 30));
		assertFalse(bunker.contains(40, 30));
		assertFalse(bunker.contains(20, 60));
		bunker.setCurrent(new PointF(100, 100));
		// Moving the current point leaves the hit area at the origin.
		assertTrue(bunker.contains(11, 21));
	}

	@Test
	public void aBunkerReadsItsPlaceFromThePointText() throws Exception {
		Bunker bunker = new Bunker(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new PointF(12.5f, 40f));
		String json = bunker.toJSON().toString();
		// The origin is stored as PointF's toString text and parsed back from it.
		assertTrue(json.contains("PointF(12.5, 40.0)"));
		Bunker read = new Bunker(new JSONArray("[" + json + "]").getJSONObject(0));
		assertEquals(new PointF(12.5f, 40f), read.getOrigin());
		read.getCurrent().x = 0;
		// Changing the read bunker's current point leaves its origin as it was, so the two are
		// separate objects.
		assertEquals(12.5f, read.getOrigin().x, 0);
	}

	@Test
	public void aMissingFieldLoadsEmptyAndABadEntryEmptiesTheWholeField() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(0, new JSONSerializer(context, "Nowhere.json").loadBunker().size());
		assertEquals(0, new JSONSerializer(context, "Nowhere.json").loadLine().size());

		Bunker good = new Bunker(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new PointF(1, 2));
		FileWriter writer = new FileWriter(storage("paintball/fields/Bad.json"));
		writer.write("[" + good.toJSON() + ", {\"id\": 1}]");
		writer.close();
		// The second entry lacks a bunker's fields, so the whole load throws, and the lab then
		// holds no bunkers rather than the good one.
		assertThrows(JSONException.class, () -> new JSONSerializer(context, "Bad.json").loadBunker());
		assertEquals(0, BunkerLab.get(context, "Bad.json").getBunker().size());
	}

	@Test
	public void theFirstLabOfTheProcessReadsTheNamedField() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<Bunker> one = new ArrayList<Bunker>();
		one.add(new Bunker(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new PointF(1, 2)));
		new JSONSerializer(context, "Good.json").saveField(one, "Good");
		java.lang.reflect.Field lab = BunkerLab.class.getDeclaredField("sBunkerLab");
		lab.setAccessible(true);
		// Clearing the static sBunkerLab by reflection makes the next get build a fresh lab, which
		// reads Good.json.
		lab.set(null, null);
		assertEquals(1, BunkerLab.get(context, "Good.json").getBunker().size());
	}

	@Test
	public void savesReportTheirOwnErrorAndLeaveNoFileOpen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Directories sitting at the save paths make opening the files fail, which shows as
		// FileNotFoundException.
		storage("paintball/fields/Taken.json").mkdirs();
		storage("paintball/lines/Taken.json").mkdirs();
		JSONSerializer serializer = new JSONSerializer(context, "Taken.json");
		assertThrows(FileNotFoundException.class, () -> serializer.saveBunker(new ArrayList<Bunker>()));
		assertThrows(FileNotFoundException.class, () -> serializer.saveLine(new ArrayList<Line>()));

		serializer.saveLines(new ArrayList<Line>(), "Open");
		File saved = context.getFileStreamPath("Taken.json").getCanonicalFile();
		// Scans the process's open descriptors to check that saveLines left no handle on its file.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(saved.equals(fd.getCanonicalFile()));
	}
}
