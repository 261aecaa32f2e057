/*
 * Receives a transfer's progress as a long count through transferred.
 */
package worker;

public interface ProgressListener {

    void transferred(long num);
}
