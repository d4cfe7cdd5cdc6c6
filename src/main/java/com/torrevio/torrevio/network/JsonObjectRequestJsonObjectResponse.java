/*
 * Volley request that sends a JSONObject as its JSON body and parses the reply body as a
 * JSONObject. The reply bytes are decoded with the charset from the response headers, and the HTTP
 * cache headers are kept for Volley's cache.
 */
package com.torrevio.torrevio.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

// json object request 시에 json object response 를 사용
public class JsonObjectRequestJsonObjectResponse extends JsonRequest<JSONObject> {

    public JsonObjectRequestJsonObjectResponse(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
        // Max retries is 0, so a timeout or failure reaches the error listener after the first
        // try.
        setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Undecodable bytes and a body that isn't a JSON object both become a ParseError for
            // the error listener.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
