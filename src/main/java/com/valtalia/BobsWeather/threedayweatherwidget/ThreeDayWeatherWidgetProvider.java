/*
 * Keeps three-day weather home-screen widgets up to date by passing broadcasts on to
 * ServiceToUpdateThreeDayWeatherWidget, one intent for each widget id. On boot it also starts a
 * half-hourly alarm for each widget, and that alarm comes back to this same receiver as
 * ACTION_UPDATE_THREE_DAY_WIDGET. Locale changes, connectivity changes and alarm ticks turn into
 * service intents carrying a tag action and the widget id as a String extra. When a widget is
 * deleted, its per-widget preference entries are removed and its alarm is cancelled.
 */
package com.valtalia.bobsweather.threedayweatherwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class ThreeDayWeatherWidgetProvider extends AppWidgetProvider {

    AppWidgetManager widgetManager;
    int[] appWidgetIds;
    /**
     * These action strings tag the intents sent to the service; ACTION_UPDATE_THREE_DAY_WIDGET
     * also tags the alarm broadcast that onReceive checks for.
     */
    public static final String ACTION_UPDATE_THREE_DAY_WIDGET = "updatethreedaywidget";
    public static final String ACTION_BOOT_COMPLETED = "bootcompleted";
    public static final String ACTION_REFRESH_WIDGET = "refreshwidget";
    public static final String ACTION_LOCALE_CHANGED = "localechanged";
    Calendar calendar = Calendar.getInstance();
    /**
     * Holds the id handled in the current onDeleted loop pass; it serves as the preference key
     * suffix, the alarm request code and the log value.
     */
    int deletedWidget;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first sends standard widget broadcasts to onUpdate, onDeleted and
        // onDisabled; the checks below handle system and custom actions.
        super.onReceive(context, intent);
        try {
                // Each action is compared case-insensitively in its own if, but because the
                // strings differ at most one branch matches; a null action throws inside the try
                // and only prints a stack trace.
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                    ComponentName theWidget = new ComponentName(
                            context.getPackageName(), getClass().getName());
                    AppWidgetManager appWidgetManager = AppWidgetManager
                            .getInstance(context);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(theWidget);
                    for (final int appWidgetId : appWidgetIds) {
                        Intent bootCompletedIntent = new Intent(
                                context.getApplicationContext(),
                                ServiceToUpdateThreeDayWeatherWidget.class);
                        bootCompletedIntent.setAction(ACTION_BOOT_COMPLETED);
                        // The id travels as a String, so every receiver must turn it back into an
                        // int with Integer.parseInt.
                        bootCompletedIntent.putExtra("WIDGET_ID", String.valueOf(appWidgetId));
                        context.startService(bootCompletedIntent);
                        // This inner try means that if scheduling fails for one widget, the loop
                        // still goes on to the next.
                        try {
                            Intent updateThreeDayWidgetIntent = new Intent(context, ThreeDayWeatherWidgetProvider.class);
                            updateThreeDayWidgetIntent.putExtra("WIDGET_ID", String.valueOf(appWidgetId));
                            updateThreeDayWidgetIntent.setAction(ACTION_UPDATE_THREE_DAY_WIDGET);
                            // Using the widget id as the request code gives each widget its own
                            // PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of one
                            // that already exists; onDeleted uses the same code to find it.
                            PendingIntent updateThreeDayWidgetPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateThreeDayWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            Calendar calender = Calendar.getInstance();
                            // Zeroing minutes, seconds and milliseconds moves the first trigger to
                            // the top of the current hour, e.g. 14:37:12 becomes 14:00:00, a time
                            // already past, so the alarm is due straight away.
                            calender.set(Calendar.MINUTE, 0);
                            calender.set(Calendar.SECOND, 0);
                            calender.set(Calendar.MILLISECOND, 0);
                            AlarmManager alarmManagerToUpdateThreeDayWidget = (AlarmManager) context
                                    .getSystemService(Context.ALARM_SERVICE);
                            // RTC alarms do not wake the device; the interval is 30 * 60 * 1000 =
                            // 1,800,000 ms, half an hour.
                            alarmManagerToUpdateThreeDayWidget.setRepeating(AlarmManager.RTC, calender.getTime().getTime(), 30 * 60 * 1000L, updateThreeDayWidgetPendingIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // A locale change asks the service to redraw each widget, tagged so it can tell
                // this case from a plain refresh.
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_LOCALE_CHANGED)) {
                    ComponentName theWidget = new ComponentName(
                            context.getPackageName(), getClass().getName());
                    AppWidgetManager appWidgetManager = AppWidgetManager
                            .getInstance(context);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(theWidget);
                    for (final int appWidgetId : appWidgetIds) {
                        Intent threeDayWidgetIntent = new Intent(
                                context, ServiceToUpdateThreeDayWeatherWidget.class);
                        threeDayWidgetIntent.setAction(ACTION_LOCALE_CHANGED);
                        threeDayWidgetIntent.putExtra("WIDGET_ID", String.valueOf(appWidgetId));
                        context.startService(threeDayWidgetIntent);
                    }
                }

                // CONNECTIVITY_ACTION is sent when the network connects and also when it
                // disconnects, and both cases request a refresh of every widget.
                if (intent.getAction().equalsIgnoreCase(
                        ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ComponentName theWidget = new ComponentName(
                            context.getPackageName(), getClass().getName());
                    AppWidgetManager appWidgetManager = AppWidgetManager
                            .getInstance(context);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(theWidget);
                    for (final int appWidgetId : appWidgetIds) {
                        Intent threeDayWidgetIntent = new Intent(
                                context, ServiceToUpdateThreeDayWeatherWidget.class);
                        threeDayWidgetIntent.setAction(ACTION_REFRESH_WIDGET);
                        threeDayWidgetIntent.putExtra("WIDGET_ID", String.valueOf(appWidgetId));
                        context.startService(threeDayWidgetIntent);
                    }
                }

            if (intent.getAction().equalsIgnoreCase(
                    ACTION_UPDATE_THREE_DAY_WIDGET)) {
                // This is the alarm path: the id is read back from the String extra, and a missing
                // or non-numeric value makes parseInt throw, so no service starts.
                int appWidgetId = Integer.parseInt(intent.getStringExtra("WIDGET_ID"));
                Intent threeDayWidgetIntent = new Intent(
                        context, ServiceToUpdateThreeDayWeatherWidget.class);
                threeDayWidgetIntent.setAction(ACTION_REFRESH_WIDGET);
                threeDayWidgetIntent.putExtra("WIDGET_ID", String.valueOf(appWidgetId));
                context.startService(threeDayWidgetIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing to the base class; in this class, periodic alarms are set only in the boot
     * branch of onReceive.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        try {

            // Each deleted id gets its own preference cleanup and alarm cancellation.
            for (int i = 0; i < appWidgetIds.length; i++) {
                deletedWidget = appWidgetIds[i];

            SharedPreferences weatherInfoPreference = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = weatherInfoPreference.edit();

            // Keys are a base name followed by the widget id, e.g. widget 42 gives "CITY_NAME42";
            // commit() writes synchronously before the alarm is cancelled.
            editor.remove("ONE_DAY_WEATHER_DATA" + deletedWidget);
            editor.remove("ZONE_ID" + deletedWidget);
            editor.remove("CITY_NAME" + deletedWidget);
            editor.remove("TEMP_UNIT_SAVED" + deletedWidget);
            editor.remove("DAY1_OF_3DAYS_CLICKED" + deletedWidget);
            editor.remove("DAY2_OF_3DAYS_CLICKED" + deletedWidget);
            editor.remove("DAY3_OF_3DAYS_CLICKED" + deletedWidget);
            editor.commit();

//            Cancel any scheduled alarm
            Intent updateThreeDayWidgetIntent = new Intent(context, ThreeDayWeatherWidgetProvider.class);
            updateThreeDayWidgetIntent.setAction(ACTION_UPDATE_THREE_DAY_WIDGET);
            PendingIntent updateThreeDayWidgetPendingIntent = PendingIntent.getBroadcast(context, deletedWidget, updateThreeDayWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calender = Calendar.getInstance();
            calender.set(Calendar.MINUTE, 0);
            calender.set(Calendar.SECOND, 0);
            calender.set(Calendar.MILLISECOND, 0);
            AlarmManager alarmManagerToUpdateThreeDayWidget = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManagerToUpdateThreeDayWidget
                    .cancel(updateThreeDayWidgetPendingIntent);
            Log.e("deleted widget", "is :" + deletedWidget);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing to the base class when the last widget of this provider is removed.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

}
