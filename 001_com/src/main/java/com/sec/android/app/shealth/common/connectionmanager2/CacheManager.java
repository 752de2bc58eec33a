package com.sec.android.app.shealth.common.connectionmanager2;

/**
 * Holds the execution mode of one ConnectionManager; the tasks read it before each request.
 */
class CacheManager {

    private final ExecutionMode executionMode;

    CacheManager(ExecutionMode executionMode) {
        this.executionMode = executionMode;
    }

    ExecutionMode getExecutionMode() {
        return executionMode;
    }
}
