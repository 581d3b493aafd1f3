package valvitra.com.spacelaunchtimes;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NextLaunchListActivityTest {

    static final String LAUNCH = "{'name':'Falcon 9 | Starlink 12 | B1060','wsstamp':0,'isostart':'','status':1,"
            + "'vidURLs':['https://video/starlink'],'missions':[{'name':'Starlink 12'}],'location':{'countryCode':"
            + "'USA','pads':[{'name':'SLC-40','mapURL':'https://map/slc40'}]},'rocket':{'id':12,'name':'Falcon 9',"
            + "'wikiURL':'https://wiki/falcon9','imageURL':'','agencies':[{'name':'SpaceX'}]}}";

    static Path launchesFile;

    @Before
    public void serve() throws Exception {
        if (launchesFile == null) {
            launchesFile = Files.createTempFile("launches", ".json");
            StartApp.serve(launchesFile);
        }
    }

    /** A launch like LAUNCH at now + days; wsstamp is in seconds. */
    static JsonObject launch(double days) {
        JsonObject launch = new JsonParser().parse(LAUNCH).getAsJsonObject();
        launch.addProperty("wsstamp", (long) (System.currentTimeMillis() / 1000 + days * 86400));
        return launch;
    }

    static void write(JsonObject... launches) throws Exception {
        JsonArray array = new JsonArray();
        Arrays.stream(launches).forEach(array::add);
        JsonObject body = new JsonObject();
        body.add("launches", array);
        Files.writeString(launchesFile, body.toString());
    }

    @Test
    public void opensAndListsTheServedLaunches() throws Exception {
        JsonObject soyuz = launch(3);
        soyuz.addProperty("name", "Soyuz | Progress MS-32");
        soyuz.getAsJsonObject("location").addProperty("countryCode", "KAZ");
        soyuz.getAsJsonObject("rocket").add("agencies", null);
        write(launch(-6), launch(2), soyuz, launch(31));

        NextLaunchListActivity activity = StartApp.open();

        assertEquals(Arrays.asList("Space Launch Times",
                "Falcon 9", "Agency : SpaceX", "Pad : SLC-40", "Missions :  Starlink 12 ", "Country : United States",
                "Go", "Map", "Rocket info", "Video",
                "Falcon 9", "Agency : SLC-40", "Pad : SLC-40", "Missions :  Progress MS-32", "Country : Kazakhstan",
                "Go", "Map", "Rocket info", "Video"),
                StartApp.texts(activity.getWindow().getDecorView()).stream()
                        .filter(text -> !text.startsWith("Time to launch")).collect(java.util.stream.Collectors.toList()));
    }
}
