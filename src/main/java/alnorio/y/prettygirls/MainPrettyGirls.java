/*
 * Runs a live wallpaper that redraws a randomly chosen background, and optionally a character
 * image, only when asked rather than on a timer. The engine constructor seeds database flags once,
 * and the surface callbacks record the holder and the screen size. Showing the wallpaper rebuilds
 * the image objects and starts a polling thread. Screen-off broadcasts, double taps and surface
 * changes only set the volatile fReDraw flag, which that thread acts on within about 100 ms. Image
 * rebuilding and drawing both lock on the service instance, so they never overlap.
 */
package alnorio.y.prettygirls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class MainPrettyGirls extends WallpaperService {
	/**
	 * Lives on the outer service, so every engine it creates uses the same instance; it is
	 * replaced on each show under the service lock.
	 */
	private MyChara mChara;
	private MyBackGround mBackGround;

	public void log(String string) {
	}

	@Override
	public Engine onCreateEngine(){
		return new WallpaperEngine(getResources());
	}

	public class WallpaperEngine extends Engine implements Runnable {
		/**
		 * Refers to the single draw thread that should keep running; run() compares itself against
		 * it.
		 */
		private volatile Thread thread;
		private SurfaceHolder holder;
		/**
		 * Written by the main thread, the broadcast receiver and the gesture callback, and read by
		 * the draw thread, hence volatile.
		 */
		private volatile boolean fReDraw;
		private Context mContext = getBaseContext();
		private GestureDetector gestureDetector;

		String db_column;
		int record_id;
		MySQLite mSQLite;
		private Resources mR;

		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action == null) {
				} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					// Only screen off queues a redraw; a null action or screen on does nothing.
					fReDraw = true;
				}
			}
		};

		public WallpaperEngine(Resources resource) {
			mR = resource;
			mSQLite = new MySQLite(mContext);
			Global.prf = getSharedPreferences("alnorio.y.prettygirls_preferences",MODE_PRIVATE);
			Global.upgrade = Global.prf.getInt("upgrade", 0);

			// First run: seed the per-character flags (first 10 set, rest cleared)
			if(!Global.prf.getBoolean("DB_initialized",false)){
				// For each record id from 1 to chara_num, writes every column from chara1_1 to
				// chara1_ayame_num; a failed write is skipped silently and the loop goes on.
				for(int j=1;j<=Global.chara_num;j++){
					  record_id = j;
					  for(int i=1;i<=Global.ayame_num;i++){
						  db_column = "chara1_" + i;
						    try{
						    	String[] where_args = {"chara_id"};
						    	String[] where_values = {String.valueOf(record_id)};
						    	if(i <= 10)	mSQLite.writeDB(Global.chara_table, where_args, where_values, db_column, "1");
						    	else mSQLite.writeDB(Global.chara_table, where_args, where_values, db_column, "0");
						    } catch(Exception e) {
						    }
					  }
				  }
				  // The flag is committed only after the loop, so seeding that never reaches this
				  // point runs again in full on the next engine creation.
				  SharedPreferences.Editor editor = Global.prf.edit();
				  editor.putBoolean("DB_initialized",true);
				  editor.commit();
				  log("db_initialize1"); 
			}
		}
		
		private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector
				.SimpleOnGestureListener(){
					// A double tap only queues a redraw; the drawing itself stays on the poll
					// thread.
					public boolean onDoubleTap(MotionEvent e){
						fReDraw = true;
						return super.onDoubleTapEvent(e);
					}
		};
				
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			log("onSurfaceCreated");
			mContext = getBaseContext();
			this.holder = holder;

			// Both actions share one receiver, which is registered on each surface creation and
			// unregistered in onSurfaceDestroyed.
			mContext.registerReceiver(broadcastReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_ON));
			mContext.registerReceiver(broadcastReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_OFF));
			gestureDetector = new GestureDetector(getApplicationContext(),
					onGestureListener);
		}

		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			log("onSurfaceChanged");
			mContext = getBaseContext();
			// Below HONEYCOMB_MR2 neither branch runs, so the point and the stored screen
			// dimensions stay at 0.
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			Global.rotation = display.getRotation();

			Point point = new Point(0, 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				display.getRealSize(point);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				try {
					// On these API levels the raw size getters are found by reflection; if that
					// fails the trace is printed and the size stays at (0,0).
					Method mGetRawW = Display.class.getMethod("getRawWidth");
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					point.set(((Integer) mGetRawW.invoke(display)).intValue(),
							((Integer) mGetRawH.invoke(display)).intValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Global.screen_width = point.x;
			Global.screen_height = point.y;
			fReDraw = true;
		}

		public void onVisibilityChanged(boolean visible) {
			// Bitmaps are released and rebuilt on every show, once a draw in progress has ended, and
			// a new draw thread is started. Clearing or replacing thread ends the previous run()
			// after its current pass.
			if (visible) {
				mContext = getBaseContext();
				synchronized (MainPrettyGirls.this) {
					if (mChara != null)mChara.destroyImage();
					if (mBackGround != null)mBackGround.destroyImage();
					mBackGround = new MyBackGround(mContext,mR);
					mChara = new MyChara(mContext,mR);
				}
				thread = new Thread(this);
				thread.start();
			} else {
				thread = null;
			}
		}

		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			log("onSurfaceDestroyed");
			mContext.unregisterReceiver(broadcastReceiver);
		}

		public void onTouchEvent(MotionEvent event) {
			gestureDetector.onTouchEvent(event);
		}

		public void run() {
			// Poll every 100 ms and redraw only when requested
			while (thread == Thread.currentThread()) {
				long next;
				next = System.currentTimeMillis() + 100L;
				if (fReDraw) {
					// Cleared first, so a request made during the draw brings another one
					fReDraw = false;
					synchronized (MainPrettyGirls.this) {
						onDraw();
					}
					log("onDraw");
				}
				try {
					// If a draw takes more than 100 ms the argument is negative, Thread.sleep
					// throws IllegalArgumentException, and the empty catch lets the loop continue
					// at once.
					Thread.sleep(next - System.currentTimeMillis());
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Reads the rotation and size again on every draw, then loads fresh random images before
		 * locking the canvas, so each redraw can show a different background.
		 */
		private void onDraw() {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			Global.rotation = display.getRotation();

			Point point = new Point(0, 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				display.getRealSize(point);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				try {
					Method mGetRawW = Display.class.getMethod("getRawWidth");
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					point.set(((Integer) mGetRawW.invoke(display)).intValue(),
							((Integer) mGetRawH.invoke(display)).intValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Global.screen_width = point.x;
			Global.screen_height = point.y;

			mBackGround.setImage();
			mChara.setImage();
			Canvas canvas=null;
			if(holder !=null)canvas = holder.lockCanvas();
			// lockCanvas gives null while the surface is not valid, e.g. being destroyed
			if(canvas !=null){
				try{
					// Landscape: draw the background rotated into portrait orientation
					if(point.x > point.y){
						canvas.save(Canvas.MATRIX_SAVE_FLAG);
						canvas.translate(0, Global.screen_height); 
						canvas.rotate(-90); 
						// Picks another random background and sets rects with width and height
						// swapped for the rotated canvas.
						mBackGround.setImageRotated();
						canvas.drawBitmap(mBackGround.image, mBackGround.srcRect, mBackGround.destRect, null); 
						canvas.restore(); 
						log("wX = " + point.x + "  wY = " + point.y);
					}
					else canvas.drawBitmap(mBackGround.image, mBackGround.srcRect, mBackGround.destRect, null); 
					if(Global.charaDraw)canvas.drawBitmap(mChara.image, mChara.srcRect, mChara.destRect, null); 
				}finally{
					// Sits in finally so the locked canvas is always posted, even if a draw call
					// throws.
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
			
	}
}
