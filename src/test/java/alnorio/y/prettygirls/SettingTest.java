/*
 * Robolectric tests of the Setting activity and the fragments it shows in R.id.setting_fragment.
 * open writes the upgrade value to the app's preference file, then starts Setting either plainly
 * (home screen, chara_table) or with a widget id (chara_widget_table rows for that id); stored
 * reads a cell from the matching table. Taps and back presses idle the main looper afterwards, so
 * fragment changes are committed before shown() is read. Boxes and images are found by the names
 * cb_ayame1_n and ibtn_ayame1_n on every character's screen.
 */
package alnorio.y.prettygirls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * No widget with this id is created; Setting only receives it as an extra.
     */
    private static final int WIDGET = 7;
    private final Context context = RuntimeEnvironment.getApplication();
    private Setting activity;

    /** Opens Setting as the home screen (widgetId 0) or a widget's tap does. */
    private void open(int widgetId, int upgrade) {
        context.getSharedPreferences("alnorio.y.prettygirls_preferences", Context.MODE_PRIVATE).edit()
                .putInt("upgrade", upgrade).commit();
        Intent intent = new Intent(context, Setting.class);
        // Id 0 means no extra at all, so Setting opens in home-screen mode.
        if (widgetId != 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }
        // setup() runs create, start and resume, so the first fragment is showing when this
        // returns.
        activity = Robolectric.buildActivity(Setting.class, intent).setup().get();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.setting_fragment);
    }

    private void tap(int id) {
        shown().getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void back() {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Looked up by name so that n can range over 1 to 20; the same names resolve on every
     * character's screen, e.g. after tapping monica.
     */
    private CheckBox box(int n) {
        return shown().getView().findViewById(context.getResources()
                .getIdentifier("cb_ayame1_" + n, "id", context.getPackageName()));
    }

    private ImageView image(int n) {
        return shown().getView().findViewById(context.getResources()
                .getIdentifier("ibtn_ayame1_" + n, "id", context.getPackageName()));
    }

    private String stored(int widgetId, int chara, String column) throws Exception {
        MySQLite db = new MySQLite(context);
        if (widgetId == 0) {
            return db.readDB(Global.chara_table, new String[] {"chara_id"}, new String[] {"" + chara}, column);
        }
        return db.readDB(Global.chara_widget_table, new String[] {"widget_id", "chara_id"},
                new String[] {"" + widgetId, "" + chara}, column);
    }

    @Test
    public void topRebuildsTheTableAndOpensTheTrialOrFullScreenByUpgrade() throws Exception {
        // Opening in either mode with upgrade 0 must seed that mode's table with images 1 to 10 on
        // and 11 to 20 off for each character.
        for (int widgetId : new int[] {0, WIDGET}) {
            open(widgetId, 0);
            assertTrue(shown() instanceof SettingTop);
            for (int chara = 1; chara <= 3; chara++) {
                for (int n = 1; n <= 20; n++) {
                    assertEquals(n <= 10 ? "1" : "0", stored(widgetId, chara, "chara1_" + n));
                }
            }
        }
        new MySQLite(context).writeDB(Global.chara_widget_table, new String[] {"widget_id", "chara_id"},
                new String[] {"" + WIDGET, "1"}, "chara1_1", "0");
        open(WIDGET, 0);
        assertEquals("0", stored(WIDGET, 1, "chara1_1"));  // a readable table is kept
        // Without the upgrade a character opens the trial screen, and back returns to the top.
        tap(R.id.ibtn_freesia);
        assertTrue(shown() instanceof SettingCharaTrial);
        back();
        assertTrue(shown() instanceof SettingTop);

        // With upgrade 1 the same kind of tap opens the full screen.
        open(WIDGET, 1);
        tap(R.id.ibtn_monica);
        assertTrue(shown() instanceof SettingChara);
        back();
        assertTrue(shown() instanceof SettingTop);
    }

    @Test
    public void fullScreenShowsAndStoresEachImageOfTheWidgetAndTheAllOffFlag() throws Exception {
        open(WIDGET, 1);
        // Character 2 is monica: after this cell is set to 0, monica's box 3 shows unchecked.
        new MySQLite(context).writeDB(Global.chara_widget_table, new String[] {"widget_id", "chara_id"},
                new String[] {"" + WIDGET, "2"}, "chara1_3", "0");
        tap(R.id.ibtn_monica);
        assertTrue(box(1).isChecked());
        assertFalse(box(3).isChecked());
        assertFalse(box(11).isChecked());
        // The full screen shows image 20 too, unlike the trial screen.
        assertEquals(View.VISIBLE, box(20).getVisibility());
        box(11).performClick();
        // Each click writes its cell at once, before back is pressed.
        assertEquals("1", stored(WIDGET, 2, "chara1_11"));
        back();
        // Leaving with at least one box checked stores the all-off flag as 0.
        assertEquals("0", stored(WIDGET, 2, "chara1_OFF"));

        tap(R.id.ibtn_monica);
        // Unchecking every box turns all of character 2's images off without touching character
        // 1's row; leaving then stores the flag as 1.
        for (int n = 1; n <= 20; n++) {
            if (box(n).isChecked()) {
                box(n).performClick();
            }
        }
        assertEquals("0", stored(WIDGET, 2, "chara1_1"));
        assertEquals("1", stored(WIDGET, 1, "chara1_1"));
        back();
        assertEquals("1", stored(WIDGET, 2, "chara1_OFF"));
    }

    @Test
    public void trialScreenHidesImagesElevenToTwentyWhichOpenTheUpgrade() throws Exception {
        open(0, 0);
        tap(R.id.ibtn_ayame);
        // On the trial screen images 11 to 20 are INVISIBLE, so they keep their layout space.
        assertEquals(View.VISIBLE, box(10).getVisibility());
        for (int n = 11; n <= 20; n++) {
            assertEquals(View.INVISIBLE, box(n).getVisibility());
        }
        box(10).performClick();
        // Box 10 started checked, so one click stores 0.
        assertEquals("0", stored(0, 1, "chara1_10"));
        // An image beyond the trial range opens the purchase screen.
        image(11).performClick();
        assertEquals(InMyApp.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewShowsOneImageAloneAndATapReturnsToTheList() {
        open(0, 0);
        tap(R.id.ibtn_freesia);
        // Box 2 is unchecked first, to show that the change survives the trip through the preview.
        box(2).performClick();
        // Tapping image 4 replaces the list with a preview of that one image, and tapping the
        // preview goes back.
        image(4).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof SettingCharaPreview);
        ImageView alone = shown().getView().findViewById(R.id.ibtn_chara);
        assertEquals(R.drawable.chara_freesia1_4, shadowOf(alone.getDrawable()).getCreatedFromResId());
        alone.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof SettingCharaTrial);
        // Back on the trial list, box 2 stays unchecked and box 3 keeps its seeded on state.
        assertFalse(box(2).isChecked());
        assertTrue(box(3).isChecked());
    }
}
