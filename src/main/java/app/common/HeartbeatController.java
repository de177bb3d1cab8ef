/*
 * Records heartbeats and hands them out as a compressed payload, registered as a component. It
 * needs a Context, a FirebaseApp, the set of HeartbeatConsumer and a provider of UserAgentSource.
 * flushHeartbeats stores the current time with the user agent, and getPayload drains every stored
 * heartbeat into GZIP-compressed, Base64-encoded JSON. Both run on a single background executor,
 * and neither does anything when StorageAccess reports storage unavailable. HeartbeatStorage is
 * always reached through cacheProvider while holding this object's monitor, and resolveSource
 * takes the same monitor. This makes read-and-clear, store and check-and-mark steps mutually
 * exclusive.
 */
package app.common;

import android.content.Context;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatController implements HeartbeatPayloadProvider, SourceProvider {
    /**
     * Every executor thread is named "heartbeat-information-executor".
     */
    private static final ThreadFactory threadFactory = runnable -> HeartbeatController.newThread(runnable);
    private final LazyProvider cacheProvider;
    private final Set sessions;
    private final Executor executor;
    private final LazyProvider clockProvider;
    private final Context context;

    private HeartbeatController(Context context, String str, Set set, LazyProvider userAgentProvider) {
        // The pool has zero core threads, at most one thread, a 30-second idle timeout and an
        // unbounded queue. Queued tasks therefore run one at a time in submission order, and the
        // thread exits when idle. Storage is supplied through a lambda rather than built here.
        this(() -> createStorage(context, str), set, new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory), userAgentProvider, context);
    }

    public static ComponentSpec component() {
        return ComponentSpec.builder(HeartbeatController.class, HeartbeatPayloadProvider.class, SourceProvider.class).add(DependencySpec.required(Context.class)).add(DependencySpec.required(com.google.firebase.FirebaseApp.class)).add(DependencySpec.setOf(HeartbeatConsumer.class)).add(DependencySpec.providerOf(UserAgentSource.class)).factory(container -> create(container)).build();
    }

    private static HeartbeatController create(ComponentResolver container) {
        // The FirebaseApp's persistence key is passed to HeartbeatStorage as its string argument.
        return new HeartbeatController((Context) container.get(Context.class), ((com.google.firebase.FirebaseApp) container.get(com.google.firebase.FirebaseApp.class)).getPersistenceKey(), container.getSet(HeartbeatConsumer.class), container.getProvider(UserAgentSource.class));
    }


    /**
     * The stored heartbeats are read and then cleared inside one synchronized block, so no store
     * can land between the two steps. After the call, those entries exist only in the returned
     * string.
     */
    private String buildHeartbeatPayload() throws IOException, JSONException {
        synchronized (this) {
            HeartbeatStorage storage = (HeartbeatStorage) this.cacheProvider.get();
            List<HeartbeatEntry> asList = storage.getAllHeartbeats();
            storage.clearHeartbeats();
            JSONArray jSONArray = new JSONArray();
            for (HeartbeatEntry entry : asList) {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("agent", entry.getAgent());
                jSONObject.put("dates", new JSONArray(entry.getDates()));
                jSONArray.put(jSONObject);
            }
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("heartbeats", jSONArray);
            // The resulting JSON has the shape
            // {"heartbeats":[{"agent":...,"dates":[...]}],"version":"2"}.
            jSONObject2.put("version", "2");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // GZIP-compressed JSON, Base64-encoded URL-safe without padding or line breaks
            try (Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11)) {
                try (GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(base64OutputStream)) {
                    gZIPOutputStream.write(jSONObject2.toString().getBytes("UTF-8"));
                }
            }
            // The buffer is read only after both streams have closed. Closing the GZIP stream
            // first writes its trailer, and closing the Base64 stream then flushes the last
            // encoded characters.
            String str = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
            return str;
        }
    }

    private static HeartbeatStorage createStorage(Context context, String str) {
        return new HeartbeatStorage(context, str);
    }

    /**
     * Returns null so it can serve as a value-returning task for TaskUtils.callOn. The
     * clockProvider field holds the UserAgentSource provider.
     */
    private Void storeHeartbeat() {
        synchronized (this) {
            ((HeartbeatStorage) this.cacheProvider.get()).storeHeartbeat(System.currentTimeMillis(), ((UserAgentSource) this.clockProvider.get()).getUserAgent());
        }
        return null;
    }

    private static Thread newThread(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }


    @Override
    public ConvertedValue getPayload() {
        // When storage is unavailable, the result completes at once with an empty string and
        // storage is never touched.
        if (!StorageAccess.isAvailable(this.context)) {
            return TaskUtils.forResult("");
        }
        Executor executor = this.executor;
        return TaskUtils.callOn(executor, this::buildHeartbeatPayload);
    }

    @Override
    public synchronized SourceProvider.Source resolveSource(String str) {
        long currentTimeMillis = System.currentTimeMillis();
        HeartbeatStorage storage = (HeartbeatStorage) this.cacheProvider.get();
        if (storage.isGlobalHeartbeatDue(currentTimeMillis)) {
            storage.markGlobalHeartbeatSent();
            return SourceProvider.Source.GLOBAL;
        }
        return SourceProvider.Source.NONE;
    }

    public ConvertedValue flushHeartbeats() {
        // When no HeartbeatConsumer is registered, nothing is stored and the result completes with
        // null.
        if (this.sessions.size() <= 0) {
            return TaskUtils.forResult(null);
        }
        if (!StorageAccess.isAvailable(this.context)) {
            return TaskUtils.forResult(null);
        }
        Executor executor = this.executor;
        return TaskUtils.callOn(executor, this::storeHeartbeat);
    }

    /**
     * Lets the storage provider, executor and user-agent provider be passed in directly instead of
     * being built by the private constructor.
     */
    HeartbeatController(LazyProvider storageProvider, Set set, Executor executor, LazyProvider userAgentProvider, Context context) {
        this.cacheProvider = storageProvider;
        this.sessions = set;
        this.executor = executor;
        this.clockProvider = userAgentProvider;
        this.context = context;
    }
}
