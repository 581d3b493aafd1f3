package valvitra.com.spacelaunchtimes;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launchlibrary.LaunchLibraryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host: mvn -q test -Dtest=StartApp -Dlaunches=FILE opens the launcher activity in
 * Robolectric against the stand-in Launch Library server serving FILE, lets the load finish and prints every
 * visible text of the screen in layout order, then the toast if one was shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        serve(Path.of(System.getProperty("launches", "stubs/launches.json")));
        NextLaunchListActivity activity = open();
        texts(activity.getWindow().getDecorView()).forEach(System.out::println);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Points the app's client at a stand-in server serving the file. */
    static LaunchLibraryServer serve(Path launches) throws Exception {
        LaunchLibraryServer server = new LaunchLibraryServer(launches.toAbsolutePath());
        System.setProperty("launchlibrary.url", server.url());
        return server;
    }

    /** Opens the activity the launcher intent names, as the launcher does, and waits for its first load. */
    static NextLaunchListActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> activity = Class.forName(launcher.getComponent().getClassName());
        return settle((NextLaunchListActivity) Robolectric.buildActivity(
                activity.asSubclass(NextLaunchListActivity.class), launcher).setup().get());
    }

    /** Runs the main looper until the load behind the dialog or the swipe indicator has ended. */
    static NextLaunchListActivity settle(NextLaunchListActivity activity) throws InterruptedException {
        for (int i = 0; i < 1000 && (activity.dialog != null && activity.dialog.isShowing()
                || activity.mSwipeRefreshLayout.isRefreshing()); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Every visible, non-empty text under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
