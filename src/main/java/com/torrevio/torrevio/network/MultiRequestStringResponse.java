/*
 * Volley request whose body is an Apache HttpEntity, such as a multipart form. The entity is
 * written out in full to a byte array when Volley asks for the body. The content type comes from
 * the same entity, and the reply body goes to the listener as a string decoded with the header
 * charset.
 */
package com.torrevio.torrevio.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

// multipart request 시에 string response 를 사용; a null entity sends no body
public class MultiRequestStringResponse extends Request<String> {
    private Response.Listener<String> mListener;
    private HttpEntity mEntity;

    public MultiRequestStringResponse(int method, String url, HttpEntity entity, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        mListener = listener;
        mEntity = entity;
    }

    @Override
    public String getBodyContentType() {
        // For a multipart entity the boundary is part of this header value, so the type must come
        // from the entity that writes the body.
        return mEntity == null ? super.getBodyContentType() : mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mEntity == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mEntity.writeTo(bos);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a write failure is rethrown as one;
            // Volley then fails the request.
            throw new AuthFailureError("multipart body could not be written", e);
        }
        return bos.toByteArray();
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
