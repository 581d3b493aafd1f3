/*
 * Gson-read pad with a name and a map link, which may be empty.
 */
package valvitra.com.restUtils.POJO;

public class Pad {

    private String name;
    private String mapURL;

    public String getName() {
        return name;
    }

    public String getMapURL() {
        return mapURL;
    }
}
