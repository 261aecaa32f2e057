/*
 * A mutable pair of a name and an integer value.
 */
package data;

public class RequestParam {

    public String name;
    public int value;

    public RequestParam(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
