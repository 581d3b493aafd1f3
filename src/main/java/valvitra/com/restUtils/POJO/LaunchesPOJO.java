package valvitra.com.restUtils.POJO;

import java.util.List;

/**
 * A Launch Library 1.4 launch list response, read by Gson. Gson fills launches with an ArrayList.
 */
public class LaunchesPOJO {

    private int count;
    private List<Launch> launches;

    public int getCount() {
        return count;
    }

    public List<Launch> getLaunches() {
        return launches;
    }
}
