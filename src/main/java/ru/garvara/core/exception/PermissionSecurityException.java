package ru.garvara.core.exception;

/**
 * A checked form of the SecurityException thrown when a permission (e.g. the calendar) is not
 * granted, so callers must decide what to show without it.
 */
public class PermissionSecurityException extends Exception {

    public PermissionSecurityException(Throwable cause) {
        super(cause);
    }

}
