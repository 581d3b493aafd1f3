/*
 * Gson-read mission entry of a launch, holding only its name.
 */
package valvitra.com.restUtils.POJO;

public class Mission {

    private String name;

    public String getName() {
        return name;
    }
}
