/*
 * Builds Training objects from parser resources listed as product-id/resource-id pairs, and copies
 * a training's events and goals into the event and goal managers once its product is purchased.
 * Each read fetches the current date and calendar id, then hands the resource id to the parser. A
 * purchase callback for a configured product id queues buyTraining on a private single-thread
 * executor, so purchases are applied one at a time in arrival order, off the caller's thread. The
 * pair list keeps the order used by getTrainings, while the map serves lookups by product id.
 */
package ru.garvara.calendar.training;

import android.util.Pair;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.entities.FullEvent;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Training;
import ru.garvara.calendar.entities.parser.ITrainingParser;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.utils.AppUtils;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.calendar.utils.IUtilsManager;
import ru.garvara.core.exception.ParserException;
import ru.garvara.core.exception.PermissionSecurityException;

public final class DefaultTrainingManager implements ITrainingManager {

    private final IGoalsManager mGoalsManager;
    private final IEventsManager mEventsManager;
    private final IUtilsManager mUtilsManager;
    private final ITrainingParser mTrainingParser;
    /**
     * Single worker thread, so buyTraining runs queued by this class never overlap and each
     * training's add-then-commit sequence stays in one piece.
     */
    private final ExecutorService mExecutor;
    private final List<Pair<String, Integer>> mTrainingSourcePairs;
    private final Map<String, Integer> mTrainingSourceMap;

    public DefaultTrainingManager(IGoalsManager goalsManager, IEventsManager eventsManager,
                                  IUtilsManager utilsManager, ITrainingParser trainingParser) {

        this(goalsManager, eventsManager, utilsManager, trainingParser, AppUtils.getTrainingPairs());
    }

    public DefaultTrainingManager(IGoalsManager goalsManager, IEventsManager eventsManager,
                                  IUtilsManager utilsManager, ITrainingParser trainingParser,
                                  List<Pair<String, Integer>> trainingSourcePairs) {

        mGoalsManager = goalsManager;
        mEventsManager = eventsManager;
        mUtilsManager = utilsManager;
        mTrainingParser = trainingParser;
        mExecutor = Executors.newSingleThreadExecutor();
        // Copied so later changes to the caller's list do not alter the order or set of trainings
        // returned here.
        mTrainingSourcePairs = new ArrayList<>(trainingSourcePairs);

        // Creating search map for training IDs
        mTrainingSourceMap = new HashMap<>();

        // A repeated product id keeps its last resource id in the map: for pairs (a,1),(a,2) the
        // map holds a to 2, and getTrainings still walks both pairs, parsing resource 2 twice.
        for (Pair<String, Integer> pair : mTrainingSourcePairs) {
            mTrainingSourceMap.put(pair.first, pair.second);
        }
    }

    @Override
    public List<String> getTrainingIds() {
        // Order follows the HashMap rather than the configured pair order, and a repeated id
        // appears once.
        return new ArrayList<>(mTrainingSourceMap.keySet());
    }

    @Override
    public List<Training> getTrainings() {
        List<Training> trainings = new ArrayList<>();
        // Date and calendar id are read once and shared by every training parsed in this call.
        DateTime now = mUtilsManager.getCurrentDate();
        long calendarId = getCalendarId();

        for (Pair<String, Integer> pair : mTrainingSourcePairs) {
            String productId = pair.first;
            Training training = getTrainingInternal(productId, now, calendarId);

            trainings.add(training);
        }

        return trainings;
    }

    @Override
    public Training getTraining(String productId) {
        DateTime now = mUtilsManager.getCurrentDate();
        long calendarId = getCalendarId();

        return getTrainingInternal(productId, now, calendarId);
    }

    private long getCalendarId() {
        // Stays 0 when the events manager throws a permission exception, so trainings are still
        // parsed without calendar access.
        long calendarId = 0;

        try {
            Pair<Long, Integer> calendarIdColorPair = mEventsManager.getCalendarIdWithColor();

            calendarId = calendarIdColorPair.first;
        } catch (PermissionSecurityException ignored) {

        }

        return calendarId;
    }

    private Training getTrainingInternal(String productId, DateTime now, long calendarId) {
        // Precondition: productId must be a configured key, since unboxing a missing map entry
        // throws NullPointerException.
        int resId = mTrainingSourceMap.get(productId);

        try {
            return mTrainingParser.parseTraining(resId, now, calendarId);
        } catch (IOException ex) {
            // Both read and parse failures become unchecked exceptions, so callers, including the
            // executor task, have no checked error to handle.
            throw new RuntimeException("Wrong file format", ex);
        } catch (ParserException ex) {
            throw new RuntimeException("Wrong file format", ex);
        }
    }

    @Override
    public void buyTraining(String productId) {
        Training training = getTraining(productId);

        List<FullEvent> fullEvents = training.getAllFullEvents();

        for (FullEvent fullEvent : fullEvents) {
            mEventsManager.addFullEvent(fullEvent);
        }

        // A permission failure on the event commit is swallowed here, so the goals below are still
        // added and committed.
        try {
            mEventsManager.commitPendingOperations();
        } catch (PermissionSecurityException ignored) {

        }

        List<FullGoal> fullGoals = training.getAllFullGoals();

        for (FullGoal fullGoal : fullGoals) {
            mGoalsManager.addFullGoal(fullGoal);
        }

        mGoalsManager.commitPendingOperations();
    }

    @Override
    public void onProductPurchased(IProductManager sender, String productId, CreationCause cause) {
        // Purchases of products outside the configured set are ignored.
        boolean containsKey = mTrainingSourceMap.containsKey(productId);

        if (containsKey) {
            onProductPurchasedInternal(productId);
        }
    }

    @Override
    public void onProductsRestored(IProductManager sender, Set<String> restoredProductIds, Set<String> refundedProductIds) {
        // NOP
    }

    @Override
    public void onProductConsumed(IProductManager sender, String productId) {
        // NOP
    }

    private void onProductPurchasedInternal(String productId) {

        class BuyProduct implements Runnable {

            @Override
            public void run() {
                DefaultTrainingManager.this.buyTraining(productId);
            }
        }

        mExecutor.execute(new BuyProduct());
    }

}
