/*
 * Chooses a random drawable named background_N, decodes it, and builds a source crop from its top
 * edge that matches the screen's aspect ratio, plus a full-screen destination, for the wallpaper
 * engine to draw. The rotated variant does the same with the screen's width and height swapped.
 */
package alnorio.y.prettygirls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.util.Random;

public class MyBackGround {

	public Context mContext;
    public Resources mResource;
    public Bitmap image;
    public int image_width,image_height;
    public int pos_x,pos_y;
    public int size;
    Rect srcRect, destRect;
	
	 public MyBackGround(Context context,Resources resource){
	 	mContext = context;
	 	mResource = resource;
	 }
	 
	 public void setImage(){
		 Random rand = new Random();
		 // Yields 1 to background_num; background_num must be positive.
		 int image_no = rand.nextInt(Global.background_num) + 1;
		 int ImgResId = mResource.getIdentifier("background_" + image_no, "drawable", mContext.getPackageName());
		 image = BitmapFactory.decodeResource(mResource, ImgResId);
		    
	 	 image_width = image.getWidth();
	 	 image_height = image.getHeight();
	 	 // Keeps the full image width and scales the height to the screen ratio, e.g. a
	 	 // 1000-pixel-wide image on a 1080x1920 screen gives 1000*1920/1080 = 1777 rows;
	 	 // screen_width must be nonzero.
	 	 srcRect = new Rect(0,0,image_width,image_width*Global.screen_height/Global.screen_width);
	 	 destRect = new Rect(0,0,Global.screen_width,Global.screen_height);
	 }
	 
	 public void setImageRotated(){
		 Random rand = new Random();
		 int image_no = rand.nextInt(Global.background_num) + 1;
		 int ImgResId = mResource.getIdentifier("background_" + image_no, "drawable", mContext.getPackageName());
		 image = BitmapFactory.decodeResource(mResource, ImgResId);
		    
	 	 image_width = image.getWidth();
	 	 image_height = image.getHeight();
	 	 srcRect = new Rect(0,0,image_width,image_width*Global.screen_width/Global.screen_height);
	 	 destRect = new Rect(0,0,Global.screen_height,Global.screen_width);
	 }
	 	 
	 /**
	  * When no bitmap is held this does nothing, so repeated calls have no effect.
	  */
	 public void destroyImage(){
		 if (image != null) {
			 image.recycle();
			 image = null;
		 }
	 }
}
