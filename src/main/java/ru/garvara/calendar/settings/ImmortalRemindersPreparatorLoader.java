/*
 * Works out on a background thread whether immortal reminders are unlocked, after asking the
 * product manager to prepare itself. It caches the answer and hands it back on each start. It
 * listens for purchase, consumption and restore events from the constructor until onReset. Each
 * such event marks the content as changed, which makes the loader compute the answer again.
 */
package ru.garvara.calendar.settings;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Handler;

import java.util.Set;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.goals.reminder.IGoalReminderManager;
import ru.garvara.calendar.utils.CreationCause;

public class ImmortalRemindersPreparatorLoader extends AsyncTaskLoader<Boolean> implements IProductManager.ProductStateListener {

    private final IProductManager mProductManager;
    private final IGoalReminderManager mGoalReminderManager;

    /**
     * Created without a Looper, so it posts to the thread that builds the loader; SettingsActivity
     * builds it in onCreateLoader on the main thread.
     */
    private final Handler mUiHandler;

    /**
     * Null means nothing has been loaded yet, which forces a load on start.
     */
    private Boolean mCachedResult;

    public ImmortalRemindersPreparatorLoader(Context context, IProductManager productManager, IGoalReminderManager reminderManager) {
        super(context);
        mProductManager = productManager;
        mGoalReminderManager = reminderManager;

        mProductManager.registerProductStateListener(this);

        mUiHandler = new Handler();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // takeContentChanged also clears the flag, so a product event that arrived while the
        // loader was stopped still causes one reload on the next start instead of reusing the
        // stale cache.
        if (takeContentChanged() || mCachedResult == null)
            forceLoad();
        else
            deliverResult(mCachedResult);
    }

    @Override
    public Boolean loadInBackground() {
        // This runs on the loader's worker thread, before the unlock check.
        mProductManager.prepareIfNeeded();
        return mGoalReminderManager.areImmortalRemindersUnlocked();
    }

    @Override
    public void deliverResult(Boolean data) {
        // Cached before delivery so that a later onStartLoading can hand the same value back
        // without reloading.
        mCachedResult = data;
        super.deliverResult(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Pairs with the registration in the constructor; without it the product manager would
        // keep calling a loader that has been reset.
        mProductManager.unregisterProductStateListener(this);
    }

    @Override
    public void onProductConsumed(IProductManager sender, String productId) {
        notifyContentChangedOnMainThread();
    }

    @Override
    public void onProductPurchased(IProductManager sender, String productId, CreationCause cause) {
        notifyContentChangedOnMainThread();
    }

    @Override
    public void onProductsRestored(IProductManager sender, Set<String> skus, Set<String> unrecognizedSkus) {
        notifyContentChangedOnMainThread();
    }

    private void notifyContentChangedOnMainThread() {
        // onContentChanged must be called on the main thread
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                onContentChanged();
            }
        });
    }
}
