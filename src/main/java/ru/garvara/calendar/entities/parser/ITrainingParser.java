package ru.garvara.calendar.entities.parser;

import hirondelle.date4j.DateTime;

import java.io.IOException;

import ru.garvara.calendar.entities.Training;
import ru.garvara.core.exception.ParserException;

public interface ITrainingParser {
    /**
     * Builds one Training from the given XML resource, for the given date and calendar.
     */
    public Training parseTraining(int resourceId, DateTime now, long calendarId) throws IOException, ParserException;
}
