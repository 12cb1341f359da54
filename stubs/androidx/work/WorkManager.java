/*
 * Stand-in for androidx.work.WorkManager (AndroidX WorkManager). Work is kept in this process only:
 * each enqueued request runs its worker on a background thread after its initial delay, unless it
 * is cancelled first. Nothing survives a restart of the process.
 */
package androidx.work;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WorkManager {
    private static WorkManager instance;

    private final Context context;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1, r -> {
        Thread t = new Thread(r, "WorkManager-standin");
        t.setDaemon(true);
        return t;
    });
    private final Map<UUID, ScheduledFuture<?>> pending = new ConcurrentHashMap<>();
    private final Map<UUID, Set<String>> pendingTags = new ConcurrentHashMap<>();
    private final Map<String, UUID> uniqueWork = new ConcurrentHashMap<>();

    WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void enqueue(WorkRequest request) {
        pendingTags.put(request.id, request.tags);
        ScheduledFuture<?> future = executor.schedule(() -> run(request), request.initialDelayMillis, TimeUnit.MILLISECONDS);
        pending.put(request.id, future);
    }

    /**
     * Work kept under a name: with REPLACE a pending request of that name is cancelled first,
     * with KEEP a pending one stays and the new one is dropped.
     */
    public void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        UUID existing = uniqueWork.get(uniqueWorkName);
        if (existing != null && pending.containsKey(existing)) {
            if (policy == ExistingWorkPolicy.KEEP) {
                return;
            }
            cancelWorkById(existing);
        }
        uniqueWork.put(uniqueWorkName, request.id);
        enqueue(request);
    }

    public void cancelUniqueWork(String uniqueWorkName) {
        UUID id = uniqueWork.remove(uniqueWorkName);
        if (id != null) {
            cancelWorkById(id);
        }
    }

    private void run(WorkRequest request) {
        try {
            Constructor<? extends ListenableWorker> constructor = request.workerClass.getConstructor(Context.class, WorkerParameters.class);
            ListenableWorker worker = constructor.newInstance(context, new WorkerParameters(request.id, request.inputData, request.tags));
            if (worker instanceof Worker) {
                ((Worker) worker).doWork();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pending.remove(request.id);
            pendingTags.remove(request.id);
        }
    }

    public void cancelWorkById(UUID id) {
        ScheduledFuture<?> future = pending.remove(id);
        pendingTags.remove(id);
        if (future != null) {
            future.cancel(false);
        }
    }

    public void cancelAllWorkByTag(String tag) {
        for (Map.Entry<UUID, Set<String>> entry : new HashSet<>(pendingTags.entrySet())) {
            if (entry.getValue().contains(tag)) {
                cancelWorkById(entry.getKey());
            }
        }
    }

    /** Ids of the requests with the tag that have not run yet. */
    public Set<UUID> getPendingWorkIdsByTag(String tag) {
        Set<UUID> ids = new HashSet<>();
        for (Map.Entry<UUID, Set<String>> entry : pendingTags.entrySet()) {
            if (entry.getValue().contains(tag)) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }
}
