// Stand-in for Google Play services' com.google.android.gms.drive.Drive (the Drive Android API,
// no longer served): its app folder keeps real files in a local directory, see DriveApi.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Api API = new Api();
    public static final Scope SCOPE_APPFOLDER = new Scope();
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
