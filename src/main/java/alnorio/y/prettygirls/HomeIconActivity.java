/*
 * Shows the home menu of five image buttons. They open the live wallpaper chooser, the Setting
 * screen, two external web pages and the InMyApp purchase screen, and alternate images replace
 * them when the default locale is not ja_JP. onCreate also creates the preferences handle stored
 * in Global.prf. Holding the purchase button until a long press registers, then for 30 more
 * seconds, opens a password dialog that flips the stored "upgrade" value between 0 and 1.
 */
package alnorio.y.prettygirls;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Locale;

public class HomeIconActivity extends Activity implements View.OnClickListener{
	
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_page);

		mContext = this;				// context登録
		// This must run before anything reads Global.prf, including the dialog below. MODE_PRIVATE
		// keeps the file private to this app.
		Global.prf = getSharedPreferences("alnorio.y.prettygirls_preferences", MODE_PRIVATE);		// preference生成
		
		ImageView button;

		// 壁紙選択・設定アイコン
		button = (ImageView)findViewById(R.id.SetButton01);
		button.setOnClickListener(this);
		
		// 3つのアイコン
		button = (ImageView)findViewById(R.id.Button01);
		button.setOnClickListener(this);
		button = (ImageView)findViewById(R.id.Button02);
		button.setOnClickListener(this);
		button = (ImageView)findViewById(R.id.Button03);
		button.setOnClickListener(this);

		// アプリ内課金
		button = (ImageView)findViewById(R.id.Button04);
		button.setOnClickListener(this);

		// A long press does not open the dialog directly. It schedules long_press_receiver to run
		// LONG_PRESS_TIME later, so the finger must stay down for that whole time.
		button.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                log("onLOngClick");
    			long_press_handler.postDelayed(
    					long_press_receiver, LONG_PRESS_TIME);
            	return true;
            }
	    });	
        // Lifting the finger (ACTION_UP) cancels the pending dialog. Returning false lets the view
        // still handle the event, so click and long-click detection keep working.
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                log("onTouch");
            	if (event.getAction() == MotionEvent.ACTION_UP) {
	            	long_press_handler.removeCallbacks(long_press_receiver);
            	}
            	return false;
            }
        });	
        
		// Locale取得
		Locale locale = Locale.getDefault();		
		// Compares the full locale string exactly, so every locale except ja_JP gets the alternate
		// images, including plain "ja".
		if(!locale.toString().equals("ja_JP") ){
			// 日本語以外の場合は静的画像の切り替え
			button = (ImageView)findViewById(R.id.SetButton01);
			button.setImageResource(R.drawable.menu1s);
			button = (ImageView)findViewById(R.id.Button01);
			button.setImageResource(R.drawable.menu2s);
			button = (ImageView)findViewById(R.id.Button02);
			button.setImageResource(R.drawable.menu3s);
			button = (ImageView)findViewById(R.id.Button03);
			button.setImageResource(R.drawable.menu4s);
			button = (ImageView)findViewById(R.id.Button04);
			button.setImageResource(R.drawable.menu5s);
		}
	}
	
	
	@Override
	//ボタンンが押された時の処理
	public void onClick(View v) {
		Uri uri;
		Intent intent;
		
		switch (v.getId()) {
		case R.id.SetButton01:
			//壁紙選択・設定
			intent = new Intent();
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(intent);
			// finish() closes the menu, so leaving the chooser does not come back here. The toast
			// uses the application context because this activity is finishing.
			finish();
			Toast.makeText(getApplication(), getString(R.string.select_message), Toast.LENGTH_LONG).show();	
			break;
		case R.id.Button01:
			//設定ページへ
			intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		case R.id.Button02:
			//GooglePlayへ
			uri = Uri.parse( "https://play.google.com/store/apps/developer?id=sample.dev&hl=ja" );
			intent = new Intent( Intent.ACTION_VIEW, uri );
			startActivity( intent );
			break;
		case R.id.Button03:
			//LINEスタンプへ
			uri = Uri.parse( "http://line.me/S/sticker/1380602" );
			intent = new Intent( Intent.ACTION_VIEW, uri );
			startActivity( intent );
			break;
		case R.id.Button04:
			// 課金ページ
			intent = new Intent(this, InMyApp.class);
			startActivity(intent);
			break;
		}
	}	
	@Override
	public void onStart() {		// アプリ起動・戻り（ホーム・タスクマネージャ）で呼ばれる
		super.onStart();
	}
	@Override
	public void onPause() {		// 設定画面終了，OKボタン，戻るボタン
		super.onPause();		
	}

	@Override
	public void onResume() {		// アプリ起動・戻りで呼ばれる
			super.onResume();
	}
	@Override
	public void onStop() {		// タスクマネージャ（ホーム）で呼ばれる
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onUserLeaveHint() {	// ホームボタンが押された時／他のタスクへ移行でも呼ばれる
	}

	/**
	 * Milliseconds: 30000 is 30 seconds, counted from when the long press is recognized rather
	 * than from the first touch.
	 */
	long LONG_PRESS_TIME = 30000; 
	Handler long_press_handler = new Handler();
	
	/**
	 * The body is empty, so log calls in this class produce no output.
	 */
	public void log(String text){
	}
	
	// 長押し後に表示されるパスワード入力ダイアログ（アップグレード状態の切り替え）
	Runnable long_press_receiver = new Runnable() {
	    public void run() {
			log("long touch");

			final EditText editView = new EditText(mContext);
			new AlertDialog.Builder(mContext)
	        .setTitle("パスワードを入力してください")
	        .setView(editView)
	        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
					// Only an exact match of the typed text changes anything. Any other entry just
					// closes the dialog without a message.
					if(editView.getText().toString().equals("PASSWORD_PLACEHOLDER")){
						SharedPreferences.Editor editor = Global.prf.edit();
						// The toggle is based on Global.upgrade, not on the stored preference. For
						// example, a Global.upgrade of 0 writes 1 and any other value writes 0.
						// Global.upgrade itself is not changed here.
						if (Global.upgrade==0) {
							editor.putInt("upgrade", 1);
						}
						else {
							editor.putInt("upgrade", 0);
						}
						// commit() writes synchronously, so the value is saved before the toast
						// confirms it.
						editor.commit();
						Toast.makeText(mContext, "OK", Toast.LENGTH_LONG).show();
					}
               }
	        })
	        .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	               }
 	        })
	        .show();
	    }
	};

}
