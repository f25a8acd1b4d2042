/*
 * Starts a purchase on a device that cannot bind the store's billing service and follows it
 * through ProductActivity. The intent the launch helper started builds the activity, the test
 * waits for the activity to finish by itself, then checks that the product is still not bought.
 */
package ru.garvara.calendar.billing;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.calendar.utils.TrainingProducts;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    @Test
    public void withoutTheStoreBuyingEndsTheFlowAndNothingIsBought() {
        Host.setUp();
        // A device whose store app cannot be bound.
        final Application application = RuntimeEnvironment.getApplication();
        // Robolectric refuses any bind for this action, so billing never connects.
        shadowOf(application).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        ProductUtils.launchProductPurchaseFlow(application, TrainingProducts.DIET_TRAINING, "inapp",
                CreationCause.TRAININGS_LIST);

        // Built from the intent that the launch helper just started.
        final ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                shadowOf(application).getNextStartedActivity()).setup().get();
        // Waits until the activity finishes on its own after failing to reach billing.
        Host.idleUntil(product::isFinishing);
        assertFalse(((IManagerFactory) application).getProductManager().isProductBought(TrainingProducts.DIET_TRAINING));
    }
}
