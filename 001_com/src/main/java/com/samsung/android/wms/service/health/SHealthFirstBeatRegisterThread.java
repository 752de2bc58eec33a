/*
 * Registers the device with a backend once, on its own thread. run() sets up a named connection
 * manager, posts a JSON body holding the device id, the model and a fixed accessory type, and then
 * waits up to ten seconds for a reply. The server address comes from the wms.activation.url system
 * property or a built-in https host, and that address's scheme and port decide HTTPS and the port.
 * Replies arrive in ResponseListenerHandler, which records an accepted activation in shared
 * preferences. It then opens the shared ConditionVariable that run() blocks on, and exception
 * callbacks open it too.
 */
package com.samsung.android.wms.service.health;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.wms.service.notification.NS.util.Config;
import com.sec.android.app.shealth.common.connectionmanager2.ConnectionManager;
import com.sec.android.app.shealth.common.connectionmanager2.ConnectionManagerFactory;
import com.sec.android.app.shealth.common.connectionmanager2.IOnResponseListener;
import com.sec.android.app.shealth.common.connectionmanager2.MethodType;
import com.sec.android.app.shealth.common.connectionmanager2.NetException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * This handles sending the necessary data about device to backend
 */
public class SHealthFirstBeatRegisterThread extends Thread {
    private static final String TAG = SHealthFirstBeatRegisterThread.class.getSimpleName();
    /**
     * Private ids travel with each request and come back to the listener, which branches on them:
     * 200 selects the XML access-token parse and 300 selects the activation reply.
     */
    private static final int PRIVATE_ID_GET_ACCESS_TOKEN = 200;
    private static final int PRIVATE_ID_POST_ACTIVATiON = 300;
    /**
     * This is in milliseconds, so run() waits at most ten seconds for a callback.
     */
    private static final int TIMEOUT_WAIT_RESPONSE = 10000;
    private static final String MSC_SERVER_NAME = "api.fitness-platform.example";
    /**
     * Because this is static and non-final, every instance shares it, and HTTPS is used only when
     * it is true and the server scheme is not plain http.
     */
    private static boolean useHttps = true;
    /** The server's base URL as a setting (e.g. http://127.0.0.1:8080); unset, the one named above. */
    private static final String SERVER_PROPERTY = "wms.activation.url";
    /**
     * It starts closed; the handler opens it and run() blocks on it, which links the worker thread
     * to the asynchronous callback.
     */
    private final ConditionVariable mCondResponse = new ConditionVariable(false);
    private final Context mContext;
    private ConnectionManager mConnectionManager;
    private final ResponseListenerHandler mResponseHandler = new ResponseListenerHandler();
    /**
     * Only the access-token branch of the handler sets this, and it is null until then.
     */
    private String accesToken = null;

    @Override
    public void run() {
        // The order matters because postActivation reads mConnectionManager, which only
        // initConnMan assigns.
        initConnMan();
        boolean ret = postActivation();
        if (ret) {
            // block returns false if nothing opened the condition in time, and since a cancelled
            // request never opens it, a cancel ends in this timeout.
            if (!mCondResponse.block(TIMEOUT_WAIT_RESPONSE)) {
                Log.d(TAG, "Time out occurred");
            }

            // This puts the condition back to closed after the wait.
            mCondResponse.close();
        } else {
            Log.d(TAG, "ret < 0");
        }

    }

    /**
     * The context is kept for the telephony service and the shared preferences.
     */
    public SHealthFirstBeatRegisterThread(final Context context) {
        this.mContext = context;
    }

    private void initConnMan() {

        com.sec.android.app.shealth.common.connectionmanager2.ConnectionManagerFactory.createInstance();

        ConnectionManagerFactory.createInstance("FirstBeat");
        // If the device check fails, mConnectionManager stays null and postActivation returns
        // false without sending anything.
        if (Config.isSamsungDevice()) {
            mConnectionManager = ConnectionManagerFactory.getInstance("FirstBeat");
            try {
                mConnectionManager.initConnectionManager(useHttps && !"http".equals(server().getScheme()), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private boolean postActivation() {

        Log.d(TAG, "postActivation()");
        StringBuilder sb = new StringBuilder();
        String jsonRepresentation = null, urlD = null;
        long reqId = 0;
        int port = 0;

        if (mConnectionManager != null) {

            // The default port follows the manager's HTTPS setting, 443 with it and 80 without.
            if (mConnectionManager.isHTTPSEnabled()) {
                port = 443;
            } else {
                port = 80;
            }
            Log.d(TAG, "HTTP port" + port);
            if (server().getPort() != -1) {
                port = server().getPort();
            }
            mConnectionManager.setAddress(server().getHost(), port);
            // The path is relative because the host and port were already set on the manager.
            sb.append("platform/common/setAccessoryActivation");
            urlD = sb.toString();
            Log.i(TAG, "urlD[" + urlD + "]");
            Gson gson = null;
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();

                gson = gsonBuilder.create();
                // Gson writes the public fields as JSON keys named after them, and by default it
                // leaves out a field that is null, such as a missing device id.
                PostBody postBody = new PostBody();
                TelephonyManager TelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                postBody.deviceUID = TelephonyMgr.getDeviceId();
                Log.d(TAG, "postBody.deviceUID : " + postBody.deviceUID);
                postBody.deviceModel = Build.MODEL;
                Log.d(TAG, "postBody.deviceModel : " + postBody.deviceModel);
                postBody.accType = "Gear Fit";
                Log.d(TAG, "accType : Gear Fit");
                jsonRepresentation = gson.toJson(postBody);
            } catch (Exception e) {
                // Any failure while building the body, including reading the device id, ends the
                // attempt with false, and run() then does not wait.
                Log.d(TAG, "exception");
                e.printStackTrace();
                return false;
            }

            HashMap<String, String []> headerParams = new HashMap<String, String[]>();
            // Header values are arrays so that one header can carry several values, but only one
            // is sent here.
            headerParams.put("accept", new String []{"application/json"});

            // If building the body threw, false was already returned above and no request is
            // placed. A reqId of 0 is taken as failure to place, and run()
            // then does not wait.
            reqId = mConnectionManager.placeRequest(this, PRIVATE_ID_POST_ACTIVATiON, MethodType.POST, urlD, null, jsonRepresentation, mResponseHandler, null, headerParams);
            return (reqId != 0);
        }
        return false;
    }

    private static Uri server() {
        // The property is read on every call, so each use sees its current value.
        return Uri.parse(System.getProperty(SERVER_PROPERTY, "https://" + MSC_SERVER_NAME));
    }

    /**
     * Because Gson serializes this in postActivation, renaming a field changes the request body.
     */
    public static class PostBody {
        public String deviceUID;
        public String deviceModel;
        public String accType;
    }

    private class ResponseListenerHandler implements IOnResponseListener {

        @Override
        public void onResponseReceived(long reqId, int privateId, Object responseData, Object tag) {

            String strData = null;

            // A response can arrive as a String or as raw bytes, and bytes are decoded with the
            // platform default charset.
            if (responseData instanceof String) {
                strData = (String) responseData;
            } else {
                try {

                    byte[] byteData = (byte[]) responseData;
                    strData = new String(byteData);

                } catch (Exception e) {
                    // If the body is neither a String nor a byte array, or is null, the handler
                    // returns here without opening the condition, so run() waits out the full
                    // timeout.
                    return;
                }
            }

            Log.d(TAG, "Object Response[" + strData + "]");

            if (privateId == PRIVATE_ID_GET_ACCESS_TOKEN) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Reject DOCTYPE declarations so the response cannot pull in external entities
                    try {
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException e) {
                        factory.setExpandEntityReferences(false);
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputStream istream = new ByteArrayInputStream(strData.getBytes("utf-8"));
                    Document doc = builder.parse(istream);

                    // The code expects the first HBase element's first child to be access__token
                    // with the token as its text. A missing node throws, is caught below, and
                    // leaves accesToken unchanged.
                    NodeList nodeList = doc.getElementsByTagName("HBase");
                    Node node = nodeList.item(0);
                    node = node.getFirstChild();
                    if (node.getNodeName().equals("access__token")) {
                        accesToken = node.getFirstChild().getNodeValue();
                        Log.d(TAG, "accesToken received");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (privateId == PRIVATE_ID_POST_ACTIVATiON) {
                Log.d(TAG, "respString = " + strData);
                // The whole body must equal a JSON string literal with its quotes, such as
                // "success", and any other reply leaves the preference untouched.
                if (strData.equals("\"success\"") || strData.equals("\"Already activated\"")) {
                    Log.d(TAG, "SharedPreferencesHelper.setFirstbeatAscrActivated(true)");

                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("WM_ISSERVER_CONNECTED", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("is_server_connected", true);
                    // commit writes synchronously before the condition opens, so the flag is
                    // already stored when run() wakes.
                    editor.commit();
                }
            }
            // This is reached after either branch and for any other private id, even when parsing
            // failed.
            mCondResponse.open();
        }

        @Override
        public void onRequestCancelled(long reqId, int privateId, Object tag, Object listener) {
        }

        @Override
        public void onExceptionReceived(long reqId, int privateId, NetException exception, Object tag, Object listener) {

            // A 401 is only logged, and every exception opens the condition so that run() stops
            // waiting early.
            if (exception.getHttpResCode() == 401) {
                Log.d(TAG, "ex!!!! : " + exception);

            }

            mCondResponse.open();

        }

    }

    /**
     * Because this is a non-static inner class, creating one with new needs an enclosing instance
     * of this thread.
     */
    public class ServerResponse {
        public String hmethod;
        public int    hrescode;
        public String hresdesc;
    }
}
