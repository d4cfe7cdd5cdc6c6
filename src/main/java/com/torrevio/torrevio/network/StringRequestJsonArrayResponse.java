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

import org.json.JSONArray;
import org.json.JSONException;

// string request 시에 json array response 를 사용
public class StringRequestJsonArrayResponse extends Request<JSONArray> {
    private Response.Listener<JSONArray> mListener;
    private Map<String, String> mParams;
     /**
      * Creates a new Request
      * @param method the HTTP method to use
      * @param url URL to fetch the JSON JSONArray at.
      * @param params the POST parameters
      * @param listener Listener to receive the JSONArray response
      * @param errorListener Error listener, or null to ignore errors.
      */
	public StringRequestJsonArrayResponse(int method, String url, Map<String, String> params, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		// No retries, so a POST goes out at most once. A 0 ms timeout passed on to
		// HttpURLConnection means no timeout at all.
		setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
		mListener = listener;
		// When params is null, mParams stays null and Volley sends no body.
		if (params != null) mParams = params;
	}

     @Override
     protected Map<String, String> getParams() throws AuthFailureError {
         return mParams;
     }

     @Override
     protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
         Response<JSONArray> result;
         try {
        	 // The charset comes from Content-Type, and Volley falls back to ISO-8859-1 when none
        	 // is given, so UTF-8 bodies need that header.
        	 String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
             // A body that is not a JSON array, such as an object, becomes a ParseError for the
             // error listener.
             result = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
         } catch (UnsupportedEncodingException e) {
             result = Response.error(new ParseError(e));
         } catch (JSONException je) {
             result = Response.error(new ParseError(je));
         }
         return result;
     }

     @Override
     protected void deliverResponse(JSONArray response) {
         mListener.onResponse(response);
	}
}
