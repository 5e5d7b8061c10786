package com.mibetro.common.ui.core;

/**
 * The outcome of a background job: its result, or the exception it threw.
 */
public class AsyncTaskResult<R> {
    private final R _result;
    private final Exception _exception;

    public AsyncTaskResult(R result) {
        _result = result;
        _exception = null;
    }

    public AsyncTaskResult(Exception exception) {
        _result = null;
        _exception = exception;
    }

    public R getResult() {
        return _result;
    }

    /**
     * Null if the job succeeded.
     */
    public Exception getException() {
        return _exception;
    }
}
