/*
 * Gson-read launch with its name, time fields, status code, video links and nested location,
 * rocket and missions. Gson fills the private fields from JSON keys of the same names, and nothing
 * sets them in code, so an absent key leaves a null list or object and a zero number.
 */
package valvitra.com.restUtils.POJO;

import java.util.List;

/**
 * One launch. wsstamp is in seconds; isostart is yyyyMMdd'T'HHmmss'Z'.
 */
public class Launch {

    private String name;
    private long wsstamp;
    private String isostart;
    private int status;
    private List<String> vidURLs;
    private Location location;
    private Rocket rocket;
    private List<Mission> missions;

    public String getName() {
        return name;
    }

    public long getWsstamp() {
        return wsstamp;
    }

    public String getIsostart() {
        return isostart;
    }

    public int getStatus() {
        return status;
    }

    public List<String> getVidURLs() {
        return vidURLs;
    }

    public Location getLocation() {
        return location;
    }

    public Rocket getRocket() {
        return rocket;
    }

    public List<Mission> getMissions() {
        return missions;
    }
}
