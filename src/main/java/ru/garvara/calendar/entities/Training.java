/*
 * Describes a training programme: title, description, product id and preview image, plus ordered
 * lists of training days, gallery image resource ids and video ids. Days are appended with addDay
 * and read by position. getAllFullGoals and getAllFullEvents flatten each day's items in day
 * order. The lists are private and handed out only as new lists, so outside code changes them only
 * through the add methods.
 */
package ru.garvara.calendar.entities;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.utils.AppUtils;

public final class Training {

	public String title;
	public String description;
	public String productId;
	public int previewImageId;

	private final List<TrainingDay> mDays = new ArrayList<>();
	private final List<Integer> mGalleryImageIds = new ArrayList<>();
	private final List<String> mVideoIds = new ArrayList<>();

	public void addDay(TrainingDay trainingDay) {
		mDays.add(trainingDay);
	}

	public int sizeInDays() {
		return mDays.size();
	}

	public TrainingDay getDayAt(int position) {
		return mDays.get(position);
	}

	/**
	 * Sums the per-day goal counts: days holding 2, 0 and 3 goals give 5, and no days give 0.
	 */
	public int sizeInFullGoals() {
		int result = 0;

		for (TrainingDay day : mDays) {
			result += day.sizeInFullGoals();
		}

		return result;
	}

	public List<FullGoal> getAllFullGoals() {
		List<FullGoal> result = new ArrayList<>();

		for (TrainingDay day : mDays) {
			// copyFullGoals returns a new list, and addAll copies its elements into result, so no
			// day's own list is exposed.
			result.addAll(day.copyFullGoals());
		}

		return result;
	}

	public List<FullEvent> getAllFullEvents() {
		List<FullEvent> result = new ArrayList<>();

		for (TrainingDay day : mDays) {
			result.addAll(day.copyFullEvents());
		}

		return result;
	}

	public void addGalleryImageId(int imageResId) {
		mGalleryImageIds.add(imageResId);
	}

	/**
	 * A new list is returned, so later changes to it do not reach this training.
	 */
	public List<Integer> copyGalleryImageIds() {
		return new ArrayList<>(mGalleryImageIds);
	}

	public void addVideoId(String videoId) {
		mVideoIds.add(videoId);
	}

	public int sizeInVideo() {
		return mVideoIds.size();
	}

	public List<String> copyVideoIds() {
		return new ArrayList<>(mVideoIds);
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		int result = 31 + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((productId != null) ? productId.hashCode() : 0);
		result = prime * result + previewImageId;
		// List hashes depend on element order and on each element's hashCode, so the same days in
		// a different order hash differently.
		result = prime * result + mDays.hashCode();
		result = prime * result + mGalleryImageIds.hashCode();
		result = prime * result + mVideoIds.hashCode();

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so a null argument yields false before any field is read.
		boolean result = obj instanceof Training;

		result = result || (this == obj);

		if (result && (this != obj)) {
			Training other = (Training) obj;

			result = AppUtils.fieldEqualsCompat(title, other.title);
			result = result && AppUtils.fieldEqualsCompat(description, other.description);
			result = result && AppUtils.fieldEqualsCompat(productId, other.productId);
			result = result && (previewImageId == other.previewImageId);
			result = result && mDays.equals(other.mDays);
			result = result && mGalleryImageIds.equals(other.mGalleryImageIds);
			result = result && mVideoIds.equals(other.mVideoIds);
		}

		return result;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [title=" + title + ", description=" + description + ", productId=" + productId + ", previewImageId=" + previewImageId + ", mDays=" + mDays + ", mGalleryImageIds=" + mGalleryImageIds + ", mVideoIds=" + mVideoIds + "]";
	}

}
