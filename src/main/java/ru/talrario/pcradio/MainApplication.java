/*
 * Prepares the process at start. It opens the database, initialises Paper storage, applies a
 * language chosen by the user to the app's resources and resets the home-screen widget to its
 * previous, play and next icons. All steps share one try block, so a failure skips the steps after
 * it and is only logged, and super.onCreate runs afterwards in either case.
 */
package ru.talrario.pcradio;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.RemoteViews;

import io.paperdb.Paper;

import java.util.Locale;

import requests.DataBaseClient;

import utils.StoreUserData;

import widget.AppWidget;

public class MainApplication extends MultiDexApplication{

    /**
     * Sends a fresh widget layout to every instance of the AppWidget provider; only the three
     * button images are set, so other views show their layout defaults.
     */
    private void buildUpdate(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget);
        remoteViews.setImageViewResource(R.id.prev_widget,  R.drawable.skip_previous);
        remoteViews.setImageViewResource(R.id.play_widget,   R.drawable.play_big);
        remoteViews.setImageViewResource(R.id.next_widget,  R.drawable.skip_next);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName componentName = new ComponentName(context, AppWidget.class);

        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * A null code is treated as "ru"; "ru" in any letter case gives Russian for Russia, and any
     * other code, such as "de", gives plain English.
     */
    private Locale getLocale(String loc){

        if(loc == null)
            loc = "ru";

        if(loc.equalsIgnoreCase("ru")){
            return new Locale("ru", "RU");
        }else{
            return Locale.ENGLISH;
        }

    }

    @Override
    public void onCreate() {
        try{

            DataBaseClient.get().initDataBase(this);
            Paper.init(getApplicationContext());
            Log.d("pcradio", "MAIN APP");

            // A language chosen in the settings applies to the app's own texts from the start.
            StoreUserData storeUserData = StoreUserData.getInstance();
            if (storeUserData.isLocaleChanged()) {
                Configuration configuration = getResources().getConfiguration();
                configuration.locale = getLocale(storeUserData.getLocale());
                getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            }
            // Nothing plays in a new process yet, so the widget starts from its play button.
            buildUpdate(this);

        }catch (Throwable t){
            Log.e("pcradio", "ERROR MAIN APP");
        }

        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
