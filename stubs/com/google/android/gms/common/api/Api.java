// Stand-in for Google Play services' com.google.android.gms.common.api.Api: an API the app asks
// for; the stand-in client serves every API it is given.
package com.google.android.gms.common.api;

public final class Api {
}
