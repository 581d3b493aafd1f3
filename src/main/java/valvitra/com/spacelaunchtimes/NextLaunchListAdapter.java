/*
 * Binds each Launch to a row showing the rocket image, agency, pad, mission, country, status and a
 * live countdown, plus buttons for map, wiki and video links. The image URL is built by Cloudinary
 * from the rocket id and shown through the shared ImageLoader, fading in only the first time each
 * URL appears. The buttons call back into NextLaunchListActivity, so the adapter must be built
 * with that activity. Each holder keeps one CountDownTimer field, which is cancelled before a
 * rebind and when the row is recycled.
 */
package valvitra.com.spacelaunchtimes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cloudinary.android.MediaManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import valvitra.com.customLayouts.CustomFontRegularTextView;
import valvitra.com.customLayouts.CustomFontTextBoldView;
import valvitra.com.restUtils.POJO.Launch;

public class NextLaunchListAdapter extends RecyclerView.Adapter<NextLaunchListAdapter.MyViewHolder> {
    /**
     * Held by reference. getItemCount, the bind and the click listeners all read it directly.
     */
    private List<Launch> listOfItems;
    /**
     * Cast to NextLaunchListActivity in the click listeners; any other activity makes those clicks
     * throw ClassCastException.
     */
    private Activity mActivity;
    /**
     * Built in onCreateViewHolder, so it exists before any bind uses it.
     */
    private DisplayImageOptions options;
    /**
     * Status labels, indexed by Launch.getStatus().
     */
    String[] mStatusArray;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ImageView;
        /**
         * The countdown for the launch currently bound. It outlives a bind, so a later bind or a
         * recycle must cancel it.
         */
        public CountDownTimer timer;
        private TextView rocketNameTextView;
        private TextView companyTextView;
        private TextView padTextView;
        private TextView MissionsTextView;
        private TextView countryTextView;
        public TextView TimerTextView;
        public TextView StatusTextView;

        public RelativeLayout CellBody;
        private Button LocationButton;
        private Button rocketInfoButton;
        private Button videoButton;

        public MyViewHolder(View view) {
            super(view);
            ImageView = view.findViewById(R.id.ImageView);
            rocketNameTextView = view.findViewById(R.id.RocketNameTextView);
            // These casts require the ids in list_item to be the custom font views; the fields
            // themselves keep the plain TextView type.
            companyTextView = (CustomFontTextBoldView) view.findViewById(R.id.CompanyTextView);

            padTextView = (CustomFontRegularTextView) view.findViewById(R.id.PadTextView);
            MissionsTextView = (CustomFontRegularTextView) view.findViewById(R.id.MissionsTextView);
            countryTextView = (CustomFontRegularTextView) view.findViewById(R.id.CountryTextView);
            TimerTextView = view.findViewById(R.id.TimerTextView);
            StatusTextView = view.findViewById(R.id.StatusTextView);
            CellBody = view.findViewById(R.id.CellBody);
            LocationButton = view.findViewById(R.id.LocationButton);
            rocketInfoButton = view.findViewById(R.id.RocketInfoButton);
            videoButton = view.findViewById(R.id.VideoButton);
        }


    }

    NextLaunchListAdapter(Activity mActivity, List<Launch> listOfItems) {
        this.listOfItems = listOfItems;
        this.mActivity = mActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rebuilt for every new row, and the last one built is shared by all binds. The
        // placeholder shows while loading, for an empty URI and on failure. Images are cached in
        // memory only and get rounded corners of radius 5.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
                .showImageOnFail(R.drawable.ic_empty) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(false) // default
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();

        // Reloaded for every new row, with the same content each time.
        mStatusArray = mActivity.getResources().getStringArray(R.array.status_arrays);

        // Inflating with a null parent means the layout params of the row's root element are not
        // applied.
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.list_item, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Builds a Cloudinary delivery URL from the rocket id; for example, id 42 gives the public
        // id Rockets/42.jpg. MediaManager must already be initialised.
        String imageLink = MediaManager.get().url().generate("Rockets/" + listOfItems.get(position).getRocket().getId() + ".jpg");

        if (!imageLink.equals("")){
            // If displaying the generated link throws, the rocket's own image URL from the
            // response is used instead.
            try {
                ImageLoader.getInstance().displayImage(imageLink, holder.ImageView, options, animateFirstListener);
            }
            catch (Exception e)
            {
                imageLink = listOfItems.get(position).getRocket().getImageURL();
                ImageLoader.getInstance().displayImage(imageLink, holder.ImageView, options, animateFirstListener);
            }
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_album_default_thumb, holder.ImageView, options, animateFirstListener);
        }

        holder.rocketNameTextView.setText(listOfItems.get(position).getRocket().getName());
        // Prefers the first agency, then the first pad name, then the first mission name, and
        // otherwise uses an empty string. A chosen agency or mission list needs at least one element.
        String agencyName = (listOfItems.get(position).getRocket().getAgencies() != null ? listOfItems.get(position).getRocket().getAgencies().get(0).getName() : listOfItems.get(position).getLocation().getPads() != null && listOfItems.get(position).getLocation().getPads().size() > 0 ? listOfItems.get(position).getLocation().getPads().get(0).getName() : listOfItems.get(position).getMissions() != null ?  listOfItems.get(position).getMissions().get(0).getName() : "");
        holder.companyTextView.setText("Agency : " + agencyName);
        // Requires getPads to be non-null. An empty list gives an empty pad name.
        String padName = listOfItems.get(position).getLocation().getPads().size() > 0 ? listOfItems.get(position).getLocation().getPads().get(0).getName() : "";
        holder.padTextView.setText("Pad : " + padName);
        String missionName = listOfItems.get(position).getName();
        // split takes a regex, so the bar is escaped. The name must contain a '|' or index 1
        // throws; for example, "Rocket | Mission" shows " Mission", keeping its leading space.
        String[] missionNameArray = missionName.split("\\|");
        holder.MissionsTextView.setText("Missions : " + missionNameArray[1]);
        // Null when no locale matches, which displays as "Country : null".
        String countryName = convertCountryCodeToName(listOfItems.get(position).getLocation().getCountryCode());
        holder.countryTextView.setText("Country : " + countryName);

        // No pad or an empty map URL hides the location button.
        final String MissionLocation = listOfItems.get(position).getLocation().getPads().size() > 0 ? listOfItems.get(position).getLocation().getPads().get(0).getMapURL() : "";
        if (MissionLocation.equals("")){
            holder.LocationButton.setVisibility(View.GONE);
        } else {
            holder.LocationButton.setVisibility(View.VISIBLE);
        }
        // The listener is set even when the button is hidden, and it captures the map URL computed
        // for this bind.
        holder.LocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NextLaunchListActivity)mActivity).MapSelected(MissionLocation);
            }
        });

        // Requires getWikiURL to be non-null; an empty string hides the button.
        if (listOfItems.get(position).getRocket().getWikiURL().equals("")){
            holder.rocketInfoButton.setVisibility(View.GONE);
        } else {
            holder.rocketInfoButton.setVisibility(View.VISIBLE);
        }
        holder.rocketInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NextLaunchListActivity)mActivity).RocketInfoSelected(listOfItems.get(position).getRocket().getWikiURL());
            }
        });

        // Requires getVidURLs to be non-null. Only the first video link is used.
        String videoURL = listOfItems.get(position).getVidURLs().size() > 0 ? listOfItems.get(position).getVidURLs().get(0) : "";
        if (videoURL.equals("")){
            holder.videoButton.setVisibility(View.GONE);
        } else {
            holder.videoButton.setVisibility(View.VISIBLE);
        }
        holder.videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NextLaunchListActivity)mActivity).LaunchVideoSelected(listOfItems.get(position).getVidURLs().get(0));
            }
        });

        // A reused holder may still be running the previous row's countdown, which would keep
        // overwriting this row's text.
        if (holder.timer != null){
            holder.timer.cancel();
        }
        long timeDifference;
        long timeToLaunch;
        // wsstamp is in seconds and is converted to milliseconds, for example 1500 becomes
        // 1500000. Zero or a negative value falls back to parsing isostart.
        if (listOfItems.get(position).getWsstamp() > 0){
            timeToLaunch = listOfItems.get(position).getWsstamp() * 1000;
        } else {
            // A parse failure returns 0, so timeDifference comes out negative and the countdown is
            // hidden.
            timeToLaunch = getTimeInMilli(listOfItems.get(position).getIsostart());
        }

        timeDifference = timeToLaunch - new Date().getTime();
        // The status must be a valid index into status_arrays.
        String statusString = mStatusArray[listOfItems.get(position).getStatus()];
        holder.StatusTextView.setText(statusString);

        // For launches already past there is no countdown, and the text is cleared so a reused row
        // shows nothing stale.
        if (timeDifference < 0){
            holder.TimerTextView.setVisibility(View.GONE);
            holder.TimerTextView.setText("");
        } else {
            holder.TimerTextView.setVisibility(View.VISIBLE);
            // Ticks every 500 ms and rebuilds the text from the remaining time on each tick.
            // onFinish leaves the last tick's text.
            holder.timer = new CountDownTimer(timeDifference, 500) {
                public void onTick(long millisUntilFinished) {
                    // For example, 93784000 ms gives 93784 s, 1563 min, 26 h and 1 day, shown as
                    // "1 day 2:3:4". The fields are not zero-padded.
                    long secondsUntilFinished = millisUntilFinished / 1000;
                    long minutesUntilFinished = secondsUntilFinished / 60;
                    long hoursUntilFinished = minutesUntilFinished / 60;
                    long daysUntilFinished = hoursUntilFinished / 24;

                    // Anything below 2 uses the singular, so zero shows "0 day".
                    String daysString = daysUntilFinished + " " + (daysUntilFinished < 2 ? "day" : "days");
                    String hoursString = "" + (hoursUntilFinished % 24);
                    String minutesString = "" + (minutesUntilFinished % 60);
                    String secondsString = "" + (secondsUntilFinished % 60);

                    String TimerString = daysString + " " + hoursString + ":" + minutesString + ":" + secondsString;
                    holder.TimerTextView.setText("Time to launch " + TimerString);
                }

                public void onFinish() {}
            }.start();
        }

    }

    /**
     * Scans the available locales for one whose three-letter ISO 3166 country code equals the
     * argument and returns that country's name in the default display locale. Returns null when
     * nothing matches, including when the argument is null.
     */
    String convertCountryCodeToName(String mCountryCode)
    {
        for (Locale locale : Locale.getAvailableLocales())
        {
            String code;
            try {
                code = locale.getISO3Country();
            } catch (Exception e) {
                code = "";
            }
            if (code.equals(mCountryCode))
            {
                return locale.getDisplayCountry();
            }
        }
        return null;
    }

    @Override
    public void onViewRecycled(MyViewHolder holder) {
        // Rows leaving the list, also when the adapter is replaced or removed, stop their countdown.
        if (holder.timer != null){
            holder.timer.cancel();
        }
    }

    @Override
    public int getItemCount() {
        return listOfItems.size();
    }

    long getTimeInMilli(String dateTime){
        // 'T' and 'Z' are literals; the 'Z' means UTC, so the time is read in UTC. Returns 0 when
        // parsing fails.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = null;
        long millis = 0;
        try {
            d = f.parse(dateTime);
            millis = d.getTime();
            System.out.println("Date in milli :: " + millis);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * One listener per adapter, but its record of shown URIs is static and therefore shared by
     * every adapter in the process.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {


        /**
         * Gains one entry per distinct loaded URI and is never cleared. contains and add are two
         * separate calls on it.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());


        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            if (loadedImage != null) {

                ImageView imageView = (ImageView) view;

                // A URI already in the list is shown without the fade, so scrolling back to a row
                // does not animate it again.
                boolean firstDisplay = !displayedImages.contains(imageUri);

                if (firstDisplay) {

                    // Fades the image in over 500 ms.
                    FadeInBitmapDisplayer.animate(imageView, 500);

                    displayedImages.add(imageUri);
                }
            }
        }
    }


}
