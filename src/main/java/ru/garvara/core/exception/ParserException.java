package ru.garvara.core.exception;

/**
 * Content (a training XML or a DB snapshot in JSON) does not have the expected form.
 */
public class ParserException extends Exception {

    public ParserException(Throwable cause) {
        super(cause);
    }

}
