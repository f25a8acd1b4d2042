/*
 * Screen listing trainings: it hosts TrainingListFragment, shows a progress container until the
 * fragment reports its data is ready, and turns the fragment's row and buy events into navigation
 * to the single training screen or into a purchase flow. Screen visibility is reported to the
 * trainings analytics plugin in onStart and onStop.
 */
package ru.garvara.calendar.training.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import ru.garvara.calendar.billing.ProductUtils;
import ru.garvara.calendar.entities.FullTraining;
import ru.garvara.calendar.entities.Training;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.training.analytics.ITrainingsAnalyticsPlugin;
import ru.garvara.calendar.training.single.TrainingActivity;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.core.BaseActivity;

public final class TrainingListActivity
        extends BaseActivity
        implements TrainingListFragment.OnEventListener {

    private ViewGroup mProgressBarContainer;
    private ViewGroup mFragmentContainer;
    private ITrainingsAnalyticsPlugin mTrainingsAnalyticsPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched in onCreate, before onStart and onStop, which call the plugin directly.
        mTrainingsAnalyticsPlugin = mManagerFactory
                .getAnalyticsManager()
                .getPluginById(ITrainingsAnalyticsPlugin.ID);

        setContentView(R.layout.training_list_activity);

        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_bar_container);
        mFragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The fragment area starts hidden and is shown only in onFragmentPrepared, so the progress
        // container stays visible until the first load finishes.
        mFragmentContainer.setVisibility(View.GONE);

        // After a recreation the fragment manager restores the fragment under its tag, so adding
        // one only when the lookup returns null avoids stacking a second copy.
        TrainingListFragment fragment = (TrainingListFragment) getSupportFragmentManager()
                .findFragmentByTag(TrainingListFragment.TAG);

        if (fragment == null) {
            fragment = new TrainingListFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(mFragmentContainer.getId(), fragment, TrainingListFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mTrainingsAnalyticsPlugin.onTrainingsListScreenStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mTrainingsAnalyticsPlugin.onTrainingsListScreenStop();
    }

    @Override
    public void onFragmentPrepared(TrainingListFragment sender) {
        mProgressBarContainer.setVisibility(View.GONE);
        mFragmentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTrainingClick(TrainingListFragment sender, FullTraining fullTraining) {
        Intent intent = new Intent(this, TrainingActivity.class);
        // The single training screen receives the selected date, the list as creation cause, and
        // the product id under the training id key.
        intent.putExtra(EXTRA_SELECTED_DATE, mSelectedDate);
        intent.putExtra(EXTRA_CREATION_CAUSE, CreationCause.TRAININGS_LIST);
        intent.putExtra("ru.garvara.calendar.training.extra.TRAINING_ID", fullTraining.training.productId);

        startActivity(intent);
    }

    @Override
    public void onTrainingBuyClick(TrainingListFragment sender, FullTraining fullTraining) {
        Training training = fullTraining.training;

        // Starts an in-app purchase for the training's product id; the list refreshes through its
        // loader's product callbacks, not from here.
        ProductUtils.launchProductPurchaseFlow(this, training.productId,
                "inapp", CreationCause.TRAININGS_LIST);

        mTrainingsAnalyticsPlugin.onTrainingBuyClick(CreationCause.TRAININGS_LIST, training.productId);
    }
}
