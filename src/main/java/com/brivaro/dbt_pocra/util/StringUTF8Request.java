package com.brivaro.dbt_pocra.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * Volley string request whose response body is always decoded as UTF-8, whatever charset the
 * server names. The form fields come from getParams and are sent as a UTF-8 urlencoded body.
 */
public class StringUTF8Request extends StringRequest {

    public StringUTF8Request(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * No extra headers. Declared without AuthFailureError so that overrides without a throws
     * clause can return super.getHeaders().
     */
    @Override
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
