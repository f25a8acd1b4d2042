/*
 * A contract for reading a DbContent from a stream and writing one back; either direction may fail
 * with an IOException or a ParserException.
 */
package ru.garvara.calendar.entities.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.garvara.calendar.entities.DbContent;
import ru.garvara.core.exception.ParserException;

public interface IDbContentParser {
    public DbContent parseDbContent(InputStream inputStream) throws IOException, ParserException;

    public void serializeDbContent(OutputStream outputStream, DbContent dbContent) throws IOException, ParserException;
}
