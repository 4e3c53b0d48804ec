/*
 * Keeps one shared in-memory list of drawn lines in a static instance, loaded and saved through a
 * JSONSerializer on the paintball/lines directory. get(Context) builds the instance once and then
 * reuses it, while get(Context, String) replaces it on every call. Unlike BunkerLab's default
 * instance, this default instance loads Line.json instead of starting empty.
 */
package com.syvivel.paintballfield;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class LineLab {
	private ArrayList<Line> mLine;
	private static LineLab sLineLab;
	private Context mAppContext;
	private JSONSerializer mSerializer;
	private static final String TAG = "LineLab";
	private static final String FILENAME = "Line.json";
	
	public static LineLab get(Context c){
		if(sLineLab == null){
			sLineLab = new LineLab(c.getApplicationContext());
		}
		return sLineLab;
	}
	
	/**
	 * Always builds a new lab from the named file; only a null name loads the default Line.json.
	 */
	public static LineLab get(Context c, String file){
		if(file != null){
			sLineLab = new LineLab(c.getApplicationContext(), file);
		} else {
			sLineLab = new LineLab(c.getApplicationContext());	
		}
		
		return sLineLab;
	}
	
	private LineLab(Context appContext) {
		mAppContext = appContext;
		mSerializer = new JSONSerializer(mAppContext, FILENAME);
		try {
			Log.d(TAG, "Loading blank Lines Array ");
			mLine = new ArrayList<Line>();
			Log.d(TAG, "Trying to load Lines ");
			// A missing Line.json gives an empty list. Any other error reaches the catch, which
			// also leaves an empty list.
			mLine = mSerializer.loadLine();
			Log.d(TAG, "Lines "+mLine);
		} catch (Exception e) {
			mLine = new ArrayList<Line>();
			Log.e(TAG, "Error loading lines: ", e);
		}		
	}	
	
	private LineLab(Context appContext, String file) {
		Log.d(TAG, "Trying to load");
		mAppContext = appContext;
		mSerializer = new JSONSerializer(mAppContext, file);
		try {
			Log.d(TAG, "Trying to load selected field");
		    mLine = mSerializer.loadLine();
		} catch (Exception e) {
			mLine = new ArrayList<Line>();
			Log.e(TAG, "Error loading lines: ", e);
		}	
	}	
	
	/**
	 * Returns the live list, so callers' changes are what saveLine and saveLines write.
	 */
	public ArrayList<Line> getLine(){
		 return mLine;
	}
	
	public boolean saveLine(){
		  boolean saver = true;
		  try {
		      // Writes under the lab's file name both to private storage and to paintball/lines.
		      mSerializer.saveLine(mLine);
		  } catch (Exception e){
			  saver = false;
		     Log.e(TAG, "Error saving bunkers: ", e);
		  }		  
		  return saver;
	}	
	
	/**
	 * Saves to field + ".json" in the lines directory, or temp.jso for "temp".
	 */
	public boolean saveLines(String field){
		  boolean saver = true;
		  try {
		      mSerializer.saveLines(mLine, field);
		  } catch (Exception e){
			  saver = false;
		     Log.e(TAG, "Error saving bunkers: ", e);
		  }		  
		  return saver;
	}	
	
	public void deleteLine(Line c) {
		// Line does not override equals, so only that exact instance is removed.
		mLine.remove(c);
	}
	

}
