/*
 * Receives a tap's data as a CVarContainer of named values, such as type and frame.
 */
package interfaces;

import tools.CVarContainer;

public interface ITouchObjCallBack {

    void onTouch(CVarContainer data);
}
