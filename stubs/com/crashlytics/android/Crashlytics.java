// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (a Fabric kit; the Fabric service
// is retired): reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
