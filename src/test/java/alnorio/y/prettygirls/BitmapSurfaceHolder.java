/*
 * Gives a wallpaper engine a SurfaceHolder whose canvas draws into an ARGB_8888 Bitmap, so tests
 * can read the drawn pixels. show sizes the bitmap to the display's real size and drives the
 * engine through surface creation, surface change and visibility, in that order. Each draw passes
 * through lockCanvas, which releases a permit on locks and then waits on gate. Each
 * unlockCanvasAndPost releases a permit on frames, which awaitFrame takes. Tests switch valid and
 * gate from their own thread while the engine's draw thread reads them, hence both are volatile.
 */
package alnorio.y.prettygirls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** The host's part: a wallpaper surface whose canvas draws into a Bitmap; it counts the frames posted. */
class BitmapSurfaceHolder implements SurfaceHolder {
    final Bitmap bitmap;
    /**
     * One permit per unlockCanvasAndPost. Permits accumulate, so a frame posted before awaitFrame
     * is called still satisfies it.
     */
    final Semaphore frames = new Semaphore(0);
    /** One permit for each draw that has reached lockCanvas. */
    final Semaphore locks = new Semaphore(0);
    /** False while the surface is not valid: lockCanvas then gives null, as Android's does. */
    volatile boolean valid = true;
    /** While it is closed, each draw waits in lockCanvas. */
    volatile CountDownLatch gate = new CountDownLatch(0);

    BitmapSurfaceHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Shows the wallpaper as Android does: the engine gets a surface the size of the screen, then becomes visible. */
    static BitmapSurfaceHolder show(Context context, WallpaperService.Engine engine) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(size.x, size.y);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, size.x, size.y);
        engine.onVisibilityChanged(true);
        return holder;
    }

    /** Waits for the next frame that the engine posts. */
    boolean awaitFrame() throws InterruptedException {
        return frames.tryAcquire(10, TimeUnit.SECONDS);
    }

    @Override public Canvas lockCanvas() {
        // Each call builds a fresh Canvas over the same bitmap, so every frame draws onto the
        // pixels the test reads.
        Canvas canvas = valid ? new Canvas(bitmap) : null;
        // Released before waiting on gate, so a test can tell that a draw has got this far while
        // gate still holds it; it is released even when valid is false and null is returned.
        locks.release();
        try {
            gate.await();
        } catch (InterruptedException e) {
            // Wrapped because lockCanvas cannot throw a checked exception.
            throw new RuntimeException(e);
        }
        return canvas;
    }
    @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
    /**
     * Counts a frame without looking at the canvas, since the bitmap already holds the drawing.
     */
    @Override public void unlockCanvasAndPost(Canvas canvas) { frames.release(); }
    @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    @Override public Surface getSurface() { return null; }
    @Override public void addCallback(Callback callback) { }
    @Override public void removeCallback(Callback callback) { }
    @Override public boolean isCreating() { return false; }
    @Override public void setType(int type) { }
    @Override public void setFixedSize(int width, int height) { }
    @Override public void setSizeFromLayout() { }
    @Override public void setFormat(int format) { }
    @Override public void setKeepScreenOn(boolean screenOn) { }
}
