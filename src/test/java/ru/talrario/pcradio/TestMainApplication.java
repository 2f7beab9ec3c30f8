package ru.talrario.pcradio;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric starts this in place of MainApplication in tests: the storage card is mounted first, so
 * the app keeps its cache folder in each test's own external storage.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
