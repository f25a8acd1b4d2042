/*
 * Shows one training product with its image gallery, its description and either a buy button or a
 * video button, depending on whether the product is owned. onCreate wires the views, hides the
 * content and starts a loader that fetches the training and its bought flag off the main thread.
 * When the result arrives, handleOnLoaderFinished stores both values, binds the views and destroys
 * the loader. After that, purchase and restore callbacks from the product manager update mBought
 * and refresh the buttons. Each product lookup reads the id from the launching intent under
 * EXTRA_TRAINING_PRODUCT_ID.
 */
package ru.garvara.calendar.training.single;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Set;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.billing.ProductUtils;
import ru.garvara.calendar.entities.FullTraining;
import ru.garvara.calendar.entities.Training;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.training.ITrainingManager;
import ru.garvara.calendar.training.analytics.ITrainingsAnalyticsPlugin;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.calendar.video.VideoListActivity;
import ru.garvara.core.BaseActivity;

public final class TrainingActivity extends BaseActivity
        implements IProductManager.ProductStateListener, View.OnClickListener {

  /**
   * Intent extra key holding the product id of the training to show; it is read again from the
   * intent in each lifecycle, billing and loader callback rather than stored in a field.
   */
  public static final String EXTRA_TRAINING_PRODUCT_ID = "ru.garvara.calendar.training.extra.TRAINING_ID";

  /**
   * The same id is used to create and to destroy the loader; onCreateLoader returns null for any
   * other id.
   */
  private static final int TRAINING_LOADER_ID = 1;

  private ViewGroup mContentContainer;
  private ViewGroup mProgressBarContainer;
  private ViewPager mGalleryViewPager;
  private CirclePageIndicator mPageIndicator;
  private TextView mDescriptionTextView;
  private Button mBuyButton;
  private Button mVideoButton;

  private CollapsingToolbarLayout mCollapsingToolbarLayout;
  private Toolbar mToolbar;

  private ITrainingManager mTrainingManager;
  private IProductManager mProductManager;
  private ITrainingsAnalyticsPlugin mTrainingsAnalyticsPlugin;
  private Training mTraining;
  /**
   * Ownership flag that decides which button is visible; it is first set from the loader result
   * and later overwritten by the purchase and restore callbacks.
   */
  private boolean mBought;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mTrainingManager = mManagerFactory.getTrainingManager();
    mProductManager = mManagerFactory.getProductManager();
    // Registering here lets purchases and restores made while the screen is open change the
    // buttons without reloading the training.
    mProductManager.registerProductStateListener(this);

    mTrainingsAnalyticsPlugin = mManagerFactory.getAnalyticsManager()
      .getPluginById(R.id.trainings_analytics_plugin);

    setContentView(R.layout.training_activity_layout);

    mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    mGalleryViewPager = (ViewPager) findViewById(R.id.training_gallery_view_pager);
    mPageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
    mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_bar_container);
    mContentContainer = (ViewGroup) findViewById(R.id.content_container);

    // The content stays hidden behind the progress container until bindView swaps the two once the
    // training has loaded.
    mContentContainer.setVisibility(View.GONE);
    mDescriptionTextView = (TextView) findViewById(R.id.training_description_text_view);
    mBuyButton = (Button) findViewById(R.id.buy_training_button);
    mVideoButton = (Button) findViewById(R.id.training_video_button);

    mBuyButton.setOnClickListener(this);
    mVideoButton.setOnClickListener(this);

    // initLoader reuses a live loader with this id if one exists, otherwise it asks
    // TrainingLoaderCallbacks.onCreateLoader to build a new one.
    getSupportLoaderManager().initLoader(TRAINING_LOADER_ID, null, new TrainingLoaderCallbacks());
  }

  @Override
  protected void onStart() {
    super.onStart();

    String productId = getIntent().getStringExtra(EXTRA_TRAINING_PRODUCT_ID);
    // The analytics start event carries mCreationCause, which records how the screen was opened,
    // and is paired with the stop event in onStop for the same product id.
    mTrainingsAnalyticsPlugin.onTrainingScreenStart(mCreationCause, productId);
  }

  @Override
  protected void onStop() {
    super.onStop();

    String productId = getIntent().getStringExtra(EXTRA_TRAINING_PRODUCT_ID);
    mTrainingsAnalyticsPlugin.onTrainingScreenStop(productId);
  }

  /**
   * Runs after handleOnLoaderFinished has stored mTraining and mBought; it fills both the
   * collapsing toolbar title and the activity title, then builds a fresh gallery adapter from a
   * copy of the image ids.
   */
  private void bindView() {
    mProgressBarContainer.setVisibility(View.GONE);
    mContentContainer.setVisibility(View.VISIBLE);

    mCollapsingToolbarLayout.setTitle(mTraining.title);
    setTitle(mTraining.title);

    mDescriptionTextView.setText(mTraining.description);

    setupBoughtState();

    TrainingGalleryAdapter galleryAdapter = new TrainingGalleryAdapter();
    galleryAdapter.setImageIds(mTraining.copyGalleryImageIds());
    mGalleryViewPager.setAdapter(galleryAdapter);
    // The indicator is attached after the adapter is set, so its dots reflect the gallery's pages.
    mPageIndicator.setViewPager(mGalleryViewPager);
  }

  /**
   * The buttons never show together: when the product is not bought, only Buy is visible; when it
   * is bought, Video appears only if the training has at least one video, so a bought training
   * with zero videos shows neither button.
   */
  private void setupBoughtState() {
    mBuyButton.setVisibility(mBought ? View.GONE : View.VISIBLE);
    mVideoButton.setVisibility(mBought && mTraining.sizeInVideo() > 0
      ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onProductPurchased(IProductManager sender, String productId, CreationCause cause) {
    String trainingProductId = getIntent().getStringExtra(EXTRA_TRAINING_PRODUCT_ID);
    // Callbacks arrive for every product, so only a matching id changes state, and a purchase can
    // only set the flag to true.
    if (trainingProductId.equals(productId)) {
      mBought = true;
      setupBoughtState();
    }
  }

  @Override
  public void onProductConsumed(IProductManager sender, String productId) {
    // do nothing
  }

  @Override
  public void onProductsRestored(IProductManager sender, Set<String> productsIds, Set<String> expiredProductsIds) {
    // Being in productsIds wins over being in expiredProductsIds; for example, an id in both sets
    // gives true. An id in neither set leaves mBought and the buttons unchanged.
    String trainingProductId = getIntent().getStringExtra(EXTRA_TRAINING_PRODUCT_ID);

    boolean productBought = productsIds.contains(trainingProductId);
    boolean productUnbought = expiredProductsIds.contains(trainingProductId);

    if (productBought || productUnbought) {
      if (productBought) {
        mBought = true;
      } else if (productUnbought) {
        mBought = false;
      }
      setupBoughtState();
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    // The view id is compared with each button's id, so a click from any other view does nothing.
    if (id == mBuyButton.getId()) onIntentToBuy(mTraining);
    else if (id == mVideoButton.getId()) onVideoButtonClick(mTraining);
  }

  private void onIntentToBuy(Training training) {
    // Starts the purchase flow for an "inapp" product with the TRAINING cause; the click is logged
    // right away, whether or not the purchase completes.
    ProductUtils.launchProductPurchaseFlow(this, training.productId, "inapp", CreationCause.TRAINING);
    mTrainingsAnalyticsPlugin.onTrainingBuyClick(CreationCause.TRAINING, training.productId);
  }

  private void onVideoButtonClick(Training training) {
    Intent intent = new Intent(this, VideoListActivity.class);
    // The video list gets mSelectedDate, the TRAINING cause and the training's video ids, which
    // are copied into an ArrayList because putStringArrayListExtra accepts only that type.
    intent.putExtra(EXTRA_SELECTED_DATE, mSelectedDate);
    intent.putExtra(EXTRA_CREATION_CAUSE, CreationCause.TRAINING);
    ArrayList<String> videoIds = new ArrayList<>(training.copyVideoIds());
    intent.putStringArrayListExtra(VideoListActivity.EXTRA_VIDEO_IDS, videoIds);

    startActivity(intent);
  }

  private void handleOnLoaderFinished(Training training, boolean bought) {
    mTraining = training;
    mBought = bought;
    bindView();
    // Destroying the loader after its first result means later ownership changes reach this screen
    // only through the product state callbacks.
    getSupportLoaderManager().destroyLoader(TRAINING_LOADER_ID);
  }

  private class TrainingLoaderCallbacks implements LoaderManager.LoaderCallbacks<FullTraining> {

    @Override
    public Loader<FullTraining> onCreateLoader(int id, Bundle args) {
      Loader<FullTraining> loader = null;
      if (id == TRAINING_LOADER_ID) {
        String productId = getIntent().getStringExtra(EXTRA_TRAINING_PRODUCT_ID);
        loader = new TrainingLoader(TrainingActivity.this, mTrainingManager,
          mProductManager, productId);
      }

      return loader;
    }

    @Override
    public void onLoadFinished(Loader<FullTraining> loader, FullTraining data) {
      // Splits the combined result into the training and its bought flag.
      handleOnLoaderFinished(data.training, data.bought);
    }

    @Override
    public void onLoaderReset(Loader<FullTraining> loader) {

    }
  }

}
