package ru.garvara.calendar.lite;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.utils.AppUtils;

/**
 * The application the manifest names starts with its device id, trainings and install date.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarApplicationTest {

    @Test
    public void startsFromTheManifestWithItsDeviceIdTrainingsAndInstallDate() throws Exception {
        Host.setUp();
        final Application application = RuntimeEnvironment.getApplication();
        assertEquals(CalendarApplication.class.getName(), application.getPackageManager()
                .getApplicationInfo(application.getPackageName(), 0).className);
        final CalendarApplication app = (CalendarApplication) application;

        // The device id the goals carry is kept, so the next start uses the same one.
        assertEquals(app.getGoalsManager().getDeviceId(), AppUtils.getDeviceIdWithUid(app));
        // Trainings come from the programmes, for the app's own install date onwards.
        assertEquals(4, app.getTrainingManager().getTrainings().size());
        assertEquals(app.getUtilsManager().getCurrentDate(), app.getUtilsManager().getInstallDate());
    }
}
