/*
 * Volley request that sends form parameters and passes the reply body to the listener as a string
 * decoded with the header charset. The map is kept by reference, not copied, so changes made to it
 * before Volley reads it are sent too.
 */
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

// string request 시에 string response 를 사용
public class StringRequestStringResponse extends Request<String> {
    private Response.Listener<String> mListener;
    private Map<String, String> mParams;

    public StringRequestStringResponse(int method, String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // No retries, as in the other request classes.
        setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        mListener = listener;
        // A null map leaves mParams null, and when getParams returns null Volley sends no body.
        if (params != null) mParams = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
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

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
