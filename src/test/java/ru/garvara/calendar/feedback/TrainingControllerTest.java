package ru.garvara.calendar.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.billing.DefaultProductManager;
import ru.garvara.calendar.billing.analytics.ICommerceAnalyticsPlugin;
import ru.garvara.calendar.billing.entities.ProductInfo;
import ru.garvara.calendar.billing.entities.Purchase;
import ru.garvara.calendar.billing.network.IBillingApiMapper;
import ru.garvara.calendar.lite.CalendarApplication;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.main.CalendarActivity;
import ru.garvara.calendar.utils.TrainingProducts;
import ru.garvara.core.security.IPurchaseValidator;

/**
 * A bought training that has run its days brings a notification asking how it went; its tap
 * opens an e-mail draft.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingControllerTest {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private CalendarApplication mApplication;
    private NotificationManager mNotificationManager;
    private final List<Purchase> mPurchases = new ArrayList<>();

    @Before
    public void setUp() {
        Host.setUp();
        mApplication = (CalendarApplication) RuntimeEnvironment.getApplication();
        mNotificationManager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        // Paid by the tests alone: the store of this test answers with the purchases listed here.
        final ICommerceAnalyticsPlugin commercePlugin = (ICommerceAnalyticsPlugin) mApplication
                .getAnalyticsManager().getPluginById(R.id.commerce_analytics_plugin);
        final IPurchaseValidator nothingVerifies = (data, signature) -> false;
        mApplication.setProductManager(new DefaultProductManager(new TestStore(), nothingVerifies, commercePlugin));
    }

    private void buy(String productId, long daysAgo) {
        final long time = System.currentTimeMillis() - daysAgo * DAY_MILLIS;
        mPurchases.add(new Purchase(String.valueOf(time), productId, time, 0, null, "token" + time));
    }

    @Test
    public void finishedTrainingAsksForFeedbackAndTapOpensEmail() throws Exception {
        // The test training has one day, so it is over two days after its purchase.
        buy(TrainingProducts.TEST_TRAINING, 3);

        launch();
        final Notification notification = shadowOf(mNotificationManager).getNotification(3);
        assertEquals("Feedback", shadowOf(notification).getContentTitle().toString());
        assertEquals("Tell us how the training went", shadowOf(notification).getContentText().toString());

        assertEquals("Training feedback: Test training", tap(notification.contentIntent));
    }

    @Test
    public void oneNotificationAtATimeAndNoneForARunningTraining() throws Exception {
        buy(TrainingProducts.TEST_TRAINING, 5);
        buy(TrainingProducts.PROSPERITY_TRAINING, 5);
        // Three days to go.
        buy(TrainingProducts.COMMUNICATION_TRAINING, 1);

        launch();
        // The next launch leaves the notification of the first finished training alone.
        launch();
        assertEquals("Training feedback: Test training",
                tap(shadowOf(mNotificationManager).getNotification(3).contentIntent));

        launch();
        final Notification second = shadowOf(mNotificationManager).getNotification(3);
        assertEquals("Prosperity", shadowOf(second.contentIntent).getSavedIntent()
                .getStringExtra(FeedbackTrainingService.EXTRA_TRAINING_NAME));
        mNotificationManager.cancel(3);
        // Dismissed: its delete intent goes to the cancel service, and the next finished training
        // may come.
        send(second.deleteIntent, FeedbackTrainingCancelService.class);
        launch();
        assertNull(shadowOf(mNotificationManager).getNotification(3));
    }

    /**
     * The user opens the app; the check runs in the background with the screen's other loaders.
     */
    private void launch() {
        final ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Host.idleUntil(() -> !controller.get().getSupportLoaderManager().hasRunningLoaders());
        controller.pause().stop().destroy();
    }

    /**
     * Taps the notification and returns the subject of the e-mail draft it opens.
     */
    private String tap(PendingIntent contentIntent) throws Exception {
        shadowOf(mApplication).clearNextStartedActivities();
        send(contentIntent, FeedbackTrainingService.class);
        final Intent email = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        return email.getStringExtra(Intent.EXTRA_SUBJECT);
    }

    /**
     * The system starts the service the notification's intent names.
     */
    private void send(PendingIntent pendingIntent, Class<? extends Service> service) throws Exception {
        shadowOf(mApplication).clearStartedServices();
        pendingIntent.send();
        final Intent started = shadowOf(mApplication).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    /**
     * Billing of an account that bought the listed products.
     */
    private final class TestStore implements IBillingApiMapper {
        @Override
        public void prepare() {
        }

        @Override
        public boolean isBillingSupportedForInApps() {
            return true;
        }

        @Override
        public boolean isBillingSupportedForSubscriptions() {
            return true;
        }

        @Override
        public PendingIntent getBuyPendingIntent(String productId, String type, String developerPayload) {
            return null;
        }

        @Override
        public List<ProductInfo> getProductInfos(List<String> productIds) {
            return new ArrayList<>();
        }

        @Override
        public List<Purchase> getPurchases(IPurchaseValidator validator) {
            return new ArrayList<>(mPurchases);
        }

        @Override
        public boolean consumePurchase(Purchase purchase) {
            return false;
        }
    }
}
