/*
 * Robolectric tests that drive MainActivity through its method channel the way the Dart side
 * would, checking which screen each call opens and what it answers. Each helper call starts a
 * fresh activity through AppHost.start and sends the named method on "me.lessphone/channel" to the
 * handler registered on the activity's FlutterView. It then reads the next started Intent from the
 * activity's shadow. Replies go to the shared Result, which records them in answers in call order.
 * JUnit builds a new test instance per test, so answers starts empty in every test. The last test
 * starts the other package's MainActivity and only checks that it shows a FlutterView.
 */
package com.example.lessphone;

import static me.brimetec.nophone.AppHost.app;
import static me.brimetec.nophone.AppHost.installApp;
import static me.brimetec.nophone.AppHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.ViewGroup;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One entry per answered call: success adds its value, which is null for these calls, and
     * notImplemented adds the marker string. A call answered neither way adds nothing.
     */
    private final List<Object> answers = new ArrayList<>();
    private final MethodChannel.Result result = new MethodChannel.Result() {
        @Override public void success(Object answer) { answers.add(answer); }
        @Override public void notImplemented() { answers.add("not implemented"); }
    };

    /** Calls the method from the Dart side on the app's channel; returns the screen it opened, if any. */
    private Intent callFromDart(String method) {
        // Every call starts a new activity, but the answers list and the package manager state
        // carry over between calls in the same test.
        MainActivity activity = start(MainActivity.class, new Intent()).get();
        activity.getFlutterView().dispatchMethodCall("me.lessphone/channel", new MethodCall(method), result);
        // Robolectric returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Adds CATEGORY_DEFAULT because Android resolves implicit activity intents only to filters
     * that declare the default category.
     */
    private static IntentFilter defaultFilter(String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    @Test
    public void launchLauncherIntentOpensHomeSettings() {
        assertEquals(Settings.ACTION_HOME_SETTINGS, callFromDart("launchLauncherIntent").getAction());
        // One answered call whose success value was null.
        assertEquals(Collections.singletonList(null), answers);
    }

    @Test
    public void launchSettingsIntentOpensSettings() {
        assertEquals(Settings.ACTION_SETTINGS, callFromDart("launchSettingsIntent").getAction());
        assertEquals(Collections.singletonList(null), answers);
    }

    @Test
    public void anUnknownMethodIsAnsweredNotImplemented() {
        // openMaps has no case in the handler, so nothing opens and the reply is the
        // not-implemented marker.
        assertNull(callFromDart("openMaps"));
        assertEquals(Collections.singletonList("not implemented"), answers);
    }

    @Test
    public void isAppLauncherActivityAnswersWhetherTheDefaultHomeIsThisApp() {
        // With only this app installed, the call is expected to answer true.
        assertNull(callFromDart("isAppLauncherActivity"));
        assertEquals(true, answers.get(0));

        IntentFilter otherHome = defaultFilter(Intent.ACTION_MAIN);
        otherHome.addCategory(Intent.CATEGORY_HOME);
        installApp("org.example.home", "Other home", otherHome);
        // Makes another home app the preferred HOME activity, so the second call should answer
        // false at index 1.
        app().getPackageManager().addPreferredActivity(otherHome, IntentFilter.MATCH_CATEGORY_EMPTY,
                null, new ComponentName("org.example.home", "org.example.home.Main"));
        callFromDart("isAppLauncherActivity");
        assertEquals(false, answers.get(1));
    }

    @Test
    public void openAlarmClockOpensAlarmsOnlyWhenAnAppHandlesThem() {
        assertNull(callFromDart("openAlarmClock"));

        installApp("org.example.clock", "Clock", defaultFilter(AlarmClock.ACTION_SHOW_ALARMS));
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, callFromDart("openAlarmClock").getAction());
        assertEquals(Arrays.asList(null, null), answers);
    }

    @Test
    public void openCalenderOpensTheCalendarAtTheCurrentTimeOnlyWhenAnAppHandlesIt() {
        assertNull(callFromDart("openCalender"));

        // Matches content URIs under the calendar provider's authority, such as the time URI the
        // app opens.
        IntentFilter calendar = defaultFilter(Intent.ACTION_VIEW);
        calendar.addDataScheme("content");
        calendar.addDataAuthority(CalendarContract.AUTHORITY, null);
        installApp("org.example.calendar", "Calendar", calendar);
        // Taken before the call so the millisecond value in the URI's "time/<millis>" path can be
        // bounded on both sides.
        long before = System.currentTimeMillis();
        Uri opened = callFromDart("openCalender").getData();

        assertEquals(CalendarContract.AUTHORITY, opened.getAuthority());
        assertEquals("time", opened.getPathSegments().get(0));
        long time = Long.parseLong(opened.getPathSegments().get(1));
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertEquals(Arrays.asList(null, null), answers);
    }

    @Test
    public void flutterMainActivityStarts() {
        // Fully qualified because this test's package declares its own MainActivity.
        me.brimetec.nophone.MainActivity activity =
                start(me.brimetec.nophone.MainActivity.class, new Intent()).get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FlutterView);
    }
}
