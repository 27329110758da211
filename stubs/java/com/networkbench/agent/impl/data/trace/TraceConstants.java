// Stands in for the APM SDK's trace constants (not in the tree): the kinds of trace tree, segment,
// call and category, and why a page trace finished.
package com.networkbench.agent.impl.data.trace;

public final class TraceConstants {

    /** What a tree measures: a page loading or a user action. */
    public enum TreeType {
        pageLoading, userAction
    }

    /** A segment is a method of the app (a lifecycle call) or a network request. */
    public enum SegmentType {
        METHOD(0), NETWORK(1);

        private final int value;

        SegmentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SyncType {
        SYNC(0), ASYNC(1);

        private final int value;

        SyncType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum TraceCategory {
        UI(0), NETWORK(1);

        private final int value;

        TraceCategory(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** A page trace ends when the main thread first goes idle, or after its timeout. */
    public enum FinishReason {
        idle, timeOut
    }
}
