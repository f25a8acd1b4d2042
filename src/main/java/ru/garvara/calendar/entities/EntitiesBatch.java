/*
 * Collects one batch of pending changes: for each entity type the rows to add with their Uid, rows
 * to update and ids to delete, plus journal logs to add or to update. The four maps record which
 * child Uids belong to each goal Uid and are filled through the add entry methods, which create a
 * goal's list on first use and append afterwards.
 */
package ru.garvara.calendar.entities;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EntitiesBatch {

	public final EntityLists<Goal> goals;
	public final EntityLists<SubGoal> subGoals;
	public final EntityLists<Reminder> reminders;
	public final EntityLists<ImageDescriptor> imageDescriptors;
	public final EntityLists<VideoDescriptor> videoDescriptors;

	public final List<JournalLog> logsToAdd;
	public final List<JournalLog> logsToUpdate;

	/**
	 * Keyed by goal Uid; each value lists child Uids in insertion order and can hold the same Uid
	 * twice, since nothing checks for repeats.
	 */
	public final Map<Uid, List<Uid>> goalUidsToSubGoalUids;
	public final Map<Uid, List<Uid>> goalUidsToReminderUids;
	public final Map<Uid, List<Uid>> goalUidsToImageDescriptorUids;
	public final Map<Uid, List<Uid>> goalUidsToVideoDescriptorUids;

	public EntitiesBatch() {
		goals = new EntityLists<Goal>();
		subGoals = new EntityLists<SubGoal>();
		reminders = new EntityLists<Reminder>();
		imageDescriptors = new EntityLists<ImageDescriptor>();
		videoDescriptors = new EntityLists<VideoDescriptor>();

		logsToAdd = new ArrayList<JournalLog>();
		logsToUpdate = new ArrayList<JournalLog>();

		goalUidsToSubGoalUids = new HashMap<Uid, List<Uid>>();
		goalUidsToReminderUids = new HashMap<Uid, List<Uid>>();
		goalUidsToImageDescriptorUids = new HashMap<Uid, List<Uid>>();
		goalUidsToVideoDescriptorUids = new HashMap<Uid, List<Uid>>();
	}

	public void addGoalUidToSubGoalUidEntry(@NonNull Uid goalUid, @NonNull Uid subGoalUid) {
		List<Uid> subGoalUids = goalUidsToSubGoalUids.get(goalUid);
		// A goal Uid seen for the first time gets a new list stored before the child is added, so
		// later calls for that goal append to the same list.
		if (subGoalUids == null) {
			subGoalUids = new ArrayList<Uid>();
			goalUidsToSubGoalUids.put(goalUid, subGoalUids);
		}
		subGoalUids.add(subGoalUid);
	}

	public void addGoalUidToReminderUidEntry(@NonNull Uid goalUid, @NonNull Uid remindUid) {
		List<Uid> reminderUids = goalUidsToReminderUids.get(goalUid);
		if (reminderUids == null) {
			reminderUids = new ArrayList<Uid>();
			goalUidsToReminderUids.put(goalUid, reminderUids);
		}
		reminderUids.add(remindUid);
	}

	public void addGoalUidToImageDescriptorUidEntry(@NonNull Uid goalUid, @NonNull Uid descriptorUid) {
		List<Uid> descriptorUids = goalUidsToImageDescriptorUids.get(goalUid);
		if (descriptorUids == null) {
			descriptorUids = new ArrayList<Uid>();
			goalUidsToImageDescriptorUids.put(goalUid, descriptorUids);
		}
		descriptorUids.add(descriptorUid);
	}

	public void addGoalUidToVideoDescriptorUidEntry(@NonNull Uid goalUid, @NonNull Uid descriptorUid) {
		List<Uid> descriptorUids = goalUidsToVideoDescriptorUids.get(goalUid);
		if (descriptorUids == null) {
			descriptorUids = new ArrayList<Uid>();
			goalUidsToVideoDescriptorUids.put(goalUid, descriptorUids);
		}
		descriptorUids.add(descriptorUid);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [goals=" + goals + ", subGoals=" + subGoals + ", reminders=" + reminders
				+ ", imageDescriptors=" + imageDescriptors + ", videoDescriptors=" + videoDescriptors + ", logsToAdd="
				+ logsToAdd + ", logsToUpdate=" + logsToUpdate + ", goalUidsToSubGoalUids=" + goalUidsToSubGoalUids
				+ ", goalUidsToReminderUids=" + goalUidsToReminderUids + ", goalUidsToImageDescriptorUids="
				+ goalUidsToImageDescriptorUids + ", goalUidsToVideoDescriptorUids=" + goalUidsToVideoDescriptorUids
				+ "]";
	}
}
