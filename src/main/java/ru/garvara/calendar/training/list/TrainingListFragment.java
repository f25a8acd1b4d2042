/*
 * Shows trainings in a RecyclerView, with data supplied by a TrainingListLoader that pairs each
 * training with its bought state. It takes the training and product managers from the application,
 * reports load completion and row or buy clicks to the host activity, and turns adapter positions
 * from row holders into FullTraining items. The adapter and loader are set up in onAttach and
 * outlive the view, which is rebuilt and attached to the same adapter after each onCreateView.
 */
package ru.garvara.calendar.training.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.entities.FullTraining;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.training.ITrainingManager;
import ru.garvara.calendar.utils.ViewUtils;
import ru.garvara.core.BaseFragment;

public final class TrainingListFragment
        extends BaseFragment
        implements TrainingHolder.OnEventListener {

    private static final int TRAINING_LIST_LOADER_ID = 1;

    public static final String TAG = TrainingListFragment.class.getSimpleName();

    private ITrainingManager mTrainingManager;
    private IProductManager mProductManager;

    private RecyclerView mTrainingsRecyclerView;

    private TrainingListAdapter mTrainingListAdapter;

    private OnEventListener mOnEventListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnEventListener and its application must implement
        // IManagerFactory; otherwise these casts throw ClassCastException.
        mOnEventListener = (OnEventListener) activity;
        IManagerFactory managerFactory = (IManagerFactory) activity.getApplication();

        mTrainingManager = managerFactory.getTrainingManager();
        mProductManager = managerFactory.getProductManager();

        // Created here rather than with the view, so data already delivered survives onDestroyView
        // and shows again once the new RecyclerView gets this adapter.
        mTrainingListAdapter = new TrainingListAdapter(this);

        // initLoader reuses an existing loader with this id and its last result, and asks the
        // callbacks to create one only when none exists.
        getLoaderManager().initLoader(TRAINING_LIST_LOADER_ID, null, new TrainingListLoaderCallbacks());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.training_list_fragment, container, false);

        mTrainingsRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.trainings_recycler_view);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTrainingsRecyclerView.setAdapter(mTrainingListAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropped so the fragment holds no destroyed view; the adapter is kept.
        mTrainingsRecyclerView = null;
    }

    @Override
    public void onTrainingClick(TrainingHolder sender, int adapterPosition) {
        // getItem runs only when validateItemPosition accepts the position for the current item
        // count.
        if (ViewUtils.validateItemPosition(adapterPosition, mTrainingListAdapter.getItemCount())) {
            FullTraining fullTraining = mTrainingListAdapter.getItem(adapterPosition);

            mOnEventListener.onTrainingClick(this, fullTraining);
        }
    }

    @Override
    public void onTrainingBuyClick(TrainingHolder sender, int adapterPosition) {
        if (ViewUtils.validateItemPosition(adapterPosition, mTrainingListAdapter.getItemCount())) {
            FullTraining fullTraining = mTrainingListAdapter.getItem(adapterPosition);

            mOnEventListener.onTrainingBuyClick(this, fullTraining);
        }
    }

    private void handleOnLoaderFinished(List<FullTraining> trainings) {
        // Runs on every delivered result, including reloads after product changes, so the activity
        // can receive onFragmentPrepared more than once.
        mOnEventListener.onFragmentPrepared(this);

        mTrainingListAdapter.setTrainings(trainings);
    }

    private class TrainingListLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<List<FullTraining>> {

        @Override
        public Loader<List<FullTraining>> onCreateLoader(int id, Bundle args) {
            Loader<List<FullTraining>> loader = null;

            // Any other id yields null.
            if (id == TRAINING_LIST_LOADER_ID) {
                loader = new TrainingListLoader(getActivity(), mTrainingManager, mProductManager);
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<List<FullTraining>> loader, List<FullTraining> data) {
            handleOnLoaderFinished(data);
        }

        @Override
        public void onLoaderReset(Loader<List<FullTraining>> loader) {
            // NOP
        }
    }

    public interface OnEventListener {

        void onFragmentPrepared(TrainingListFragment sender);

        void onTrainingClick(TrainingListFragment sender, FullTraining fullTraining);

        void onTrainingBuyClick(TrainingListFragment sender, FullTraining fullTraining);
    }

}
