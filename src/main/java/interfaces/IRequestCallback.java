/*
 * Reports a request's success, its failure with an ErrorResponse, or newly arrived items.
 */
package interfaces;

import data.ErrorResponse;

public interface IRequestCallback {

    void onRequestOk(BaseRequestData data);

    void onRequestFail(ErrorResponse error);

    void onNewItems(BaseRequestData data);
}
