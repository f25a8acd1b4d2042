/*
 * Merges a server snapshot of the journal-logged database into the client's local database.
 * mergeIfNeeded reads the client content and picks two sets of logs: the client's uncommitted logs
 * and the server logs newer than the client's highest revision. It hands them to fillBatch, which
 * sorts them by timestamp, groups them per uid and resolves each uid into adds, deletes and column
 * updates on one EntitiesBatch. Goals are resolved before their sub-goals, reminders and
 * descriptors, so children of a goal deleted on either side are not added. The batch is applied to
 * the client DAO in one call, and the result tells whether local changes still await upload.
 */
package ru.garvara.calendar.db.sync;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.garvara.calendar.db.GoalDao;
import ru.garvara.calendar.entities.DbContent;
import ru.garvara.calendar.entities.EntitiesBatch;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.entities.JournalLog;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.Uid;
import ru.garvara.calendar.entities.VideoDescriptor;
import ru.garvara.calendar.utils.DbContentUtils;

/**
 * Keeps no state: every helper is static, and all per-merge state lives in locals and in the batch
 * being filled.
 */
public final class DefaultDatabaseMerger implements IDatabaseMerger {

	@Override
	public boolean mergeIfNeeded(GoalDao clientGoalDao, DbContent serverDbContent, String accountName) {
		boolean hasFreshClientLogs = false;
		DbContent clientDbContent = DbContentUtils.from(clientGoalDao, accountName);
		if ((!clientDbContent.isEmpty()) || !serverDbContent.isEmpty()) {
			List<JournalLog> uncommittedLogs = new ArrayList<JournalLog>();
			List<JournalLog> newLogs = new ArrayList<JournalLog>();
			List<JournalLog> committedClientLogsSinceOldestFreshServerLog = new ArrayList<JournalLog>();
			// Stays -1 when the client is empty, so the server range below starts at revision 0
			// and takes every server log; with a client max revision of 5 it starts at 6.
			long maxClientRevision = -1;

			if (!clientDbContent.isEmpty()) {
				// Passing UNCOMMITTED_REVISION as both bounds of the range picks the client's
				// not-yet-committed logs.
				uncommittedLogs.addAll(clientDbContent.extractJournalLogs(JournalLog.UNCOMMITTED_REVISION, JournalLog.UNCOMMITTED_REVISION));
				maxClientRevision = clientDbContent.getMaxRevision();
			}

			if(!serverDbContent.isEmpty()){
				long maxServerRevision = serverDbContent.getMaxRevision();
				final List<JournalLog> tmpList = serverDbContent.extractJournalLogs(1 + maxClientRevision, maxServerRevision);
				if(tmpList != null) {
					newLogs.addAll(tmpList);
					if (!newLogs.isEmpty()) {
						// The first extracted server log's timestamp opens a window, and committed
						// client logs from that time on are fed into resolution alongside the new
						// server logs.
						long oldestFreshTimestamp = newLogs.get(0).timestamp;
						committedClientLogsSinceOldestFreshServerLog.addAll(clientDbContent.extractCommittedLogsSinceTimestamp(oldestFreshTimestamp));
					}
				}
			}

			if(!uncommittedLogs.isEmpty() || !newLogs.isEmpty()) { //if there is at least one fresh client log or new server log
				EntitiesBatch batch = fillBatch(clientDbContent, serverDbContent, uncommittedLogs, newLogs, committedClientLogsSinceOldestFreshServerLog);
				clientGoalDao.applyEntitiesBatch(batch);
                if(!uncommittedLogs.isEmpty()) //if client table have at least one fresh log
                    hasFreshClientLogs = true;
			}

		}

		return hasFreshClientLogs;
	}

	/**
	 * Builds every change the merge needs. Logs are grouped per uid, resolved per table type, and
	 * then the log table changes themselves are appended.
	 */
	private static EntitiesBatch fillBatch(DbContent clientDbContent, DbContent serverDbContent, List<JournalLog> uncommittedLogs, List<JournalLog> newServerLogs, List<JournalLog> committedClientLogsSinceOldestFreshServerLog) {
		List<JournalLog> allLogs = new ArrayList<JournalLog>(uncommittedLogs);
		allLogs.addAll(newServerLogs);
		allLogs.addAll(committedClientLogsSinceOldestFreshServerLog);
		// Sorting by timestamp interleaves client and server logs, so resolveUid sees each uid's
		// history in time order, which decides whether a client or a server column edit wins.
		Collections.sort(allLogs, new JournalLog.TimestampComparator());

		// Groups logs per uid. uidSortedList keeps the uids in order of their earliest log, so
		// batch entries follow event order.
		Map<Uid, List<JournalLog>> uidToJournalLogMap = new HashMap<Uid, List<JournalLog>>();
		List<Uid> uidSortedList = new ArrayList<Uid>();
		for (JournalLog log : allLogs) {
			List<JournalLog> logsByUid = uidToJournalLogMap.get(log.uid);
			if (logsByUid == null) {
				logsByUid = new ArrayList<JournalLog>();
				uidToJournalLogMap.put(log.uid, logsByUid);
				uidSortedList.add(log.uid);
			}
			logsByUid.add(log);
		}

		EntitiesBatch batch = new EntitiesBatch();
        final Set<Uid> deletedGoalUids = new HashSet<Uid>();

		// Goals get a pass of their own first, so deletedGoalUids is complete before any child
		// entity is considered.
		for (Uid uid : uidSortedList) {
			List<JournalLog> logsByUid = uidToJournalLogMap.get(uid);
			if (uid.tableType == Uid.TableType.GOALS) {
				resolveGoalUid(batch, uid, clientDbContent, serverDbContent, logsByUid, deletedGoalUids);
			}
		}

		for(Uid uid : uidSortedList) {
			List<JournalLog> logsByUid = uidToJournalLogMap.get(uid);
			if (uid.tableType == Uid.TableType.SUBGOALS) {
				resolveSubGoalUid(batch, uid, clientDbContent, serverDbContent, logsByUid, deletedGoalUids);
			} else if (uid.tableType == Uid.TableType.REMINDERS) {
				resolveRemindUid(batch, uid, clientDbContent, serverDbContent, logsByUid, deletedGoalUids);
			} else if (uid.tableType == Uid.TableType.IMAGE_DESCRIPTORS) {
				resolveImageDescriptorUid(batch, uid, clientDbContent, serverDbContent, logsByUid, deletedGoalUids);
			} else if (uid.tableType == Uid.TableType.VIDEO_DESCRIPTORS) {
				resolveVideoDescriptorUid(batch, uid, clientDbContent, serverDbContent, logsByUid, deletedGoalUids);
			}
		}

		// New server logs are stored locally as they arrive.
		batch.logsToAdd.addAll(newServerLogs);
		// Revisions are rewritten only after all resolution, because resolveUid spots client logs
		// by UNCOMMITTED_REVISION; changing them earlier would make client changes count as server
		// ones.
		for(JournalLog log : uncommittedLogs) {
			log.revision = JournalLog.PENDING_SYNC_REVISION;
		}
		batch.logsToUpdate.addAll(uncommittedLogs);

		return batch;
	}

	/**
	 * A client delete wins over everything: that uid then gets no add, delete or update here. A
	 * server delete removes the local row if the client knows its id. Otherwise a server add
	 * clones the server goal, and an already known goal receives the server's changed columns.
	 */
	private static void resolveGoalUid(EntitiesBatch batch, Uid uid, DbContent clientDbContent, DbContent serverDbContent, List<JournalLog> logs,
							Set<Uid> deletedGoalUids) {
		UidResolveResult result = resolveUid(logs);
		if (!result.deletedOnClient) {
			if (result.deletedOnServer) {
				Long id = clientDbContent.uidGoalIdMap.get(uid);
				if (id != null) {
					batch.goals.entityIdsToDelete.add(id);
				}
			} else {
                Goal serverGoal = serverDbContent.uidGoalMap.get(uid);
				if (result.addedOnServer) {
					Goal clientGoal = serverGoal.clone();
					// The server's row id is not kept: the clone gets -1, and the uid travels with
					// it in the pair.
					clientGoal.id = -1L;
					batch.goals.entitiesToAdd.add(Pair.create(uid, clientGoal));
				} else {
                    final Goal clientGoal = clientDbContent.uidGoalMap.get(uid);
                    findUpdatesForGoal(batch, uid, result, clientGoal, serverGoal);
                }
			}
		}
        // Recorded whether or not a delete was issued, so that the child resolvers skip adding
        // children whose parent goal was deleted on either side.
        if(result.deletedOnClient || result.deletedOnServer) {
            deletedGoalUids.add(uid);
        }
	}

    /**
     * Copies only the server-changed columns onto the client goal and queues it for update.
     * Unknown column names are ignored, yet the goal is still queued. Nothing happens without a
     * server goal or with no changed columns.
     */
    private static void findUpdatesForGoal(EntitiesBatch batch, Uid uid, UidResolveResult resolveResult, Goal clientGoal, Goal serverGoal) {
        if ((serverGoal != null) && (!resolveResult.changedColumns.isEmpty())) {
            batch.goals.entitiesToUpdate.add(clientGoal);
            for (String column : resolveResult.changedColumns) {
                if (column.equals("title")) {
                    clientGoal.title = serverGoal.title;
                } else if (column.equals("priority")) {
                    clientGoal.priority = serverGoal.priority;
                } else if (column.equals("description")) {
                    clientGoal.description = serverGoal.description;
                } else if (column.equals("date")) {
                    clientGoal.date = serverGoal.date;
                } else if (column.equals("date_reached")) {
                    clientGoal.dateReached = serverGoal.dateReached;
                }
            }

        }
    }

	/**
	 * Same scheme as for goals, but a server add is skipped when the server sub-goal is missing or
	 * its parent goal is in deletedGoalUids.
	 */
	private static void resolveSubGoalUid(EntitiesBatch batch, Uid uid, DbContent clientDbContent, DbContent serverDbContent, List<JournalLog> logs,
							   Set<Uid> deletedGoalUids) {
		UidResolveResult result = resolveUid(logs);
		if (!result.deletedOnClient) {
			if (result.deletedOnServer) {
				Long id = clientDbContent.uidSubGoalIdMap.get(uid);
				if (id != null) {
					batch.subGoals.entityIdsToDelete.add(id);
				}
			} else {
                SubGoal serverSubGoal = serverDbContent.uidSubGoalMap.get(uid);
				if (result.addedOnServer) {
					if (serverSubGoal != null) {
						SubGoal clientSubGoal = serverSubGoal.clone();
						// parentId holds the server's row id, so the parent's uid is looked up in
						// the server content's id map.
						Uid parentGoalUid = serverDbContent.goalIdUidMap.get(clientSubGoal.parentId);

						if (!deletedGoalUids.contains(parentGoalUid)) {
							clientSubGoal.id = -1L;
							// Parent goal uid first, as in the reminder and descriptor entries, so the
							// sub-goal gets this install's id of a goal added in the same batch.
							batch.addGoalUidToSubGoalUidEntry(parentGoalUid, uid);
							batch.subGoals.entitiesToAdd.add(Pair.create(uid, clientSubGoal));
						}
					}
				} else {
                    SubGoal clientSubGoal = clientDbContent.uidSubGoalMap.get(uid);
                    findUpdatesForSubGoal(batch, result, clientSubGoal, serverSubGoal);
                }
			}
		}
	}

    /**
     * Works like findUpdatesForGoal; a changed parent_id copies the server's parent row id as it
     * stands.
     */
    private static void findUpdatesForSubGoal(EntitiesBatch batch, UidResolveResult resolveResult, SubGoal clientSubGoal, SubGoal serverSubGoal) {
        if ((serverSubGoal != null) && (!resolveResult.changedColumns.isEmpty())) {
            batch.subGoals.entitiesToUpdate.add(clientSubGoal);
            for (String column : resolveResult.changedColumns) {
                if (column.equals("title")) {
                    clientSubGoal.title = serverSubGoal.title;
                } else if (column.equals("parent_id")) {
                    clientSubGoal.parentId = serverSubGoal.parentId;
                } else if (column.equals("date")) {
                    clientSubGoal.date = serverSubGoal.date;
                } else if (column.equals("reached")) {
                    clientSubGoal.reached = serverSubGoal.reached;
                }
            }
        }
    }

	/**
	 * Mirrors resolveSubGoalUid, with the reminder's goalId naming the parent goal.
	 */
	private static void resolveRemindUid(EntitiesBatch batch, Uid uid, DbContent clientDbContent, DbContent serverDbContent, List<JournalLog> logs,
							  Set<Uid> deletedGoalUids) {
		UidResolveResult result = resolveUid(logs);
		if (!result.deletedOnClient) {
			if (result.deletedOnServer) {
				Long id = clientDbContent.uidReminderIdMap.get(uid);
				if (id != null) {
					batch.reminders.entityIdsToDelete.add(id);
				}
			} else {
                Reminder serverRemind = serverDbContent.uidReminderMap.get(uid);
				if (result.addedOnServer) {
					if (serverRemind != null) {
						final Reminder clientRemind = serverRemind.clone();
						Uid parentGoalUid = serverDbContent.goalIdUidMap.get(clientRemind.goalId);

						if (!deletedGoalUids.contains(parentGoalUid)) {
							clientRemind.id = -1L;
							batch.addGoalUidToReminderUidEntry(parentGoalUid, uid);
							batch.reminders.entitiesToAdd.add(Pair.create(uid, clientRemind));
						}
					}
				} else {
                    Reminder clientRemind = clientDbContent.uidReminderMap.get(uid);
                    findUpdatesForRemind(batch, result, clientRemind, serverRemind);
                }
			}
		}
	}

    /**
     * Copies a changed date, ringtone_uri or goal_id from the server reminder; other column names
     * are ignored, but the reminder is still queued.
     */
    private static void findUpdatesForRemind(EntitiesBatch batch, UidResolveResult resolveResult, Reminder clientRemind, Reminder serverRemind) {
        if ((serverRemind != null) && (!resolveResult.changedColumns.isEmpty())) {
            batch.reminders.entitiesToUpdate.add(clientRemind);

            for (String column : resolveResult.changedColumns) {
                if (column.equals("date")) {
                    clientRemind.date = serverRemind.date;
                } else if (column.equals("ringtone_uri")) {
                    clientRemind.ringtoneUri = serverRemind.ringtoneUri;
                } else if (column.equals("goal_id")) {
                    clientRemind.goalId = serverRemind.goalId;
                }
            }
        }
    }

	/**
	 * Image descriptors are only added or deleted here: a result that carries only changed columns
	 * puts nothing in the batch.
	 */
	private static void resolveImageDescriptorUid(EntitiesBatch batch, Uid uid, DbContent clientDbContent, DbContent serverDbContent, List<JournalLog> logs,
								   Set<Uid> deletedGoalUids) {
		UidResolveResult result = resolveUid(logs);
		if (!result.deletedOnClient) {
			if (result.deletedOnServer) {
				Long id = clientDbContent.uidImageDescriptorIdMap.get(uid);
				if (id != null) {
					batch.imageDescriptors.entityIdsToDelete.add(id);
				}
			} else {
                ImageDescriptor serverDescriptor = serverDbContent.uidImageDescriptorMap.get(uid);
				if (result.addedOnServer) {
					if (serverDescriptor != null) {
						final ImageDescriptor clientDescriptor = serverDescriptor.clone();
						Uid parentGoalUid = serverDbContent.goalIdUidMap.get(clientDescriptor.goalId);

						if (!deletedGoalUids.contains(parentGoalUid)) {
							clientDescriptor.id = -1L;
							batch.addGoalUidToImageDescriptorUidEntry(parentGoalUid, uid);
							batch.imageDescriptors.entitiesToAdd.add(Pair.create(uid, clientDescriptor));
						}
					}
				}
			}
		}
	}

	/**
	 * Same handling as for image descriptors, using the video descriptor maps.
	 */
	private static void resolveVideoDescriptorUid(EntitiesBatch batch, Uid uid, DbContent clientDbContent, DbContent serverDbContent, List<JournalLog> logs, Set<Uid> deletedGoalUids) {
		UidResolveResult result = resolveUid(logs);
		if (!result.deletedOnClient) {
			if (result.deletedOnServer) {
				Long id = clientDbContent.uidVideoDescriptorIdMap.get(uid);
				if (id != null) {
					batch.videoDescriptors.entityIdsToDelete.add(id);
				}
			} else {
                VideoDescriptor serverDescriptor = serverDbContent.uidVideoDescriptorMap.get(uid);
				if (result.addedOnServer) {
					if (serverDescriptor != null) {
						final VideoDescriptor clientDescriptor = serverDescriptor.clone();
						Uid parentGoalUid = serverDbContent.goalIdUidMap.get(clientDescriptor.goalId);

						if (!deletedGoalUids.contains(parentGoalUid)) {
							clientDescriptor.id = -1L;
							batch.addGoalUidToVideoDescriptorUidEntry(parentGoalUid, uid);
							batch.videoDescriptors.entitiesToAdd.add(Pair.create(uid, clientDescriptor));
						}
					}
				}
			}
		}
	}

	/**
	 * Folds a uid's time-ordered logs into flags and a changed-column set. Any log whose revision
	 * is not UNCOMMITTED_REVISION, committed client logs included, counts as a server log. For
	 * UPDATE the later side wins: a server title edit at t=1 then a client one at t=2 removes
	 * title, keeping the client value, while the reverse order leaves title in the set and the
	 * server value is copied.
	 */
	private static UidResolveResult resolveUid(List<JournalLog> logsByUid) {
		final UidResolveResult result = new UidResolveResult();

		for (JournalLog log : logsByUid) {
			boolean client = false;
			if (log.revision == JournalLog.UNCOMMITTED_REVISION) { //if log from client
				client = true;
			}

			// A client ADD sets no flag.
			if (log.operation == JournalLog.Operation.ADD) {
				if (!client) { //if server
					result.addedOnServer = true;
				}
			} else if (log.operation == JournalLog.Operation.UPDATE) {
				if (client) { //if client
					result.changedColumns.remove(log.column);
				} else { //if server
					result.changedColumns.add(log.column);
				}
			} else if (log.operation == JournalLog.Operation.DELETE) {
				// Delete flags are never cleared by later logs for the same uid.
				if (client) { //if client
					result.deletedOnClient = true;
				} else {  //if server
					result.deletedOnServer = true;
				}
			}
		}

		return result;
	}

	/**
	 * Holds the outcome of resolveUid for one uid. changedColumns holds the column names whose
	 * server values get copied onto the client entity.
	 */
	private static class UidResolveResult {
		public boolean addedOnServer = false;
		public boolean deletedOnServer = false;
		public boolean deletedOnClient = false;
		public final Set<String> changedColumns = new HashSet<String>();

		public UidResolveResult() {}
	}

}
