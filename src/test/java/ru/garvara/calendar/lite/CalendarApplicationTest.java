package ru.garvara.calendar.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.billing.DefaultProductManager;
import ru.garvara.calendar.events.DefaultEventsManager;
import ru.garvara.calendar.goals.DefaultGoalsManager;
import ru.garvara.calendar.utils.AppUtils;
import ru.garvara.calendar.utils.DefaultUtilsManager;

/**
 * The application the manifest names builds every manager the screens take from it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarApplicationTest {

    @Test
    public void startsFromTheManifestWithAllManagers() throws Exception {
        Host.setUp();
        final Application application = RuntimeEnvironment.getApplication();
        assertEquals(CalendarApplication.class.getName(), application.getPackageManager()
                .getApplicationInfo(application.getPackageName(), 0).className);
        final CalendarApplication app = (CalendarApplication) application;

        assertTrue(app.getGoalsManager() instanceof DefaultGoalsManager);
        assertTrue(app.getEventsManager() instanceof DefaultEventsManager);
        assertTrue(app.getProductManager() instanceof DefaultProductManager);
        assertTrue(app.getUtilsManager() instanceof DefaultUtilsManager);
        for (Object manager : new Object[]{app.getAnalyticsManager(), app.getLaunchCounterManager(),
                app.getSynsManager(), app.getGoalReminderManager(), app.getAppWidgetReloadManager(),
                app.getDayStatReminderManager(), app.getTrainingManager(), app.getFeedbackManager(),
                app.getCacheManager(), app.getImageManager()}) {
            assertNotNull(manager);
        }
        // The device id the goals carry is kept, so the next start uses the same one.
        assertEquals(app.getGoalsManager().getDeviceId(), AppUtils.getDeviceIdWithUid(app));
        // Trainings come from the programmes, for the app's own install date onwards.
        assertEquals(4, app.getTrainingManager().getTrainings().size());
        assertEquals(app.getUtilsManager().getCurrentDate(), app.getUtilsManager().getInstallDate());
    }
}
