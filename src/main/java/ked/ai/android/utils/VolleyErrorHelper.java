package ked.ai.android.utils;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Turns a Volley error into a message for a toast: the server's "errors" text when it sent one,
 * else a short word on what went wrong.
 */
public class VolleyErrorHelper {
    private static final String GENERIC_ERROR = "An Error Has Occurred";

    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return "The server took too long to answer";
        }
        if (error instanceof NoConnectionError) {
            return "No internet connection";
        }
        if (error instanceof VolleyError) {
            NetworkResponse response = ((VolleyError) error).networkResponse;
            if (response != null && response.data != null) {
                try {
                    JsonElement errors = JsonParser.parseString(new String(response.data, "UTF-8"))
                            .getAsJsonObject().get("errors");
                    if (errors != null && !errors.isJsonNull()) {
                        return errors.isJsonPrimitive() ? errors.getAsString() : errors.toString();
                    }
                } catch (Exception e) {
                    // not JSON: fall through to the generic message
                }
            }
        }
        return GENERIC_ERROR;
    }
}
