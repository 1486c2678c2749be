package com.dorvovik.dorvovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stubs.PlayServices;

/**
 * Starts the app's LAUNCHER activity (found through the manifest, as a device would) in Robolectric's
 * simulated Android, prints what it shows and saves a picture of it to target/launch/splash.png; then lets the
 * splash lead on and does the same for the screen it opens (on a first run, the onboarding), into
 * target/launch/screen.png.
 * Run it with: mvn -B -q test-compile exec:exec@launch   (or: mvn -B test -Dtest=LaunchApp)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // real drawing, so the screen can be saved as a picture
@Config(qualifiers = "w360dp-h640dp-xhdpi")  // a phone-sized screen (Robolectric's default is 320x470 mdpi)
public class LaunchApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        StubBackend.start();   // the app's backend, on this machine
        Application app = RuntimeEnvironment.getApplication();
        PlayServices.install(app);   // the device's Play services, for the push token
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            System.out.println("The launcher (splash_screen/SplashPage) is not in the build yet: AndroidManifest.xml"
                    + " declares no MAIN/LAUNCHER activity, so there is nothing to start.");
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Glide decodes the splash GIF off the main thread: the picture waits until av_splash shows it.
        ImageView splashGif = controller.get().findViewById(R.id.av_splash);
        long shown = System.currentTimeMillis() + 10000;
        while (splashGif != null && splashGif.getDrawable() == null && System.currentTimeMillis() < shown) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        show(controller.get(), "target/launch/splash.png");

        // The splash leads on when its animation ends: the window manager's "your window is shown" (which
        // Robolectric leaves unsaid) lets it play; the clock then runs until the next screen is started.
        Activity splash = controller.get();
        splash.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            System.out.println("The splash did not lead to another screen.");
            controller.pause().stop().destroy();
            return;
        }
        System.out.println("The splash leads to " + next.getComponent().getClassName());
        controller.pause().stop().destroy();
        Class<? extends Activity> nextType = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> nextController = Robolectric.buildActivity(nextType, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        show(nextController.get(), "target/launch/screen.png");
        nextController.pause().stop().destroy();
    }

    /** Prints the screen's class, views and texts and saves a picture of it. */
    private static void show(Activity activity, String file) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View content = activity.findViewById(android.R.id.content);
        System.out.println("Started " + activity.getClass().getName() + " \"" + activity.getTitle() + "\" in package "
                + app.getPackageName() + ", " + content.getWidth() + "x" + content.getHeight() + " px, resumed="
                + !activity.isFinishing());
        dump(content, "  ");

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(file);
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    private static void dump(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(" (not visible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
