/*
 * ContextWrapper whose Resources override getString(int, Object...). When formatting throws
 * IllegalFormatConversionException, it reformats the raw string with the offending conversion
 * turned into %s. The wrapping Resources is built once, on the first getResources call, from the
 * base context's assets, display metrics and configuration. That same instance is returned on
 * every later call.
 */
package ru.garvara.calendar.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.IllegalFormatConversionException;

public class SamsungCrashFixContext extends ContextWrapper {

    private Resources mWrappedResources;

    public SamsungCrashFixContext(Context base) {
        super(base);
    }

    @Override
    public Resources getResources() {
        Resources r = super.getResources();
        if (mWrappedResources == null) {
            // The base Resources is still fetched on every call, but it is used only when the
            // wrapper is first built.
            mWrappedResources = new Resources(r.getAssets(), r.getDisplayMetrics(),
                    r.getConfiguration()) {
                @Override
                @NonNull
                public String getString(int id, Object... formatArgs)
                        throws NotFoundException {
                    String string;
                    try {
                        string = super.getString(id, formatArgs);
                    } catch (IllegalFormatConversionException ifce) {
                        Log.e("DatePickerDialogFix", "IllegalFormatConversionException Fixed!", ifce);
                        string = super.getString(id);
                        // Example: raw "%d days" with the argument "5" throws on conversion 'd'.
                        // "%d" is replaced by "%s", giving "%s days", which then formats to "5
                        // days".
                        string = string.replaceAll("%" + ifce.getConversion(), "%s");
                        // Formatting uses the locale of this wrapper's configuration, as captured
                        // when it was built.
                        string = String.format(getConfiguration().locale, string, formatArgs);
                    }
                    return string;
                }
            };
        }
        return mWrappedResources;
    }

}
