/*
 * Shows the launches that fall between five days ago and thirty days ahead, loaded through
 * RetroRestClient and bound by NextLaunchListAdapter. onCreate sets up ads, the image libraries
 * and the views, then calls getList(false), which shows a blocking progress dialog; a swipe calls
 * getList(true), which relies on the swipe indicator instead. Each load enqueues an asynchronous
 * call whose callback clears that progress and then either rebuilds the adapter through
 * populateList or shows the tap-to-refresh button. Row buttons call back into the three link
 * methods, which open the URL in another app.
 */
package valvitra.com.spacelaunchtimes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cloudinary.android.MediaManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valvitra.com.restUtils.POJO.Launch;
import valvitra.com.restUtils.POJO.LaunchesPOJO;
import valvitra.com.restUtils.RetroRestClient;
import valvitra.com.utils.MyProgressDialog;

public class NextLaunchListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced only by a non-empty response. A response with count 0 redisplays whatever this list
     * already holds, which is empty on the first load.
     */
    ArrayList<Launch> allListItems;
    RecyclerView ListView;
    RelativeLayout EmptyListInclude;
    TextView EmptyListTextView;
    Button TapToRefreshButton;
    TextView TitleTextView;
    JSONArray OUTPUT;
    /**
     * Assigned only by loads started with isRefresh false, and only their callbacks dismiss it.
     */
    ProgressDialog dialog;
    SwipeRefreshLayout mSwipeRefreshLayout;
    SharedPreferences preferencesSettings;
    MyProgressDialog progress;
    /**
     * ImageLoader is a process-wide singleton, so the adapter's ImageLoader.getInstance() calls
     * reach the instance configured in onCreate.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    NextLaunchListAdapter ListAdapter;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);

        // Initialises the ads SDK with the app ID before the banner requests an ad.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The banner that loads is the one declared in the layout, found by its id.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Both image libraries must be initialised before getList, because the adapter calls
        // MediaManager.get() and ImageLoader.getInstance() while binding rows.
        // MediaManager may be initialised once per process: reopening the screen keeps the first one.
        try {
            MediaManager.init(this);
        } catch (IllegalStateException alreadyInitialized) {
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));

        // SwipeRefreshLayout
        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        allListItems = new ArrayList();
        preferencesSettings = getSharedPreferences("USER_PREFERENCES", MODE_PRIVATE);

        EmptyListInclude = findViewById(R.id.emptyList);
        // Stays hidden until populateList receives an empty list.
        EmptyListInclude.setVisibility(View.INVISIBLE);
        EmptyListTextView = findViewById(R.id.emptyListTextView);
        TapToRefreshButton = findViewById(R.id.tapToRefreshButton);
        TapToRefreshButton.setOnClickListener(onRefreshClicked);
        TitleTextView = findViewById(R.id.TitleTextView);
        TitleTextView.setText("Space Launch Times");

        ListView = findViewById(R.id.ListView);
        // The first load shows the progress dialog rather than the swipe indicator.
        getList(false);
    }

    @Override
    // Called when the user swipes down on the "SwipeRefreshLayout".
    public void onRefresh() {
        // The connectivity check is repeated here so that an offline swipe also stops the
        // indicator and shows the tap-to-refresh button, which getList's own offline branch does
        // not do.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        if (isConnected) {
            // Setting "isRefreshing" to TRUE, orders the indicator to show immediately
            mSwipeRefreshLayout.setRefreshing(true);
            getList(true);

        } else {
            Toast.makeText(NextLaunchListActivity.this, getResources().getString(R.string.NoInternetConnectionValidation), Toast.LENGTH_SHORT).show();
            TapToRefreshButton.setVisibility(View.VISIBLE);
            // The swipe gesture has already shown the indicator and no callback will run, so it
            // must be cleared here.
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    protected void onDestroy() {
        // A load still in flight would dismiss the dialog of a dead screen, and the rows' countdowns
        // would keep ticking: the dialog closes here, and recycling the rows stops their timers.
        if (dialog != null) {
            dialog.dismiss();
        }
        ListView.setAdapter(null);
        super.onDestroy();
    }

    View.OnClickListener onRefreshClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears any swipe indicator, since this path shows the progress dialog instead.
            mSwipeRefreshLayout.setRefreshing(false);
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            boolean isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
            if (isConnected) {
                getList(false);
            } else {
                Toast.makeText(NextLaunchListActivity.this, getResources().getString(R.string.NoInternetConnectionValidation), Toast.LENGTH_SHORT).show();
                TapToRefreshButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Called from a row's video button. ACTION_VIEW hands the URL to whichever app handles it; if
     * no app matches, startActivity throws ActivityNotFoundException.
     */
    public void LaunchVideoSelected(String videoLink){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoLink));
        startActivity(browserIntent);
    }

    /**
     * Same as LaunchVideoSelected, for the rocket's wiki link.
     */
    public void RocketInfoSelected(String rocketInfoLink){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rocketInfoLink));
        startActivity(browserIntent);
    }

    /**
     * Same as LaunchVideoSelected, for the pad's map link.
     */
    public void MapSelected(String mapLink){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapLink));
        startActivity(browserIntent);
    }

    /**
     * isRefresh selects which progress UI is shown: the swipe indicator when true, the dialog when
     * false. The callbacks dismiss only the dialog when it was shown, and always clear the
     * indicator.
     */
    public void getList(final boolean isRefresh) {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        if (isConnected) {
            if (!isRefresh) {
                dialog = ProgressDialog.show(NextLaunchListActivity.this, "", "PLEASE WAIT");
            }
            // A new Retrofit instance and service are built on every load.
            RetroRestClient.ApiInterface apiService =
                    RetroRestClient.getClient().create(RetroRestClient.ApiInterface.class);

            Calendar cal = Calendar.getInstance();
            cal.setTime(Calendar.getInstance().getTime());
            // End is today plus 30 days. Start is derived from the same calendar by subtracting 35
            // days, so it lands 5 days before today, giving a 35-day window.
            cal.add(Calendar.DATE, 30);
            Date endDate = cal.getTime();
            cal.add (Calendar.DATE, -35);
            Date startDate = cal.getTime();

            // Uses the default locale and time zone, so the window follows the device's calendar
            // day.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String startString = simpleDateFormat.format(startDate);
            String endString = simpleDateFormat.format(endDate);

            Call<LaunchesPOJO> callList = apiService.getLaunchesBetween(startString, endString);
            // On Android, Retrofit delivers enqueue callbacks on the main thread, so they can
            // update views directly.
            callList.enqueue(new Callback<LaunchesPOJO>() {
                @Override
                public void onResponse(Call<LaunchesPOJO> call, Response<LaunchesPOJO> response) {

                    if (!isRefresh) {
                        dialog.dismiss();
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        // A count of 0 keeps the current list; any other count replaces it with
                        // the returned launches.
                        if (response.body().getCount() == 0) {
                            populateList(allListItems, false);
                        }
                        else
                        {
                            // The cast needs an ArrayList, which is what Gson builds by default
                            // for a List field.
                            allListItems = (ArrayList<Launch>) (response.body().getLaunches());
                            populateList(allListItems, true);
                        }
                    } else {
                        // A non-2xx status keeps the current rows and shows the tap-to-refresh
                        // button.
                        Toast.makeText(NextLaunchListActivity.this, "Response not success", Toast.LENGTH_SHORT).show();
                        TapToRefreshButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<LaunchesPOJO> call, Throwable t) {
                    // Network errors and body conversion failures arrive here, and progress is
                    // cleared the same way as in onResponse.
                    Toast.makeText(NextLaunchListActivity.this, R.string.ResponseFailure, Toast.LENGTH_SHORT).show();
                    if (!isRefresh) {
                        dialog.dismiss();
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    TapToRefreshButton.setVisibility(View.VISIBLE);

                }
            });


        } else {
            // Offline at start, nothing is requested and no progress is shown. Unlike the other
            // two offline paths, this one does not reveal the tap-to-refresh button.
            Toast.makeText(NextLaunchListActivity.this, getResources().getString(R.string.NoInternetConnectionValidation), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Switches between the empty view and the list. A non-empty list gets a new layout manager and
     * a new adapter each time, so every row is bound again and its countdown restarts.
     */
    public void populateList(List<Launch> allListItems, boolean refresh) {
        if (allListItems.size() == 0) {
            EmptyListTextView.setText("No Results");
            EmptyListInclude.setVisibility(View.VISIBLE);
            ListView.setVisibility(View.INVISIBLE);
        } else {
            ListView.setVisibility(View.VISIBLE);
            EmptyListInclude.setVisibility(View.INVISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            ListView.setLayoutManager(linearLayoutManager);
            ListAdapter = new NextLaunchListAdapter(NextLaunchListActivity.this, allListItems);
            ListView.setAdapter(ListAdapter);
        }

    }

}
