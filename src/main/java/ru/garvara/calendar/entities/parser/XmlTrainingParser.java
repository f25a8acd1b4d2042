/*
 * Builds a Training object model from a compiled XML resource, taking texts either from referenced
 * string resources or from literal attribute values. The public parseTraining opens the resource
 * parser, and parse finds the <training> element. Each nested parser reads the attributes of its
 * own start tag, then advances the shared XmlResourceParser cursor until the end tag with its own
 * name, leaving the cursor there for the caller's next(). Dates derive from the caller's now: each
 * day is offset by its number, and that day's goals, sub-goals, reminders and events all build on
 * the resulting date.
 */
package ru.garvara.calendar.entities.parser;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.provider.CalendarContract;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.EventReminder;
import ru.garvara.calendar.entities.FullEvent;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.Training;
import ru.garvara.calendar.entities.TrainingDay;
import ru.garvara.calendar.entities.VideoDescriptor;
import ru.garvara.calendar.utils.CalendarHelper;
import ru.garvara.calendar.utils.VersionCodes;
import ru.garvara.core.exception.ParserException;

@SuppressLint("InlinedApi")
public final class XmlTrainingParser implements ITrainingParser {
    private static final String
        TAG_TRAINING = "training",
            TAG_DAY = "day",
                TAG_VIDEO_LIST = "video-list",
                    TAG_VIDEO = "video",
                TAG_GALLERY = "gallery",
                    TAG_IMAGE = "image",
                TAG_EVENT = "event",
                    TAG_REMIND = "remind",
                TAG_GOAL = "goal",
                    TAG_SUB_GOAL = "subGoal",
                    TAG_IMAGE_DESCRIPTOR = "imageDescriptor",
                    TAG_VIDEO_DESCRIPTOR = "videoDescriptor",
        ATTR_PRODUCT_ID = "productId",
        ATTR_IMAGE = "image",
        ATTR_TITLE = "title",
        ATTR_DESCRIPTION = "description",
        ATTR_NUMBER = "number",
        ATTR_YOUTUBE_ID = "youtubeId",
        ATTR_URL = "url",
        ATTR_START_TIME = "startTime",
        ATTR_END_TIME = "endTime",
        ATTR_TIME = "time",
        ATTR_METHOD = "method",
        ATTR_DURATION_IN_DAYS = "durationInDays",
        ATTR_MINUTES_BEFORE = "minutesBefore",
        ATTR_ID = "id";

    private static final String TIME_FORMAT = "HH:mm:ss";

    /**
     * Maps the method attribute of an event's <remind> tag to CalendarContract reminder constants;
     * "alarm" falls back to METHOD_DEFAULT below JELLY_BEAN, the SDK level that introduced
     * METHOD_ALARM.
     */
    private static final Map<String, Integer> sEventReminderMethodMap = new HashMap<>();
    static {
        sEventReminderMethodMap.put("default", CalendarContract.Reminders.METHOD_DEFAULT);
        sEventReminderMethodMap.put("alarm", VersionCodes.getSdkVersion() >=  Build.VERSION_CODES.JELLY_BEAN
                ? CalendarContract.Reminders.METHOD_ALARM : CalendarContract.Reminders.METHOD_DEFAULT);
        sEventReminderMethodMap.put("alert", CalendarContract.Reminders.METHOD_ALERT);
        sEventReminderMethodMap.put("email", CalendarContract.Reminders.METHOD_EMAIL);
        sEventReminderMethodMap.put("sms", CalendarContract.Reminders.METHOD_SMS);
    }

    /**
     * Default for resource and numeric attribute lookups when the attribute is absent; getString
     * compares against it to choose literal text.
     */
    private static final int NO_ID = -1;

    private final Resources mResources;

    public XmlTrainingParser(Resources resources) {
        mResources = resources;
    }

    /**
     * Hands each <training> start tag to parseTraining, which returns at the matching end tag, and
     * the next() here moves past it. Returns null when there is no <training> element, or the last
     * one if there are several.
     */
    private static Training parse(Resources res, XmlResourceParser xrp, DateTime now, long calendarId)
            throws XmlPullParserException, IOException {
        int eventType;

        Training training = null;

        while ((eventType = xrp.getEventType()) != XmlResourceParser.END_DOCUMENT) {
            if (eventType == XmlResourceParser.START_TAG) {
                String tag = xrp.getName();
                if (tag.equals(XmlTrainingParser.TAG_TRAINING)) {
                    training = parseTraining(res, xrp, now, calendarId);
                }
            }
            xrp.next();
        }

        return training;
    }

    private static Training parseTraining(Resources res, XmlResourceParser xrp, DateTime now, long calendarId)
            throws XmlPullParserException, IOException {
        int eventType;
        String tag;
        TrainingDay day;

        Training training = new Training();
        // Attributes are read while the cursor still sits on <training>; in the loop's first pass
        // that same start tag matches no branch.
        training.title = getString(res, xrp, ATTR_TITLE);
        training.description = getString(res, xrp, ATTR_DESCRIPTION);
        training.productId = xrp.getAttributeValue(null, ATTR_PRODUCT_ID);
        // previewImageId becomes NO_ID (-1) when the image attribute is missing or is not a
        // resource reference.
        training.previewImageId = xrp.getAttributeResourceValue(null, ATTR_IMAGE, NO_ID);

        do {
            if ((eventType = xrp.getEventType()) == XmlResourceParser.START_TAG) {
                if ((tag = xrp.getName()).equals(TAG_DAY)) {
                    day = parseTrainingDay(res, xrp, now, calendarId);
                    training.addDay(day);

                } else if (tag.equals(TAG_GALLERY)) {
                    parseGallery(training, xrp);

                } else if (tag.equals(TAG_VIDEO_LIST)) {
                    parseVideoList(training, xrp);
                }
            }
            eventType = xrp.next();

        } while (eventType != XmlPullParser.END_TAG || !xrp.getName().equals(TAG_TRAINING));

        return training;
    }

    private static TrainingDay parseTrainingDay(Resources res, XmlResourceParser xrp, DateTime now, long calendarId)
            throws XmlPullParserException, IOException {
        TrainingDay day = new TrainingDay();
        int eventType;

        // Example: number="3" gives now plus three days; without the attribute, the default NO_ID
        // gives now.plusDays(-1).
        int number = xrp.getAttributeUnsignedIntValue(null, ATTR_NUMBER, NO_ID);
        DateTime date = now.plusDays(number);

        do {
            if ((eventType = xrp.getEventType()) == XmlResourceParser.START_TAG) {
                String tag = xrp.getName();

                if (tag.equals(TAG_GOAL)) {
                    FullGoal fullGoal = parseFullGoal(res, xrp, date);
                    day.addFullGoal(fullGoal);

                } else if (tag.equals(TAG_EVENT)) {
                    FullEvent fullEvent = parseFullEvent(res, xrp, date, calendarId);
                    day.addFullEvent(fullEvent);
                }
            }
            eventType = xrp.next();

        } while (eventType != XmlPullParser.END_TAG || !xrp.getName().equals(TAG_DAY));

        return day;
    }

    private static FullGoal parseFullGoal(Resources res, XmlResourceParser xrp, DateTime date)
            throws XmlPullParserException, IOException {
        int eventType;
        // The goal's title and description come from the <goal> start tag; its sub-goals and
        // reminders use the same day date.
        Goal goal = new Goal(
                0L,
                getString(res, xrp, ATTR_TITLE),
                getString(res, xrp, ATTR_DESCRIPTION),
                false, date,
                null,
                true);

        FullGoal fullGoal = new FullGoal(goal);
        do {
            if ((eventType = xrp.getEventType()) == XmlResourceParser.START_TAG) {
                String tag = xrp.getName();

                if (tag.equals(TAG_SUB_GOAL)) {
                    SubGoal subGoal = parseSubGoal(res, xrp, date);
                    fullGoal.subGoals.add(subGoal);

                } else if (tag.equals(TAG_REMIND)) {
                    Reminder reminder = parseReminder(res, xrp, date);
                    fullGoal.reminders.add(reminder);

                } else if (tag.equals(TAG_IMAGE_DESCRIPTOR)) {
                    ImageDescriptor imageDescriptor = parseImageDescriptor(res, xrp);
                    fullGoal.imageDescriptors.add(imageDescriptor);

                } else if (tag.equals(TAG_VIDEO_DESCRIPTOR)) {
                    VideoDescriptor videoDescriptor = parseVideoDescriptor(res, xrp);
                    fullGoal.videoDescriptors.add(videoDescriptor);
                }
            }
            eventType = xrp.next();

        } while (eventType != XmlPullParser.END_TAG || !xrp.getName().equals(TAG_GOAL));

        return fullGoal;
    }

    private static SubGoal parseSubGoal(Resources res, XmlResourceParser xrp, DateTime date) {
        return new SubGoal(
                getString(res, xrp, ATTR_TITLE),
                0L,
                date,
                false);
    }

    /**
     * Keeps the year, month and day of date and takes the hour, minute and second from the time
     * attribute; for example, "07:15:00" yields that day at 07:15:00 with zero nanoseconds.
     */
    private static Reminder parseReminder(Resources res, XmlResourceParser xrp, DateTime date) {
        String timeStr = getString(res, xrp, ATTR_TIME);
        DateTime time = CalendarHelper.getDateTimeFromString(timeStr, TIME_FORMAT, Locale.ENGLISH, true);

        DateTime remind = new DateTime(date.getYear(), date.getMonth(), date.getDay(),
                time.getHour(), time.getMinute(), time.getSecond(), 0);

        return new Reminder(0L, remind, null, 0L);
    }

    private static ImageDescriptor parseImageDescriptor(Resources res, XmlResourceParser xrp) {
        String url = getString(res, xrp, ATTR_URL);
        return new ImageDescriptor(0L, 0L, url);
    }

    private static VideoDescriptor parseVideoDescriptor(Resources res, XmlResourceParser xrp) {
        String youtubeId = getString(res, xrp, ATTR_YOUTUBE_ID);
        return new VideoDescriptor(0L, 0L, youtubeId);
    }

    private static FullEvent parseFullEvent(Resources res, XmlResourceParser xrp, DateTime date, long calendarId)
            throws XmlPullParserException, IOException {
        // All attributes are read before the loop moves the cursor off the start tag.
        String title = getString(res, xrp, ATTR_TITLE);
        String description = getString(res, xrp, ATTR_DESCRIPTION);
        String startTimeStr = getString(res, xrp, ATTR_START_TIME);
        DateTime startTime = CalendarHelper.getDateTimeFromString(startTimeStr, TIME_FORMAT, Locale.ENGLISH, true);

        String endTimeStr = getString(res, xrp, ATTR_END_TIME);
        DateTime endTime = CalendarHelper.getDateTimeFromString(endTimeStr, TIME_FORMAT, Locale.ENGLISH, true);

        // durationInDays must be present, since Integer.valueOf on a missing attribute throws
        // NumberFormatException.
        int durationInDays = Integer.valueOf(xrp.getAttributeValue(null, ATTR_DURATION_IN_DAYS));

        // Example: startTime "09:00:00", endTime "10:30:00" and durationInDays "0" span 09:00 to
        // 10:30 on the day's date; with "2", the end moves two days later at 10:30. The times are
        // added as offsets to date, whereas parseReminder rebuilds the value from date's year,
        // month and day.
        DateTime dateStart = date.plus(0, 0, 0, startTime.getHour(), startTime.getMinute(), startTime.getSecond(), 0, DateTime.DayOverflow.Spillover);
        DateTime dateEnd = date.plusDays(durationInDays).plus(0, 0, 0, endTime.getHour(), endTime.getMinute(), endTime.getSecond(), 0, DateTime.DayOverflow.Spillover);

        Event event = new Event(calendarId, title, description, dateStart, dateEnd, 0, 0);

        int eventType;
        FullEvent fullEvent = new FullEvent(event);

        do {
            if ((eventType = xrp.getEventType()) == XmlResourceParser.START_TAG) {
                String tag = xrp.getName();
                if (tag.equals(TAG_REMIND)) {
                    EventReminder eventReminder = parseEventReminder(xrp);
                    fullEvent.reminders.add(eventReminder);
                }
            }
            eventType = xrp.next();

        } while (eventType != XmlResourceParser.END_TAG || !xrp.getName().equals(TAG_EVENT));

        return fullEvent;
    }

    private static EventReminder parseEventReminder(XmlResourceParser xrp) {
        // A missing minutesBefore throws NumberFormatException.
        int minutes = Integer.valueOf(xrp.getAttributeValue(null, ATTR_MINUTES_BEFORE));
        String methodStr = xrp.getAttributeValue(null, ATTR_METHOD);

        // Lookup is case-sensitive; a method name not in the map gets null, and unboxing it throws
        // NullPointerException.
        int method = sEventReminderMethodMap.get(methodStr);

        return new EventReminder(0L, 0L, minutes, method);
    }

    /**
     * Collects the resource ids of <image> children in document order; an image without a resource
     * reference adds NO_ID.
     */
    private static void parseGallery(Training training, XmlResourceParser xrp)
            throws XmlPullParserException, IOException {
        int eventType;

        do {
            if ((eventType = xrp.getEventType()) == XmlResourceParser.START_TAG
                    && xrp.getName().equals(TAG_IMAGE)) {
                int imageId = xrp.getAttributeResourceValue(null, ATTR_IMAGE, NO_ID);
                training.addGalleryImageId(imageId);
            }
            eventType = xrp.next();

        } while (eventType != XmlPullParser.END_TAG || !xrp.getName().equals(TAG_GALLERY));
    }

    /**
     * Collects the id attribute of each <video> child as a plain string, adding null when the
     * attribute is absent.
     */
    private static void parseVideoList(Training training, XmlResourceParser xrp)
            throws XmlPullParserException, IOException {
        int eventType;

        do {
            if ((eventType = xrp.getEventType()) == XmlResourceParser.START_TAG
                    && xrp.getName().equals(TAG_VIDEO)) {
                String videoId = xrp.getAttributeValue(null, ATTR_ID);
                training.addVideoId(videoId);
            }
            eventType = xrp.next();

        } while (eventType != XmlPullParser.END_TAG || !xrp.getName().equals(TAG_VIDEO_LIST));
    }

    private static String getString(Resources res, XmlResourceParser xrp, String attrName) {
        String s;
        int resId = xrp.getAttributeResourceValue(null, attrName, NO_ID);

        if (resId != NO_ID) {
            s = res.getString(resId);
        } else {
            s = xrp.getAttributeValue(null, attrName);
        }

        return s;
    }

    /**
     * Only XmlPullParserException is wrapped in ParserException, while IOException passes through.
     * The parser is closed on every path, including a null result. calendarId is used only by
     * events.
     */
    @Override public Training parseTraining(int resourceId, DateTime now, long calendarId)
            throws IOException, ParserException {
        XmlResourceParser xrp = mResources.getXml(resourceId);

        try {
            return parse(mResources, xrp, now, calendarId);

        } catch (XmlPullParserException e) {
            throw new ParserException(e);

        } finally {
            xrp.close();
        }
    }
}
