/*
 * Posts a value as the form field "string" to a server endpoint and hands the results string of
 * the JSON reply to a listener. encrypt and decrypt both go through send, which builds an uncached
 * GsonRequest for NinjaContainer and adds it to the shared request queue. The reply arrives later
 * through a callback, and errors are only logged.
 */
package ked.ai.android.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.model.ninja.NinjaContainer;

/**
 * Has the server encrypt or decrypt a value and hands the answer to the listener.
 */
public class Authenticate {
    private static final String TAG = Authenticate.class.getSimpleName();
    private static final String ENCRYPT_URL = "https://api.example/api/v2/test_encryption";
    private static final String DECRYPT_URL = "https://api.example/api/v2/test_decryption";

    private RequestQueue mRequestQueue;
    /**
     * Each constructor sets just one of these two fields. An instance built with an
     * OnEncryptedListener serves encrypt, and one built with an OnDecryptedFlagListener serves
     * decrypt.
     */
    private OnEncryptedListener eListener;
    private OnDecryptedFlagListener dListener;

    public Authenticate(Context context, OnEncryptedListener listener) {
        mRequestQueue = MarketplaceApplication.getRequestQueue(context);
        eListener = listener;
    }

    public Authenticate(Context context, OnDecryptedFlagListener listener) {
        mRequestQueue = MarketplaceApplication.getRequestQueue(context);
        dListener = listener;
    }

    public void encrypt(String value) {
        send(ENCRYPT_URL, value, new Response.Listener<NinjaContainer>() {
            @Override
            public void onResponse(NinjaContainer response) {
                eListener.onEncrypted(response.getResults());
            }
        });
    }

    /**
     * flag is returned unchanged alongside the decrypted text, so one listener can tell several
     * pending decrypt calls apart.
     */
    public void decrypt(String value, final int flag) {
        send(DECRYPT_URL, value, new Response.Listener<NinjaContainer>() {
            @Override
            public void onResponse(NinjaContainer response) {
                dListener.onDecryptedFlag(response.getResults(), flag);
            }
        });
    }

    private void send(final String url, String value, Response.Listener<NinjaContainer> listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("string", value);

        GsonRequest<NinjaContainer> myReq = new GsonRequest<NinjaContainer>(Request.Method.POST,
                url, NinjaContainer.class, params, listener, new Response.ErrorListener() {
            // A failure is only logged here and neither listener is called, so a caller waiting
            // for a reply gets no callback.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error on " + url + ": " + error);
            }
        });
        // With caching off, the reply is neither read from nor stored in Volley's cache, so a
        // repeated value still goes to the server.
        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);
    }

    public interface OnEncryptedListener {
        public void onEncrypted(String encrypted);
    }

    public interface OnDecryptedFlagListener {
        public void onDecryptedFlag(String decrypted, int flag);
    }
}
