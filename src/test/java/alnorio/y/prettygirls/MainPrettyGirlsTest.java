/*
 * Robolectric tests, with native graphics, of the MainPrettyGirls wallpaper service and its
 * engine. Each test creates the engine first, which seeds the character table, then edits rows
 * through MySQLite. It then calls show, so BitmapSurfaceHolder drives the engine onto a
 * screen-sized bitmap and the first posted frame is awaited. Pixel checks compare the bitmap with
 * pixel (0, 0) of the expected drawable. Further frames are triggered by a double tap or a
 * screen-off broadcast. hide runs after every test and makes the engine invisible, then destroys
 * the surface, so its draw thread ends.
 */
package alnorio.y.prettygirls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPrettyGirlsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            context.getSharedPreferences("alnorio.y.prettygirls_preferences", Context.MODE_PRIVATE);
    private final MainPrettyGirls service = Robolectric.buildService(MainPrettyGirls.class).create().get();
    private WallpaperService.Engine engine;
    private BitmapSurfaceHolder holder;

    /** Does the host's part: a surface the size of the screen, then the wallpaper is shown. */
    private void show() throws Exception {
        holder = BitmapSurfaceHolder.show(context, engine);
        // The engine must post a frame within ten seconds of becoming visible.
        assertTrue(holder.awaitFrame());
    }

    @After
    public void hide() {
        // holder is null when a test never showed the wallpaper, and then there is nothing to
        // hide.
        if (holder != null) {
            engine.onVisibilityChanged(false);
            engine.onSurfaceDestroyed(holder);
        }
    }

    private String stored(int chara, String column) throws Exception {
        // Reads one column of the row keyed by chara_id; readDB takes parallel arrays of key
        // columns and key values.
        return new MySQLite(context).readDB(Global.chara_table, new String[] {"chara_id"}, new String[] {"" + chara}, column);
    }

    private void store(int chara, String column, String value) throws Exception {
        new MySQLite(context).writeDB(Global.chara_table, new String[] {"chara_id"}, new String[] {"" + chara}, column, value);
    }

    /**
     * Takes a drawable's colour to be its pixel at (0, 0).
     */
    private int color(int drawable) {
        return BitmapFactory.decodeResource(context.getResources(), drawable).getPixel(0, 0);
    }

    /**
     * Passes only if the bitmap, sampled every third pixel in each direction, is one colour, and
     * that colour is pixel (0, 0) of one of background_1 to background_7.
     */
    private void assertBackgroundAlone() {
        Set<Integer> backgrounds = new HashSet<Integer>();
        for (int n = 1; n <= 7; n++) {
            backgrounds.add(color(context.getResources().getIdentifier("background_" + n, "drawable", context.getPackageName())));
        }
        int first = holder.bitmap.getPixel(0, 0);
        assertTrue(backgrounds.contains(first));
        for (int x = 0; x < holder.bitmap.getWidth(); x += 3) {
            for (int y = 0; y < holder.bitmap.getHeight(); y += 3) {
                assertEquals(first, holder.bitmap.getPixel(x, y));
            }
        }
    }

    /**
     * Sets the all-off flag of characters 1 to 3 and leaves their image columns as they are.
     */
    private void allOff() throws Exception {
        for (int chara = 1; chara <= 3; chara++) {
            store(chara, "chara1_OFF", "1");
        }
    }

    @Test
    public void firstEngineSeedsTheTableOnce() throws Exception {
        engine = service.onCreateEngine();
        // Creating the engine seeded characters 1 to 3 with images 1 to 10 on and 11 to 20 off,
        // and recorded that in preferences.
        assertTrue(prefs.getBoolean("DB_initialized", false));
        for (int chara = 1; chara <= 3; chara++) {
            for (int n = 1; n <= 20; n++) {
                assertEquals(n <= 10 ? "1" : "0", stored(chara, "chara1_" + n));
            }
        }
        // A second engine must not seed again: the changed cell keeps 0 because DB_initialized is
        // already true.
        store(1, "chara1_1", "0");
        service.onCreateEngine();
        assertEquals("0", stored(1, "chara1_1"));
    }

    @Test
    public void frameShowsTheOnlyEnabledImageWhereItsNumberPutsIt() throws Exception {
        engine = service.onCreateEngine();
        // Only character 1 stays on, and only its image 1, so exactly one image is drawn.
        store(2, "chara1_OFF", "1");
        store(3, "chara1_OFF", "1");
        for (int n = 2; n <= 10; n++) {
            store(1, "chara1_" + n, "0");
        }
        show();
        // image 1 of ayame: half the width across, centred at 2/3 of the width and 3/5 of the height
        int width = holder.bitmap.getWidth();
        // For a 1080 by 1920 bitmap, (720, 1152) must show the image; its left edge is at 720 -
        // 270 = 450, so x = 447, three pixels further left, must not.
        int x = width * 2 / 3;
        int y = holder.bitmap.getHeight() * 3 / 5;
        assertEquals(color(R.drawable.chara_ayame1_1), holder.bitmap.getPixel(x, y));
        assertFalse(color(R.drawable.chara_ayame1_1) == holder.bitmap.getPixel(x - width / 4 - 3, y));
    }

    @Test
    public void allCharactersOffShowsTheBackgroundAlone() throws Exception {
        engine = service.onCreateEngine();
        allOff();
        show();
        assertBackgroundAlone();
    }

    @Test
    public void doubleTapAndScreenOffEachDrawANewFrame() throws Exception {
        engine = service.onCreateEngine();
        show();
        long t = SystemClock.uptimeMillis();
        // Down, up and a second down within 100 ms form a double tap; the frame awaited next is
        // the redraw that the tap triggers.
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        engine.onTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertTrue(holder.awaitFrame());
        screenOff();
        assertTrue(holder.awaitFrame());
    }

    private void screenOff() {
        // The broadcast is delivered on the main looper, so the looper is idled before a frame is
        // awaited.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showingAgainLeavesOneDrawThreadAndHidingEndsIt() throws Exception {
        engine = service.onCreateEngine();
        show();
        // Shown twice after a hide: a repeated show must not start a second draw thread, so
        // exactly one thread is inside WallpaperEngine.run.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(true);
        assertEquals(1, RunningThreads.in("WallpaperEngine.run", 1));
        engine.onVisibilityChanged(false);
        // Hiding again must leave no thread inside it.
        assertEquals(0, RunningThreads.in("WallpaperEngine.run", 0));
    }

    @Test
    public void showingAgainWaitsForTheDrawInProgressBeforeReplacingItsImages() throws Exception {
        engine = service.onCreateEngine();
        show();
        // Drops permits left by the first frame, so the permit acquired below belongs to the
        // screen-off draw.
        holder.locks.drainPermits();
        final CountDownLatch gate = new CountDownLatch(1);
        // The closed latch holds that draw inside lockCanvas until the helper thread opens it 300
        // ms later.
        holder.gate = gate;
        screenOff();
        assertTrue(holder.locks.tryAcquire(10, TimeUnit.SECONDS));
        new Thread() {
            @Override public void run() {
                SystemClock.sleep(300);
                gate.countDown();
            }
        }.start();
        // Called while the draw is held. A frame must already be posted when it returns, because
        // frames.tryAcquire does not wait, which shows that it waited for the draw to finish.
        engine.onVisibilityChanged(true);
        assertTrue(holder.frames.tryAcquire());
    }

    @Test
    public void aDrawWhileTheSurfaceIsNotValidIsSkippedAndTheNextOneShows() throws Exception {
        engine = service.onCreateEngine();
        show();
        holder.locks.drainPermits();
        // With valid false, lockCanvas returns null, and the engine must skip that draw without
        // posting or failing.
        holder.valid = false;
        screenOff();
        assertTrue(holder.locks.tryAcquire(10, TimeUnit.SECONDS));
        // The next screen-off draw, on a valid surface, must post a frame.
        holder.valid = true;
        screenOff();
        assertTrue(holder.awaitFrame());
    }

    @Test
    public void landscapeDrawsTheBackgroundRotatedOverTheWholeScreen() throws Exception {
        // Landscape qualifiers make the screen wider than it is tall, and the background must
        // still fill the whole bitmap.
        RuntimeEnvironment.setQualifiers("+land");
        engine = service.onCreateEngine();
        allOff();
        show();
        assertTrue(holder.bitmap.getWidth() > holder.bitmap.getHeight());
        assertBackgroundAlone();
    }
}
