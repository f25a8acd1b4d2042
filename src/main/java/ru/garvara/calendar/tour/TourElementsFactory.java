/*
 * Builds the fixed four-page tour list as a new list on each call. Only the fourth page can show
 * buttons: createTourElements(false) gives it buttonsEnabled true, and createTourElements(true)
 * gives false.
 */
package ru.garvara.calendar.tour;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.lite.R;

public final class TourElementsFactory {

  public static List<TourElement> createTourElements(final boolean subscriptionBought) {
    final List<TourElement> elements = new ArrayList<>();
    elements.add(
        new TourElement(R.drawable.tour_image_1, R.string.tour_title_1, R.string.tour_description_1));
    elements.add(
        new TourElement(R.drawable.tour_image_2, R.string.tour_title_2, R.string.tour_description_2));
    elements.add(
        new TourElement(R.drawable.tour_image_3, R.string.tour_title_3, R.string.tour_description_3));
    // Buttons appear only while no subscription is bought.
    elements.add(new TourElement(R.drawable.tour_image_4, R.string.tour_title_4,
        R.string.tour_description_4, !subscriptionBought));
    return elements;
  }
}
