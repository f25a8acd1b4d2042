/*
 * Tests JsonToXmlTrainingConverter. The test serializes the "training.prosperity" programme into
 * training.xml and training_goals_i18n.xml, both in a folder named after the package under public
 * Downloads. It loads the string resources into a map, then walks training.xml and rebuilds each
 * programme and goal line by resolving the @string references. The result must equal the same
 * lines built from the in-memory Training.
 */
package ru.garvara.calendar.entities.parser;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.Training;
import ru.garvara.calendar.factory.IManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class JsonToXmlTrainingConverterTest {

    @Test
    public void writesAProgrammeBackAsResourceXmlWhoseStringsGiveTheSameGoals() throws Exception {
        Host.setUp();
        final Application application = RuntimeEnvironment.getApplication();
        final Training training = ((IManagerFactory) application).getTrainingManager().getTraining("training.prosperity");
        JsonToXmlTrainingConverter.serializeTraining(application, training);

        final File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                application.getPackageName());
        final Map<String, String> strings = new HashMap<>();
        XmlPullParser parser = parse(new File(directory, "training_goals_i18n.xml"));
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                // Keys are stored with the "@string/" prefix, so the title and description
                // attributes of training.xml can be looked up as they stand.
                strings.put("@string/" + parser.getAttributeValue(null, "name"), parser.nextText());
            }
        }

        // The programme, then each goal as "day|title|description|sub-goals...|reminder times...".
        final List<String> written = new ArrayList<>();
        parser = parse(new File(directory, "training.xml"));
        // Number of the latest day tag; each goal that follows belongs to that day.
        String day = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            final String tag = parser.getName();
            if ("training".equals(tag)) {
                written.add(parser.getAttributeValue(null, "productId") + "|" + strings.get(parser.getAttributeValue(null, "title"))
                        + "|" + strings.get(parser.getAttributeValue(null, "description")));
            } else if ("day".equals(tag)) {
                day = parser.getAttributeValue(null, "number");
            } else if ("goal".equals(tag)) {
                written.add(day + "|" + strings.get(parser.getAttributeValue(null, "title"))
                        + "|" + strings.get(parser.getAttributeValue(null, "description")));
            } else if ("subGoal".equals(tag) || "remind".equals(tag)) {
                // Reminder times are written as literal text, while sub-goal titles are string
                // references.
                final String value = "remind".equals(tag) ? parser.getAttributeValue(null, "time")
                        : strings.get(parser.getAttributeValue(null, "title"));
                // Sub-goals and reminders extend the line of the goal they follow: "1|Title|Desc"
                // becomes "1|Title|Desc|Step".
                written.set(written.size() - 1, written.get(written.size() - 1) + "|" + value);
            }
        }

        final List<String> expected = new ArrayList<>();
        expected.add(training.productId + "|" + training.title + "|" + training.description);
        for (int i = 0; i < training.sizeInDays(); i++) {
            for (FullGoal fullGoal : training.getDayAt(i).copyFullGoals()) {
                // Days are read by index from 0, but numbered from 1 in the file.
                String goal = (i + 1) + "|" + fullGoal.goal.title + "|" + fullGoal.goal.description;
                for (SubGoal subGoal : fullGoal.subGoals) goal += "|" + subGoal.title;
                // The formatted time must equal the text of the time attribute.
                for (Reminder reminder : fullGoal.reminders) goal += "|" + reminder.date.format("hh:mm:ss");
                expected.add(goal);
            }
        }
        // The programme line plus three goal lines.
        assertEquals(4, expected.size());
        assertEquals(expected, written);
    }

    private static XmlPullParser parse(File file) throws Exception {
        final XmlPullParser parser = Xml.newPullParser();
        // The whole file is decoded as UTF-8 before parsing.
        parser.setInput(new StringReader(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
        return parser;
    }
}
