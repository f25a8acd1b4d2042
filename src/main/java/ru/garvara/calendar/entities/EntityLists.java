/*
 * Groups one entity type's pending changes into three lists: new entities paired with their Uid,
 * entities to update, and row ids to delete; all start empty and are filled by the caller.
 */
package ru.garvara.calendar.entities;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class EntityLists<T> {

	public final List<Pair<Uid, T>> entitiesToAdd;
	public final List<T> entitiesToUpdate;
	public final List<Long> entityIdsToDelete;

	public EntityLists() {
		entitiesToAdd = new ArrayList<Pair<Uid, T>>();
		entitiesToUpdate = new ArrayList<T>();
		entityIdsToDelete = new ArrayList<Long>();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [entitiesToAdd=" + entitiesToAdd + ", entitiesToUpdate="
				+ entitiesToUpdate + ", entityIdsToDelete=" + entityIdsToDelete + "]";
	}
}
