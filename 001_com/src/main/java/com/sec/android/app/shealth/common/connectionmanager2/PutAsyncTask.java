/*
 * Performs an HTTP PUT in the background for one RequestParamameters, attaching its entity, and
 * writes the outcome back with setResponse: the joined body lines as a String on status 200,
 * otherwise a NetException. Demo mode, whether global or the request's one-time flag, skips the
 * network and stores a bare Object as the response.
 */
package com.sec.android.app.shealth.common.connectionmanager2;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPut;

class PutAsyncTask extends AbstractASyncTask {

    /**
     *Constructor PutAsyncTask
     * @param requestparam
     */
    protected PutAsyncTask(ConnectionManager handle, RequestParamameters requestparam) {
        super(handle,requestparam);
        
    }

    @Override
    protected RequestParamameters doInBackground2(RequestParamameters... params) {
        HttpResponse response = null;
        // Used as the status when an exception is caught, so such failures carry httpResCode 0.
        int error = 0;
        StringBuffer pageHTML = new StringBuffer();
        String strURL=params[0].getUrl();
        HttpEntity dataToBeTransfered =  params[0].getHttpEntity();
        if(cacheManager!=null)
        {
            // Reading isOneTimeDemoMode() resets the flag; it is not read when the mode is already
            // DEMO or when cacheManager is null.
            if(cacheManager.getExecutionMode() == ExecutionMode.DEMO || params[0].isOneTimeDemoMode()==true )
            {
                // Unlike PostAsyncTask, no demo file is read; the placeholder is neither a String
                // nor a NetException.
                params[0].setResponse(new Object());
                return params[0];
            }
        }
        if(httpClientManager==null)
        {
            NetException exception = new NetException(-1, NetException.ERR_CLIENT_PROTOCOL );
            params[0].setResponse(exception);
            return params[0]; 
        }
        try {
            HttpPut httpPut = new HttpPut(strURL);
            if( dataToBeTransfered != null ){
                httpPut.setEntity( dataToBeTransfered );
            }
            if(httpClientManager.getHttpClient() !=null)
            {
            response = httpClientManager.getHttpClient().execute( httpPut, getHttpContext() );
            }
            // Also reached when getHttpClient() returned null, because execute was skipped.
            if( response == null ){
                NetException exception = new NetException(-1, NetException.ERR_CLIENT_PROTOCOL );
                params[0].setResponse(exception);
                return params[0];
            }

            if ( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
                // Unlike PostAsyncTask, the error body is not read: passing null makes
                // createNetException return ERR_CLIENT_UNEXPECTED with a null description, so a
                // 500 reply yields httpResCode 500 and code -6.
                NetException exception = NetException.createNetException(response.getStatusLine().getStatusCode(), null);
                params[0].setResponse(exception);
                return params[0];
            }
            HttpEntity entity = response.getEntity();
            if(entity!=null)
            {
                BufferedReader  reader = new BufferedReader( new InputStreamReader(  entity.getContent() ) );
                String line;
                while( ( line = reader.readLine() ) != null )
                {
                    pageHTML.append( line );
                }
                reader.close();
            }
            params[0].setResponse(pageHTML.toString());
            return params[0];
        } catch ( Exception e ) {
            // Exceptions are mapped by type with status 0, and a NetException passes through
            // unchanged.
            NetException exception = NetException.createNetException( error, e );
            params[0].setResponse(exception);
            return params[0];
        }
    }

}
