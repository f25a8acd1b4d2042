/*
 * Immutable description of one tour page: image, title and description resource ids, plus whether
 * the page shows subscription buttons in place of its description. Equality and hashing use all
 * four fields, so two elements built from the same values are interchangeable.
 */
package ru.garvara.calendar.tour;

public final class TourElement {

  public final int imageResId;
  public final int titleTextResId;
  public final int descriptionTextResId;
  public final boolean buttonsEnabled;

  /**
   * Three-argument form for ordinary pages; buttonsEnabled defaults to false.
   */
  public TourElement(final int imageResId, final int titleTextResId,
      final int descriptionTextResId) {
    this(imageResId, titleTextResId, descriptionTextResId, false);
  }

  public TourElement(final int imageResId, final int titleTextResId,
      final int descriptionTextResId, final boolean buttonsEnabled) {
    this.imageResId = imageResId;
    this.titleTextResId = titleTextResId;
    this.descriptionTextResId = descriptionTextResId;
    this.buttonsEnabled = buttonsEnabled;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + imageResId;
    result = prime * result + titleTextResId;
    result = prime * result + descriptionTextResId;
    // Uses 1237 for true and 1231 for false; hashCode reads the same four fields as equals, so
    // equal elements always hash alike.
    result = prime * result + (buttonsEnabled ? 1237 : 1231);
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    boolean result = false;
    if (this == obj) {
      result = true;
    } else if (obj != null && obj instanceof TourElement) {
      final TourElement other = (TourElement) obj;
      // Each later comparison is skipped once one field differs; a null or non-TourElement
      // argument leaves result false.
      result = imageResId == other.imageResId;
      result = result && titleTextResId == other.titleTextResId;
      result = result && descriptionTextResId == other.descriptionTextResId;
      result = result && buttonsEnabled == other.buttonsEnabled;
    }
    return result;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " [imageResId=" + imageResId + ", titleTextResId="
        + titleTextResId + ", descriptionTextResId=" + descriptionTextResId + ", buttonsEnabled="
        + buttonsEnabled + "]";
  }

}
