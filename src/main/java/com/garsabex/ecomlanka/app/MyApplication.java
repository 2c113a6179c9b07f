/*
 * Holds the process-wide instance and a Volley request queue built on first use. onCreate records
 * the instance for getInstance and relaxes StrictMode so network calls on the main thread aren't
 * rejected. addToRequestQueue builds and starts the queue when it first runs, then tags and
 * enqueues each request.
 */
package com.garsabex.ecomlanka.app;

import android.app.Application;
import android.os.StrictMode;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();

    private RequestQueue mRequestQueue;

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // UserFunctions calls are synchronous and the screens make them on the main thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Built lazily, so a run that queues nothing never creates the disk cache or starts
        // dispatcher threads.
        if (mRequestQueue == null) {
            // as Volley.newRequestQueue builds it, without its pre-Gingerbread HttpClient branch
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        // The shared tag lets every request from here be cancelled at once through the queue's
        // cancelAll(TAG).
        req.setTag(TAG);
        mRequestQueue.add(req);
    }
}
