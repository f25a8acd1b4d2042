package ru.garvara.core.exception;

/**
 * The store's billing service could not be reached or gave an answer that cannot be used.
 */
public class ServiceUnavailableException extends Exception {

    public ServiceUnavailableException(String message) {
        super(message);
    }

    public ServiceUnavailableException(Throwable cause) {
        super(cause);
    }

}
