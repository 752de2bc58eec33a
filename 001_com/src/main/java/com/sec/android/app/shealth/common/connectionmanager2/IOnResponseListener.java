package com.sec.android.app.shealth.common.connectionmanager2;

/**
 * Receives the outcome of a request placed with ConnectionManager.placeRequest, on the main
 * thread. reqId is the id placeRequest returned, privateId and tag are the caller's own values,
 * and listener is the requester that placed the request.
 */
public interface IOnResponseListener {

    void onResponseReceived(long reqId, int privateId, Object response, Object tag);

    void onRequestCancelled(long reqId, int privateId, Object tag, Object listener);

    void onExceptionReceived(long reqId, int privateId, NetException exception, Object tag, Object listener);
}
