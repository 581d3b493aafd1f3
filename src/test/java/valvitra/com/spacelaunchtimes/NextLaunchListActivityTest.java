/*
 * Drives the launch list screen under Robolectric against a local server that answers from a
 * temporary JSON file, which each test rewrites before it opens or reloads the screen. Launches
 * come from one template shifted by a number of days, and the tests read the rendered rows,
 * dialog, toasts and started intents. The server and image loader are set up once through static
 * fields, and each test resets the launchlibrary.url property. Loads end on other threads, so
 * checks come after StartApp.open, StartApp.settle or a looper idle.
 */
package valvitra.com.spacelaunchtimes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valvitra.com.restUtils.POJO.Launch;
import valvitra.com.restUtils.POJO.LaunchesPOJO;
import valvitra.com.restUtils.RetroRestClient;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NextLaunchListActivityTest {

    /**
     * Template launch in single-quoted JSON, which Gson's lenient JsonParser accepts. Its wsstamp
     * of 0 and empty isostart give it no usable time until launch() sets one, and its rocket id 12
     * names the image that the list test expects.
     */
    static final String LAUNCH = "{'name':'Falcon 9 | Starlink 12 | B1060','wsstamp':0,'isostart':'','status':1,"
            + "'vidURLs':['https://video/starlink'],'missions':[{'name':'Starlink 12'}],'location':{'countryCode':"
            + "'USA','pads':[{'name':'SLC-40','mapURL':'https://map/slc40'}]},'rocket':{'id':12,'name':'Falcon 9',"
            + "'wikiURL':'https://wiki/falcon9','imageURL':'','agencies':[{'name':'SpaceX'}]}}";

    /**
     * The server rereads this file on every request, so write() changes what the next load or
     * swipe sees; it stays null until the first setup.
     */
    static Path launchesFile;
    static String serverUrl;
    /**
     * Copy-on-write, because the loader adds to it from its own threads while the test thread
     * polls it.
     */
    static final List<String> requestedImages = new CopyOnWriteArrayList<>();

    @Before
    public void serve() throws Exception {
        if (launchesFile == null) {
            launchesFile = Files.createTempFile("launches", ".json");
            serverUrl = StartApp.serve(launchesFile).url();
            // Keeps the image loader off the network; the app's own init then only logs.
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication())
                    .imageDownloader((uri, extra) -> {
                        // Records the request and then fails it, so no image ever arrives and rows
                        // keep their placeholder.
                        requestedImages.add(uri);
                        throw new IOException("offline");
                    }).build());
        }
        // Reset for every test, because tests that point the app at a silent, closed or 404 port
        // leave the property changed.
        System.setProperty("launchlibrary.url", serverUrl);
    }

    /** A launch like LAUNCH at now + days; wsstamp is in seconds. */
    static JsonObject launch(double days) {
        JsonObject launch = new JsonParser().parse(LAUNCH).getAsJsonObject();
        // Example: days 1.5 adds 129600 seconds to the current whole second; the cast truncates,
        // and negative days give past launches.
        launch.addProperty("wsstamp", (long) (System.currentTimeMillis() / 1000 + days * 86400));
        return launch;
    }

    /**
     * Writes {"launches":[...]} without a count, which the server computes; a call with no
     * arguments writes an empty list.
     */
    static void write(JsonObject... launches) throws Exception {
        JsonArray array = new JsonArray();
        Arrays.stream(launches).forEach(array::add);
        JsonObject body = new JsonObject();
        body.add("launches", array);
        Files.writeString(launchesFile, body.toString());
    }

    static List<String> texts(NextLaunchListActivity activity) {
        return StartApp.texts(activity.getWindow().getDecorView());
    }

    static View row(NextLaunchListActivity activity, int position) {
        return activity.ListView.getChildAt(position);
    }

    /** Pulls down as the swipe layout does: calls the listener it was given. */
    static void swipe(NextLaunchListActivity activity) throws Exception {
        // Reads the private mListener field by reflection, so a rename in the library makes this
        // throw NoSuchFieldException. Calling onRefresh directly skips the drag, so any refreshing
        // state comes from the app's listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.mSwipeRefreshLayout)).onRefresh();
    }

    static void disconnect(NextLaunchListActivity activity) {
        // A null active network in the shadow ConnectivityManager reads as no connection to any
        // caller of getActiveNetworkInfo.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    static void assertRefreshButtonOnScreen(NextLaunchListActivity activity) {
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.TapToRefreshButton.isShown());
        // isShown needs the button and every parent to be visible; a true global rect needs part
        // of the button to lie inside the window.
        assertTrue(activity.TapToRefreshButton.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void startShowsTheScreenBehindTheDialogAndOpensAgain() throws Exception {
        write(launch(2));
        NextLaunchListActivity activity = StartApp.open();

        // The dialog that the first load showed; once open() has settled it must be dismissed but
        // still carry its message.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("PLEASE WAIT", shadowOf(dialog).getMessage());
        assertFalse(dialog.isShowing());
        assertEquals("Space Launch Times", activity.TitleTextView.getText().toString());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertEquals(1, activity.ListView.getChildCount());

        activity.onBackPressed();
        assertEquals(1, StartApp.open().ListView.getChildCount());

        // Rotating while the first load is still unanswered closes the old screen's dialog.
        ServerSocket silent = new ServerSocket(0);
        // A bound socket that never accepts or answers holds the first request open, unlike the
        // closed port in the tap-to-refresh test, which refuses at once.
        System.setProperty("launchlibrary.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
        ActivityController<NextLaunchListActivity> rotating = Robolectric.buildActivity(NextLaunchListActivity.class).setup();
        NextLaunchListActivity before = rotating.get();
        System.setProperty("launchlibrary.url", serverUrl);
        rotating.recreate();
        assertFalse(before.dialog.isShowing());
        // Closed only after the check, so the old request stayed pending through the rotation.
        silent.close();
        assertEquals(1, StartApp.settle(rotating.get()).ListView.getChildCount());
    }

    @Test
    public void listsTheLaunchesFromFiveDaysAgoToThirtyDaysAhead() throws Exception {
        // Only the name, country and agencies change; the rocket stays Falcon 9, so the second row
        // still shows that name.
        JsonObject soyuz = launch(-1);
        soyuz.addProperty("name", "Soyuz | Progress MS-32");
        soyuz.getAsJsonObject("location").addProperty("countryCode", "KAZ");
        soyuz.getAsJsonObject("rocket").add("agencies", null);
        // The expected rows are only the -2 and -1 launches, in the order written; the -6 and +31
        // launches fall outside the window.
        write(launch(-6), launch(-2), soyuz, launch(31));

        NextLaunchListActivity activity = StartApp.open();

        // Per row: rocket, agency, pad, missions, country and status, then the Map, Rocket info
        // and Video buttons. Missions shows the second '|' piece of the launch name with its
        // spaces (' Starlink 12 ', ' Progress MS-32'), and with agencies null the agency line
        // shows the pad name.
        assertEquals(Arrays.asList("Space Launch Times",
                "Falcon 9", "Agency : SpaceX", "Pad : SLC-40", "Missions :  Starlink 12 ", "Country : United States",
                "Go", "Map", "Rocket info", "Video",
                "Falcon 9", "Agency : SLC-40", "Pad : SLC-40", "Missions :  Progress MS-32", "Country : Kazakhstan",
                "Go", "Map", "Rocket info", "Video"), texts(activity));
        String image = "https://res.cloudinary.com/spacelaunchtimes/image/upload/v1/Rockets/12.jpg";
        // Polls up to 500 × 10 ms, about five seconds, because images are requested on the
        // loader's threads.
        for (int i = 0; i < 500 && !requestedImages.contains(image); i++) {
            Thread.sleep(10);
        }
        assertTrue(requestedImages.contains(image));
        ImageView imageView = row(activity, 0).findViewById(R.id.ImageView);
        assertEquals(R.drawable.ic_empty, shadowOf(imageView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void countdownTicksForLaunchesAheadAndHidesForPastOnes() throws Exception {
        write(launch(1.5), launch(-1));
        // Built directly rather than through open(), so the controller is kept for destroy()
        // below.
        ActivityController<NextLaunchListActivity> screen = Robolectric.buildActivity(NextLaunchListActivity.class).setup();
        NextLaunchListActivity activity = StartApp.settle(screen.get());

        TextView timer = row(activity, 0).findViewById(R.id.TimerTextView);
        String shown = timer.getText().toString();
        // 1.5 days is 1 day 12:00:00, but wsstamp was cut to whole seconds and time passed while
        // loading, so the text reads just under that, for example 1 day 11:59:59.
        assertTrue(shown, shown.matches("Time to launch 1 day 11:59:\\d+"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shown.equals(timer.getText().toString()));
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.TimerTextView).getVisibility());

        // The rows of a replaced list, then of a closed screen, stop counting.
        swipe(activity);
        // The swipe rebinds the rows from the same file; the replaced TextView is kept to show
        // whether its ticker stopped.
        StartApp.settle(activity);
        TextView replaced = timer;
        timer = row(activity, 0).findViewById(R.id.TimerTextView);
        List<String> left = Arrays.asList(replaced.getText().toString(), timer.getText().toString());
        // After destroy, two more looper seconds must change neither the replaced timer nor the
        // current one.
        screen.destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(left, Arrays.asList(replaced.getText().toString(), timer.getText().toString()));
    }

    @Test
    public void rowButtonsOpenTheirLinksAndHideWhenEmpty() throws Exception {
        JsonObject noLinks = launch(2);
        // The second row loses its video, wiki and map links: one through an empty list and two
        // through empty strings.
        noLinks.add("vidURLs", new JsonArray());
        noLinks.getAsJsonObject("rocket").addProperty("wikiURL", "");
        noLinks.getAsJsonObject("location").getAsJsonArray("pads").get(0).getAsJsonObject().addProperty("mapURL", "");
        write(launch(1), noLinks);
        NextLaunchListActivity activity = StartApp.open();

        int[] buttons = {R.id.LocationButton, R.id.RocketInfoButton, R.id.VideoButton};
        String[] links = {"https://map/slc40", "https://wiki/falcon9", "https://video/starlink"};
        for (int i = 0; i < 3; i++) {
            row(activity, 0).findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its own click started.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(links[i], opened.getDataString());
            assertEquals(View.GONE, row(activity, 1).findViewById(buttons[i]).getVisibility());
        }
    }

    @Test
    public void swipeReloadsWithoutTheDialogAndNeedsAConnection() throws Exception {
        write(launch(1));
        NextLaunchListActivity activity = StartApp.open();
        JsonObject electron = launch(1);
        electron.getAsJsonObject("rocket").addProperty("name", "Electron");
        // Written after the first load; the new rocket name shows whether the swipe fetched the
        // file again.
        write(electron);

        swipe(activity);
        // Checked before settle() lets the load end: a swipe marks the load with the spinner, not
        // the dialog.
        assertTrue(activity.mSwipeRefreshLayout.isRefreshing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        StartApp.settle(activity);
        assertEquals("Electron", texts(activity).get(1));

        disconnect(activity);
        swipe(activity);
        assertEquals(activity.getString(R.string.NoInternetConnectionValidation), ShadowToast.getTextOfLatestToast());
        assertRefreshButtonOnScreen(activity);
    }

    @Test
    public void tapToRefreshReloadsBehindTheDialogAndNeedsAConnection() throws Exception {
        write(launch(1));
        // Binding and then closing frees a port that nothing listens on, so the first load is
        // refused quickly and the list stays empty.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("launchlibrary.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        NextLaunchListActivity activity = StartApp.open();
        assertEquals(0, activity.ListView.getChildCount());

        System.setProperty("launchlibrary.url", serverUrl);
        activity.TapToRefreshButton.performClick();
        assertTrue(activity.dialog.isShowing());
        StartApp.settle(activity);
        assertEquals(1, activity.ListView.getChildCount());

        disconnect(activity);
        activity.TapToRefreshButton.performClick();
        assertEquals(activity.getString(R.string.NoInternetConnectionValidation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyResultsAndFailedLoads() throws Exception {
        // With no launches, the server answers count 0 and the screen shows only the title and No
        // Results.
        write();
        NextLaunchListActivity activity = StartApp.open();
        assertEquals(Arrays.asList("Space Launch Times", "No Results"), texts(activity));

        write(launch(1));
        swipe(activity);
        StartApp.settle(activity);
        // An empty reload after a filled one must keep the earlier rows rather than clear them.
        write();
        swipe(activity);
        StartApp.settle(activity);
        assertEquals("Falcon 9", texts(activity).get(1));

        // A JDK HttpServer with no contexts answers 404 to every path, which is a response that is
        // not a success.
        HttpServer notFound = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notFound.start();
        System.setProperty("launchlibrary.url", "http://127.0.0.1:" + notFound.getAddress().getPort() + "/");
        swipe(activity);
        StartApp.settle(activity);
        assertEquals("Response not success", ShadowToast.getTextOfLatestToast());
        assertRefreshButtonOnScreen(activity);
        notFound.stop(0);

        // Clearing the toast and hiding the button mean the next checks can pass only from this
        // load; the stopped server's port now refuses the request, which must bring back the
        // failure toast and the button.
        ShadowToast.reset();
        activity.TapToRefreshButton.setVisibility(View.GONE);
        swipe(activity);
        StartApp.settle(activity);
        assertEquals(activity.getString(R.string.ResponseFailure), ShadowToast.getTextOfLatestToast());
        assertRefreshButtonOnScreen(activity);
    }

    @Test
    public void restClientGetsTheNextLaunchesAndSearchesByName() throws Exception {
        JsonObject electron = launch(3);
        electron.addProperty("name", "Electron | Rocket Lab mission");
        write(launch(-1), electron, launch(2));
        RetroRestClient.ApiInterface api = RetroRestClient.getClient().create(RetroRestClient.ApiInterface.class);

        // Of the -1, +3 and +2 day launches, the past one drops out and +2 sorts first, so a limit
        // of 1 returns the template's name.
        LaunchesPOJO next = api.getAllLaunches(1).execute().body();
        assertEquals(1, next.getCount());
        assertEquals("Falcon 9 | Starlink 12 | B1060", next.getLaunches().get(0).getName());
        LaunchesPOJO found = api.getAllProducts("Electron", "json", "key").execute().body();
        assertEquals(1, found.getCount());
        assertEquals("Electron | Rocket Lab mission", found.getLaunches().get(0).getName());
    }

    /** Binds one launch to a row as the list does. */
    static View bind(NextLaunchListActivity activity, JsonObject launch) {
        // Binds a Gson-parsed launch straight to a new row, with no server filter, so single cases
        // can be checked. The row is never attached to the window, so tests read it with
        // findViewById rather than texts(), which skips views that are not shown.
        NextLaunchListAdapter adapter = new NextLaunchListAdapter(activity,
                Collections.singletonList(new Gson().fromJson(launch, Launch.class)));
        NextLaunchListAdapter.MyViewHolder holder = adapter.onCreateViewHolder(activity.ListView, 0);
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    @Test
    public void rowShowsAnUnknownCountryAsNullTheStatusLabelAndNoPad() throws Exception {
        write();
        NextLaunchListActivity activity = StartApp.open();
        JsonObject launch = launch(1);
        // XYZ is expected to give no country name ("null"), and status 7 is expected to read
        // Partial Failure.
        launch.getAsJsonObject("location").addProperty("countryCode", "XYZ");
        launch.addProperty("status", 7);

        View row = bind(activity, launch);
        assertEquals("Country : null", ((TextView) row.findViewById(R.id.CountryTextView)).getText().toString());
        assertEquals("Partial Failure", ((TextView) row.findViewById(R.id.StatusTextView)).getText().toString());

        // With neither agencies nor pads, the agency line falls back to the mission name and the
        // map button hides.
        launch.getAsJsonObject("rocket").add("agencies", null);
        launch.getAsJsonObject("location").add("pads", new JsonArray());
        row = bind(activity, launch);
        assertEquals("Agency : Starlink 12", ((TextView) row.findViewById(R.id.CompanyTextView)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.LocationButton).getVisibility());
    }

    @Test
    public void timerTakesWsstampOverIsostartAndHidesOnAnUnparsableIsostart() throws Exception {
        write();
        NextLaunchListActivity activity = StartApp.open();
        // Formats in the default time zone while 'Z' is only a literal, so the string may be off
        // by the zone's offset; the one-day lead keeps it in the future anyway.
        SimpleDateFormat iso = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        JsonObject wsstampAhead = launch(1);
        // A long-past isostart beside a future wsstamp, so the timer shows only if wsstamp wins.
        wsstampAhead.addProperty("isostart", "20000101T000000Z");
        JsonObject isostartAhead = launch(0);
        isostartAhead.addProperty("wsstamp", 0);
        isostartAhead.addProperty("isostart", iso.format(System.currentTimeMillis() + 86400000L));
        JsonObject unparsable = launch(0);
        unparsable.addProperty("wsstamp", 0);
        // TBD cannot be parsed, so the timer must be hidden.
        unparsable.addProperty("isostart", "TBD");

        assertEquals(View.VISIBLE, bind(activity, wsstampAhead).findViewById(R.id.TimerTextView).getVisibility());
        assertEquals(View.VISIBLE, bind(activity, isostartAhead).findViewById(R.id.TimerTextView).getVisibility());
        assertEquals(View.GONE, bind(activity, unparsable).findViewById(R.id.TimerTextView).getVisibility());
    }
}
