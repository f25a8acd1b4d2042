/*
 * Writes a Training out as two Android resource XML files, in a folder named after the app's
 * package under the public Downloads directory. One file holds every title and description as
 * string resources; the other holds the training structure, whose attributes point at those
 * strings through "@string/" references. serializeTraining opens both streams and hands them to
 * serializeTrainingInternal, which walks the days, each day's goals, and each goal's sub-goals and
 * reminders, writing to both serializers in lockstep.
 */
package ru.garvara.calendar.entities.parser;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.Training;
import ru.garvara.calendar.entities.TrainingDay;
import ru.garvara.calendar.training.DefaultTrainingManager;
import ru.garvara.calendar.utils.CalendarHelper;

public final class JsonToXmlTrainingConverter {
    /**
     * Prefix of every generated string resource name; for example, the training title becomes
     * "prosperity_training_title".
     */
    private static final String TRAINING_STRING_RES_PREFIX = "prosperity_training_";

    /**
     * Any failure to open, write or serialize is logged and swallowed, so the caller gets no
     * error, and a file already opened may keep partial XML.
     */
    public static void serializeTraining(Context context, Training training) {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        File directory = new File(downloads, context.getPackageName());
        directory.mkdirs();

        File stringResFile = new File(directory, "training_goals_i18n.xml");
        File trainingResFile = new File(directory, "training.xml");

        OutputStream   stringTarget= null;
        OutputStream trainingTarget = null;
        try {
            Log.e(DefaultTrainingManager.class.toString(), directory.getAbsolutePath());
            stringTarget = new BufferedOutputStream(new FileOutputStream(stringResFile));
            trainingTarget = new BufferedOutputStream(new FileOutputStream(trainingResFile));

            // Both streams must be open before this call, because each string written to one
            // serializer has its reference written to the other in the same step.
            serializeTrainingInternal(training, stringTarget, trainingTarget);
            stringTarget.flush();
            trainingTarget.flush();

        } catch (FileNotFoundException fnfe) {
            Log.e(DefaultTrainingManager.class.toString(), "ex", fnfe);
        } catch (IOException  ioe) {
            Log.e(DefaultTrainingManager.class.toString(), "ex", ioe);
        } catch (XmlPullParserException xppe) {
            Log.e(DefaultTrainingManager.class.toString(), "ex", xppe);

        } finally {
            // Each stream is closed in its own try, so a failure closing one does not stop the
            // other from closing, and close errors are ignored.
            if (stringTarget != null) {
                try {
                    stringTarget.close();

                } catch (IOException ignore) { }
            }
            if (trainingTarget != null) {
                try {
                    trainingTarget.close();

                } catch (IOException ignore) { }
            }
        }
    }

    /**
     * The root elements are <resources> for strings and <training> for structure. The title,
     * description and productId attributes must all be set on <training> before the first <day>
     * starts, because XmlSerializer accepts attributes only while a start tag is still open.
     */
    private static void serializeTrainingInternal(Training training,
                                                   OutputStream stringTarget,
                                                   OutputStream trainingTarget)
            throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

        XmlSerializer stringSerializer = factory.newSerializer();
        stringSerializer.setOutput(stringTarget, "UTF-8");

        XmlSerializer trainingSerializer = factory.newSerializer();
        trainingSerializer.setOutput(trainingTarget, "UTF-8");

        stringSerializer.startDocument("UTF-8", null);
        trainingSerializer.startDocument("UTF-8", null);

        stringSerializer.startTag(null, "resources");
        trainingSerializer.startTag(null, "training");

        addStringAndAttr(stringSerializer, trainingSerializer,
                TRAINING_STRING_RES_PREFIX + "title", "title", training.title);
        addStringAndAttr(stringSerializer, trainingSerializer,
                TRAINING_STRING_RES_PREFIX + "description", "description", training.description);
        // productId is written as a literal value, not as a string resource.
        trainingSerializer.attribute(null, "productId", training.productId);

        int daysCount = training.sizeInDays();
        for (int day = 0; day < daysCount; day++) {
            TrainingDay trainingDay = training.getDayAt(day);
            // Day numbers start at 1, so index 0 is written as number "1"; XmlTrainingParser adds
            // this number, as days, to its start date.
            serializeTrainingDay(stringSerializer, trainingSerializer, trainingDay, day + 1);
        }
        stringSerializer.endTag(null, "resources");
        trainingSerializer.endTag(null, "training");

        stringSerializer.endDocument();
        trainingSerializer.endDocument();
    }

    private static void serializeTrainingDay(XmlSerializer stringSerializer,
                                             XmlSerializer trainingSerializer,
                                             TrainingDay day,
                                             int dayNumber) throws IOException {
        trainingSerializer.startTag(null, "day");
        trainingSerializer.attribute(null, "number", dayNumber + "");

        int goalsCount = day.sizeInFullGoals();
        for (int i = 0; i < goalsCount; i++) {
            FullGoal fullGoal = day.getFullGoalAt(i);
            serializeFullGoal(stringSerializer, trainingSerializer, fullGoal, dayNumber, i + 1);
        }

        trainingSerializer.endTag(null, "day");
    }

    private static void serializeFullGoal(XmlSerializer stringSerializer,
                                          XmlSerializer trainingSerializer,
                                          FullGoal fullGoal,
                                          int dayNumber,
                                          int goalNumber) throws IOException {
        trainingSerializer.startTag(null, "goal");
        // Example names: day 2, goal 3 gives "prosperity_training_day_2_goal_3_title", and that
        // goal's first sub-goal gives "prosperity_training_day_2_subgoal_3_1_title".
        String tag = TRAINING_STRING_RES_PREFIX + "day_" + dayNumber + "_goal_" + goalNumber;
        addStringAndAttr(stringSerializer, trainingSerializer,
                tag + "_title", "title", fullGoal.goal.title);
        // The description attribute is written only when the text is non-empty; for a goal without
        // it, the parser's getString yields null.
        if (!TextUtils.isEmpty(fullGoal.goal.description)) {
            addStringAndAttr(stringSerializer, trainingSerializer,
                    tag + "_description", "description", fullGoal.goal.description);
        }

        int subGoalsCount = fullGoal.subGoals.size();
        for (int i = 0; i < subGoalsCount; i++) {
            tag = TRAINING_STRING_RES_PREFIX + "day_" + dayNumber + "_subgoal_" + goalNumber + "_" + (i + 1);

            trainingSerializer.startTag(null, "subGoal");
            SubGoal subGoal = fullGoal.subGoals.get(i);

            addStringAndAttr(stringSerializer, trainingSerializer,
                    tag + "_title", "title", subGoal.title);
            trainingSerializer.endTag(null, "subGoal");
        }

        // Only the time of day survives: the reminder's date is dropped, and the parser joins this
        // HH:mm:ss time to the day's own date using the same pattern.
        for (Reminder reminder : fullGoal.reminders) {
            Date date = CalendarHelper.convertDateTimeToDate(reminder.date, true);
            // Locale.ENGLISH keeps the digits and separators fixed whatever the device locale is.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

            String time = simpleDateFormat.format(date);

            trainingSerializer.startTag(null, "remind");
            trainingSerializer.attribute(null, "time", time);
            trainingSerializer.endTag(null, "remind");
        }

        trainingSerializer.endTag(null, "goal");
    }

    private static void addStringAndAttr(XmlSerializer stringSerializer,
                                         XmlSerializer trainingSerializer,
                                         String stringResourceName,
                                         String trainingAttrName,
                                         String text) throws IOException {
        stringSerializer.startTag(null, "string");
        stringSerializer.attribute(null, "name", stringResourceName);
        stringSerializer.text(text);
        stringSerializer.endTag(null, "string");

        trainingSerializer.attribute(null, trainingAttrName, "@string/" + stringResourceName);
    }
}
