/*
 * Defines a checked exception that carries an HTTP status code, a numeric client error code and
 * the exception behind a failed network request. Callers either build one directly with codes they
 * already know, or pass any caught exception to createNetException, which sorts it by type into
 * one of the ERR_CLIENT_* codes and keeps the original as the wrapped exception. Each constructor
 * writes both codes to the log before storing them. ERR_NONE (0) means success, and every
 * ERR_CLIENT_* constant is negative.
 */
package com.sec.android.app.shealth.common.connectionmanager2;

import android.util.Log;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.client.ClientProtocolException;

import com.samsung.android.wms.util.MethodReflector;

public class NetException extends Exception
{

        private static final String TAG = "NetException";
        /**
         * Client error codes range from -1 to -32.
         */
        public static final int     ERR_CLIENT_DATA_PARSING   = -1;

        public static final int     ERR_CLIENT_TABLE          = -2;

        /**
         * Connection could not be established.
         */
        public static final int     ERR_CLIENT_NETWORK_CONN   = -3;

        public static final int     ERR_CLIENT_FILEIO         = -4;

        /**
         * Server response timeout exception.
         */
        public static final int     ERR_CLIENT_RESPONSE_TIMEOUT = -5;

        /**
         * Unexpected error or unexpected HTTP response.
         */
        public static final int     ERR_CLIENT_UNEXPECTED     = -6;

        /**
         * Assigned by createNetException for ProtocolException and ClientProtocolException, and
         * used directly by the async tasks when there is no client manager or no response.
         */
        public static final int     ERR_CLIENT_PROTOCOL       = -7;

        public static final int     ERR_CLIENT_UNAUTHORIZED   = -8;

        /**
         * Check URL construction, MalformedURLException.
         */
        public static final int     ERR_CLIENT_MALFORMEDURL   = -9;

        /**
         * Internal server error.
         */
        public static final int     ERR_CLIENT_INTERNAL       = -10;

        /**
         * Socket establishment exception.
         */
        public static final int     ERR_CLIENT_SOCKET         = -11;

        public static final int     ERR_CLIENT_NETWORKIO      = -12;

        /**
         * Assigned by createNetException for HttpRetryException.
         */
        public static final int     ERR_CLIENT_RETRY          = -13;

        /**
         * Shared by UnknownHostException and UnknownServiceException in createNetException.
         */
        public static final int     ERR_CLIENT_HOST_NOT_FOUND = -14;

        /**
         * Assigned by createNetException for BindException, which is tested before the broader
         * SocketException.
         */
        public static final int     ERR_CLIENT_BIND           = -15;

        /**
         * Session expired exception.
         */
        public static final int     ERR_CLIENT_SESSION_TIMEOUT = -16;

        public static final int     ERR_CLIENT_HTTP           = -17;

        public static final int     ERR_CLIENT_DIRECTORY      = -18;

        public static final int     ERR_CLIENT_FILENOTFOUND   = -19;

        public static final int     ERR_CLIENT_CONFIGCHANGED  = -20;

        public static final int     ERR_CLIENT_REQUEST_CANCELED = -21;

        public static final int     ERR_CLIENT_USE_DUMMY_DATA = -22;

        public static final int     ERR_CLIENT_GENERAL_ERROR  = -23;

        /**
         * Assigned by createNetException for NoSuchAlgorithmException.
         */
        public static final int     ERR_CLIENT_NO_SUCH_AlGORITHM = -24;

        /**
         * This and the next two codes map KeyManagementException, KeyStoreException and
         * UnrecoverableKeyException; these are security exceptions, not IOExceptions, so they
         * never fall into ERR_CLIENT_IO.
         */
        public static final int     ERR_CLIENT_KEY_MANAGEMENT = -26;

        public static final int     ERR_CLIENT_KEYSTORE       = -27;

        public static final int     ERR_CLIENT_UNRECOVERABLE_KEY = -28;

        /**
         * Threads Interrupted exception.
         */
        public static final int     ERR_CLIENT_THREAD_INTERRUPTED = -29;

        public static final int     ERR_CLIENT_NO_CONTENT     = -30;

        /**
         * Generic Network exception.
         */
        public static final int ERR_CLIENT_IO = -31;

        /**
         * Assigned by createNetException for IllegalStateException.
         */
        public static final int     ERR_CLIENT_ILLEGAL_STATE  = -32;

        /**
         * Success response.
         */
        public static final int     ERR_NONE                  = 0;

        /**
         * HTTP status of the failed exchange; createNetException(Exception) and the async tasks
         * pass -1 when no response exists, and the tasks pass 0 from their catch blocks.
         */
        private int                 httpResCode               = 0;

        /**
         * Holds one of the ERR_ constants; the ERR_NONE default is always overwritten, because
         * every constructor ends in the four-argument one that assigns it.
         */
        private int                 errorCode                 = ERR_NONE;

        /**
         * Wrapped exception, kept apart from Throwable's cause chain: super(desc) sets no cause,
         * so getCause() returns null and the original is only reachable through getException().
         */
        private Exception           e                         = null;

        /** For serialization. */
        private static final long serialVersionUID 			  = 11242413423412341L;

        /**
         * Passes desc to Exception as the message, which the shorter constructors leave null so
         * getMessage() then returns null; it logs both codes and then stores them with the wrapped
         * exception.
         */
        public NetException( int httpResCode, int errorCode, String desc, Exception e ) {
                super( desc );
                // Looks up a static Log method named secD taking two Strings through
                // MethodReflector and invokes it with a null receiver, so creating a NetException
                // writes its codes to the log.
                MethodReflector.invoke(null, MethodReflector.getMethod(Log.class, "secD", String.class, String.class),
                        TAG, "NetException - httpResCode : " + httpResCode + "  errorCode : " + errorCode);
                this.httpResCode = httpResCode;
                this.errorCode = errorCode;
                this.e = e;
        }

        /**
         * The three short constructors all delegate to the four-argument one and fill whatever is
         * left out with null.
         */
        public NetException( int httpResCode, int errorCode ) {
                this(httpResCode, errorCode, null, null );

        }

        public NetException( int httpResCode, int errorCode, Exception e ) {

                this( httpResCode, errorCode, null, e );

        }

        public NetException( int httpResCode, int errorCode, String desc ) {

                this( httpResCode, errorCode, desc, null );

        }

        public int getHttpResCode() {
                return httpResCode;
        }

        /* INSTANCE METHODS */
        /**
         * return the error code
         */
        public int getCode() {
                return errorCode;
        }


        /**
         * Return the internal Exception object
         */
        public Exception getException() {
                return e;
        }

        /* STATIC METHODS */
        public static NetException createNetException( Exception e ) {

                // Uses -1 as the HTTP status, since this overload takes none.
                return NetException.createNetException( -1, e );

        }


        /**
         * Maps an exception to a NetException by testing its type in a fixed order and returning
         * at the first match. The order matters because some tested types extend others:
         * ConnectException, BindException, NoRouteToHostException and PortUnreachableException
         * extend SocketException, and most of the java.net types extend IOException, so the broad
         * SocketException and IOException tests come after them. For example, an
         * UnknownHostException with status 0 becomes ERR_CLIENT_HOST_NOT_FOUND (-14) with
         * httpResCode 0 and e.toString() as its description.
         */
        public static NetException createNetException( int httpResCode, final Exception e ) {

                // A null input still yields a NetException: ERR_CLIENT_UNEXPECTED with the given
                // status and a null description, which is how PutAsyncTask reports a non-200
                // reply.
                if( e == null ) {
                        return new NetException( httpResCode, ERR_CLIENT_UNEXPECTED, null, e );
                }

                // An existing NetException is returned as is, so its own status and code override
                // httpResCode and no nesting occurs.
                if( e instanceof NetException ) {
                        return (NetException) e;
                }

                if( e instanceof MalformedURLException ) {
                        return new NetException( httpResCode, ERR_CLIENT_MALFORMEDURL, e.toString(), e );
                }

                if( e instanceof ProtocolException ) {
                        return new NetException( httpResCode, ERR_CLIENT_PROTOCOL, e.toString(), e );
                }

                // SocketTimeoutException is not a SocketException subclass, so it has to be tested
                // here to get its own code; otherwise it would reach the IOException catch-all.
                if( e instanceof SocketTimeoutException ) {
                        return new NetException( httpResCode, ERR_CLIENT_RESPONSE_TIMEOUT, e.toString(), e );
                }

                if( e instanceof BindException ) {
                        return new NetException( httpResCode, ERR_CLIENT_BIND, e.toString(), e );
                }

                if( e instanceof ConnectException ) {
                        return new NetException( httpResCode, ERR_CLIENT_NETWORK_CONN, e.toString(), e );
                }

                if( e instanceof HttpRetryException ) {
                        return new NetException( httpResCode, ERR_CLIENT_RETRY, e.toString(), e );
                }

                if( e instanceof NoRouteToHostException ) {
                        return new NetException( httpResCode, ERR_CLIENT_NETWORK_CONN, e.toString(), e );
                }

                if( e instanceof PortUnreachableException ) {
                        return new NetException( httpResCode, ERR_CLIENT_NETWORK_CONN, e.toString(), e );
                }

                if( e instanceof UnknownHostException ) {
                        return new NetException( httpResCode, ERR_CLIENT_HOST_NOT_FOUND, e.toString(), e );
                }

                if( e instanceof UnknownServiceException ) {
                        return new NetException( httpResCode, ERR_CLIENT_HOST_NOT_FOUND, e.toString(), e );
                }

                if( e instanceof URISyntaxException ) {
                        return new NetException( httpResCode, ERR_CLIENT_MALFORMEDURL, e.toString(), e );
                }

                // Reached only by SocketException types not matched above, since its subclasses
                // are tested earlier.
                if(  e instanceof SocketException ) {
                        return new NetException( httpResCode, ERR_CLIENT_SOCKET, e.toString(), e );
                }

                if(e instanceof NoSuchAlgorithmException) {
                        return new NetException( httpResCode, ERR_CLIENT_NO_SUCH_AlGORITHM, e.toString(), e);
                }
                if(e instanceof KeyManagementException) {
                        return new NetException(httpResCode, ERR_CLIENT_KEY_MANAGEMENT, e.toString(), e);
                }

                if(e instanceof KeyStoreException) {
                        return new NetException(httpResCode, ERR_CLIENT_KEYSTORE, e.toString(), e);
                }

                if(e instanceof UnrecoverableKeyException) {
                        return new NetException(httpResCode, ERR_CLIENT_UNRECOVERABLE_KEY, e.toString(), e);
                }

                // InterruptedException and IllegalStateException are not IOExceptions, so they get
                // their own codes here.
                if(e instanceof InterruptedException) {
                        return new NetException(httpResCode, ERR_CLIENT_THREAD_INTERRUPTED, e.toString(), e);
                }

                if(e instanceof IllegalStateException) {
                        return new NetException(httpResCode, ERR_CLIENT_ILLEGAL_STATE, e.toString(), e);
                }

                // Catch-all for any remaining IOException, including FileNotFoundException and SSL
                // exceptions; any more specific IOException check must stay above this one.
                if(e instanceof IOException) {

                    return new NetException(httpResCode, ERR_CLIENT_IO, e.toString(), e);
                }
                if(e instanceof ClientProtocolException) {
                    return new NetException(httpResCode, ERR_CLIENT_PROTOCOL, e.toString(), e);
                }
                // Anything not matched above, such as a runtime exception other than
                // IllegalStateException, becomes ERR_CLIENT_UNEXPECTED with its toString() as the
                // description.
                return new NetException( httpResCode, ERR_CLIENT_UNEXPECTED, e.toString(), e );
        }
}
