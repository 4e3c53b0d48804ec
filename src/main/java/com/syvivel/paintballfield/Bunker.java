/*
 * Holds one bunker placed on a paintball field and converts it to and from JSON. A bunker has an
 * image, an id, a mirror id, a type, a name, a rotation, a width and height, and two points named
 * current and origin. toJSON and the JSON constructor form a pair: toJSON writes the bitmap as
 * Base64 PNG text inside a nested object and writes the current point as PointF text. The
 * constructor parses both back and gives origin the same coordinates. The mirror id is not
 * written, so it reads back as 0. contains tests hits against the origin plus the stored width and
 * height, not against the bitmap's own size.
 */
package com.syvivel.paintballfield;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Bunker {
	public static final String TAG = "Bunker";
	private static final String JSON_ID = "id";
	private static final String JSON_OBJECT = "object";
	private static final String JSON_BITMAP = "bitmap";
	private static final String JSON_CURRENT = "current";
	private static final String JSON_HEIGHT = "height";
	private static final String JSON_WIDTH = "width";
	private static final String JSON_ROTATION = "rotation";
	private static final String JSON_TYPE = "type";
	private static final String JSON_NAME = "name";
	
	private int mBunkerID;
	private int mBunkerMirrorID;
	private Bitmap mBunker;
    /**
     * The two point constructors store the passed PointF in both fields as one shared object, so
     * changing it in place moves both until setCurrent or setOrigin replaces one.
     */
    private PointF mCurrent;
    private PointF mOrigin;
    private JSONObject mBitmapJSON;
    private double mHeight;   
    private double mWidth;
    private String mCurrentString;
    private String mName = "";
    private int mRotation;
    private int mType;
    
    /**
     * The bitmap stays null, and width, height, rotation and type stay zero until their setters
     * are called.
     */
    public Bunker(int bunker, PointF ev) {
        
        mCurrent = ev;
        mOrigin = ev;
        mBunkerID = bunker;
    }
      
    public Bunker(Bitmap bunker, PointF ev) {
        
        mCurrent = ev;
        mOrigin = ev;
        mBunker = bunker;
    }
    
    /**
     * Builds a bunker from its JSON form; "current" holds the point as text, e.g. "PointF(x, y)",
     * and "object" wraps the Base64 encoded bitmap under "bitmap".
     */
    public Bunker(JSONObject bunker) throws JSONException {
    	mBunkerID = bunker.getInt(JSON_ID);
    	mType = bunker.getInt(JSON_TYPE);
    	mCurrentString = bunker.get(JSON_CURRENT).toString();
    	// For "PointF(12.5, 40.0)" the x text is "12.5" and the y text is " 40.0", and
    	// Float.parseFloat trims the leading space. Only the first comma and the first parentheses
    	// are used.
    	int startx = mCurrentString.indexOf("(");
    	int endx = mCurrentString.indexOf(",");
    	int endy = mCurrentString.indexOf(")");
    	String strx = mCurrentString.substring(startx+1, endx);
    	String stry = mCurrentString.substring(endx+1, endy);
    	float floatx = Float.parseFloat(strx);
    	float floaty = Float.parseFloat(stry);
    	mCurrent = new PointF(floatx, floaty);
    	// This is a separate object from mCurrent, so here, unlike with the other constructors,
    	// moving one point in place leaves the other where it is.
    	mOrigin = new PointF(floatx, floaty);
    	mBitmapJSON = bunker.getJSONObject(JSON_OBJECT);
    	String bitmapString = mBitmapJSON.getString(JSON_BITMAP);
    	mBunker = getBitmapFromString(bitmapString);    	
    	mWidth  = bunker.getDouble(JSON_WIDTH);
    	mHeight  = bunker.getDouble(JSON_HEIGHT);    
    	mRotation  = bunker.getInt(JSON_ROTATION);
    	mName = bunker.getString(JSON_NAME);
    }    
    
    public JSONObject toJSON() throws JSONException {
        JSONObject bunker = new JSONObject();
        bunker.put(JSON_ID, mBunkerID);
        String jsonbitmap = getStringFromBitmap(mBunker);
        // The JSON parser accepts the single-quoted text. The Base64 alphabet has no quote
        // characters, so the encoded image cannot end the value early.
        JSONObject jsonbunker = new JSONObject("{'bitmap':'"+jsonbitmap+"'}");
        bunker.put(JSON_OBJECT, jsonbunker);
        // The PointF is stored as an object. When the JSON is turned into text, it is written as
        // its string form, which the JSON constructor parses.
        bunker.put(JSON_CURRENT, mCurrent);
        bunker.put(JSON_WIDTH, mWidth);
        bunker.put(JSON_HEIGHT, mHeight);
        bunker.put(JSON_ROTATION, mRotation);
        bunker.put(JSON_TYPE, mType);
        bunker.put(JSON_NAME, mName);
        return bunker;
    }
    
    public JSONObject toBunkerJSON() throws JSONException {
        JSONObject bunker = new JSONObject();
        bunker.put(JSON_BITMAP, mBunker);
        return bunker;
    }

	public double getmWidth() {
		return mWidth;
	}

	public void setmWidth(double mWidth) {
		this.mWidth = mWidth;
	}

	public double getmHeight() {
		return mHeight;
	}

	public void setmHeight(double mHeight) {
		this.mHeight = mHeight;
	}

	public Bitmap getBunker() {
		return mBunker;
	}

	public int getBunkerID() {
		return mBunkerID;
	}

	public void setBunkerID(int mBunkerID) {
		this.mBunkerID = mBunkerID;
	}
	
	public PointF getCurrent(){
	    return mCurrent;
	}
    
	public void setCurrent(PointF ev){
	    this.mCurrent = ev;
	}
	
	public PointF getOrigin(){
	    return mOrigin;
	}
    
	public void setOrigin(PointF ev){
	    this.mOrigin = ev;
	}
	   
	public int getmBunkerMirrorID() {
		return mBunkerMirrorID;
	}

	public void setmBunkerMirrorID(int mBunkerMirrorID) {
		this.mBunkerMirrorID = mBunkerMirrorID;
	}
	
	/**
	 * With origin (10, 20), width 30 and height 40, the point (25, 30) is inside. Points on the
	 * edges, such as x = 10 or x = 40, are outside.
	 */
	public boolean contains(float x, float y){
		Log.i(TAG, "Bunker origin "+mOrigin+" Intersect x "+x+" Intersect y "+y+" Bunker x width "+mWidth+" Bunker y height "+mHeight);
		boolean exists = false;
		if((x > mOrigin.x && x < mOrigin.x + mWidth)&&(y > mOrigin.y && y < mOrigin.y + mHeight)){
			Log.i(TAG, "Existing Bunker found");
			exists = true;
		}
		return exists;
	}
	
	private Bitmap getBitmapFromString(String jsonString) {
	    // Base64.DEFAULT is used on both sides, so the line breaks that encoding inserts are
	    // accepted on decode. decodeByteArray returns null for bytes it cannot decode as an image.
	    byte[] decodedString = Base64.decode(jsonString, Base64.DEFAULT);
	    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	    return decodedByte;
	}
	
	private String getStringFromBitmap(Bitmap bitmapPicture) {
		 final int COMPRESSION_QUALITY = 100;
	     String encodedImage;
	     ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
	     // PNG is lossless, so the quality value does not change the bytes that are written.
	     bitmapPicture.compress(Bitmap.CompressFormat.PNG, COMPRESSION_QUALITY,
	                                            byteArrayBitmapStream);
	     byte[] b = byteArrayBitmapStream.toByteArray();
	     encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
	     return encodedImage;
	}
	
	public int getmRotation() {
		return mRotation;
	}

	public void setmRotation(int mRotation) {
		this.mRotation = mRotation;
	}


	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}
}
