/*
 * Develop build factory: it keeps the SQLite, sync and reminder managers from
 * RealBuildManagerFactory, uses the develop Flurry key with dev mode on, and uses
 * DefaultUtilsManager.
 */
package ru.garvara.calendar.factory;

import android.content.Context;

import ru.garvara.calendar.utils.DefaultUtilsManager;
import ru.garvara.calendar.utils.IUtilsManager;

public final class DevelopBuildManagerFactory extends RealBuildManagerFactory {
	public DevelopBuildManagerFactory(Context context) {
		super(context, "YOUR_FLURRY_API_KEY_DEVELOP", true);
	}

	@Override
	protected IUtilsManager createUtilsManager(Context context) {
		return new DefaultUtilsManager(context);
	}
}
