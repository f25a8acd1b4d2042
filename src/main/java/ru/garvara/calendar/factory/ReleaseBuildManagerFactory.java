/*
 * Release build factory: it uses the RealBuildManagerFactory managers with the release Flurry key,
 * dev mode off, and DefaultUtilsManager.
 */
package ru.garvara.calendar.factory;

import android.content.Context;

import ru.garvara.calendar.utils.DefaultUtilsManager;
import ru.garvara.calendar.utils.IUtilsManager;

public final class ReleaseBuildManagerFactory extends RealBuildManagerFactory {
	public ReleaseBuildManagerFactory(Context context) {
		super(context, "YOUR_FLURRY_API_KEY_RELEASE", false);
	}

	@Override
	protected IUtilsManager createUtilsManager(Context context) {
		return new DefaultUtilsManager(context);
	}
}
