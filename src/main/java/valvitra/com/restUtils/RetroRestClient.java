/*
 * Builds a Retrofit client for a fixed base URL and declares the HTTP endpoints it can call. A
 * caller passes ApiInterface to create() on the result of getClient() to get a typed service, then
 * runs the returned Call. Gson maps each JSON body onto LaunchesPOJO.
 */
package valvitra.com.restUtils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import valvitra.com.restUtils.POJO.LaunchesPOJO;

public class RetroRestClient {

    private static ApiInterface apiInterface;
    private static Retrofit retrofit;
    /**
     * Retrofit requires the base URL to end with a slash. The endpoint paths start with '/', so
     * they replace any path in the base URL and keep only its host.
     */
    private static String BASE_URL = "https://launchlibrary.net/";

    /**
     * Builds a new client on every call and overwrites the static field. BODY logging writes full
     * request and response bodies to the log. The system property launchlibrary.url overrides BASE_URL.
     */
    public static Retrofit getClient() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);


        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("launchlibrary.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        return retrofit;
    }
    /**
     * Interface of API requests to be used
     */
    public interface ApiInterface {

        @GET("/v1/search")
        Call<LaunchesPOJO> getAllProducts(@Query("query") String query,
                                                   @Query("format") String format,
                                                   @Query("apiKey") String apiKey);

        /**
         * encoded = true puts the value into the path as given, without percent-encoding; for an
         * int this changes nothing.
         */
        @GET("/1.4/launch/next/{result_count}")
        Call<LaunchesPOJO> getAllLaunches(@Path(value = "result_count", encoded = true) int resultCount);

        /**
         * Both values go into the path unescaped, so callers pass plain date strings such as the
         * yyyy-MM-dd form built by NextLaunchListActivity.
         */
        @GET("/1.4/launch/{start}/{end}")
        Call<LaunchesPOJO> getLaunchesBetween(@Path(value = "start", encoded = true) String start,@Path(value = "end", encoded = true) String end);

    }
}
