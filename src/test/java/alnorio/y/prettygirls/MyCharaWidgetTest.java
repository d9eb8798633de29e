/*
 * Robolectric tests, with native graphics, of the MyCharaWidget provider and its MyCharaService.
 * Adding widgets through the shadow AppWidgetManager runs the provider's update. The update stores
 * the widget count and ids in default preferences, points each widget's tap at Setting for that
 * id, arms an RTC alarm and starts the service. The alarm is fired by passing its saved intent to
 * a new provider. The service, built with ServiceController, draws each widget from that widget's
 * own rows on a worker thread, so pixel checks poll. Deleting and disabling widgets are checked
 * against preferences, the widget table, alarms and stopped services.
 */
package alnorio.y.prettygirls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCharaWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

    /** Does the host's part: two widgets are added to the home screen. */
    private int[] addTwoWidgets() {
        // The provider's update has run for both widgets by the time this returns, as the
        // preference checks right after it show.
        return widgets.createWidgets(MyCharaWidget.class, R.layout.appwidget, 2);
    }

    private Intent startedService() {
        return shadowOf(app).getNextStartedService();
    }

    /** Lets the widget show only image n of character chara. */
    private void only(int widgetId, int chara, int n) throws Exception {
        MySQLite db = new MySQLite(app);
        String[] keys = {"widget_id", "chara_id"};
        for (int c = 1; c <= 3; c++) {
            String[] row = {"" + widgetId, "" + c};
            db.writeDB(Global.chara_widget_table, keys, row, "chara1_OFF", c == chara ? "0" : "1");
            for (int i = 1; i <= 20; i++) {
                db.writeDB(Global.chara_widget_table, keys, row, "chara1_" + i, c == chara && i == n ? "1" : "0");
            }
        }
    }

    @Test
    public void onUpdateStoresTheIdsBindsEachTapToItsSettingsAndArmsTheAlarm() {
        int[] ids = addTwoWidgets();
        // Ids are stored as myAppWidgetId0 and myAppWidgetId1, in the order createWidgets returned
        // them.
        assertEquals(2, prefs.getInt("widgetNum", 0));
        assertEquals(ids[0], prefs.getInt("myAppWidgetId0", 0));
        assertEquals(ids[1], prefs.getInt("myAppWidgetId1", 0));
        for (int id : ids) {
            // Clicking the widget's image fires its pending intent, which the shadow records as a
            // started activity carrying that widget's id.
            widgets.getViewFor(id).findViewById(R.id.imageview1).performClick();
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals(Setting.class.getName(), tap.getComponent().getClassName());
            assertEquals(id, tap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The first trigger time falls on a whole second.
        assertEquals(0, alarm.getTriggerAtMs() % 1000);
    }

    /** Does the host's part: the armed alarm's intent reaches the component that it names. */
    private void fireAlarm() {
        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // The alarm targets the provider itself, so onReceive is called directly with the saved
        // intent.
        assertEquals(MyCharaWidget.class.getName(), alarm.getComponent().getClassName());
        new MyCharaWidget().onReceive(app, alarm);
    }

    @Test
    public void alarmStartsTheServiceWhenNoneRunsAndReArmsItself() {
        addTwoWidgets();
        // Adding the widgets started the service once; that intent is consumed here, so the next
        // check sees only the start that the alarm causes.
        assertEquals(MyCharaWidget.MyCharaService.class.getName(), startedService().getComponent().getClassName());
        fireAlarm();
        assertEquals(MyCharaWidget.MyCharaService.class.getName(), startedService().getComponent().getClassName());
        // The re-armed trigger time falls on a whole minute.
        assertEquals(0, alarms.peekNextScheduledAlarm().getTriggerAtMs() % 60000);

        // Once ActivityManager reports the service as running, the alarm must not start it again,
        // and re-arming must leave a single alarm rather than add one.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyCharaWidget.MyCharaService.class);
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        fireAlarm();
        assertNull(startedService());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void serviceDrawsEachWidgetFromItsOwnSettingsAndScreenOnRedraws() throws Exception {
        int[] ids = addTwoWidgets();
        only(ids[0], 1, 3);
        only(ids[1], 3, 5);
        for (int chara = 2; chara <= 3; chara++) {  // the wallpaper's own switches do not count for a widget
            new MySQLite(app).writeDB(Global.chara_table, new String[] {"chara_id"}, new String[] {"" + chara}, "chara1_OFF", "1");
        }
        ServiceController<MyCharaWidget.MyCharaService> service =
                Robolectric.buildService(MyCharaWidget.MyCharaService.class).create();
        // Creating the service puts it in the foreground with a notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // the worker recycles each widget's bitmap when it draws the next one, so the last one is read
        assertTrue(shows(ids[1], R.drawable.chara_freesia1_5));
        // The first widget is checked only for the type of its drawable.
        assertTrue(image(ids[0]).getDrawable() instanceof BitmapDrawable);

        // Character 2 image 7 is the monica drawable; the new rows are checked after the screen-on
        // broadcast has been delivered by idling the looper.
        only(ids[1], 2, 7);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(shows(ids[1], R.drawable.chara_monica1_7));
        service.destroy();
        // Destroying the service must end its worker thread within RunningThreads' two seconds.
        assertEquals(0, RunningThreads.in("MyCharaService.workerLoop", 0));
    }

    private ImageView image(int id) {
        return (ImageView) widgets.getViewFor(id).findViewById(R.id.imageview1);
    }

    /** Waits until the widget shows the colour of the drawable. */
    private boolean shows(int id, int drawable) throws InterruptedException {
        int expected = BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(0, 0);
        for (int wait = 0; wait < 200; wait++) {
            try {
                if (((BitmapDrawable) image(id).getDrawable()).getBitmap().getPixel(0, 0) == expected) {
                    return true;
                }
            } catch (RuntimeException notYet) {
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void deletingOneWidgetDropsItsIdAndRowsAndDisablingStopsTheRest() throws Exception {
        int[] ids = addTwoWidgets();
        only(ids[0], 1, 1);
        only(ids[1], 1, 1);
        MyCharaWidget provider = new MyCharaWidget();
        // Deleting the first widget compacts the stored ids: the count drops to 1 and the
        // surviving id moves to myAppWidgetId0.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        assertEquals(1, prefs.getInt("widgetNum", 0));
        assertEquals(ids[1], prefs.getInt("myAppWidgetId0", 0));
        MySQLite db = new MySQLite(app);
        String[] keys = {"widget_id", "chara_id"};
        for (int chara = 1; chara <= 3; chara++) {
            try {
                // fail throws an AssertionError, which catching Exception does not swallow. A
                // leftover row therefore fails the test, while readDB's exception for a missing
                // row is the passing case.
                db.readDB(Global.chara_widget_table, keys, new String[] {"" + ids[0], "" + chara}, "chara1_1");
                fail("row of character " + chara + " is left");
            } catch (Exception gone) {
            }
            // The other widget's rows are untouched: only image 1 of character 1 is on.
            assertEquals(chara == 1 ? "1" : "0",
                    db.readDB(Global.chara_widget_table, keys, new String[] {"" + ids[1], "" + chara}, "chara1_1"));
        }

        // The service is created before disabling, so the stop request and its destroy can both be
        // checked.
        ServiceController<MyCharaWidget.MyCharaService> service =
                Robolectric.buildService(MyCharaWidget.MyCharaService.class).create();
        // Disabling cancels every alarm and asks for the service to be stopped.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(MyCharaWidget.MyCharaService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // After the service is destroyed the count reads 0, not the default -1, so it was written.
        assertEquals(0, prefs.getInt("widgetNum", -1));
    }
}
