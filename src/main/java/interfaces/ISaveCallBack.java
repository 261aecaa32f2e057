/*
 * Receives the saved file path; MainActivity treats null as a failed save.
 */
package interfaces;

public interface ISaveCallBack {

    void onSave(String path);
}
