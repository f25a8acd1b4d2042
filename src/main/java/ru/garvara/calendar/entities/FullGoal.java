/*
 * Bundles a Goal with four lists of related items (sub-goals, reminders, image descriptors and
 * video descriptors), each created empty in the constructor and filled by callers. equals,
 * hashCode and toString walk all five parts, so both list contents and list order count. clone
 * copies the goal and every list element. The Parcelable methods flatten the same five parts, and
 * the creator reads them back in the order they were written.
 */
package ru.garvara.calendar.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class FullGoal implements Parcelable, Cloneable {

    public final Goal goal;
    public final List<SubGoal> subGoals;
    public final List<Reminder> reminders;
    public final List<ImageDescriptor> imageDescriptors;
    public final List<VideoDescriptor> videoDescriptors;

    public FullGoal(Goal goal) {
        this.goal = goal;
        this.subGoals = new ArrayList<>();
        this.reminders = new ArrayList<>();
        this.imageDescriptors = new ArrayList<>();
        this.videoDescriptors = new ArrayList<>();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.goal.hashCode();
        result = prime * result + this.subGoals.hashCode();
        result = prime * result + this.reminders.hashCode();
        result = prime * result + this.imageDescriptors.hashCode();
        result = prime * result + this.videoDescriptors.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            final FullGoal that = (FullGoal) o;
            result = this.goal.equals(that.goal);
            result = result && this.subGoals.equals(that.subGoals);
            result = result && this.reminders.equals(that.reminders);
            result = result && this.imageDescriptors.equals(that.imageDescriptors);
            result = result && this.videoDescriptors.equals(that.videoDescriptors);
        }

        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() +
                " [goal=" + this.goal
                + ", subGoals=" + this.subGoals
                + ", reminders=" + this.reminders
                + ", imageDescriptors=" + this.imageDescriptors
                + ", videoDescriptors=" + this.videoDescriptors
                + "]";
    }

    @Override
    public FullGoal clone() {
        // Each element goes into the copy's own list through its clone(), so the copy holds new
        // list objects and lists can be changed on either side without affecting the other.
        FullGoal other = new FullGoal(this.goal.clone());

        for (SubGoal subGoal : this.subGoals) {
            other.subGoals.add(subGoal.clone());
        }

        for (Reminder reminder : this.reminders) {
            other.reminders.add(reminder.clone());
        }

        for (ImageDescriptor descriptor : this.imageDescriptors) {
            other.imageDescriptors.add(descriptor.clone());
        }

        for (VideoDescriptor descriptor : this.videoDescriptors) {
            other.videoDescriptors.add(descriptor.clone());
        }

        return other;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is goal, sub-goals, reminders, images, videos. createFromParcel reads in
        // exactly this order, so changing the order on only one side would misread the parcel. The
        // goal is written with flags 0 rather than the incoming flags.
        dest.writeParcelable(this.goal, 0);
        dest.writeTypedList(this.subGoals);
        dest.writeTypedList(this.reminders);
        dest.writeTypedList(this.imageDescriptors);
        dest.writeTypedList(this.videoDescriptors);
    }

    public static final Parcelable.Creator<FullGoal> CREATOR = new FullGoalParcelableCreator();

    private static class FullGoalParcelableCreator implements Parcelable.Creator<FullGoal> {

        public FullGoal createFromParcel(Parcel source) {
            // The creator class's own loader is handed to readParcelable so that the nested Goal's
            // class can be resolved while unparcelling.
            ClassLoader classLoader = this.getClass().getClassLoader();

            Goal goal = source.readParcelable(classLoader);
            FullGoal fullGoal = new FullGoal(goal);
            // Each readTypedList fills a list that the FullGoal constructor has just created,
            // rebuilding the items with that element type's CREATOR.
            source.readTypedList(fullGoal.subGoals, SubGoal.CREATOR);
            source.readTypedList(fullGoal.reminders, Reminder.CREATOR);
            source.readTypedList(fullGoal.imageDescriptors, ImageDescriptor.CREATOR);
            source.readTypedList(fullGoal.videoDescriptors, VideoDescriptor.CREATOR);

            return fullGoal;
        }

        public FullGoal[] newArray(int size) {
            return new FullGoal[size];
        }
    }

    public boolean isGoalAdding() {
        // Any goal id of zero or below counts as adding. Goal's constructors that take no id set
        // it to 0, so a new goal returns true.
        return this.goal.id <= 0;
    }
}
