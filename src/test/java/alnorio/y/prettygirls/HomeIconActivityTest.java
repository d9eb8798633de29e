/*
 * Robolectric tests of HomeIconActivity's menu screen: each test clicks or long-presses its image
 * buttons and checks the activities started, the toast, the dialog and the stored preferences.
 * click performs a button's click and returns the next activity that the shadow recorded as
 * started, so each assertion consumes one intent in click order. The long-press test advances the
 * main looper's clock to show that a password dialog appears only after a press held for thirty
 * seconds.
 */
package alnorio.y.prettygirls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeIconActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets a freshly set-up
     * activity and sees no other test's started intents or finishing state.
     */
    private final HomeIconActivity activity = Robolectric.setupActivity(HomeIconActivity.class);

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Returns null if the click started no activity; a caller then fails on a
        // NullPointerException rather than an assertion.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithFiveButtonsShowingTheEnglishImages() {
        // Parallel arrays: buttons[i] must show images[i].
        int[] buttons = {R.id.SetButton01, R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04};
        int[] images = {R.drawable.menu1s, R.drawable.menu2s, R.drawable.menu3s, R.drawable.menu4s, R.drawable.menu5s};
        for (int i = 0; i < buttons.length; i++) {
            ImageView button = activity.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            // getCreatedFromResId gives the drawable's resource id, so resources are compared
            // rather than pixels.
            assertEquals(images[i], shadowOf(button.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void wallpaperButtonOpensTheLiveWallpaperChooserAndFinishes() {
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, click(R.id.SetButton01).getAction());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.select_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsOpenTheWallpaperSettingsThePurchaseScreenAndTheTwoPages() {
        Intent setting = click(R.id.Button01);
        assertEquals(Setting.class.getName(), setting.getComponent().getClassName());
        // Setting opened from the menu carries no widget id, unlike the widget tap checked in
        // MyCharaWidgetTest.
        assertFalse(setting.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID));
        assertEquals(InMyApp.class.getName(), click(R.id.Button04).getComponent().getClassName());
        // Button02 and Button03 open pages through ACTION_VIEW; only the host of each URI is
        // checked.
        Intent store = click(R.id.Button02);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());
        Intent stickers = click(R.id.Button03);
        assertEquals(Intent.ACTION_VIEW, stickers.getAction());
        assertEquals("line.me", stickers.getData().getHost());
    }

    @Test
    public void thirtySecondPressOpensThePasswordDialogAndAWrongPasswordChangesNothing() {
        View upgrade = activity.findViewById(R.id.Button04);
        // A long click is released by ACTION_UP, and 31 seconds then pass with no dialog, so a
        // release before thirty seconds cancels the pending timer.
        upgrade.performLongClick();
        long now = SystemClock.uptimeMillis();
        upgrade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());

        // This press is never released: after 29 seconds nothing is shown, and one more second
        // reaches the thirty-second mark.
        upgrade.performLongClick();
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        // The field is found by walking the dialog's decor view rather than by an id.
        EditText password = findEditText(dialog.getWindow().getDecorView());
        password.setText("wrong");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the preference is checked.
        ShadowLooper.idleMainLooper();
        // The same preference file that SettingTest and MainPrettyGirlsTest open by name; a wrong
        // password must leave it without the upgrade key.
        assertFalse(activity.getSharedPreferences("alnorio.y.prettygirls_preferences", Context.MODE_PRIVATE)
                .contains("upgrade"));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
