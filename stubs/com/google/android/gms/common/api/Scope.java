// Stand-in for Google Play services' com.google.android.gms.common.api.Scope: an OAuth scope the
// app asks for; the stand-in client grants every scope of the signed-in account.
package com.google.android.gms.common.api;

public final class Scope {
}
