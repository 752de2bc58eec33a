/*
 * Carries one HTTP request from caller to async task and its result back: the URL, method type,
 * entity, optional headers and demo flag go in, and the task stores its outcome in response. In
 * the tasks shown that outcome is a body String, a NetException, or in PUT demo mode a plain
 * Object. requester, responsehandler, tag and the two ids are only held here for other code to
 * read. Each longer constructor calls the next shorter one and then sets its one extra field.
 */
package com.sec.android.app.shealth.common.connectionmanager2;

import java.util.HashMap;

import org.apache.http.HttpEntity;

public class RequestParamameters {

    private long requestId;
    private int privateId;
    private Object requester;
    private IOnResponseListener responsehandler;
    private String url;
    private MethodType methodType;
    private HttpEntity httpEntity;
    private Object tag;
    /**
     * Null until a task calls setResponse; in POST demo mode it stays as it was when no demo file
     * can be read.
     */
    private Object response;
    /**
     * Defaults to false and is cleared by isOneTimeDemoMode() the first time it is read.
     */
    private boolean isOneTimeDemoMode;
    /**
     * Maps a header name to all its values; PostAsyncTask skips headers when it is null, and
     * PutAsyncTask does not read it.
     */
    private HashMap<String,String[]>setHeadervalues=null;

    /**
     * public Constructor
     * @param requestId
     * @param privateId
     * @param requester
     * @param responsehandler
     * @param url
     * @param methodType
     * @param httpEntity
     * @param tag
     */
    public RequestParamameters(long requestId, int privateId, Object requester,
            IOnResponseListener responsehandler, String url, MethodType methodType,
            HttpEntity httpEntity, Object tag) {
        super();
        this.requestId = requestId;
        this.privateId = privateId;
        this.requester = requester;
        this.responsehandler = responsehandler;
        this.url = url;
        this.methodType = methodType;
        this.httpEntity = httpEntity;
        this.tag = tag;
    }

    /**
     * public Constructor
     * @param requestId
     * @param privateId
     * @param requester
     * @param responsehandler
     * @param Url
     * @param methodType
     * @param httpEntity
     * @param tag
     * @param isOneTimeDemoMode
     */
    public RequestParamameters(long requestId, int privateId, Object requester,
            IOnResponseListener responsehandler, String Url, MethodType methodType,
            HttpEntity httpEntity, Object tag, boolean isOneTimeDemoMode) {

        this(requestId, privateId, requester, responsehandler, Url, methodType,
                httpEntity, tag);
       this.isOneTimeDemoMode = isOneTimeDemoMode;
    }
    
    /**
     *  public Constructor
     * @param requestId
     * @param privateId
     * @param requester
     * @param responsehandler
     * @param Url
     * @param methodType
     * @param httpEntity
     * @param tag
     * @param isOneTimeDemoMode
     * @param setHeadervalues
     */
    public RequestParamameters(long requestId, int privateId, Object requester,
            IOnResponseListener responsehandler, String Url, MethodType methodType,
            HttpEntity httpEntity, Object tag, boolean isOneTimeDemoMode, HashMap<String,String[]>setHeadervalues) {

        this(requestId, privateId, requester, responsehandler, Url, methodType,
                httpEntity, tag,isOneTimeDemoMode);
        // Stores the caller's map by reference, so later changes the caller makes to it show up in
        // the headers sent.
        this.setHeadervalues=setHeadervalues;
    }
    public HashMap<String,String[]> getSetHeadervalues() {
        return setHeadervalues;
    }

    public void setSetHeadervalues(HashMap<String,String[]> setHeadervalues) {
        this.setHeadervalues = setHeadervalues;
    }
    
    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public int getPrivateId() {
        return privateId;
    }
    
    public void setPrivateId(int privateId) {
        this.privateId = privateId;
    }

    public Object getRequester() {
        return requester;
    }

    public void setRequester(Object requester) {
        this.requester = requester;
    }

    public IOnResponseListener getResponsehandler() {
        return responsehandler;
    }

    public void setResponsehandler(IOnResponseListener handler) {
        this.responsehandler = handler;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MethodType getMethodType() {
        return methodType;
    }

    public void setMethodType(MethodType methodType) {
        this.methodType = methodType;
    }

    /**
     * The entity has no setter, so it is fixed at construction.
     */
    public HttpEntity getHttpEntity() {
        return httpEntity;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Read-and-clear: returns the stored flag and resets it to false, so a second call returns
     * false; calling it only to inspect the flag consumes it.
     */
    public boolean isOneTimeDemoMode() {
        boolean retValue = isOneTimeDemoMode;
        isOneTimeDemoMode = false;
        return retValue;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
    
    public Object getResponse() {
        return response;
    }

    /**
     * Takes any object; the tasks use it for both success bodies and NetException failures, so
     * readers have to check the type.
     */
    public void setResponse(Object response) {
        this.response = response;
    }
    
}
