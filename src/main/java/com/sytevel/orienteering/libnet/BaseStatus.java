package com.sytevel.orienteering.libnet;

/**
 * The result of one request: successful when it carries no throwable.
 */
public class BaseStatus {

    private final Throwable throwable;

    /**
     * @param throwable the cause of the failure, or null for a successful request
     */
    public BaseStatus(Throwable throwable) {
        this.throwable = throwable;
    }

    public boolean isSuccessful() {
        return throwable == null;
    }

    /**
     * Non-null whenever isSuccessful() is false.
     */
    public Throwable getThrowable() {
        return throwable;
    }
}
