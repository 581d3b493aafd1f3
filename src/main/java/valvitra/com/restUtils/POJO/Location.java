/*
 * Gson-read launch site: a country code and its pads, which may be an empty or null list.
 */
package valvitra.com.restUtils.POJO;

import java.util.List;

public class Location {

    private String countryCode;
    private List<Pad> pads;

    /** ISO 3166 alpha-3, e.g. "USA". */
    public String getCountryCode() {
        return countryCode;
    }

    public List<Pad> getPads() {
        return pads;
    }
}
