/*
 * Gson-read agency entry of a rocket, holding just its name.
 */
package valvitra.com.restUtils.POJO;

public class Agency {

    private String name;

    public String getName() {
        return name;
    }
}
