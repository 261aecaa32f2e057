/*
 * Callback that hands back an untyped result object, which the receiver casts.
 */
package interfaces;

public interface IObjectCallback {

    void onDone(Object obj);
}
