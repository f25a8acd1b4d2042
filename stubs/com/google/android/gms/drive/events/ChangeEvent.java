// Stand-in for Google Play services' com.google.android.gms.drive.events.ChangeEvent: the app only
// names the type; the local app folder sends no change events.
package com.google.android.gms.drive.events;

public final class ChangeEvent {

    private ChangeEvent() {
    }
}
