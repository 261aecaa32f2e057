/*
 * Callback that is handed the frameInfo record of the frame concerned.
 */
package interfaces;

import LanreRa.frameInfo;

public interface IFrameDownloadCallBack {

    void onDownload(frameInfo info);
}
