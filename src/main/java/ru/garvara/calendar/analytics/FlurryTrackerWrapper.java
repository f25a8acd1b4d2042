/*
 * Wraps the Flurry agent: the constructor builds the agent with a key, and application start and
 * stop open and close Flurry sessions. Each event is sent with the caller's parameters merged with
 * global parameters stored through setGlobalParam. The shorter logEvent overloads fill in an empty
 * map or timed=false and pass on to the four-argument form. In debug mode each event and its
 * merged parameters are also written to the error log.
 */
package ru.garvara.calendar.analytics;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlurryTrackerWrapper implements ITrackerWrapper
{

    private static final String TAG = FlurryTrackerWrapper.class.getSimpleName();

    public static final String RELEASE_TRACKER_ID = "YOUR_FLURRY_RELEASE_API_KEY";
    public static final String DEVELOP_TRACKER_ID = "YOUR_FLURRY_DEVELOP_API_KEY";

    private final boolean mDebug;

    /**
     * The concurrent map lets setGlobalParam run while logEvent copies it on another thread; it
     * rejects null names and values.
     */
    private final Map<String, String> mGlobalParams;

    public FlurryTrackerWrapper(Context context, String trackerId, boolean debug)
    {
        // The agent is initialised here, before any session is started. Flurry 13.1.0 has no
        // init(Context, String): its Builder is the served form.
        new FlurryAgent.Builder().build(context, trackerId);
        this.mDebug = debug;
        this.mGlobalParams = new ConcurrentHashMap<String, String>();
    }

    private static void writeToLog(String event, Map<String, String> fullParamsMap, boolean timed)
    {
        Log.e(TAG, "Flurry event = " + event);
        Log.e(TAG, "Timed: " + timed);
        Log.e(TAG, "Flurry params >>>");
        for (String paramName: fullParamsMap.keySet())
        {
            String value = fullParamsMap.get(paramName);
            Log.e(TAG, "Flurry params: " + paramName + "; value = " + value);
        }
        Log.e(TAG, "<<< Flurry params");
    }

    @Override
    public void onApplicationStart(Context context)
    {
        FlurryAgent.onStartSession(context);
    }

    @Override
    public void onApplicationStop(Context context)
    {
        FlurryAgent.onEndSession(context);
    }

    public void setGlobalParam(String paramName, String paramValue)
    {
        this.mGlobalParams.put(paramName, paramValue);
    }

    public void logEvent(String event)
    {
        this.logEvent(event, false);
    }

    public void logEvent(String event, boolean timed)
    {
        this.logEvent(event, new HashMap<String, String>(), timed);
    }

    public void logEvent(String event, Map<String, String> params)
    {
        this.logEvent(event, params, false);
    }

    public void logEvent(String event, Map<String, String> params, boolean timed)
    {
        // Copying into a new map leaves the caller's map untouched.
        final Map<String, String> fullParamsMap = new HashMap<String, String>(params);
        // Global values are added last, so they win on a clash: params {Screen=A} with global
        // {Screen=B} sends Screen=B.
        fullParamsMap.putAll(this.mGlobalParams);
        FlurryAgent.logEvent(event, fullParamsMap, timed);
        if (this.mDebug)
        {
            // Logs the merged map, which is what Flurry received.
            writeToLog(event, fullParamsMap, timed);
        }
    }

    public void endTimedEvent(String event)
    {
        // Closes a timed event opened by logEvent with timed=true under the same name.
        FlurryAgent.endTimedEvent(event);
        if (this.mDebug)
        {
            Log.e(TAG, "End timed Flurry event = " + event);
        }
    }


}
