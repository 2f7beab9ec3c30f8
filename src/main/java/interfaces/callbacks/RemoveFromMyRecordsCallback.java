package interfaces.callbacks;

import android.view.View;

import data_base.models.RadioStation;

/**
 * Receives a record removed from my records, with its row.
 */
public interface RemoveFromMyRecordsCallback {
    void removeFromMyRecords(View view, RadioStation radioStation);
}
