package com.lantevio.bestbefore;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;

/**
 * The start command (README, "Starting the app"): starts the app as a phone would, with the
 * stand-in server running, and writes a picture of the screen to target/screen.png.
 */
@RunWith(StartApp.Runner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {
    /** Runs the start in Robolectric's native graphics mode, which draws real pixels, where Robolectric has it (not on Linux Arm). */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(nativeGraphicsWherePossible(testClass));
        }

        static Class<?> nativeGraphicsWherePossible(Class<?> testClass) {
            if (!(System.getProperty("os.name").startsWith("Linux") && System.getProperty("os.arch").equals("aarch64")))
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            return testClass;
        }
    }

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.PORT);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            assertTrue(screen.isShown() && activity.getSupportFragmentManager().findFragmentById(R.id.frame) != null);
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFFFFFFFF);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
                assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
        } finally {
            server.stop();
        }
    }
}
