/*
 * Receives an int on a tap: a toolbox action, a goods index or an item id.
 */
package interfaces;

public interface ITouchCallBack {

    void onTouch(int id);
}
