/*
 * A process-wide singleton for usage counters and the estimate prompt. It keeps the app-open count
 * and the estimate-closed flag in Paper storage, so they outlast the process. The station-click
 * count lives only in memory and starts at 0 in each new process. notifyOpenEstimate forwards a
 * number to the one callback registered through registerCallback.
 */
package utils;

import android.util.Log;

import interfaces.callbacks.OpenEstimateViewCallback;

import io.paperdb.Paper;

public class AppStatistic {

    // each time user clicks on station cell
    private int stationsClick = 0;

    /**
     * Only one callback is kept; registering again replaces the earlier one.
     */
    private OpenEstimateViewCallback openEstimateViewCallback;

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static AppStatistic ourInstance = new AppStatistic();

    public static AppStatistic getInstance() {
        return ourInstance;
    }

    private AppStatistic() {

    }

    public void incrementAppStatistic() {
        // A missing key counts as 0, so the first call writes 1.
        int appOpenCounter = 0;
        if(Paper.book().exist("app_open")) {
            appOpenCounter = Paper.book().read("app_open", 0);
        }
        appOpenCounter++;
        Paper.book().write("app_open", appOpenCounter);
    }

    public void closeEstimate(boolean flag) {
        Paper.book().write("close_estimate", flag);
    }

    /**
     * Returns 0 until incrementAppStatistic has run once.
     */
    public int getAppOpenCounter() {
        int value = 0;
        if(Paper.book().exist("app_open")) {
            value = Paper.book().read("app_open", 0);
        }

        return value;
    }

    public int getStationsClick() {
        return stationsClick;
    }

    public void incrementStationsClick() {
        stationsClick++;
    }

    public boolean isEstimateClosed() {
        // Defaults to true, so the estimate counts as closed until closeEstimate(false) is
        // written.
        return Paper.book().read("close_estimate", true);
    }

    public void clearAll() {
        // Only the app-open count is removed; the estimate flag and the in-memory click count stay
        // as they are.
        Paper.book().delete("app_open");
    }

    /**
     * With no callback registered, the call only logs.
     */
    public void notifyOpenEstimate(int sum) {
        Log.d("pcradio", "NOTIFY");
        if(openEstimateViewCallback != null) {
            openEstimateViewCallback.openEstimateView(sum);
        }
    }

    public void registerCallback(OpenEstimateViewCallback openEstimateViewCallback) {
        this.openEstimateViewCallback = openEstimateViewCallback;
    }

    public void setStationsClick(int stationsClick) {
        this.stationsClick = stationsClick;
    }
}
