/*
 * Stand-in for androidx.work.WorkerParameters (AndroidX WorkManager): what a worker is started with.
 */
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class WorkerParameters {
    private final UUID id;
    private final Data inputData;
    private final Set<String> tags;

    /**
     * Three arguments here; WorkManager's own constructor takes many more.
     */
    public WorkerParameters(UUID id, Data inputData, Set<String> tags) {
        this.id = id;
        this.inputData = inputData;
        this.tags = new HashSet<>(tags);
    }

    public UUID getId() {
        return id;
    }

    public Data getInputData() {
        return inputData;
    }

    public Set<String> getTags() {
        return tags;
    }
}
