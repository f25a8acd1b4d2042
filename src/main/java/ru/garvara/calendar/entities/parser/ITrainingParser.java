package ru.garvara.calendar.entities.parser;

import hirondelle.date4j.DateTime;

import java.io.IOException;

import ru.garvara.calendar.entities.Training;
import ru.garvara.core.exception.ParserException;

public interface ITrainingParser {
    /**
     * Builds one Training for the given goal, date and status.
     */
    public Training parseTraining(int status, DateTime date, long goalId) throws IOException, ParserException;
}
