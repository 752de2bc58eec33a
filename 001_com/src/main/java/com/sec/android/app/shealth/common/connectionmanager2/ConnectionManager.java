package com.sec.android.app.shealth.common.connectionmanager2;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Places HTTP requests to one server (setAddress) and reports each outcome to the request's
 * IOnResponseListener on the main thread. initConnectionManager must run before placeRequest.
 */
public class ConnectionManager {

    private static final String TAG = "ConnectionManager";
    private static final int DEFAULT_TIMEOUT_MS = 30000;
    private static final AtomicLong requestIds = new AtomicLong();

    private boolean httpsEnabled;
    private String host;
    private int port;
    private CacheManager cacheManager;
    private HttpClientManager httpClientManager;

    ConnectionManager() {
    }

    /**
     * @param httpsEnabled   https when true, else http
     * @param connectTimeout connection timeout in ms, or null for 30 s
     * @param socketTimeout  read timeout in ms, or null for 30 s
     */
    public void initConnectionManager(boolean httpsEnabled, Integer connectTimeout, Integer socketTimeout)
            throws Exception {
        this.httpsEnabled = httpsEnabled;
        cacheManager = new CacheManager(ExecutionMode.NORMAL);
        httpClientManager = new HttpClientManager(
                connectTimeout != null ? connectTimeout : DEFAULT_TIMEOUT_MS,
                socketTimeout != null ? socketTimeout : DEFAULT_TIMEOUT_MS);
    }

    public boolean isHTTPSEnabled() {
        return httpsEnabled;
    }

    public void setAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    CacheManager getCacheManager() {
        return cacheManager;
    }

    HttpClientManager getHttpClientManager() {
        return httpClientManager;
    }

    /**
     * Sends relativeUrl (with urlParams as its query, may be null) to the server set with
     * setAddress. A String body is sent as JSON, an HttpEntity as is, null as no body. Each
     * header value is sent as its own header. Returns the request id, or 0 when the request could
     * not be placed (no address, not initialised, a method without a task, a body of another type).
     */
    public long placeRequest(Object requester, int privateId, MethodType methodType, String relativeUrl,
            HashMap<String, String> urlParams, Object body, IOnResponseListener listener, Object tag,
            HashMap<String, String[]> headers) {
        if (host == null || httpClientManager == null || methodType == null || relativeUrl == null) {
            Log.d(TAG, "placeRequest() not ready");
            return 0;
        }
        HttpEntity entity;
        if (body == null) {
            entity = null;
        } else if (body instanceof HttpEntity) {
            entity = (HttpEntity) body;
        } else if (body instanceof String) {
            entity = new StringEntity((String) body, ContentType.APPLICATION_JSON);
        } else {
            Log.d(TAG, "placeRequest() body type " + body.getClass());
            return 0;
        }
        long requestId = requestIds.incrementAndGet();
        RequestParamameters rp = new RequestParamameters(requestId, privateId, requester, listener,
                buildUrl(relativeUrl, urlParams), methodType, entity, tag, false, headers);
        AbstractASyncTask task;
        switch (methodType) {
        case POST:
            task = new PostAsyncTask(this, rp);
            break;
        case PUT:
            task = new PutAsyncTask(this, rp);
            break;
        default:
            return 0;
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rp);
        return requestId;
    }

    private String buildUrl(String relativeUrl, HashMap<String, String> urlParams) {
        String path = relativeUrl.startsWith("/") ? relativeUrl.substring(1) : relativeUrl;
        Uri.Builder builder = Uri.parse((httpsEnabled ? "https" : "http") + "://" + host + ":" + port + "/" + path)
                .buildUpon();
        if (urlParams != null) {
            for (Map.Entry<String, String> param : urlParams.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }
}
