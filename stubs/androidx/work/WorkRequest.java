/*
 * Stand-in for androidx.work.WorkRequest (AndroidX WorkManager): a request to run a worker class
 * after a delay, with input data and tags.
 */
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class WorkRequest {
    final UUID id;
    final Class<? extends ListenableWorker> workerClass;
    final Data inputData;
    final long initialDelayMillis;
    final Set<String> tags;

    WorkRequest(Class<? extends ListenableWorker> workerClass, Data inputData, long initialDelayMillis, Set<String> tags) {
        this.id = UUID.randomUUID();
        this.workerClass = workerClass;
        this.inputData = inputData;
        this.initialDelayMillis = initialDelayMillis;
        this.tags = new HashSet<>(tags);
    }

    public UUID getId() {
        return id;
    }

    public Set<String> getTags() {
        return tags;
    }
}
