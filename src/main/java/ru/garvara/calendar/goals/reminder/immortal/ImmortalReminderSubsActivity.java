/*
 * Subscription screen for immortal reminders: it lists promotional cards and offers month and year
 * subscription buttons, which it swaps for an unlocked message once the reminder manager reports
 * the feature unlocked. onCreate hides the content behind a progress bar and starts a
 * PrepareLoader on the product manager, and rebindView shows the content when the loader finishes.
 * Purchases, consumptions and restores reported to the registered product-state listener reset
 * reminders and redraw the screen. Screen start and stop are reported to the analytics plugin.
 */
package ru.garvara.calendar.goals.reminder.immortal;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Set;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.billing.PrepareLoader;
import ru.garvara.calendar.billing.ProductUtils;
import ru.garvara.calendar.goals.reminder.IGoalReminderManager;
import ru.garvara.calendar.goals.reminder.immortal.analytics.IImmortalRemindersAnalyticsPlugin;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.core.BaseActivity;

public class ImmortalReminderSubsActivity extends BaseActivity implements
        IProductManager.ProductStateListener {

    /**
     * This is the only loader id this screen creates; onCreateLoader returns null for any other
     * id.
     */
    private static final int PREPARE_LOADER_ID = 1;

    private ViewGroup mContentContainer;
    private ViewGroup mProgressBarContainer;

    private ViewGroup mButtonContainer;
    private TextView mUnlockedMessageTextView;

    private IProductManager mProductManager;
    private IGoalReminderManager mGoalReminderManager;
    private IImmortalRemindersAnalyticsPlugin mImmortalRemindersAnalyticsPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProductManager = mManagerFactory.getProductManager();
        mGoalReminderManager = mManagerFactory.getGoalReminderManager();

        // The plugin is looked up by resource id and cast, so whatever is registered under that id
        // must implement IImmortalRemindersAnalyticsPlugin.
        mImmortalRemindersAnalyticsPlugin = (IImmortalRemindersAnalyticsPlugin) mManagerFactory.getAnalyticsManager()
                .getPluginById(R.id.immortal_reminders_analytics_plugin);

        // The listener is registered here and unregistered in onDestroy, so callbacks can reach
        // this activity for its whole lifetime, including while it is stopped.
        mProductManager.registerProductStateListener(this);

        setContentView(R.layout.immortal_reminder_subs_activity);
        mContentContainer = (ViewGroup) findViewById(R.id.content_container);
        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_bar_container);

        mButtonContainer = (ViewGroup) findViewById(R.id.button_container);
        mUnlockedMessageTextView = (TextView) findViewById(R.id.unlocked_message_text_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setAdapter(new AdAdapter());

        findViewById(R.id.month_subscription_button).setOnClickListener(
                new SubscriptionClickListener(IGoalReminderManager.IMMORTAL_REMINDERS_1_MONTH));
        findViewById(R.id.year_subscription_button).setOnClickListener(
                new SubscriptionClickListener(IGoalReminderManager.IMMORTAL_REMINDERS_1_YEAR));

        // The content stays hidden until onPrepared runs, so the subscription buttons cannot be
        // pressed before the loader finishes.
        mContentContainer.setVisibility(View.GONE);
        mProgressBarContainer.setVisibility(View.VISIBLE);

        // initLoader reuses an existing loader with this id if one is still alive, for example
        // across a configuration change, instead of starting another.
        getSupportLoaderManager().initLoader(PREPARE_LOADER_ID, null, new PrepareLoaderCallbacks());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mImmortalRemindersAnalyticsPlugin.onImmortalRemindersScreenStart(mCreationCause);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mImmortalRemindersAnalyticsPlugin.onImmortalRemindersScreenStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProductManager.unregisterProductStateListener(this);
    }

    @Override
    public void onProductPurchased(IProductManager sender, String productId, CreationCause cause) {
        onProductStateChanged();
    }

    @Override
    public void onProductConsumed(IProductManager sender, String productId) {
        onProductStateChanged();
    }

    @Override
    public void onProductsRestored(IProductManager sender, Set<String> restoredProductIds,
                                   Set<String> refundedProductIds) {
        onProductStateChanged();
    }

    private void onProductStateChanged() {
        // resetReminders is declared @UiThread and rebindView touches views, so both are posted to
        // the UI thread; runOnUiThread runs them at once if the caller is already on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGoalReminderManager.resetReminders();
                rebindView();
            }
        });
    }

    private void rebindView() {
        boolean immortalRemindersUnlocked =
                mGoalReminderManager.areImmortalRemindersUnlocked();

        if (immortalRemindersUnlocked) {
            // INVISIBLE rather than GONE keeps the button container's space, so the layout does
            // not shift between the locked and unlocked states.
            mButtonContainer.setVisibility(View.INVISIBLE);
            mUnlockedMessageTextView.setVisibility(View.VISIBLE);
        } else {
            mButtonContainer.setVisibility(View.VISIBLE);
            mUnlockedMessageTextView.setVisibility(View.INVISIBLE);
        }

        mContentContainer.setVisibility(View.VISIBLE);
        mProgressBarContainer.setVisibility(View.GONE);
    }

    private void onSubscriptionButtonClick(String productId) {
        // Both buttons pass "subs" as the product type. The click is logged to analytics after the
        // purchase flow is launched, with the same product id and creation cause.
        ProductUtils.launchProductPurchaseFlow(this, productId, "subs", mCreationCause);
        mImmortalRemindersAnalyticsPlugin.onImmortalReminderSubscriptionButtonClick(productId, mCreationCause);
    }

    private void onPrepared() {
        rebindView();
        // Destroying the loader after its single use means that a later initLoader with this id,
        // for example on recreation, starts a fresh PrepareLoader instead of redelivering this
        // result.
        getSupportLoaderManager().destroyLoader(PREPARE_LOADER_ID);
    }

    private class PrepareLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            Loader<Boolean> loader = null;
            if (id == PREPARE_LOADER_ID) {
                loader = new PrepareLoader(ImmortalReminderSubsActivity.this, mProductManager);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            // The Boolean result is ignored; the screen is shown whichever value the loader
            // returns.
            onPrepared();
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    }

    private class SubscriptionClickListener implements View.OnClickListener {

        private final String mProductId;

        private SubscriptionClickListener(String productId) {
            mProductId = productId;
        }

        @Override
        public void onClick(View v) {
            onSubscriptionButtonClick(mProductId);
        }
    }

}
