/*
 * Integer outcome codes: 0 for success and a distinct value for each of no network, weak
 * connection and unavailable service.
 */
package ru.garvara.core;

public class ResultCode {
    public static final int OK = 0;
    public static final int NO_NETWORK = 1;
    public static final int LOW_CONNECTION = 2;
    public static final int SERVICE_UNAVAILABLE = 3;
}
