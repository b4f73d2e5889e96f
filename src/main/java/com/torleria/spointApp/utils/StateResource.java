/*
 * Holds one request's state as a fixed status and message, built only through the three factories,
 * so a LOADING state never carries a message.
 */
package com.torleria.spointApp.utils;

/**
 * State of a running request, for screens that observe it.
 */
public class StateResource {

    public enum AuthStatus {
        LOADING, SUCCESS, ERROR
    }

    public final AuthStatus status;
    public final String message;

    /**
     * Private, so the factories are the only way in. success and error pass their message straight
     * through, so it may be null.
     */
    private StateResource(AuthStatus status, String message) {
        this.status = status;
        this.message = message;
    }

    public static StateResource loading() {
        return new StateResource(AuthStatus.LOADING, null);
    }

    public static StateResource success(String message) {
        return new StateResource(AuthStatus.SUCCESS, message);
    }

    public static StateResource error(String message) {
        return new StateResource(AuthStatus.ERROR, message);
    }
}
