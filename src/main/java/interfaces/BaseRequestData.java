/*
 * Request data holder whose public requestType starts at zero.
 */
package interfaces;

public class BaseRequestData {

    public int requestType = 0;
}
