/*
 * Sends GET and POST requests through a single Volley queue that is created and started on first
 * use. Each request is a GsonRequest that parses the body as JSON into the class the caller gives.
 * Success and failure both reach the same VolleyResponseListener method: the boolean tells which,
 * and the error is null on success while the result is null on failure.
 */
package com.melledor.ws;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melledor.ws.interfaces.VolleyResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls the web services through one Volley queue. The reply is parsed with Gson into the given
 * class and handed to the listener on the main thread, with the request URL as its code.
 */
public class VolleyService {

    /**
     * Shared by every call, so all requests go through one set of dispatcher threads.
     */
    private static RequestQueue requestQueue;

    /**
     * Synchronized so that two threads calling first at once cannot create and start two queues.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // NoCache keeps no responses, so every call goes to the network; HurlStack sends the
            // requests with HttpURLConnection.
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public static void GetMethod(String url, Class<?> modelClass, HashMap<String, String> params, VolleyResponseListener listener) {
        getRequestQueue().add(new GsonRequest(Request.Method.GET, url, modelClass, params, listener));
    }

    /**
     * Sends the params as form fields.
     */
    public static void PostMethod(String url, Class<?> modelClass, HashMap<String, String> params, VolleyResponseListener listener) {
        getRequestQueue().add(new GsonRequest(Request.Method.POST, url, modelClass, params, listener));
    }

    private static class GsonRequest extends Request<Object> {
        private final Class<?> modelClass;
        private final HashMap<String, String> params;
        private final VolleyResponseListener listener;

        GsonRequest(int method, final String url, Class<?> modelClass, HashMap<String, String> params, final VolleyResponseListener listener) {
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure reaches the listener with a null result, the request URL, false
                    // and Volley's error.
                    listener.onResponse(null, url, false, error);
                }
            });
            this.modelClass = modelClass;
            this.params = params;
            this.listener = listener;
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley uses these only to build a form body, which it does for POST and PUT but not
            // for GET.
            return params;
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, with Volley's default when the
                // header names none.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // A fresh Gson on each parse; the cache headers are passed on even though NoCache
                // stores nothing.
                return Response.success(new Gson().fromJson(json, modelClass), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // An unknown charset or malformed JSON becomes a ParseError and reaches the
                // listener as a failure.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(Object response) {
            // The URL is passed as the request code, so one listener can tell several calls apart.
            listener.onResponse(response, getUrl(), true, null);
        }
    }
}
