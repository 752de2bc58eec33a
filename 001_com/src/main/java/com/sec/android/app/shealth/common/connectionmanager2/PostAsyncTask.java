/*
 * Performs an HTTP POST in the background for one RequestParamameters and writes the outcome back
 * into that same object through setResponse: the body as a String on status 200, otherwise a
 * NetException. Before going to the network it checks the cache manager's execution mode and the
 * request's one-time demo flag, and in demo mode it reads a canned reply from a file instead.
 * Headers from the request's header map and its entity are copied onto the HttpPost. Every path
 * returns params[0], so only the first argument is used.
 */
package com.sec.android.app.shealth.common.connectionmanager2;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

class PostAsyncTask extends AbstractASyncTask {

    /**
     *Constructor PostAsyncTask
     * @param requestparam
     */
    protected PostAsyncTask(ConnectionManager handle, RequestParamameters requestparam) {
        super(handle,requestparam);
    }

    @Override
    protected RequestParamameters doInBackground2(RequestParamameters... params) {
        HttpResponse response = null;
        // Passed as the HTTP status when an exception is caught, so caught failures report
        // httpResCode 0.
        int error = 0;
        String strURL=params[0].getUrl();
        HttpEntity dataToBeTransfered =  params[0].getHttpEntity();
        // Collects the body line by line; readLine drops line breaks, so a body of "a\nb" is
        // stored as "ab".
        StringBuffer pageHTML = new StringBuffer();
        HashMap<String,String[]>setHeadervalues= params[0].getSetHeadervalues();
        if(cacheManager!=null)
        {
            // isOneTimeDemoMode() clears the flag as it reads it, so it serves one request only;
            // when the global mode is already DEMO the || short-circuits and the flag stays set,
            // and with no cacheManager the flag is not read at all.
            if(cacheManager.getExecutionMode() == ExecutionMode.DEMO || params[0].isOneTimeDemoMode()==true )
            {
                setResponceInDemoMode( strURL ,params);
                return params[0];
            }
        }
        // Without a client manager the request fails with ERR_CLIENT_PROTOCOL and status -1 before
        // any network work.
        if( httpClientManager == null ){
            NetException exception = new NetException( -1, NetException.ERR_CLIENT_PROTOCOL );
            params[0].setResponse(exception);
            return params[0];
        }
        try {
            HttpPost httpPost = new HttpPost( strURL );
             if(setHeadervalues !=null)
            {
             if(setHeadervalues.keySet()!=null)
             {
                // Each name is sent once per value in its array, so {"Accept": ["a", "b"]} adds
                // two Accept headers; null names are skipped and a null array adds the name with a
                // null value.
                for(String s : setHeadervalues.keySet())
                 {
                  if(s != null){
                      String[] headerData = setHeadervalues.get(s);
                      if(headerData != null){
                          for(int index =0; index < headerData.length; index++)
                          {
                              httpPost.addHeader(s, headerData[index]);
                          }
                      }
                      else{
                          httpPost.addHeader(s, null);
                      }
                    }
                  }
               }
               }
            if( dataToBeTransfered != null ){
                httpPost.setEntity( dataToBeTransfered );
            }
            if(httpClientManager.getHttpClient() !=null)
            {
            response = httpClientManager.getHttpClient().execute( httpPost ,getHttpContext());
            }

            
            // A null response also covers the case where getHttpClient() returned null, since
            // execute was then never called.
            if( response == null ){
                NetException exception = new NetException(-1, NetException.ERR_CLIENT_PROTOCOL );
                params[0].setResponse(exception);
                return params[0];
            }

            // Any status other than 200, including other 2xx codes, is treated as failure: the
            // body is read into the description, so a 404 with body "missing" yields httpResCode
            // 404, ERR_CLIENT_UNEXPECTED (-6) and message "missing".
            if ( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
                String responseString = null;
                HttpEntity entity = response.getEntity();
                if(entity!=null)
                {
                    BufferedReader  reader = new BufferedReader( new InputStreamReader(  entity.getContent() ) );
                    String line;
                    while( ( line = reader.readLine() ) != null ){
                        pageHTML.append( line );

                    }
                    reader.close();
                }
                responseString = pageHTML.toString();
                NetException exception = new NetException(response.getStatusLine().getStatusCode(),  NetException.ERR_CLIENT_UNEXPECTED, responseString );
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
            // Exceptions from execute or from reading the body are classified by
            // createNetException with status 0; a NetException passes through unchanged.
            NetException exception = NetException.createNetException( error, e );
            params[0].setResponse(exception);
            return params[0] ;
        }
    }

    /**
     * Builds the demo file name from the URL through UrlTofileName.getUriToFileName plus a ".0"
     * suffix, under the Demo folder of external storage, and stores the file's joined lines as the
     * response. If the file is missing or unreadable the error is only printed and the response is
     * left as it was.
     */
    private void setResponceInDemoMode( String url, RequestParamameters... params) {
        String strResponse = null;

        String fileName =UrlTofileName.getUriToFileName(url);

        fileName = fileName + ".0";

        File dir = Environment.getExternalStorageDirectory();
        File newDir = new File( dir.getAbsolutePath() + "/Demo");

        if(newDir != null){
            File file = new File(  newDir.getAbsolutePath() + "/" + fileName );
            BufferedReader br =  null;
            StringBuffer fileContentBuffere = new StringBuffer();
            try {

                br =  new BufferedReader( new FileReader( file ) );
                String strTemp;
                while( ( strTemp = br.readLine()) != null ){
                    fileContentBuffere.append( strTemp );
                }

                strResponse = fileContentBuffere.toString();
                params[0].setResponse(strResponse);
            } catch ( FileNotFoundException e ) {
                e.printStackTrace();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
            finally {
                // br is still null when opening the file failed, so only a reader that was opened
                // gets closed.
                if( br != null){
                    try {
                        br.close();
                    } catch ( IOException e ) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }
}
