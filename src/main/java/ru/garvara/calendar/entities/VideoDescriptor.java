/*
 * A value object that ties a YouTube video identifier to a goal, with its own numeric id, and that
 * can be compared, copied, sorted by id and passed through an Android Parcel. Equality and hashing
 * cover all three fields. The parcel writer and the creator must handle the fields in the same
 * order: id, goalId, then youtubeId.
 */
package ru.garvara.calendar.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

import ru.garvara.calendar.utils.AppUtils;

/**
 * Ссылка на видео (идентификатор youtube)
 */
public class VideoDescriptor implements Parcelable, Cloneable {
    public long id;
    public long goalId;
    public String youtubeId;

    public VideoDescriptor() {
        // Defaults are id 0, goalId 0 and a null youtubeId.
        this(0, 0, null);
    }

    public VideoDescriptor(long goalId, String youtubeId) {
        // Leaves id at 0.
        this(0, goalId, youtubeId);
    }

    public VideoDescriptor(long id, long goalId, String youtubeId) {
        this.id = id;
        this.goalId = goalId;
        this.youtubeId = youtubeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoDescriptor that = (VideoDescriptor) o;
        return id == that.id &&
                goalId == that.goalId &&
                AppUtils.fieldEqualsCompat(youtubeId, that.youtubeId);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves; for example, id 5
        // gives 5 and id 2^32 gives 1.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (goalId ^ (goalId >>> 32));
        // A null youtubeId adds 0 to the hash.
        result = 31 * result + (youtubeId != null ? youtubeId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("{id=").append(id);
        sb.append(", goalId=").append(goalId);
        sb.append(", youtubeId='").append(youtubeId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public VideoDescriptor clone() {
        // Builds a new instance through the constructor instead of calling Object.clone, so no
        // CloneNotSupportedException can arise.
        return new VideoDescriptor(id, goalId, youtubeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel, or the fields come back
        // swapped.
        dest.writeLong(id);
        dest.writeLong(goalId);
        dest.writeString(youtubeId);
    }

    public static final Creator<VideoDescriptor> CREATOR = new VideoDescriptorParcelableCreator();

    private static class VideoDescriptorParcelableCreator implements Creator<VideoDescriptor> {
        @Override
        public VideoDescriptor createFromParcel(Parcel source) {
            // Reads the fields in the same order that writeToParcel wrote them.
            long id = source.readLong();
            long goalId = source.readLong();
            String youtubeId = source.readString();
            return new VideoDescriptor(id, goalId, youtubeId);
        }

        @Override
        public VideoDescriptor[] newArray(int size) {
            return new VideoDescriptor[size];
        }
    }


    public static class IdComparator implements Comparator<VideoDescriptor> {

        @Override
        public int compare(VideoDescriptor lhs, VideoDescriptor rhs) {
            // Sorts ascending by id through Long.compareTo, which avoids the overflow that
            // subtracting two longs could cause.
            return Long.valueOf(lhs.id).compareTo(rhs.id);
        }
    }
}
