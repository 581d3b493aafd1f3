/*
 * Gson-read rocket with a numeric id, a name, wiki and image links, and an agencies list that is
 * null when the JSON gives null.
 */
package valvitra.com.restUtils.POJO;

import java.util.List;

public class Rocket {

    private int id;
    private String name;
    private String wikiURL;
    private String imageURL;
    private List<Agency> agencies;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWikiURL() {
        return wikiURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public List<Agency> getAgencies() {
        return agencies;
    }
}
