/*
 * String product ids for trainings, each in the form "training.<name>".
 */
package ru.garvara.calendar.utils;

public final class TrainingProducts {

    public static final String TEST_TRAINING = "training.test";

    public static final String PROSPERITY_TRAINING = "training.prosperity";

    public static final String COMMUNICATION_TRAINING = "training.communication";

    public static final String DIET_TRAINING = "training.diet";

}
