/*
 * Records one image linked to a goal through goalId and located by url, using public mutable
 * fields. equals, hashCode, clone and the Parcelable methods all use these same three fields; the
 * parcel carries them as two longs followed by a string. IdComparator orders descriptors by id
 * alone.
 */
package ru.garvara.calendar.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

import ru.garvara.calendar.utils.AppUtils;

public class ImageDescriptor implements Parcelable, Cloneable {

    public long id;
    public long goalId;
    public String url;

    public ImageDescriptor() {
        this(0L, 0L, null);
    }

    public ImageDescriptor(long goalId, String url) {
        this(0L, goalId, url);
    }

    public ImageDescriptor(long id, long goalId, String url) {
        this.id = id;
        this.goalId = goalId;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        // Starts as true; each branch below can only lower it to false, so a mismatch in any field
        // ends equality.
        boolean result = true;

        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            final ImageDescriptor that = (ImageDescriptor) o;

            if (this.id != that.id) {
                result = false;
            } else if (this.goalId != that.goalId) {
                result = false;
            } else if (!AppUtils.fieldEqualsCompat(this.url, that.url)) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Each long is folded like Long.hashCode and the parts are combined with a multiplier of
        // 31; a null url contributes 0.
        int result = (int) (this.id ^ (this.id >>> 32));
        result = result * 31 + (int) (this.goalId ^ (this.goalId >>> 32));
        result = result * 31 + (this.url != null ? this.url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');

        sb.append("id=").append(this.id);
        sb.append(", goalId=").append(this.goalId);
        sb.append(", url='").append(this.url).append('\'');
        sb.append('}');

        return sb.toString();
    }

    @Override
    public ImageDescriptor clone() {
        // The url String reference is shared with the copy; all other state is primitive.
        return new ImageDescriptor(this.id, this.goalId, this.url);
    }

    // ///////////////
    // Parcelable
    // ///////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.goalId);
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<ImageDescriptor> CREATOR = new ImageDescriptorParcelableCreator();

    private static class ImageDescriptorParcelableCreator implements Parcelable.Creator<ImageDescriptor> {

        public ImageDescriptor createFromParcel(Parcel source) {
            // Must read id, goalId and url in the same order that writeToParcel writes them.
            long id = source.readLong();
            long goalId = source.readLong();
            String url = source.readString();

            return new ImageDescriptor(id, goalId, url);
        }

        public ImageDescriptor[] newArray(int size) {
            return new ImageDescriptor[size];
        }
    }

    public static class IdComparator implements Comparator<ImageDescriptor> {

        @Override
        public int compare(ImageDescriptor lhs, ImageDescriptor rhs) {
            // Goal's comparators are Serializable; this one is not.
            return Long.valueOf(lhs.id).compareTo(rhs.id);
        }
    }
}
