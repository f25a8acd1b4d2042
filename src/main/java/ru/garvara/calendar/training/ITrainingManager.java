/*
 * Contract for reading configured trainings by product id and applying a purchased one, while also
 * receiving product state callbacks from the product manager.
 */
package ru.garvara.calendar.training;

import java.util.List;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.entities.Training;

public interface ITrainingManager extends IProductManager.ProductStateListener {

    List<Training> getTrainings();

    List<String> getTrainingIds();

    Training getTraining(String productId);

    void buyTraining(String productId);
}
