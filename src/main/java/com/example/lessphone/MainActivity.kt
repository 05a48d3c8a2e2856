/*
 * Connects the Flutter UI to Android system screens through one method channel, created in
 * onCreate after plugins are registered. Each call from Dart is matched by method name. The
 * matched branch opens home-app settings, general settings, the alarm list or the calendar at the
 * current moment, or reports whether the default home activity belongs to one fixed package name.
 */
package com.example.lessphone

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.AlarmClock
import android.provider.CalendarContract
import android.provider.Settings

import io.flutter.app.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

import java.util.Date
import java.util.GregorianCalendar

class MainActivity: FlutterActivity() {

    /**
     * Dart code must use this exact channel name, or its calls never reach the handler below.
     */
    private val CHANNEL = "me.lessphone/channel"

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        GeneratedPluginRegistrant.registerWith(this)

        MethodChannel(getFlutterView(), CHANNEL).setMethodCallHandler({ call, result ->

            if (call.method == "launchLauncherIntent") {

                // The home settings action exists only from API 21, so older devices get the
                // general settings screen instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val intent = Intent(Settings.ACTION_HOME_SETTINGS)
                    startActivity(intent)
                } else {
                    val intent = Intent(Settings.ACTION_SETTINGS)
                    startActivity(intent)
                }
                result.success(null)
            } else if (call.method == "launchSettingsIntent") {
                val intent = Intent(Settings.ACTION_SETTINGS)
                startActivity(intent)
                result.success(null)
            } else if (call.method == "isAppLauncherActivity") {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                // Resolving a MAIN/HOME intent finds the current default launcher; the result is
                // true only when its package equals this literal name.
                result.success(packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo.packageName.equals("me.example.nophone"))
            } else if (call.method == "openAlarmClock") {

                val intent = Intent(AlarmClock.ACTION_SHOW_ALARMS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                // Checking for a handler first avoids starting an intent no app can take; Dart
                // gets success either way.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent);
                }
                result.success(null)
            } else if (call.method == "openCalender") {

                val calendar = GregorianCalendar()
                calendar.time = Date()
                val time = calendar.time.time

                val builder = CalendarContract.CONTENT_URI.buildUpon()
                builder.appendPath("time")
                builder.appendPath(time.toString())

                val intent = Intent(Intent.ACTION_VIEW, builder.build());
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent);
                }
                result.success(null)
            } else {
                // Any other method name makes the Dart call fail with a missing-plugin error.
                result.notImplemented()
            }
        })
    }
}
