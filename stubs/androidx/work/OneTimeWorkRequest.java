/*
 * Stand-in for androidx.work.OneTimeWorkRequest (AndroidX WorkManager) and its Builder.
 */
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest extends WorkRequest {

    OneTimeWorkRequest(Builder builder) {
        super(builder.workerClass, builder.inputData, builder.initialDelayMillis, builder.tags);
    }

    public static OneTimeWorkRequest from(Class<? extends ListenableWorker> workerClass) {
        return new Builder(workerClass).build();
    }

    /**
     * Takes only input data, delay and tags; WorkManager's builder also sets constraints and
     * backoff.
     */
    public static final class Builder {
        final Class<? extends ListenableWorker> workerClass;
        Data inputData = Data.EMPTY;
        long initialDelayMillis;
        final Set<String> tags = new HashSet<>();

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
            tags.add(workerClass.getName());
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            this.initialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
