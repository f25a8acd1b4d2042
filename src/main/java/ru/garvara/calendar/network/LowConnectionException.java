package ru.garvara.calendar.network;

/**
 * A request timed out: a connection exists but is too slow.
 */
public class LowConnectionException extends Exception {

    public LowConnectionException(Throwable cause) {
        super(cause);
    }

}
