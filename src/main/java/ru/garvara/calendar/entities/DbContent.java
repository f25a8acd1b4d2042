/*
 * Holds a full snapshot of the database rows plus lookup maps between Uid values and row ids. A
 * caller creates an empty instance, then calls inflate with the loaded rows and id/Uid pairs;
 * inflate appends the rows and resolves each pair to its entity in the table its Uid names. The
 * journal helpers then report the highest revision and pick logs by revision range or by
 * timestamp, returned sorted by timestamp. Equality and hashing cover the row lists, pairs,
 * install time and version, not the derived maps.
 */
package ru.garvara.calendar.entities;

import android.annotation.SuppressLint;
import android.util.Pair;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.garvara.calendar.utils.AppUtils;

public final class DbContent {

	// Collections for storing all values from DB
	public final List<Goal> goals;
	public final List<SubGoal> subGoals;
	public final List<Reminder> reminders;
	public final List<ImageDescriptor> imageDescriptors;
	public final List<VideoDescriptor> videoDescriptors;
	public final List<JournalLog> journalLogs;

	// ID/UID maps
	public final List<Pair<Long, Uid>> uidPairs;

	public final Map<Uid, Goal> uidGoalMap;
	public final Map<Uid, Long> uidGoalIdMap;
	/**
	 * Only goals get this reverse map from row id to Uid.
	 */
	public final Map<Long, Uid> goalIdUidMap;
	public final Map<Uid, SubGoal> uidSubGoalMap;
	public final Map<Uid, Long> uidSubGoalIdMap;
	public final Map<Uid, Reminder> uidReminderMap;
	public final Map<Uid, Long> uidReminderIdMap;
	public final Map<Uid, ImageDescriptor> uidImageDescriptorMap;
	public final Map<Uid, Long> uidImageDescriptorIdMap;
	public final Map<Uid, VideoDescriptor> uidVideoDescriptorMap;
	public final Map<Uid, Long> uidVideoDescriptorIdMap;

	/**
	 * inflate does not set this; it stays null unless assigned directly.
	 */
	public DateTime installDateTime;
	public int dbVersion;

	@SuppressLint("UseSparseArrays")
	public DbContent() {
		goals = new ArrayList<Goal>();
		subGoals = new ArrayList<SubGoal>();
		reminders = new ArrayList<Reminder>();
		imageDescriptors = new ArrayList<ImageDescriptor>();
		videoDescriptors = new ArrayList<VideoDescriptor>();
		journalLogs = new ArrayList<JournalLog>();

		uidPairs = new ArrayList<Pair<Long, Uid>>();
		uidGoalMap = new HashMap<Uid, Goal>();
		uidGoalIdMap = new HashMap<Uid, Long>();
		goalIdUidMap = new HashMap<Long, Uid>();
		uidSubGoalMap = new HashMap<Uid, SubGoal>();
		uidSubGoalIdMap = new HashMap<Uid, Long>();
		uidReminderMap = new HashMap<Uid, Reminder>();
		uidReminderIdMap = new HashMap<Uid, Long>();
		uidImageDescriptorMap = new HashMap<Uid, ImageDescriptor>();
		uidImageDescriptorIdMap = new HashMap<Uid, Long>();
		uidVideoDescriptorMap = new HashMap<Uid, VideoDescriptor>();
		uidVideoDescriptorIdMap = new HashMap<Uid, Long>();
	}

	/**
	 * Linear search returning the first row with the id, or null when none matches; inflate runs
	 * one such search per pair, so the cost grows with pairs times rows.
	 */
	private static Goal findGoal(long id, List<Goal> goals) {
		Goal result = null;
		for (Goal goal : goals) {
			if (goal.id == id) {
				result = goal;
				break;
			}
		}
		return result;
	}

	private static SubGoal findSubGoal(long id, List<SubGoal> subGoals) {
		SubGoal result = null;
		for (SubGoal subGoal : subGoals) {
			if (subGoal.id == id) {
				result = subGoal;
				break;
			}
		}
		return result;
	}

	private static Reminder findReminder(long id, List<Reminder> reminders) {
		Reminder result = null;
		for (Reminder reminder : reminders) {
			if (reminder.id == id) {
				result = reminder;
				break;
			}
		}
		return result;
	}

	private static ImageDescriptor findImageDescriptor(long id, List<ImageDescriptor> imageDescriptors) {
		ImageDescriptor result = null;
		for (ImageDescriptor descriptor : imageDescriptors) {
			if (descriptor.id == id) {
				result = descriptor;
				break;
			}
		}
		return result;
	}

	private static VideoDescriptor findVideoDescriptor(long id, List<VideoDescriptor> videoDescriptors) {
		VideoDescriptor result = null;
		for (VideoDescriptor descriptor : videoDescriptors) {
			if (descriptor.id == id) {
				result = descriptor;
				break;
			}
		}
		return result;
	}

	public void inflate(List<Goal> goals, List<SubGoal> subGoals, List<Reminder> reminders,
			List<ImageDescriptor> imageDescriptors, List<VideoDescriptor> videoDescriptors,
			List<JournalLog> journalLogs, List<Pair<Long, Uid>> uidPairs, int dbVersion) {

		// Inflate all collections
		this.goals.addAll(goals);
		// Lists are appended to, not replaced, so a second call accumulates rows while the maps
		// overwrite entries by Uid.
		this.subGoals.addAll(subGoals);
		this.reminders.addAll(reminders);
		this.imageDescriptors.addAll(imageDescriptors);
		this.videoDescriptors.addAll(videoDescriptors);
		this.uidPairs.addAll(uidPairs);
		this.journalLogs.addAll(journalLogs);

		// A pair whose table type matches none of the branches stays in uidPairs but enters no
		// map.
		for (Pair<Long, Uid> uidPair : uidPairs) {
			Uid uid = uidPair.second;
			long id = uidPair.first;
			if (uid.tableType == Uid.TableType.GOALS) {
				// The parameters shadow the fields, so the search covers only rows passed to this
				// call; an id with no row stores a null entity while the id maps still get the
				// pair.
				Goal goal = findGoal(id, goals);
				uidGoalMap.put(uid, goal);
				uidGoalIdMap.put(uid, id);
				goalIdUidMap.put(id, uid);
			} else if (uid.tableType == Uid.TableType.SUBGOALS) {
				SubGoal subGoal = findSubGoal(id, subGoals);
				uidSubGoalMap.put(uid, subGoal);
				uidSubGoalIdMap.put(uid, id);
			} else if (uid.tableType == Uid.TableType.REMINDERS) {
				Reminder reminder = findReminder(id, reminders);
				uidReminderMap.put(uid, reminder);
				uidReminderIdMap.put(uid, id);
			} else if (uid.tableType == Uid.TableType.IMAGE_DESCRIPTORS) {
				ImageDescriptor imageDescriptor = findImageDescriptor(id, imageDescriptors);
				uidImageDescriptorMap.put(uid, imageDescriptor);
				uidImageDescriptorIdMap.put(uid, id);
			} else if (uid.tableType == Uid.TableType.VIDEO_DESCRIPTORS) {
				VideoDescriptor videoDescriptor = findVideoDescriptor(id, videoDescriptors);
				uidVideoDescriptorMap.put(uid, videoDescriptor);
				uidVideoDescriptorIdMap.put(uid, id);
			}
		}
		this.dbVersion = dbVersion;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((goals == null) ? 0 : goals.hashCode());
		result = prime * result + ((subGoals == null) ? 0 : subGoals.hashCode());
		result = prime * result + ((reminders == null) ? 0 : reminders.hashCode());
		result = prime * result + ((imageDescriptors == null) ? 0 : imageDescriptors.hashCode());
		result = prime * result + ((videoDescriptors == null) ? 0 : videoDescriptors.hashCode());
		result = prime * result + ((journalLogs == null) ? 0 : journalLogs.hashCode());
		result = prime * result + ((uidPairs == null) ? 0 : uidPairs.hashCode());
		result = prime * result + ((installDateTime == null) ? 0 : installDateTime.hashCode());
		result = prime * result + dbVersion;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DbContent other = (DbContent) obj;
		// The maps are left out because inflate builds them from the lists and pairs compared
		// here.
		return goals.equals(other.goals) && subGoals.equals(other.subGoals) && reminders.equals(other.reminders)
				&& imageDescriptors.equals(other.imageDescriptors) && videoDescriptors.equals(other.videoDescriptors)
				&& journalLogs.equals(other.journalLogs) && uidPairs.equals(other.uidPairs)
				&& AppUtils.fieldEqualsCompat(installDateTime, other.installDateTime) && dbVersion == other.dbVersion;
	}

	public boolean isEmpty() {
		// Only journal logs decide emptiness, so an instance with rows but no logs counts as
		// empty.
		return journalLogs.isEmpty();
	}

	public long getMaxRevision() {
		// Returns -1 when there are no logs; revisions 3, 7 and 5 give 7.
		long resultRevision = -1;
		for (JournalLog log : journalLogs) {
			long revision = log.revision;
			if (revision > resultRevision) {
				resultRevision = revision;
			}
		}
		return resultRevision;
	}

	public List<JournalLog> extractJournalLogs(long fromRevision, long toRevision) {
		final List<JournalLog> resultList = new ArrayList<JournalLog>();
		for (JournalLog log : journalLogs) {
			long revision = log.revision;
			// Both bounds are inclusive: from 2 to 4 keeps revisions 2, 3 and 4.
			if (fromRevision <= revision && revision <= toRevision) {
				resultList.add(log);
			}
		}
		// Collections.sort is stable, so logs the comparator ranks equal keep their journal order.
		Collections.sort(resultList, new JournalLog.TimestampComparator());
		return resultList;
	}

	public List<JournalLog> extractCommittedLogsSinceTimestamp(long timestamp) {
		final List<JournalLog> resultList = new ArrayList<JournalLog>();
		for (JournalLog log : journalLogs) {
			// Keeps logs whose revision is at least JournalLog.UNCOMMITTED_REVISION and whose
			// timestamp is strictly later than the given one; a log at exactly that timestamp is
			// left out.
			if (log.revision >= JournalLog.UNCOMMITTED_REVISION && log.timestamp > timestamp) {
				resultList.add(log);
			}
		}
		Collections.sort(resultList, new JournalLog.TimestampComparator());
		return resultList;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [goals=" + goals + ", subGoals=" + subGoals + ", reminders=" + reminders
				+ ", imageDescriptors=" + imageDescriptors + ", videoDescriptors=" + videoDescriptors + ", journalLogs="
				+ journalLogs + ", uidPairs=" + uidPairs + ", uidGoalMap=" + uidGoalMap + ", uidGoalIdMap="
				+ uidGoalIdMap + ", goalIdUidMap=" + goalIdUidMap + ", uidSubGoalMap=" + uidSubGoalMap
				+ ", uidSubGoalIdMap=" + uidSubGoalIdMap + ", uidReminderMap=" + uidReminderMap + ", uidReminderIdMap="
				+ uidReminderIdMap + ", installDateTime=" + installDateTime + ", dbVersion=" + dbVersion + "]";
	}
}
