/*
 * Keeps a home-screen widget's picture redrawn by a background service, and lets a tap on the
 * picture open Setting for that widget. The provider stores the ids of placed widgets in default
 * shared preferences as a list under keys "myAppWidgetId0", "myAppWidgetId1", and so on, with its
 * length under "widgetNum". Each lifecycle callback either rebinds taps for those ids, appends to
 * or shrinks that list, or removes the matching database rows. A one-shot RTC alarm, broadcast
 * back to this provider, re-arms itself each time it fires and restarts the service when it is not
 * running. The nested service runs a worker thread that waits on Global.lock and, when woken,
 * redraws every stored widget id from a MyChara image.
 */
package alnorio.y.prettygirls;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Arrays;

public class MyCharaWidget extends AppWidgetProvider {

    /**
     * One minute in milliseconds; setAlarm rounds alarm times up to a multiple of this.
     */
    private final long interval = 60000;
    /**
     * Both setAlarm and onDisabled build the same explicit intent with this action and request
     * code 0, which lets cancel find the alarm that set scheduled.
     */
    private static final String ACTION_START_MY_ALARM = "alnorio.y.mycharawidget.ACTION_START_MY_ALARM";
    /**
     * Set once onUpdate has registered its receiver on the application context in this process.
     */
    private static boolean receiverRegistered = false;

    // アラームの呼び出し
    private void setAlarm(Context context){
        // Explicit intent to this provider, so the alarm arrives in onReceive below.
        Intent intent = new Intent(context,MyCharaWidget.class);
        intent.setAction(ACTION_START_MY_ALARM);
        // Every call uses the same intent and request code, so AlarmManager.set replaces any
        // earlier alarm for it instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent,0);
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The extra millisecond keeps a time just before a boundary from firing at once: 119999
        // becomes 120000, so the next step gives 180000 rather than 120000.
        long now = System.currentTimeMillis() + 1;
        // 次の分の区切りに合わせる
        long firstTime = now + interval - (now % interval);
        // onUpdate and the update broadcasts set this flag, so the first alarm after them fires at
        // the next whole second, for example 125500 gives 126000. The flag is then cleared, so
        // later calls use the minute boundary.
        if (Global.widgetUpdate){
            log("firstAlarm set");
            // 初回は次の秒の区切りに合わせる
            firstTime = now + 1000 - (now % 1000);
            Global.widgetUpdate = false;
        }
        // RTC does not wake the device; if the device is asleep, the alarm is delivered when it
        // next wakes. The alarm fires only once, so the chain continues only because the alarm
        // branch of onReceive calls setAlarm again.
        manager.set(AlarmManager.RTC,firstTime,pendingIntent);
        log("alarm set");
    }

    // ウィジェット起動時に呼び出されるメソッド
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        // Runs for newly placed widgets and for periodic updates. It binds each id's tap to
        // Setting, records the ids in the preference list, then arms the alarm.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        log("AppWidgetProvider onUpdate");

        // preferenceの設定
        Global.prf = PreferenceManager.getDefaultSharedPreferences(context);

        // This receiver forwards every broadcast it gets to the provider's onReceive. For the
        // close-system-dialogs action neither branch there matches, so only the logging and the
        // base-class dispatch run.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MyCharaWidget.this.onReceive(context,intent);
            }
            public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
                setAlarm(context);
            }
        };
        // Registered on the application context, so it stays registered after this call returns;
        // only the first onUpdate of the process registers one.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if(!receiverRegistered) context.getApplicationContext().registerReceiver(receiver, intentFilter);
        receiverRegistered = true;

        // PendingIntentの作成を行う為のループ
        int i = 0;
        String key;
        for (int appWidgetId : appWidgetIds) {
            // Each pass opens its own editor and commits at the end of the pass, so the reset of
            // widgetNum below is stored before the next id is handled.
            SharedPreferences.Editor editor = Global.prf.edit();   // 書き込み用インスタンス
            // 初めてウィジェットを起動した時の処理
            if(appWidgetIds[0] == Global.prf.getInt("myAppWidgetId0", 0)){
                // The batch starts with the id already stored in slot 0, so the slots are
                // rewritten from 0 and widgetNum is reset. Example: slot 0 holds 7 and widgetNum
                // is 3; the batch {7, 9} writes slots 0 and 1, and widgetNum ends as 0 + 2 = 2.
                key = "myAppWidgetId" + i; // キーの割り出し
                editor.putInt("widgetNum",0);     // widgetNumの初期化
            }else{
                // New ids are appended after the current count: with widgetNum 2, the batch {15}
                // writes key "myAppWidgetId2", and widgetNum becomes 3 after the loop.
                key = "myAppWidgetId" + (i + Global.prf.getInt("widgetNum",0));  // キーの割り出し
            }

            // PendingIntentの作成
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
            Intent intent = new Intent(context, Setting.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The request code is the widget id, so each widget gets its own PendingIntent.
            // Intents that differ only in extras count as equal, so with a shared code,
            // FLAG_UPDATE_CURRENT would overwrite one widget's id with another's.
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.imageview1, configPendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);

            // 引数 appWidgetId をキーに appWidgetId の値をpreferenceに書き込む
            editor.putInt(key,appWidgetId);

            // 書き込みを反映
            editor.commit();
            // Counts the ids written in this call; the total is added to widgetNum after the loop.
            i++;
            log("myAppWidgetId = " + Global.prf.getInt(key, 0));
        }
        // widgetNumの値の更新
        SharedPreferences.Editor editor = Global.prf.edit();   // 書き込み用インスタンス
        // Reads widgetNum after the loop's commits, so it adds to 0 after a reset and to the old
        // count after an append.
        editor.putInt("widgetNum",Global.prf.getInt("widgetNum",0) + i);
        editor.commit();

        // デバック用
        String appWidgetId_s = "myAppWidgetId";
        // The log method has an empty body, so this loop only reads preferences.
        for(int j = 0;j < Global.prf.getInt("widgetNum",0);j++){
            key = appWidgetId_s + j; // キーの割り出し
            log(appWidgetId_s + j + " = " + Global.prf.getInt(key, 0));
        }
        log("widgetNum = " + Global.prf.getInt("widgetNum",0));

        // widget_idのコピー
        // Holds only the ids from this call, not the whole stored list.
        Global.myAppWidgetIds = Arrays.copyOf(appWidgetIds, appWidgetIds.length);

        // The flag makes setAlarm pick the next-second boundary, and setAlarm clears it again. The
        // one-second sleep blocks the thread delivering this broadcast before the alarm is armed.
        Global.widgetUpdate = true;
        try{Thread.sleep(1000);}catch(Exception e){}
        setAlarm(context);
    }

    // アラームを受け取る
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches update, deleted and disabled actions to the callbacks above
        // first. For ACTION_APPWIDGET_UPDATE, both onUpdate and the branch below run.
        super.onReceive(context, intent);
        log("AppWidgetProvider onReceive");
        log("onReceive Action : " + intent.getAction());
        // The alarm branch restarts the service if it is absent, then re-arms itself. Without the
        // setAlarm call at the end of this branch, the alarm would stop after one delivery.
        if (intent.getAction().equals(ACTION_START_MY_ALARM)) {
            log("ACTION_START_MY_ALARM");
            // サービスが停止していれば再起動
            if(!checkServiceState(context)){
                log("reServiceStart");
                // From Android O on, a service started this way must call startForeground shortly
                // after it starts; MyCharaService does this in its onCreate.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    context.startForegroundService(new Intent(context, MyCharaService.class));
                    log("Foreground");
                }else{
                    context.startService(new Intent(context, MyCharaService.class));
                    log("Normal");
                }
            }
            setAlarm(context);
        } else if( intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) ||
                Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            // Update, package-replaced and boot broadcasts start the service if it is absent, wake
            // the worker, rebind taps for every stored id, and arm the alarm.
            log("onReceive " + intent.getAction());
            // サービス再起動（bootまたは更新時
            if(!checkServiceState(context)){
                log("reServiceStart");
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    context.startForegroundService(new Intent(context, MyCharaService.class));
                    log("Foreground");
                }else{
                    context.startService(new Intent(context, MyCharaService.class));
                    log("Normal");
                }
            }
            // The flag is true here, so the wake-up on the next line always runs. The setAlarm
            // call below also picks the next-second boundary.
            Global.widgetUpdate = true;
            // wakeup
            if(Global.widgetUpdate) { synchronized (Global.lock){ Global.threadSuspended = false; Global.lock.notify(); } }

            // Restores tap bindings for every id in the preference list, not just ids named by the
            // broadcast.
            rePendingIntentPut(context);    // PendingIntentの再登録
            setAlarm(context);
        }
    }

    // サービス起動状態確認
    boolean checkServiceState(Context target){
        // Looks for a running service whose class name matches MyCharaService. From Android O on,
        // the platform lists only the caller's own services, which is enough for this check.
        ActivityManager am = (ActivityManager)target.getSystemService(Context.ACTIVITY_SERVICE);
        boolean running = false;

        for (ActivityManager.RunningServiceInfo serviceInfo : am.getRunningServices(Integer.MAX_VALUE)){
            if (serviceInfo.service.getClassName().equals(MyCharaService.class.getName())) {
                running = true;
                break;
            }
        }
        return running;
    }

    // ウィジェットが一つも存在しなくなった時に呼び出される
    @Override
    public void onDisabled(Context context) {
        // Called when the last widget is removed. It cancels the alarm through a PendingIntent
        // that matches the one setAlarm uses, then stops the service; the service's onDestroy
        // resets widgetNum to 0.
        log("AppWidgetProvider onDisabled");
        // アラームの停止
        Intent intent = new Intent(context,MyCharaWidget.class);
        intent.setAction(ACTION_START_MY_ALARM);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent,0);
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
        log("alarm stop");
        super.onDisabled(context);
        context.stopService(new Intent(context, MyCharaService.class));
    }

    // ウィジェットが削除された時に呼び出される
    @Override
    public void onDeleted (Context context, int[] appWidgetIds){
        // Only the first id in appWidgetIds is compared with the stored slots 0 to widgetNum - 1.
        log("onDeleted");
        super.onDeleted(context, appWidgetIds);
        Global.prf = PreferenceManager.getDefaultSharedPreferences(context);    // preferenceの設定

        // Held locally and decremented on a match; the new value is written once after the loop.
        int widget_num = Global.prf.getInt("widgetNum",0); // 取得済みwidget_idの数
        String key;
        // 削除されたwidget_idを現存するwidget数に含まれるかで分岐
        for(int i = 0;i < widget_num;i++){
            // i 番目のwidget_idを取得
            key = "myAppWidgetId" + i;
            log(key + " = " + Global.prf.getInt(key,0));
            // 削除されたwidget_id が存在する場合の処理
            if(appWidgetIds[0] == Global.prf.getInt(key,0)){
                // On a match, later slots shift down over the removed one, and that widget's rows
                // are deleted from the database.
                log("delete appWidgetId" + i + " = " + appWidgetIds[0]);
                dataReduction(i,widget_num);    // 記憶されたwidget_idの削除
                dbReduction(context,appWidgetIds[0]); // 対応するDBの削除
                widget_num--;   // preferenceのwidget_numを-1する
            }
        }

        SharedPreferences.Editor editor = Global.prf.edit(); // 書き込み用インスタンス
        // Stores the shrunken count, so later loops over the list stop before the shifted-out
        // tail.
        editor.putInt("widgetNum", widget_num);
        editor.commit(); // 書き込みを反映
        log("WidgetNum = " + Global.prf.getInt("widgetNum",0));
    }

    // 対応する appWidgetId のdataを削除
    void dataReduction(int target,int widget_num){
        // widget_id の削除
        SharedPreferences.Editor editor = Global.prf.edit(); // 書き込み用インスタンス
        // Copies slot i + 1 into slot i from target up to widget_num - 1, then removes key
        // "myAppWidgetId" + widget_num. Example: slots [4, 7, 9], target 1, widget_num 3. Slot 1
        // gets 9, slot 2 gets the default 0 for the missing slot 3, and the list reads [4, 9, 0],
        // with onDeleted setting the count to 2.
        String key;
        for(int i = target;i < widget_num;i++){
            key = "myAppWidgetId" + i;
            editor.putInt(key,Global.prf.getInt("myAppWidgetId" + (i + 1),0));
        }
        editor.remove("myAppWidgetId" + widget_num);
        editor.commit(); // 書き込みを反映
    }

    // DBの該当するデータを削除(chara_widget)
    void dbReduction(Context context,int widget_id){
        // Issues one delete per chara id from 1 to Global.chara_num, each matching on widget_id
        // and chara_id. With chara_num 3 and widget 5, it deletes (5, 1), (5, 2) and (5, 3). A
        // failure shows a toast, and the loop goes on with the next id.
        MySQLite mySQLite;      // MySQLiteのインスタンス
        mySQLite = new MySQLite(context);
        String key_fields[] = {"widget_id","chara_id"};
        String key_values[];
        // DBの削除を行う
        for(int i = 1;i <= Global.chara_num;i++){
            key_values = new String [] {String.valueOf(widget_id),String.valueOf(i)};
            try{
                mySQLite.deleteDB(Global.chara_widget_table,key_fields,key_values);
            }catch(Exception e){
                Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }

    void rePendingIntentPut(Context context){
        // Rebinds the tap of each stored id to Setting with that id, as onUpdate does, but reads
        // the ids from preferences instead of from a broadcast.
        Log.d("ミニキャラ","rePendingIntentPut");
        Global.prf = PreferenceManager.getDefaultSharedPreferences(context);    // preferenceの設定
        int widget_num = Global.prf.getInt("widgetNum",0); // 取得済みwidget_idの数
        // PendingIntentの作成を行う為のループ
        String key;
        for(int i=0;i<widget_num;i++){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // preferenceに記憶されたappWidgetIdのキー
            key = "myAppWidgetId" + i;
            Log.d("ミニキャラ",key + " = " + Global.prf.getInt(key, 0));

            // PendingIntentの作成
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
            Intent intent = new Intent(context, Setting.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Global.prf.getInt(key,0));
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, Global.prf.getInt(key,0), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.imageview1, configPendingIntent);
            appWidgetManager.updateAppWidget(Global.prf.getInt(key, 0), views);
        }
    }

    /**
     * A started service that owns the redraw worker thread and the screen on/off receiver; its
     * LocationListener methods have empty bodies.
     */
    public static class MyCharaService extends Service implements LocationListener
    {
        /**
         * Holds the setting read for the last widget in a worker pass; the default is "AUTO".
         */
        String illustration_change;
        /**
         * volatile so the worker thread sees the false that onDestroy writes.
         */
        private volatile boolean keepRunning;
        /**
         * Static, so each onCreate replaces the thread reference held here.
         */
        private static Thread runner;
        private MyChara mChara;

        /**
         * A single static instance, registered in onCreate and unregistered in onDestroy.
         */
        private static BroadcastReceiver widgetReceiver = new BroadcastReceiver() {
            public void log(String s){
                Log.d("ミニキャラの電池",s);
            }
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if (action != null) {
                    // ディスプレイON or ユーザーがロック解除
                    if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        // Screen on rebinds the taps and sets both flags, so the wake-up block
                        // below runs. Screen off clears both flags, so after its current pass the
                        // worker stays waiting.
                        rePendingIntentPut2(context);
                        log("SCREEN_ON");
                        Global.screenON = true;
                        Global.widgetUpdate = true;
                        // ディスプレイOFF
                    } else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
                        log("SCREEN_OFF");
                        Global.screenON = false;
                        Global.widgetUpdate = false;
                    }
                }
                // wakeup
                if(Global.widgetUpdate && Global.screenON) {
                    // Wakes the worker only when both flags are true; notify wakes one thread
                    // waiting on the lock.
                    synchronized (Global.lock){
                        log("synchronized");
                        Global.threadSuspended = false;
                        Global.lock.notify();
                    }
                }
            }

            // A copy of the provider's rebinding loop, because this static receiver has no
            // provider instance on which to call rePendingIntentPut.
            void rePendingIntentPut2(Context context){
                Log.d("ミニキャラ","rePendingIntentPut");
                Global.prf = PreferenceManager.getDefaultSharedPreferences(context);    // preferenceの設定
                int widget_num = Global.prf.getInt("widgetNum",0); // 取得済みwidget_idの数
                // PendingIntentの作成を行う為のループ
                String key;
                for(int i=0;i<widget_num;i++){
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // preferenceに記憶されたappWidgetIdのキー
                    key = "myAppWidgetId" + i;
                    Log.d("ミニキャラ",key + " = " + Global.prf.getInt(key, 0));

                    // PendingIntentの作成
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
                    Intent intent = new Intent(context, Setting.class);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Global.prf.getInt(key,0));
                    PendingIntent configPendingIntent = PendingIntent.getActivity(context, Global.prf.getInt(key,0), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.imageview1, configPendingIntent);
                    // Tell the AppWidgetManager to perform an update on the current app widget
                    appWidgetManager.updateAppWidget(Global.prf.getInt(key, 0), views);
                }
            }
        };

        @Override
        public IBinder onBind(Intent intent){
            // Returning null means the service can only be started, not bound.
            return null;
        }

        // Serviceの開始時に呼ばれます が、もう一度startされても呼ばれません
        @Override
        public void onCreate()
        {
            log("Service onCreate");
            // On Android O and later, the service posts a notification on channel "default" and
            // enters the foreground, as startForegroundService requires.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                Context con = getApplicationContext();
                String appName = con.getString(R.string.app_name);
                NotificationManager mNM = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel("default", appName, NotificationManager.IMPORTANCE_DEFAULT);
                if(mNM != null){
                    mNM.createNotificationChannel(channel);
                    Notification notification = new Notification.Builder(con,"default")
                            .setContentTitle(appName) // Activity名
                            .setSmallIcon(R.drawable.widget_icon)  // アイコン
                            .setContentText("PrettyGirls") // 通知文字
                            .setAutoCancel(true)  // キャンセル
                            .setWhen(System.currentTimeMillis()) // 時刻
                            .build();
                    // The notification id passed to startForeground must not be 0.
                    startForeground(1,notification);
                    log("サービススタート");
                }
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);  // broadcastの登録
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Screen on and off broadcasts reach only receivers registered at runtime, so they
            // stop arriving once onDestroy unregisters this one.
            registerReceiver(widgetReceiver,filter);

            Global.prf = PreferenceManager.getDefaultSharedPreferences(this);    // preferenceの設定
            keepRunning=true;
            // Redraws run on this thread so that the waits in workerLoop do not block the main
            // thread.
            runner = new Thread(new Runnable() {
                @Override
                public void run() {
                    workerLoop();
                }
            });
            runner.start();
        }

        @Override
        public int onStartCommand(Intent i, int f, int id) {
            // Keeps the base class's restart mode and does no work per start; the setup happens
            // once in onCreate.
            return super.onStartCommand(i,f,id);
        }

        // 向きが変わるとActivityが再作成するが、サービスの方はそのまま
        @Override
        public void onConfigurationChanged(Configuration conf) {
            super.onConfigurationChanged( conf);
            log("onConfigurationChanged");
            // Rebinds the taps for every stored id after a configuration change, then wakes the
            // worker to redraw. The half-second sleep runs on the service's main thread before the
            // wake-up.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyCharaService.this);
            int widget_num = Global.prf.getInt("widgetNum",0); // 取得済みwidget_idの数
            String key;
            int myAppWidgetID;
            for (int cnt=0;cnt<widget_num;cnt++){
                key = "myAppWidgetId" + cnt;
                myAppWidgetID = Global.prf.getInt(key,0);
                log("myAppWidgetId = " + Global.prf.getInt(key,0));
                RemoteViews views = new RemoteViews(MyCharaService.this.getPackageName(), R.layout.appwidget);
                //ウィジェットの設定
                Intent intent = new Intent(MyCharaService.this,Setting.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,myAppWidgetID);
                PendingIntent configPendingIntent = PendingIntent.getActivity(MyCharaService.this, myAppWidgetID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.imageview1,configPendingIntent);
                appWidgetManager.updateAppWidget(myAppWidgetID, views);
            }
            log("widgetNum = " + Global.prf.getInt("widgetNum",0));
            Global.widgetUpdate = true;
            try{Thread.sleep(500);}catch(Exception e){}
            // wakeup
            synchronized (Global.lock){
                log("synchronized");
                Global.threadSuspended = false;
                Global.lock.notify();
            }
        }

        // サービスで実行したい内容を書き込む
        private void workerLoop(){
            String key;
            int myAppWidgetID;
            // Each pass waits until woken, redraws every stored widget, then clears widgetUpdate.
            // An exception during a pass is swallowed, and the loop goes back to waiting.
            while (keepRunning){
                try {
                    // 休眠処理
                    synchronized(Global.lock){
                        // Rechecked after each wake, so a wake that leaves the flag true waits
                        // again. When keepRunning is false the worker leaves the wait, and the
                        // outer loop ends.
                        while(Global.threadSuspended && keepRunning) {
                            log("休憩");
                            try {
                                Global.lock.wait();
                            } catch(InterruptedException e){
                            }
                            log("再開");
                        }
                        // Set before the pass, so a notify during the pass brings another pass,
                        // and a pass that fails waits for the next notify.
                        Global.threadSuspended = true;
                    }
                    log("update");
                    // ウィジェットの存在数分ループを行う
                    int widget_num = Global.prf.getInt("widgetNum",0); // 取得済みwidget_idの数
                    for (int cnt=0;cnt<widget_num;cnt++){
                        key = "myAppWidgetId" + cnt;
                        myAppWidgetID = Global.prf.getInt(key,0);
                        // The per-widget key; for id 12 it is "illustration_change12".
                        key = "illustration_change" + myAppWidgetID;
                        illustration_change = Global.prf.getString(key, "AUTO");
                        log("update");
                        updateWidgetDisplay(this, myAppWidgetID);
                    }
                    Global.widgetUpdate = false;
                    log("run");
                }
                catch(Exception e){
                }
            }
        }

        // ウィジェットの表示を更新する
        public void updateWidgetDisplay(Context context,int myAppWidgetId){
            // Rebuilds a MyChara for the given id and replaces the widget's views with its bitmap.
            log("updateWidgetDisplay");
            // appWidgetManagerのインスタンス作成
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            //　レイアウトの識別子を取得するためのremoteViewインスタンスの作成
            RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.appwidget);

            // imageManagerインスタンス作成（リソースファイルを更新するためのもの）
            if(mChara != null){
                // The previous image is released before a new one is built, so one MyChara is held
                // at a time.
                mChara.destroyImage();
            }
            mChara = new MyChara(context,this.getResources(),myAppWidgetId);

            // 画像の更新
            mChara.setImage();

            // ウィジェットの描画を行う
            log("draw");
            views.setImageViewBitmap(R.id.imageview1,mChara.image);

            // ウィジェットの表示を更新する
            appWidgetManager.updateAppWidget(myAppWidgetId, views);
        }

        // サービス停止
        @Override
        public void onDestroy()
        {
            // Resets widgetNum to 0, so the stored list reads as empty until onUpdate adds ids
            // again.
            log("Service onDestroy");
            SharedPreferences.Editor editor = Global.prf.edit(); // 書き込み用インスタンス
            editor.putInt("widgetNum", 0);
            editor.commit(); // 書き込みを反映
            log("WidgetNum = " + Global.prf.getInt("widgetNum",0));
            unregisterReceiver(widgetReceiver);
            // keepRunning is cleared before the interrupt, so when the interrupt breaks the
            // worker's wait, its loop sees false and the thread ends.
            keepRunning=false;
            Global.serviceStarting = true;
            runner.interrupt();
        }
        @Override
        public void onLocationChanged(Location loc) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }
        public void log(String s){
        }
    }
    /**
     * Logging here is off because the body is empty; the calls still build their strings.
     */
    public void log(String s){
    }
}
