/*
 * Sends a JSONObject as the JSON body and hands the reply body to the listener as a plain string,
 * decoded with the charset from the response headers. A null jsonRequest sends no body.
 */
package com.torrevio.torrevio.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

// json object request 시에 string response 를 사용
public class JsonObjectRequestStringResponse extends JsonRequest<String> {

    public JsonObjectRequestStringResponse(int method, String url, JSONObject jsonRequest, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
        // Max retries is 0, so each failure goes to the error listener after the first try.
        setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
