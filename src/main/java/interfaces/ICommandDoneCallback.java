/*
 * No-argument callback run when a command has finished, as after openSession.
 */
package interfaces;

public interface ICommandDoneCallback {

    void onCommandDone();
}
