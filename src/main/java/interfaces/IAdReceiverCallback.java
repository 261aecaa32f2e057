/*
 * Receives the list of AdvInfo ad entries once they are available.
 */
package interfaces;

import java.util.ArrayList;

import tools.AdvInfo;

public interface IAdReceiverCallback {

    void onAdInfoReceived(ArrayList<AdvInfo> ads);
}
