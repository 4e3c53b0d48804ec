/*
 * Reads and writes JSON arrays of bunkers and lines as files under paintball/fields and
 * paintball/lines in external storage. Each instance is tied to the one file name given at
 * construction. loadBunker, loadLine, saveBunker and saveLine use that name directly, while
 * saveField and saveLines map a field name through fieldFileName. Each load first calls a listing
 * helper, which creates the directory and fills mFileList or mFileLinesList, then parses every
 * array element with Bunker's or Line's JSON constructor. A missing file loads as an empty list,
 * and other read, parse and write errors are thrown to the caller.
 */
package com.syvivel.paintballfield;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class JSONSerializer {
	private Context mContext;
	private String mFilename;
	private static final String TAG = "JSONSerializer";
	private static final String FTYPE = ".json";
	private String[] mFileList;
	private String[] mFileLinesList;
	/**
	 * Loads read from these two fixed directories. Saves rebuild the same paths from
	 * Environment.getExternalStorageDirectory().
	 */
	private File mPath = new File(Environment.getExternalStorageDirectory() + "/paintball/fields/");
	private File mPathLines = new File(Environment.getExternalStorageDirectory() + "/paintball/lines/");
	private String mChosenFile;
	private static final int DIALOG_LOAD_FILE = 1000;
	
	public JSONSerializer(Context c, String f){
		mContext = c;
		mFilename = f;
	}
	
	public ArrayList<Bunker> loadBunker() throws IOException, JSONException {
		ArrayList<Bunker> BunkerArray = new ArrayList<Bunker>();
		BufferedReader reader = null;
		// Called for its side effects: it creates the fields directory if needed and refreshes
		// mFileList. The listing has no effect on which file is read.
		loadFileList();
		try {
		    // Open and read the file into a StringBuilder
			String fileName = mPath.toString()+"/"+mFilename;
			Log.i(TAG, "file "+fileName);
		    InputStream in = new FileInputStream(fileName);
		    reader = new BufferedReader(
		        new InputStreamReader(in));
		    StringBuilder jsonString = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		        // Line breaks are omitted
		        jsonString.append(line);
		    }
		    // Parse the JSON using JSONTokener
		    JSONArray array = (JSONArray) new JSONTokener(jsonString.toString())
		        .nextValue();
		    // Build the array of bunkers from JSONObjects
		    for (int i = 0; i < array.length(); i++) {
		    	// If the top-level value is not an array, the cast above throws ClassCastException
		    	// to the caller. If one element is malformed, the Bunker constructor throws and
		    	// the whole load is lost, because no partial list is returned.
		    	BunkerArray.add(new Bunker(array.getJSONObject(i)));
		    }
		} catch (FileNotFoundException e) {
		    // A missing file yields an empty list
		} finally {
		    if (reader != null)
		        reader.close();
		}
		return BunkerArray;
	}
	
	public ArrayList<Line> loadLine() throws IOException, JSONException {
		ArrayList<Line> LineArray = new ArrayList<Line>();
		BufferedReader reader = null;
		// This creates the lines directory and refreshes mFileLinesList; the listing does not
		// choose the file.
		loadLinesFileList();
		try {
		    // Open and read the file into a StringBuilder
			String fileName = mPathLines.toString()+"/"+mFilename;
			Log.i(TAG, "file "+fileName);
		    InputStream in = new FileInputStream(fileName);
		    reader = new BufferedReader(
		        new InputStreamReader(in));
		    StringBuilder jsonString = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		        // Line breaks are omitted
		        jsonString.append(line);
		    }
		    // Parse the JSON using JSONTokener
		    JSONArray array = (JSONArray) new JSONTokener(jsonString.toString())
		        .nextValue();
		    // Build the array of lines from JSONObjects
		    for (int i = 0; i < array.length(); i++) {
		    	// If one malformed element throws, the whole load is discarded, exactly as in
		    	// loadBunker.
		    	LineArray.add(new Line(array.getJSONObject(i)));
		    }
		} catch (FileNotFoundException e) {
		    // A missing file yields an empty list
		} finally {
		    if (reader != null)
		        reader.close();
		}
		return LineArray;
	}
	
	public void saveBunker(ArrayList<Bunker> bunkers) throws JSONException,
	  IOException {
		// Build an array in JSON
		JSONArray array = new JSONArray();
		for (Bunker c : bunkers)
		    array.put(c.toJSON());
		
		// Write the file to disk
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "paintball/fields/");
		// The directory is created before the FileOutputStream is opened, because opening a file
		// in a missing directory throws FileNotFoundException.
		if (!cacheDir.exists()) {
	          cacheDir.mkdirs();
	    }
	    File f = new File(cacheDir, mFilename);
		
		Writer writer = null;
		Writer writer2 = null;
		try {
		    // The same JSON text goes to two places: a private app file named mFilename, which
		    // MODE_PRIVATE overwrites, and the external fields file. loadBunker reads only the
		    // external one.
		    OutputStream out = mContext.openFileOutput(mFilename,
		            Context.MODE_PRIVATE);
		    writer = new OutputStreamWriter(out);
		    OutputStream out2 = new FileOutputStream(f);
		    writer2 = new OutputStreamWriter(out2);
		    
		    writer.write(array.toString());
		    
		    writer2.write(array.toString());
		} finally {
		    if (writer != null)
		        writer.close();
		    if (writer2 != null)
		        writer2.close();
		}
	}
	
	public void saveField(ArrayList<Bunker> bunkers, String field) throws JSONException,
	  IOException {
		Log.i(TAG, "trying to save");
		// Build an array in JSON
		JSONArray array = new JSONArray();
		for (Bunker c : bunkers)
		    array.put(c.toJSON());
		Log.i(TAG, "after for loop");
		// Write the file to disk
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "paintball/fields/");
		if (!cacheDir.exists()) {
	          cacheDir.mkdirs();
	    }	
		// Only the external copy is written here. Field "north" becomes
		// paintball/fields/north.json, while "temp" becomes temp.jso.
		File f = new File(cacheDir, fieldFileName(field));
		Writer writer2 = null;
		try {
		    OutputStream out2 = new FileOutputStream(f);
		    writer2 = new OutputStreamWriter(out2);
		    writer2.write(array.toString());
		} finally {
			if (writer2 != null)
		        writer2.close();
		}
	}	
	
	public void saveLine(ArrayList<Line> lines) throws JSONException,
	  IOException {
		// Write the file to disk
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "paintball/lines/");
		if (!cacheDir.exists()) {
	          cacheDir.mkdirs();
	    }
	    File f = new File(cacheDir, mFilename);
	    // Build an array in JSON
	    JSONArray array = new JSONArray();
		for (Line c : lines)
		    array.put(c.toJSON());		
		
		Writer writer = null;
		Writer writer2 = null;
		try {
		    // As in saveBunker, the text is written to a private file and to the external lines
		    // file. loadLine reads only the external copy.
		    OutputStream out = mContext.openFileOutput(mFilename,
		            Context.MODE_PRIVATE);
		    writer = new OutputStreamWriter(out);
		    OutputStream out2 = new FileOutputStream(f);
		    writer2 = new OutputStreamWriter(out2);
		    
		    writer.write(array.toString());
		    
		    writer2.write(array.toString());
		} finally {
		    if (writer != null)
		        writer.close();
		    if (writer2 != null)
		        writer2.close();
		}
	}
	
	/**
	 * Writes the field's line file in the lines directory under the same name saveField gives its
	 * bunkers, so "temp" becomes temp.jso.
	 */
	public void saveLines(ArrayList<Line> lines, String field) throws JSONException,
	  IOException {
		// Build an array in JSON
		JSONArray array = new JSONArray();
		for (Line c : lines)
		    array.put(c.toJSON());		
		// Write the file to disk
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "paintball/lines/");
		if (!cacheDir.exists()) {
	          cacheDir.mkdirs();
	    }
	    File f = new File(cacheDir, fieldFileName(field));
		
		Writer writer2 = null;
		try {
		    // Opening the private file named mFilename in MODE_PRIVATE and closing it at once
		    // leaves that file empty. No JSON is written to it.
		    mContext.openFileOutput(mFilename,
		            Context.MODE_PRIVATE).close();
		    OutputStream out2 = new FileOutputStream(f);  
		    writer2 = new OutputStreamWriter(out2);
		    writer2.write(array.toString());
		} finally {
		    if (writer2 != null)
		        writer2.close();
		}
	}
	
	/**
	 * The name a field's bunkers and lines are saved under: field + ".json", or temp.jso for the
	 * working slot "temp".
	 */
	private static String fieldFileName(String field) {
		return field.equals("temp") ? field+".jso" : field+".json";
	}

	private void loadFileList() {
		  try {
		      // mkdirs reports failure by returning false rather than throwing. Only a
		      // SecurityException reaches this catch.
		      mPath.mkdirs();
		  }
		  catch(SecurityException e) {
		      Log.e(TAG, "unable to write on the sd card " + e.toString());	
		  }
		  if(mPath.exists()) {
		   FilenameFilter filter = new FilenameFilter() {
		           @Override
		           public boolean accept(File dir, String filename) {
		               File sel = new File(dir, filename);
		               Log.e(TAG, filename);
		               // Matches ".json" anywhere in the name, so "a.json" and "a.json.bak" pass
		               // but "temp.jso" does not. Subdirectories always pass.
		               return filename.contains(FTYPE) || sel.isDirectory();
		               }
		   };      
		   // File.list returns null if the directory cannot be read, so mFileList can be null
		   // here.
		   mFileList = mPath.list(filter);
		  }
		  else {
		      mFileList= new String[0];
		  }
	}

	private void loadLinesFileList() {
		  try {
			  mPathLines.mkdirs();
		  }
		  catch(SecurityException e) {
			  Log.e(TAG, "unable to write on the sd card " + e.toString());	
		  }
		  if(mPathLines.exists()) {
		   FilenameFilter filter = new FilenameFilter() {
		           @Override
		           public boolean accept(File dir, String filename) {
		               File sel = new File(dir, filename);
		               return filename.contains(FTYPE) || sel.isDirectory();
		               }
		   };      
		   // This uses the same filter rule as the fields listing: a name containing ".json"
		   // anywhere, or a directory.
		   mFileLinesList = mPathLines.list(filter);
		  }
		  else {
			  mFileLinesList= new String[0];
		  }
	}

	
}
