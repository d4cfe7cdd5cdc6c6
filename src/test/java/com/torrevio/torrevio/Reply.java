/*
 * Collects the outcome of one Volley request by serving as both its success listener and its error
 * listener. Either callback stores its argument and sets done. get and failure wait through done
 * and then insist on one outcome, turning the other into an AssertionError that carries the HTTP
 * status and body when there are any. await drives the Robolectric main looper, where Volley
 * delivers, until a condition holds.
 */
package com.torrevio.torrevio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Listener for one server call: the test waits for its answer, which Volley delivers on the main
 * looper.
 */
public class Reply<T> implements Response.Listener<T>, Response.ErrorListener {

    public T value;
    public VolleyError error;
    /**
     * Set by either callback, so a reply counts as done after a success or an error alike.
     */
    private boolean done;

    @Override
    public void onResponse(T response) {
        value = response;
        done = true;
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        error = e;
        done = true;
    }

    /** Waits for the answer, whichever it is. */
    public Reply<T> done() {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done;
            }
        });
        return this;
    }

    /** The answer, which must be a success. */
    public T get() {
        done();
        if (error != null) {
            throw new AssertionError("server call failed: " + status() + " " + body(), error);
        }
        return value;
    }

    /** The error, which must come. */
    public VolleyError failure() {
        done();
        if (error == null) {
            throw new AssertionError("server call succeeded: " + value);
        }
        return error;
    }

    public int status() {
        // 0 means there is no HTTP status: either the call succeeded or the error came without a
        // network response.
        return error == null || error.networkResponse == null ? 0 : error.networkResponse.statusCode;
    }

    public String body() {
        return error == null || error.networkResponse == null ? "" : new String(error.networkResponse.data, StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // Idling the main looper runs whatever Volley has posted for delivery, and the
                // short sleep gives its network threads time between rounds.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // The timeout passes through unchanged, while anything else the condition throws
            // becomes an AssertionError with that cause.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // A last idle runs anything still posted once the condition holds.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
