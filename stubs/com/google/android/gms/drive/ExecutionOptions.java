// Stand-in for Google Play services' com.google.android.gms.drive.ExecutionOptions: only whether
// the app wants a CompletionEvent.
package com.google.android.gms.drive;

public final class ExecutionOptions {

    final boolean mNotifyOnCompletion;

    private ExecutionOptions(boolean notifyOnCompletion) {
        mNotifyOnCompletion = notifyOnCompletion;
    }

    public static final class Builder {

        private boolean mNotifyOnCompletion;

        /**
         * A commit here writes the local file at once, before anything else can change it, so no
         * conflict arises to resolve.
         */
        public Builder setConflictStrategy(int strategy) {
            return this;
        }

        public Builder setNotifyOnCompletion(boolean notify) {
            mNotifyOnCompletion = notify;
            return this;
        }

        public ExecutionOptions build() {
            return new ExecutionOptions(mNotifyOnCompletion);
        }
    }
}
