/*
 * Picks a random character and one of its images using on/off flags stored in SQLite, decodes that
 * image into a Bitmap, and works out where and how large to draw it. setImage is the entry point:
 * it builds anchor coordinates from the Global screen size, walks character ids past those whose
 * OFF column reads "1", then calls a per-character loader. Each loader keeps drawing random image
 * columns until one is not "0" and names an existing drawable. The full-screen loaders also set
 * size and position from the anchors, while the widget loaders read per-widget rows and set only
 * the bitmap. Callers read image, srcRect and destRect afterwards and call destroyImage to free
 * the bitmap.
 */
package alnorio.y.prettygirls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.util.Random;

/**
 * Results are left in public fields that each setImage call overwrites, so callers read image,
 * srcRect and destRect only after setImage has returned.
 */
public class MyChara 
{
	public Context mContext;
	public Resources mResource;
	/**
	 * Holds every on/off flag lookup; readDB takes a table, the key columns, their values and the
	 * column whose value is returned as a string.
	 */
	MySQLite mSQLite;
		
	/**
	 * widget_id stays 0 here, so setImage reads Global.chara_table and uses the full-screen
	 * loaders that also compute layout.
	 */
	public MyChara(Context context, Resources resource) 
	{
		mContext = context;
		mResource = resource;
		mSQLite = new MySQLite(mContext);
	}
	
	/**
	 * 0 means full-screen mode; any other value switches every read to Global.chara_widget_table
	 * keyed by both widget_id and chara_id.
	 */
	private int widget_id = 0;  // ウィジェットID
	public MyChara(Context context, Resources resource, int widgetId) 
	{
		mContext = context;
		mResource = resource;
		mSQLite = new MySQLite(mContext);
		widget_id = widgetId;
	}
	
	/**
	 * Anchor coordinates filled in by setImage from the current screen size; the full-screen
	 * loaders place the image relative to them, so they are all zero unless setImage has run
	 * first.
	 */
	private int posX_left;
	private int posX_toleft;
	private int posX_center;
	private int posX_toright;
	private int posX_right;
	private int posY_top;
	private int posY_upper1;
	private int posY_upper2;
	private int posY_center;
	private int posY_lower1;
	private int posY_lower2;
	private int posY_bottom;
	
	public Bitmap image;		// 画像
	public int image_width;		// 画像の幅
	public int image_height;	// 画像の高さ
	
	public int pos_x;	        // 表示位置
	public int pos_y;
	public int size;	        // 表示サイズ
	
	/**
	 * Step, +1 or -1, that setImage uses to move from a switched-off character id to the next one.
	 */
	int rSign;
	
	/** 画像表示のためのRect */
	Rect srcRect;
	Rect destRect;
	
	// キャラクタIDを記録
	int record_id;
	// 読み込んだデータベースのカラム名を記録
	String db_column;
	
	/**
	 * Runs in a fixed order: anchors first, then the choice of character id, then the loader, then
	 * the rectangles built from the loader's results. It returns early with Global.charaDraw false
	 * when every character is switched off.
	 */
	public void setImage()
	{
		// Set before the checks so that only the all-off path clears it again.
		Global.charaDraw = true;  // 描写開始
			
		posX_left = 0;
		// With a 1080-pixel-wide screen this gives toleft 360, center 540, toright 720 and right
		// 1080.
		posX_toleft = Global.screen_width / 3;
		posX_center = Global.screen_width / 2;
		posX_toright = Global.screen_width * 2 / 3;
		posX_right = Global.screen_width;
		
		posY_top = 0;
		// With a 1920-pixel-high screen this gives upper1 384, upper2 768, center 960, lower1
		// 1152, lower2 1536 and bottom 1920.
		posY_upper1 = Global.screen_height * 1 / 5;
		posY_upper2 = Global.screen_height * 2 / 5;
		posY_center = Global.screen_height / 2;
		posY_lower1 = Global.screen_height * 3 / 5;
		posY_lower2 = Global.screen_height * 4 / 5;
		posY_bottom = Global.screen_height;
			
		// キャラクタをDBから読み込む => 画像ファイルをbitmapへ書き込む
    	Random rand = new Random();
		// nextInt(2) returns 0 or 1, and 0 is mapped to -1, so the walk goes up or down at random.
		rSign = rand.nextInt(2);
		if(rSign == 0) rSign = -1;
		// The starting id is 1, 2 or 3.
		record_id = rand.nextInt(3) + 1;
		db_column = "chara1_OFF";
		int loop = 0;
		try{
			// Allows chara_num+1 passes, so loop can only end at chara_num+1 if every read
			// returned "1". A break on the first id that is not "1" leaves loop at or below
			// chara_num.
			for(loop = 0; loop < Global.chara_num+1; loop++){
				String[] column = {"chara_id"}; 
				String[] word = {String.valueOf(record_id)};
				String table = Global.chara_table;
				// Widget mode repeats the same OFF check on the widget's own row by adding
				// widget_id to the key.
				if(widget_id != 0){	// a widget reads its own rows, which its settings screen writes
					table = Global.chara_widget_table;
					column = new String[]{"widget_id", "chara_id"};
					word = new String[]{String.valueOf(widget_id), String.valueOf(record_id)};
				}
				String data = mSQLite.readDB(table, column, word, db_column);
				// "1" in the OFF column skips this id. For example, with chara_num 3 and rSign -1,
				// id 1 steps to 0 and wraps to 3; with rSign +1, id 3 wraps to 1.
				if (data.equals("1")) {
					record_id = record_id + rSign;
					if(record_id > Global.chara_num) {
						record_id = 1;
					}else if(record_id < 1){
						record_id = Global.chara_num;
					}
					log("off1 loop = "+(loop+1));
				}
				else {
					log("off2 loop = "+loop);
					break;
				}
			}
		}catch(Exception e){
			// An exception leaves loop at the pass that failed, which is at most chara_num, so
			// drawing goes ahead with the current record_id.
			log("off3 loop = "+loop);
		}
		// Only true when every pass found the character switched off.
		if(loop > Global.chara_num){
			Global.charaDraw = false;  // すべてOFFなので描写はしない
			return;
		}else if(widget_id != 0){
			log("setCharaWidgetImage");

			switch(record_id){
			case 1:
	    		setAyameWidget();
				break;
			case 2:
		    	setMonicaWidget();
				break;
			case 3:
		    	setFreesiaWidget();
				break;
			}
		}else{  // ウィジェット以外
			log("setCharaImage");
			// 画像読み込み
			switch(record_id){
			case 1:
	    		setAyame();
				break;
			case 2:
		    	setMonica();
				break;
			case 3:
		    	setFreesia();
				break;
			}
		}
		// Dimensions come from whichever bitmap the loader decoded, so srcRect always covers the
		// whole image.
		image_width = image.getWidth();		// 画像の幅を設定
		image_height = image.getHeight();	// 画像の高さを設定
		
		// 表示用のRectを設定
		srcRect = new Rect(0, 0, image_width, image_height);
		// A square of side size with its top-left corner at (pos_x, pos_y). The widget loaders do
		// not set these three fields, so in widget mode the rectangle uses whatever values they
		// already hold.
		destRect = new Rect(pos_x, pos_y, pos_x+size, pos_y+size);
	}

    /**
     * Chooses an enabled image for character 1, decodes it into image and sets size, pos_x and
     * pos_y from the anchors that setImage has already computed.
     */
    public void setAyame( )
    {
		// キャラクタID => 画像ファイル名
		int rId = 0;
				
		int rId_index = 0;
		Random rand = new Random();
		int rId_loop = 0;
		int no = 0;
		// getIdentifier returns 0 for a name with no matching drawable, so the loop repeats until
		// both the flag and the resource are valid.
		while (rId == 0){	    	
			// The index runs from 1 to Global.ayame_num and chooses both the flag column chara1_N
			// and the drawable chara_ayame1_N.
			rId_index = rand.nextInt(Global.ayame_num)+1;
			db_column = "chara1_"+rId_index;
			try{
				String[] column = {"chara_id"}; 
				String[] word = {String.valueOf(record_id)};
				String data = mSQLite.readDB(Global.chara_table, column, word, db_column);
				// Only "0" counts as off; any other value, "1" included, enables the image.
				if(!data.equals("0")){	// ONの時のみ実行
					rId = mResource.getIdentifier("chara_ayame1_"+rId_index, "drawable", mContext.getPackageName());
				}
				// Set even when the flag is "0"; the loop then goes round again and overwrites it.
				no = rId_index;
				log("db_column1 = "+db_column);
			}catch(Exception e){
				no = rand.nextInt(10)+1;
				rId = mResource.getIdentifier("chara_ayame1_"+no, "drawable", mContext.getPackageName());
				log("db_column2 = "+db_column);
			}
			rId_loop++;
			// After 1000 passes, each further pass forces a random image from 1 to 10, so the loop
			// ends as soon as such a drawable exists even if every flag is "0".
			if(rId_loop > 1000) {
				no = rand.nextInt(10)+1;
				rId = mResource.getIdentifier("chara_ayame1_"+no, "drawable", mContext.getPackageName());
			}
		}

		image = BitmapFactory.decodeResource(mResource, rId);
		
		// The base size is the screen width when Global.rotation is 0 and the screen height
		// otherwise.
		int charaWidth;
		if(Global.rotation == 0){
			charaWidth = Global.screen_width;
		}else{
			charaWidth = Global.screen_height;
		}

		// Each image number has its own size and anchor. Example: width 1080, height 1920, no 1
		// gives size 540, pos_x 720-270=450 and pos_y 1152-270=882.
		switch(no){
		case 1:
			size = charaWidth/2;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 2:
			size = charaWidth * 2 / 3;
			pos_x = posX_left ;
			pos_y = posY_lower1 - size/2;
			break;
		case 3:
			size = charaWidth * 2 / 3;
			pos_x = posX_right - size;
			pos_y = posY_lower1 - size/2;
			break;
		case 4:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 5:
			size = charaWidth * 2 / 3;
			pos_x = posX_toleft - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 6:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 7:
			// At 1.5 times charaWidth the image is wider than the screen. Example: width 1080
			// gives size 1620, pos_x 540-810=-270, so it hangs over both edges, and pos_y
			// 1536-972=564.
			size = charaWidth * 3 / 2;
			pos_x = posX_center - size/2;
			pos_y = posY_lower2 - size*3/5;
			break;
		case 8:
			// Full-width square pinned to the bottom-right corner: with 1080x1920 this is pos_x 0
			// and pos_y 840.
			size = charaWidth;
			pos_x = posX_right - size;
			pos_y = posY_bottom - size;
			break;
		case 9:
			size = charaWidth * 3 / 2;
			pos_x = posX_center - size/2;
			pos_y = posY_lower2 - size*3/5;
			break;
		case 10:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_upper2 - size/2;
			break;
		case 11:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 12:
			size = charaWidth / 2;
			pos_x = posX_right - size;
			pos_y = posY_lower1 - size/2;
			break;
		case 13:
			size = charaWidth * 2 / 3;
			pos_x = posX_toleft - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 14:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 15:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 16:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 17:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_center - size/2;
			break;
		case 18:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 19:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 20:
			size = charaWidth / 1;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		// no is always at least 1 when the loop ends, so this branch is reached only for indexes
		// above 20.
		default:
			size = charaWidth / 2;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		}
    }

    /**
     * Uses the same selection, retry and fallback rules as setAyame with chara_monica1_ drawables
     * and Global.monica_num, but with its own layout for each image number.
     */
    public void setMonica( )
    {
		// キャラクタID => 画像ファイル名
		int rId = 0;
				
		int rId_index = 0;
		Random rand = new Random();
		int rId_loop = 0;
		int no = 0;
		while (rId == 0){	    	
			rId_index = rand.nextInt(Global.monica_num)+1;
			db_column = "chara1_"+rId_index;
			try{
				String[] column = {"chara_id"}; 
				String[] word = {String.valueOf(record_id)};
				String data = mSQLite.readDB(Global.chara_table, column, word, db_column);
				if(!data.equals("0")){	// ONの時のみ実行
					rId = mResource.getIdentifier("chara_monica1_"+rId_index, "drawable", mContext.getPackageName());
				}
				no = rId_index;
			}catch(Exception e){
				no = rand.nextInt(10)+1;
				rId = mResource.getIdentifier("chara_monica1_"+no, "drawable", mContext.getPackageName());
			}
			rId_loop++;
			if(rId_loop > 1000) {
				no = rand.nextInt(10)+1;
				rId = mResource.getIdentifier("chara_monica1_"+no, "drawable", mContext.getPackageName());
			}
		}

		image = BitmapFactory.decodeResource(mResource, rId);
		
		int charaWidth;
		if(Global.rotation == 0){
			charaWidth = Global.screen_width;
		}else{
			charaWidth = Global.screen_height;
		}

		switch(no){
		// Full-width square in the bottom-right corner, the layout that setAyame gives to image 8.
		case 1:
			size = charaWidth;
			pos_x = posX_right - size;
			pos_y = posY_bottom - size;
			break;
		case 2:
			size = charaWidth * 2 / 3;
			pos_x = posX_left ;
			pos_y = posY_lower1 - size/2;
			break;
		case 3:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 4:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 5:
			size = charaWidth * 2 / 3;
			pos_x = posX_toleft - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 6:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 7:
			size = charaWidth / 2;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 8:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 9:
			size = charaWidth * 3 / 2;
			pos_x = posX_center - size/2;
			pos_y = posY_lower2 - size*3/5;
			break;
		case 10:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 11:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 12:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 13:
			size = charaWidth * 2 / 3;
			pos_x = posX_toleft - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 14:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 15:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 16:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 17:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 18:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 19:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_upper2 - size/2;
			break;
		case 20:
			size = charaWidth / 1;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		default:
			size = charaWidth / 2;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		}
    }    
    
    /**
     * Uses the same selection rules as setAyame with chara_freesia1_ drawables and
     * Global.freesia_num, and its own layout for each image number.
     */
    public void setFreesia( )
    {
		// キャラクタID => 画像ファイル名
		int rId = 0;
				
		int rId_index = 0;
		Random rand = new Random();
		int rId_loop = 0;
		int no = 0;
		while (rId == 0){	    	
			rId_index = rand.nextInt(Global.freesia_num)+1;
			db_column = "chara1_"+rId_index;
			try{
				String[] column = {"chara_id"}; 
				String[] word = {String.valueOf(record_id)};
				String data = mSQLite.readDB(Global.chara_table, column, word, db_column);
				if(!data.equals("0")){	// ONの時のみ実行
					rId = mResource.getIdentifier("chara_freesia1_"+rId_index, "drawable", mContext.getPackageName());
				}
				no = rId_index;
			}catch(Exception e){
				no = rand.nextInt(10)+1;
				rId = mResource.getIdentifier("chara_freesia1_"+no, "drawable", mContext.getPackageName());
			}
			rId_loop++;
			if(rId_loop > 1000) {
				no = rand.nextInt(10)+1;
				rId = mResource.getIdentifier("chara_freesia1_"+no, "drawable", mContext.getPackageName());
			}
		}
		log("db_column = "+db_column);

		image = BitmapFactory.decodeResource(mResource, rId);
		
		int charaWidth;
		if(Global.rotation == 0){
			charaWidth  = Global.screen_width;
		}else{
			charaWidth = Global.screen_height;
		}

		switch(no){
		case 1:
			size = charaWidth;
			pos_x = posX_right - size;
			pos_y = posY_bottom - size;
			break;
		case 2:
			// Sits against the top edge rather than being centred on a horizontal anchor.
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_top;
			break;
		case 3:
			size = charaWidth / 2;
			pos_x = posX_right - size;
			pos_y = posY_lower1 - size/2;
			break;
		case 4:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 5:
			size = charaWidth * 2 / 3;
			pos_x = posX_toleft - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 6:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 7:
			size = charaWidth * 2 / 3;
			pos_x = posX_toleft - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 8:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 9:
			size = charaWidth * 3 / 2;
			pos_x = posX_center - size/2;
			pos_y = posY_lower2 - size*3/5;
			break;
		case 10:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 11:
			size = charaWidth * 2 / 3;
			pos_x = posX_toleft - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 12:
			size = charaWidth * 2 / 3;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 13:
			size = charaWidth * 2 / 3;
			pos_x = posX_left ;
			pos_y = posY_lower1 - size/2;
			break;
		case 14:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 15:
			size = charaWidth * 2 / 3;
			pos_x = posX_toleft - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 16:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 17:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 18:
			size = charaWidth * 2 / 3;
			pos_x = posX_toleft - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 19:
			size = charaWidth * 2 / 3;
			pos_x = posX_toright - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		case 20:
			size = charaWidth / 1;
			pos_x = posX_toleft - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		default:
			size = charaWidth / 2;
			pos_x = posX_center - size/2;
			pos_y = posY_lower1 - size/2;
			break;
		}
    }

    /**
     * Widget form of setAyame: flags come from this widget's row in Global.chara_widget_table, and
     * only image is set, with no size or position.
     */
    public void setAyameWidget( )
    {
		// キャラクタID => 画像ファイル名
		int rId = 0;
				
		int rId_index = 0;
		Random rand = new Random();
		int rId_loop = 0;
		int no = 0;
		while (rId == 0){	    	
			rId_index = rand.nextInt(Global.ayame_num)+1;
			db_column = "chara1_"+rId_index;
			try{
				String[] column = {"widget_id", "chara_id"}; 
				String[] word = {String.valueOf(widget_id), String.valueOf(record_id)};
				String data = mSQLite.readDB(Global.chara_widget_table, column, word, db_column);
				if(!data.equals("0")){	// ONの時のみ実行
					rId = mResource.getIdentifier("chara_ayame1_"+rId_index, "drawable", mContext.getPackageName());
				}
				// no is not updated on this path; in these widget loaders it is written only by
				// the fallbacks and never read afterwards.
				log("db_column1 = "+db_column);
			}catch(Exception e){
				no = rand.nextInt(10)+1;
				rId = mResource.getIdentifier("chara_ayame1_"+no, "drawable", mContext.getPackageName());
				log("db_column2 = "+db_column);
			}
			rId_loop++;
			if(rId_loop > 1000) {
				no = rand.nextInt(10)+1;
				rId = mResource.getIdentifier("chara_ayame1_"+no, "drawable", mContext.getPackageName());
			}
		}

		image = BitmapFactory.decodeResource(mResource, rId);
    }

    /**
     * Widget form of setMonica, with the same widget-row lookup and 1000-pass fallback; only image
     * is set.
     */
    public void setMonicaWidget( )
    {
		// キャラクタID => 画像ファイル名
		int rId = 0;
				
		int rId_index = 0;
		Random rand = new Random();
		int rId_loop = 0;
		int no = 0;
		while (rId == 0){	    	
			rId_index = rand.nextInt(Global.monica_num)+1;
			db_column = "chara1_"+rId_index;
			try{
				String[] column = {"widget_id", "chara_id"}; 
				String[] word = {String.valueOf(widget_id), String.valueOf(record_id)};
				String data = mSQLite.readDB(Global.chara_widget_table, column, word, db_column);
				if(!data.equals("0")){	// ONの時のみ実行
					rId = mResource.getIdentifier("chara_monica1_"+rId_index, "drawable", mContext.getPackageName());
				}
			}catch(Exception e){
				no = rand.nextInt(10)+1;
				rId = mResource.getIdentifier("chara_monica1_"+no, "drawable", mContext.getPackageName());
			}
			rId_loop++;
			if(rId_loop > 1000) {
				no = rand.nextInt(10)+1;
				rId = mResource.getIdentifier("chara_monica1_"+no, "drawable", mContext.getPackageName());
			}
		}

		image = BitmapFactory.decodeResource(mResource, rId);
	}
    
    /**
     * Widget form of setFreesia, with the same widget-row lookup and 1000-pass fallback; only
     * image is set.
     */
    public void setFreesiaWidget( )
    {
		// キャラクタID => 画像ファイル名
		int rId = 0;
				
		int rId_index = 0;
		Random rand = new Random();
		int rId_loop = 0;
		int no = 0;
		while (rId == 0){	    	
			rId_index = rand.nextInt(Global.freesia_num)+1;
			db_column = "chara1_"+rId_index;
			try{
				String[] column = {"widget_id", "chara_id"}; 
				String[] word = {String.valueOf(widget_id), String.valueOf(record_id)};
				String data = mSQLite.readDB(Global.chara_widget_table, column, word, db_column);
				if(!data.equals("0")){	// ONの時のみ実行
					rId = mResource.getIdentifier("chara_freesia1_"+rId_index, "drawable", mContext.getPackageName());
				}
			}catch(Exception e){
				no = rand.nextInt(10)+1;
				rId = mResource.getIdentifier("chara_freesia1_"+no, "drawable", mContext.getPackageName());
			}
			rId_loop++;
			if(rId_loop > 1000) {
				no = rand.nextInt(10)+1;
				rId = mResource.getIdentifier("chara_freesia1_"+no, "drawable", mContext.getPackageName());
			}
		}
		log("db_column = "+db_column);
		image = BitmapFactory.decodeResource(mResource, rId);
    }
	
	/**
	 * キャラクタの画像を破棄する
	 */
	public void destroyImage() {
		// recycle frees the bitmap's pixel memory; clearing the field makes a second call do
		// nothing, and setImage must run again before the image can be drawn.
		if(image != null) {
			image.recycle();
			image = null;
		}
	}
		
	/**
	 * The body is empty, so no log call in this class produces output, though the strings passed
	 * to it are still built.
	 */
	public static void log(String message) {
	}
    
}
