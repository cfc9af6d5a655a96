/*
 * Gathers the parts of one outgoing HTTP call and starts it on a thread of its own. Callers fill
 * baseUrl, path, method and the form or JSON body, then call send. send records the call in a set
 * that every request shares and passes the request to the worker task. All requests reuse one
 * OkHttp client.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import app.core.UpdateCallback;
import app.tasks.SwitchTask;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import refs.ContextRef;

/**
 * One HTTP request: baseUrl plus path ("?" followed by "k=v&" pairs), sent off the main thread by
 * SwitchTask kind 14; the body reaches responseCallback on the main thread.
 */
public final class ApiRequest {
    private static final OkHttpClient sharedClient = new OkHttpClient();
    /**
     * Synchronized because this one set is shared by every request.
     */
    public static final Set<Object> inFlight = Collections.synchronizedSet(new HashSet<>());

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Request.Builder builder = new Request.Builder();
    public String baseUrl;
    public String path = "?";
    public int method;
    public boolean useForm;
    public final FormBody.Builder formBuilder = new FormBody.Builder();
    public final JSONObject json = new JSONObject();
    public final OkHttpClient client = sharedClient;
    public final Set<Object> pending = inFlight;
    public final Object callTag = new Object();
    public ContextRef contextRef;
    public UpdateCallback responseCallback;

    public void send() {
        // The tag is added before the thread starts, so the call already counts as in flight when
        // the worker begins.
        pending.add(callTag);
        new Thread(new SwitchTask(this, 14), "ApiRequest").start();
    }
}
