package com.beltatix.h2u_examine_hmc101;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as the host: starts the stub server, points the app at it
 * (the "examine.server" setting), launches MainActivity as the launcher would, lets its looper
 * run until the isLogin reply is handled, and prints the screen it reaches with that screen's
 * visible texts. README's start command runs it: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0);
        System.setProperty("examine.server", server.url());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            // isLogin goes out a second after the screen opens; its reply opens the next screen.
            runUntil(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
            Intent next = shadowOf(main).getNextStartedActivity();
            Activity screen = next == null ? main : open(next);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            for (String text : visibleTexts(screen))
                System.out.println("  " + text);
            if (ShadowToast.getLatestToast() != null)
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("examine.server");
            server.stop();
        }
    }

    /** Runs the main looper, 50 ms at a time, until the condition holds or ten seconds pass. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Opens the screen an intent names, as Android would start it. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts and hints a person sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0)
                texts.add(tv.getText().toString());
            else if (tv.getHint() != null)
                texts.add("[" + tv.getHint() + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
