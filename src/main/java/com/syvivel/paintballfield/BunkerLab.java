/*
 * Keeps one shared in-memory list of bunkers in a static instance and writes it out through a
 * JSONSerializer. get(Context) creates a blank lab on its first call and reuses it afterwards.
 * get(Context, String) replaces the shared instance on every call and loads the named file from
 * the fields directory. Callers change the returned list directly, then call saveBunker or
 * saveField to write it.
 */
package com.syvivel.paintballfield;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class BunkerLab {
	private ArrayList<Bunker> mBunker;
	private static BunkerLab sBunkerLab;
	private Context mAppContext;
	private JSONSerializer mSerializer;
	private static final String TAG = "BunkerLab";
	private static final String FILENAME = "Bunker.json";
	
	public static BunkerLab get(Context c){
		if(sBunkerLab == null){
			// Keeps the application context rather than the caller's, because the instance is
			// static and outlives any one screen.
			sBunkerLab = new BunkerLab(c.getApplicationContext());
		}
		return sBunkerLab;
	}
	
	/**
	 * Always builds a new lab from the named file; only a null name gives a blank lab.
	 */
	public static BunkerLab get(Context c, String file){
		if(file != null){
			sBunkerLab = new BunkerLab(c.getApplicationContext(), file);
		} else {
			sBunkerLab = new BunkerLab(c.getApplicationContext());	
		}
		
		return sBunkerLab;
	}
	
	
	private BunkerLab(Context appContext) {
		mAppContext = appContext;
		// The serializer is bound to Bunker.json, so saveBunker writes under that name. Nothing is
		// read here.
		mSerializer = new JSONSerializer(mAppContext, FILENAME);
		try {
			Log.d(TAG, "Creating blank file ");
		    mBunker = new ArrayList<Bunker>();
		} catch (Exception e) {
			mBunker = new ArrayList<Bunker>();
			Log.e(TAG, "Error loading titles: ", e);
		}		
	}	
	
	private BunkerLab(Context appContext, String file) {
		Log.d(TAG, "Trying to load");
		mAppContext = appContext;
		mSerializer = new JSONSerializer(mAppContext, file);
		try {
			Log.d(TAG, "Trying to load selected field");
		    mBunker = mSerializer.loadBunker();
		} catch (Exception e) {
			mBunker = new ArrayList<Bunker>();
			Log.e(TAG, "Error loading titles: ", e);
		}	
	}	
	
	/**
	 * Returns the live list, not a copy, so callers' changes are what saveBunker and saveField
	 * write.
	 */
	public ArrayList<Bunker> getBunker(){
		 return mBunker;
	}
	
	public Bunker getBunker(int id) {
		// Scans in order and returns the first bunker with a matching id, or null if none matches.
		// With duplicate ids, later bunkers are never found.
		for(Bunker c : mBunker) {
			if(c.getBunkerID() == id)
				return c;
		}
		return null;
	}
	
	public boolean saveBunker(){
		  boolean saver = true;
		  try {
		      mSerializer.saveBunker(mBunker);
		  } catch (Exception e){
			  saver = false;
		     Log.e(TAG, "Error saving bunkers: ", e);
		  }		  
		  return saver;
	}
	
	public boolean saveField(String field){
		  boolean saver = true;
		  try {
			  Log.d(TAG, "saveField "+field);
		      mSerializer.saveField(mBunker, field);
		  } catch (Exception e){
			  saver = false;
		     Log.e(TAG, "Error saving bunkers: ", e);
		  }		  
		  return saver;
	}	
	
	public void deleteBunker(Bunker c) {
		// Bunker does not override equals, so only that exact instance is removed.
		mBunker.remove(c);
	}
		

}
