package com.syvivel.paintballfield;

import android.graphics.Bitmap;

/**
 * Every method returns a fixed 0 or null, and no state is kept.
 */
public class MyBitmap {

    public int originX(){
        int x = 0;
        return x;
    }
    
    public int originY(){
        int y = 0;
        return y;
    }
    
    public int width(){
        int width = 0;
        return width;
    }
    
    public int height(){
        int height = 0;
        return height;        
    }

    public Bitmap getBitmap() {
        return null;
    }    
}
