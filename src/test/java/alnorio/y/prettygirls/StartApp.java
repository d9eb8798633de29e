/*
 * Runs the app under Robolectric in one JUnit method and writes three PNG snapshots into target/:
 * the launcher activity's screen, one live wallpaper frame, and the image of a widget on the home
 * screen. Each stage builds its component with a Robolectric controller and gets a Bitmap, by
 * drawing it, waiting for a frame, or polling the widget's view, then passes that Bitmap to save.
 * All stages share one application context and run in order. The widget stage relies on the
 * provider's update having queued a service start. NATIVE graphics mode makes Canvas drawing
 * produce real pixels, which the snapshots depend on.
 */
package alnorio.y.prettygirls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: launches the app as Android's launcher does and saves what it shows
 * under target/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from resolving the package's launch intent, so the launcher
        // activity is never named in this code.
        ActivityInfo home = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // decor view is laid out and has a size before it is drawn.
        Activity activity = Robolectric.buildActivity(Class.forName(home.name).asSubclass(Activity.class), launch)
                .setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        save(bitmap, "home.png");

        // The live wallpaper, as Android shows it: its engine gets a surface the size of the screen.
        WallpaperService.Engine engine = Robolectric.buildService(MainPrettyGirls.class).create().get().onCreateEngine();
        BitmapSurfaceHolder surface = BitmapSurfaceHolder.show(context, engine);
        surface.awaitFrame();
        engine.onVisibilityChanged(false);
        save(surface.bitmap, "wallpaper.png");

        // One widget added to the home screen: the provider's update, then the service that it starts.
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(MyCharaWidget.class, R.layout.appwidget);
        // createWidget runs the provider's update, which should have started a service; if none
        // was queued, started is null and the next statement throws a NullPointerException.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service class is loaded by name from the started intent's component; startCommand(0,
        // 1) passes flags 0 and start id 1.
        ServiceController<? extends Service> service = Robolectric.buildService(
                Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().startCommand(0, 1);
        ImageView widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.imageview1);
        // Polls every 100 ms for at most 100 rounds, about ten seconds, until something sets a
        // BitmapDrawable on the ImageView. If the time runs out, the cast below fails, or
        // getBitmap is called on null.
        for (int wait = 0; wait < 100 && !(widget.getDrawable() instanceof BitmapDrawable); wait++) {
            Thread.sleep(100);
        }
        save(((BitmapDrawable) widget.getDrawable()).getBitmap(), "widget.png");
        // The service is destroyed only after its bitmap has been saved.
        service.destroy();
    }

    private static void save(Bitmap bitmap, String name) throws Exception {
        // The path is relative to the working directory, and the target folder must already exist,
        // or FileOutputStream throws. PNG is lossless, so the quality argument 100 has no effect.
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
