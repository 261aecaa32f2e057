/*
 * Callback that hands back a single integer id when its work is done.
 */
package interfaces;

public interface IIDCallback {

    void onDone(int id);
}
