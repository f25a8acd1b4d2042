/*
 * Shows the product tour in a swipeable pager and sells subscriptions from its last page. onCreate
 * takes the managers from the application, registers for product state changes and starts a
 * loader, and only when that loader finishes does onPrepared build the pager adapter. Purchases
 * and restores rebuild the pages, so the last page's buttons follow whether immortal reminders are
 * unlocked. A button click maps its view id to a product id, starts the purchase flow and reports
 * the click.
 */
package ru.garvara.calendar.tour;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Set;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.billing.PrepareLoader;
import ru.garvara.calendar.billing.ProductUtils;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.reminder.IGoalReminderManager;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.tour.analytics.ITourAnalyticsPlugin;
import ru.garvara.calendar.utils.CreationCause;

public final class TourActivity extends AppCompatActivity implements
    IProductManager.ProductStateListener, TourPagerAdapter.OnButtonClickListener {

  /**
   * Maps subscription button view ids to product ids; the pager adapter sets click listeners only
   * on these two buttons, so they are the ids onButtonClick receives.
   */
  private static final SparseArray<String> sButtonProducts = new SparseArray<>();

  static {
    sButtonProducts.put(R.id.month_subscription_button, "immortal.reminds.month.2");
    sButtonProducts.put(R.id.year_subscription_button, "immortal.reminds.year.2");
  }

  private static final int PREPARE_LOADER_ID = 1;
  private TourPagerAdapter mPagerAdapter;
  private IProductManager mProductManager;
  private IGoalReminderManager mGoalReminderManager;
  private ITourAnalyticsPlugin mTourAnalyticsPlugin;
  private ViewPager mViewPager;
  private CirclePageIndicator mPageIndicatorLayout;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The application object must implement IManagerFactory, or this cast throws
    // ClassCastException.
    IManagerFactory managerFactory = (IManagerFactory) getApplication();
    mGoalReminderManager = managerFactory.getGoalReminderManager();
    mProductManager = managerFactory.getProductManager();
    mTourAnalyticsPlugin = managerFactory.getAnalyticsManager()
        .getPluginById(ITourAnalyticsPlugin.ID);
    // Paired with unregistering in onDestroy.
    mProductManager.registerProductStateListener(this);
    setContentView(R.layout.tour_activity_layout);
    mViewPager = (ViewPager) findViewById(R.id.view_pager);
    mPageIndicatorLayout = (CirclePageIndicator) findViewById(R.id.page_indicator);
    // The adapter is built only in onPrepared, after this loader finishes; until then the pager
    // has no adapter.
    getSupportLoaderManager().initLoader(PREPARE_LOADER_ID, null, new PrepareLoaderCallbacks());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mProductManager.unregisterProductStateListener(this);
  }

  @Override
  public void onProductPurchased(final IProductManager sender, final String productId,
      final CreationCause cause) {
    resetElements();
  }

  @Override
  public void onProductsRestored(final IProductManager sender,
      final Set<String> restoredProductIds, final Set<String> refundedProductIds) {
    resetElements();
  }

  @Override
  public void onProductConsumed(final IProductManager sender, final String productId) {
  }

  /**
   * Rebuilds all four pages; when reminders are unlocked the last page gets buttonsEnabled false
   * and shows its description instead of the buttons.
   */
  private void resetElements() {
    final List<TourElement> tourElements = TourElementsFactory
        .createTourElements(mGoalReminderManager.areImmortalRemindersUnlocked());
    mPagerAdapter.setElements(tourElements);
  }

  @Override
  public void onButtonClick(final TourPagerAdapter sender, final int buttonId) {
    final String productId = sButtonProducts.get(buttonId);
    ProductUtils
        .launchProductPurchaseFlow(this, productId, "subs", CreationCause.TOUR);
    mTourAnalyticsPlugin.onTourProductClick(productId);
  }

  private void onPrepared() {
    // Destroying the loader means it cannot call onPrepared again, so the adapter is created once
    // per activity.
    getSupportLoaderManager().destroyLoader(PREPARE_LOADER_ID);
    final List<TourElement> tourElements = TourElementsFactory
        .createTourElements(mGoalReminderManager.areImmortalRemindersUnlocked());
    mPagerAdapter = new TourPagerAdapter(this, tourElements);
    mViewPager.setAdapter(mPagerAdapter);
    // setViewPager needs the pager to already have its adapter, so this call comes after
    // setAdapter.
    mPageIndicatorLayout.setViewPager(mViewPager);
  }

  private class PrepareLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    @Override
    public Loader<Boolean> onCreateLoader(final int id, final Bundle args) {
      // Returns null for any id other than PREPARE_LOADER_ID; the loader's Boolean result is
      // ignored in onLoadFinished.
      Loader<Boolean> loader = null;
      if (id == PREPARE_LOADER_ID) {
        loader = new PrepareLoader(TourActivity.this, mProductManager);
      }
      return loader;
    }

    @Override
    public void onLoadFinished(final Loader<Boolean> loader, final Boolean result) {
      onPrepared();
    }

    @Override
    public void onLoaderReset(final Loader<Boolean> loader) {
    }
  }
}
