package com.sec.android.app.shealth.common.connectionmanager2;

import android.os.AsyncTask;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Runs one request off the main thread. The subclass performs it in doInBackground2 and stores
 * the outcome in the request's response; this class then hands that outcome to the request's
 * listener on the main thread: a NetException to onExceptionReceived, anything else to
 * onResponseReceived, and a cancelled task to onRequestCancelled.
 */
abstract class AbstractASyncTask extends AsyncTask<RequestParamameters, Void, RequestParamameters> {

    protected final ConnectionManager connectionManager;
    protected final RequestParamameters requestParam;
    protected CacheManager cacheManager;
    protected HttpClientManager httpClientManager;

    protected AbstractASyncTask(ConnectionManager handle, RequestParamameters requestparam) {
        this.connectionManager = handle;
        this.requestParam = requestparam;
        this.cacheManager = handle.getCacheManager();
        this.httpClientManager = handle.getHttpClientManager();
    }

    protected abstract RequestParamameters doInBackground2(RequestParamameters... params);

    @Override
    protected RequestParamameters doInBackground(RequestParamameters... params) {
        if (params == null || params.length == 0) {
            params = new RequestParamameters[] { requestParam };
        }
        return doInBackground2(params);
    }

    /** A fresh context per request, so no state leaks from one request into the next. */
    protected HttpContext getHttpContext() {
        return new BasicHttpContext();
    }

    @Override
    protected void onPostExecute(RequestParamameters result) {
        IOnResponseListener listener = result.getResponsehandler();
        if (listener == null) {
            return;
        }
        Object response = result.getResponse();
        if (response instanceof NetException) {
            listener.onExceptionReceived(result.getRequestId(), result.getPrivateId(),
                    (NetException) response, result.getTag(), result.getRequester());
        } else {
            listener.onResponseReceived(result.getRequestId(), result.getPrivateId(), response,
                    result.getTag());
        }
    }

    @Override
    protected void onCancelled() {
        IOnResponseListener listener = requestParam.getResponsehandler();
        if (listener != null) {
            listener.onRequestCancelled(requestParam.getRequestId(), requestParam.getPrivateId(),
                    requestParam.getTag(), requestParam.getRequester());
        }
    }
}
