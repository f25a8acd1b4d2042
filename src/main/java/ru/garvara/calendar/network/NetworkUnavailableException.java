package ru.garvara.calendar.network;

/**
 * The network could not be used for a request, e.g. no connection or a failed read.
 */
public class NetworkUnavailableException extends Exception {

    public NetworkUnavailableException(Throwable cause) {
        super(cause);
    }

}
