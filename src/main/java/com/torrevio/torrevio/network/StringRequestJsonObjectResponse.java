package com.torrevio.torrevio.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// string request 시에 json object response 를 사용
public class StringRequestJsonObjectResponse extends Request<JSONObject> {
    private Response.Listener<JSONObject> mListener;
    private Map<String, String> mParams;
     /**
      * Creates a new Request
      * @param method the HTTP method to use
      * @param url URL to fetch the JSON object at.
      * @param params the POST parameters
      * @param listener Listener to receive the JSON response
      * @param errorListener Error listener, or null to ignore errors.
      */
     public StringRequestJsonObjectResponse(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
         super(method, url, errorListener);
         // Zero retries mean each request is sent once. A 0 ms timeout reaches HttpURLConnection
         // as an unlimited wait.
         setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
         mListener = listener;
         // A null params map leaves mParams null, so getParams returns null and the request
         // carries no body.
         if (params != null) mParams = params;
     }

     @Override
     protected Map<String, String> getParams() throws AuthFailureError {
         return mParams;
     }

     @Override
     protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
         Response<JSONObject> result;
         try {
        	 // Without a charset in Content-Type, Volley decodes as ISO-8859-1, so non-ASCII text
        	 // needs the header.
        	 String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
             // A body that is not a JSON object, for example an array, is reported to the error
             // listener as a ParseError.
             result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
         } catch (UnsupportedEncodingException e) {
             result = Response.error(new ParseError(e));
         } catch (JSONException je) {
             result = Response.error(new ParseError(je));
         }
         return result;
     }

     @Override
     protected void deliverResponse(JSONObject response) {
         mListener.onResponse(response);
     }
}
