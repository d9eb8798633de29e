/*
 * Runs the upgrade purchase screen against the store's in-app billing service. onCreate binds the
 * service, whose connection callback fills mService, and each button press first queries owned
 * purchases to set purchased. The buy button checks that the "upgrade" product details return
 * response 0, then launches the store's buy flow, whose result arrives in onActivityResult. The
 * update button only restores the flag for an earlier purchase. Every success path writes 1 under
 * the "upgrade" preference, and onDestroy releases the binding.
 */
package alnorio.y.prettygirls;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InMyApp extends Activity implements View.OnClickListener{
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect. Every billing call
	 * below goes through it.
	 */
	private IInAppBillingService mService;
	/**
	 * Button view tags route clicks in onClick: this tag selects the purchase path, and "update"
	 * selects the restore path.
	 */
	private static final String TAG_BUY = "buy";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.purchase_page);

		ImageView button;

		// 購入・アップデートボタン
		button = (ImageView)findViewById(R.id.P_Button01);
		button.setOnClickListener(this);
		button = (ImageView)findViewById(R.id.P_Button02);
		button.setOnClickListener(this);
		
		// Locale取得
		Locale locale = Locale.getDefault();		
		if(!locale.toString().equals("ja_JP") ){
			// 日本語以外の場合は静的画像の切り替え
			button = (ImageView)findViewById(R.id.P_Button01);
			button.setImageResource(R.drawable.menu_ug1s);
			button = (ImageView)findViewById(R.id.P_Button02);
			button.setImageResource(R.drawable.menu_ug2s);
			button = (ImageView)findViewById(R.id.ad_image);
			button.setImageResource(R.drawable.chara_ayame1_0);
		}
		
		// Binding is asynchronous, so mService stays null until the connection callback fires.
		// BIND_AUTO_CREATE starts the service if it is not already running.
		bindService(getExplicitIapIntent(), mServiceConn, Context.BIND_AUTO_CREATE);
	}
	/**
	 * Resolves the billing bind action only within the com.android.vending package. Only when
	 * exactly one service matches is its component copied into a fresh explicit intent; zero or
	 * several matches return null.
	 */
	private Intent getExplicitIapIntent() {
		PackageManager pm = getPackageManager();
		// インテントを作成し、パッケージを定義する。
		Intent i = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		i.setPackage("com.android.vending");		// Google Playに接続する場合
		List<ResolveInfo> services = pm.queryIntentServices(i, 0);
		if (services == null || services.size() != 1) {
			return null;
		        }
	 
		ResolveInfo ri = services.get(0);
		String packageName = ri.serviceInfo.packageName;
		String className = ri.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);
		Intent intent = new Intent();
		intent.setComponent(component);
		return intent;		
    }

	@Override
	//ボタンンが押された時の処理
	public void onClick(View v) {
		// getPurchaseHistory runs before either branch so that purchased reflects the latest
		// owned-items query. If that query fails, purchased keeps its previous value.
		String pushTag = (String)v.getTag();
		// 現在のアイテム購入状況を取得（読み出してメンバ変数に保存）
		getPurchaseHistory();
		log("purchased = " + purchased);
		if(TAG_BUY .equals(pushTag)){
			int responseCode;
			// アイテムの詳細を取得（有効な値が得られたかを確認するためだけ）
			responseCode = getProductsDetails();
			log("PURCHASE responseCode = " + responseCode);

			// A purchaseState of "0" means owned. The buy flow therefore starts only when the
			// details returned 0 and the product is not owned, and the initial "none" also passes.
			if((responseCode == 0) && !purchased.equals("0")){
				try {
					Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "upgrade", "inapp", "bGoa+V7g/yqDXvKRqq+ " + "JTFn4uQZbPiQJo4pf9RzJ");
					PendingIntent pendingIntent =buyIntentBundle.getParcelable("BUY_INTENT");
					// Request code 1001 identifies this flow's result in onActivityResult. The
					// three zeros are the flag mask, flag values and extra flags for
					// startIntentSenderForResult.
					startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				} 
				catch (RemoteException e) {
					e.printStackTrace();
				}
				catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
			else {
				// Reached when the details query failed or the product is already owned. An owned
				// product restores the flag instead of being bought again.
				if(purchased.equals("0")){
					// 過去に購入してる
					Toast.makeText(this, "既にアップグレードされています(" + responseCode + ")", Toast.LENGTH_LONG).show();
					writeUnlockFlag(1);							// 購入フラグをセット
	      	    }
      	    	else{
      	    		// The displayed code is offset by 7; for example, a details failure of -1
      	    		// shows as 6.
      	    		responseCode += 7;
      	    		Toast.makeText(this, "アップグレードできません(" + responseCode + ")", Toast.LENGTH_LONG).show();
      	    	}
			}
		}
		else if(pushTag.equals("update")) {
			// アップデートのみ
			if(purchased.equals("0")){
				// 過去に購入してる
				Toast.makeText(this, "既にアップグレードされています", Toast.LENGTH_LONG).show();
				writeUnlockFlag(1);							// 購入フラグをセット
      	    }
      	    else{
      	    	Toast.makeText(this, "アップグレードされていません", Toast.LENGTH_LONG).show();
      	    }
		}
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		log("requestCode = " + requestCode + " resultCode = " + resultCode);
        // Only the buy flow started with request code 1001 is handled. A cancelled flow or a
        // nonzero RESPONSE_CODE leaves the flag unchanged, while a missing RESPONSE_CODE defaults
        // to 0 and counts as success.
        if(requestCode == 1001){
		    if (resultCode == Activity.RESULT_OK) {
			    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			    log("RESULT RESPONSE_CODE = " +responseCode);
	            if (responseCode == 0) {
	                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");// 購入データを取得する
	                try {// JSONデータを解析し、商品IDを取り出す。
				    	JSONObject jo =  new JSONObject(purchaseData);
	                    String sku = jo.getString("productId");// 商品IDをログに出力する。
	                    log("PURCHASE PRODUCTID = " +sku);
					    // Only the "upgrade" product unlocks. Malformed purchase JSON is printed
					    // and otherwise ignored.
					    if(sku.equals("upgrade")) {
					    	// アップグレードバージョンのSKUだったら
			  				writeUnlockFlag(1);							// 購入フラグをセット
			   				Toast.makeText(this, "アップグレードしました", Toast.LENGTH_LONG).show();
					    }
	                } 
	                catch (JSONException e) {
	                    e.printStackTrace();
	                }
				}
			}
		}
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Pairs with the bindService call in onCreate.
	    unbindService(mServiceConn);
	}
	/**
	 * Callbacks arrive on the main thread and only set or clear mService.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	        mService = null;
	    }
	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
	        mService = IInAppBillingService.Stub.asInterface(service);
	    }
	};

    // 以下、Google Playへのアクセス処理
	private String purchaseID = "null";
	private String token = "null";
	/**
	 * Holds the purchaseState of the last "upgrade" entry seen by getPurchaseHistory. "none" means
	 * no such entry has been found, and "0" means owned.
	 */
	private String purchased = "none";

	/**
	 * Writes to logcat at debug level under a fixed tag, whereas HomeIconActivity.log outputs
	 * nothing.
	 */
	public void log(String text){
		Log.d("ミニキャラ_Purchase",text);
	}
	
	/**
	 * Asks the billing service for details of "upgrade" and returns its RESPONSE_CODE, which is 0
	 * on success. The details themselves are only logged, and a RemoteException yields -1.
	 */
	private int getProductsDetails(){
 
	    try{
	    	int responseCode;			// レスポンスコード
	 
	    	// ここで、Google Playから受け取りたい商品IDを指定する。
	        ArrayList<String> skuList = new ArrayList<String>();
	        skuList.add("upgrade");				// 有料版
	        Bundle querySkus = new Bundle();
	        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
	         
 	        Bundle skuDetails =	mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
	         
	        responseCode = skuDetails.getInt("RESPONSE_CODE");	// レスポンスコードだけ受け取ってみる
	        log("PURCHACE_DETAILS RESPONCE_CODE = " + responseCode);

	        // 指示した商品IDの情報がGoogle Playから送られてくる。
		    // ここで、商品IDごとの詳細の送られてきていることを確認する。
	        if(responseCode == 0) {
	        	// An entry whose JSON lacks any logged field throws and is skipped on its own,
	        	// without changing the returned code.
	        	ArrayList<String> response_list = skuDetails.getStringArrayList("DETAILS_LIST");
	        	for(String purchase_info : response_list){
	        		try{
	        			JSONObject json = new JSONObject(purchase_info);
	        			Log.v("result", "productId = " + json.getString("productId"));
	        			Log.v("result", "type = " + json.getString("type"));
	        			Log.v("result", "price = " + json.getString("price"));
	        			Log.v("result", "title = " + json.getString("title"));
	        			Log.v("result", "description = " + json.getString("description"));
	        		} 
	        		catch (JSONException e) {
	           			e.printStackTrace();
	        		}
	        	}
	        }
	        return responseCode;
	    } 
	    catch (RemoteException e) {
	    	e.printStackTrace();
	    	return (-1);
	    }
    }
    /**
     * Requests owned in-app items; the null continuation token asks for the first page. For each
     * entry whose productId is "upgrade", it stores the id, purchase token and state in the
     * fields, and later matching entries overwrite earlier ones. Errors leave the fields
     * unchanged.
     */
    private void getPurchaseHistory(){		// すでにアイテム購入済みかを実フラグで保存。実フラグはvalueが0の時にpurchased!!
		try {
	        Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
	        int response = ownedItems.getInt("RESPONSE_CODE");
	        log("PURCHACE_HISTORY RESPONCE_CODE = " + response);

	        if (response == 0) {
	            ArrayList<String> purchaseDataList =ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	            log("PURCHACE response_list_num = " + purchaseDataList.size());
	            for (int i = 0; i < purchaseDataList.size(); ++i) {
	                try {
	                	String purchaseData = purchaseDataList.get(i);
	     				JSONObject json = new JSONObject(purchaseData);
	    				Log.v("result","packageName = " + json.getString("packageName"));
	    				Log.v("result","productId = "+ json.getString("productId"));
	    				Log.v("result","purchaseTime = "+ json.getString("purchaseTime"));
	    				Log.v("result","purchaseState = "+ json.getString("purchaseState"));
	    				Log.v("result","purchaseToken = "+ json.getString("purchaseToken"));
	    				if(json.getString("productId").equals("upgrade")){
	                        purchaseID = json.getString("productId");
	                        token = json.getString("purchaseToken");
	                        purchased = json.getString("purchaseState");
	    				}
                        log("purchaseID = " + purchaseID);
                        log("purchaseState = " + json.getString("purchaseState"));
                        log("purchased = " + purchased);
	                } 
	                catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	        }            
	    } 
	    catch (RemoteException e) {
	        e.printStackTrace();
	    }
	}      	
	/**
	 * Stores the flag under "upgrade" in the default shared preferences and commits synchronously.
	 */
	private void writeUnlockFlag(int unlockflag){
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = data.edit();
		edit.putInt("upgrade", unlockflag);
		edit.commit();
	}
	/**
	 * Reads the same key and returns 0 when it has never been written.
	 */
	private int readUnlockFlag(){
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
		int unlockflag = data.getInt("upgrade", 0);
		return unlockflag;
	}

}
