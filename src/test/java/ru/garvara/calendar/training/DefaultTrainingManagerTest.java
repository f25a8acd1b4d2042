/*
 * Checks that with calendar permission denied, trainings are still listed and a bought training
 * still adds its goals, while a bought subscription adds none. The test calls onProductPurchased
 * directly, then waits for goals to appear.
 */
package ru.garvara.calendar.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.utils.CreationCause;

@RunWith(RobolectricTestRunner.class)
public class DefaultTrainingManagerTest {

    @Test
    public void withoutCalendarPermissionABoughtTrainingStillBringsItsGoalsAndOtherProductsBringNone() throws Exception {
        Host.setUp();
        final Application application = RuntimeEnvironment.getApplication();
        // Both read and write are denied, so the listing and the programme must load without the
        // calendar provider.
        shadowOf(application).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        final IManagerFactory factory = (IManagerFactory) application;
        final ITrainingManager trainings = factory.getTrainingManager();
        final IGoalsManager goals = factory.getGoalsManager();

        // As the product manager reports purchases to its listeners: a subscription, then a
        // training, whose programme is still read without the calendar.
        assertEquals(4, Host.inBackground(trainings::getTrainings).size());
        trainings.onProductPurchased(factory.getProductManager(), "immortal.reminds.month.2", CreationCause.TOUR);
        trainings.onProductPurchased(factory.getProductManager(), "training.test", CreationCause.TRAINING);

        // Goals are added asynchronously. The test waits for any goal, then asserts exactly one,
        // which shows the subscription added nothing.
        Host.idleUntil(() -> !goals.getGoals().isEmpty());
        final List<Goal> bought = goals.getGoals();
        assertEquals(1, bought.size());
        // The single goal of the test training falls on tomorrow.
        assertEquals("Try a training goal " + factory.getUtilsManager().getCurrentDate().plusDays(1),
                bought.get(0).title + " " + bought.get(0).date);
    }
}
