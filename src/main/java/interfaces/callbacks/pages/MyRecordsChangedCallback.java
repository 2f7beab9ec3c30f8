package interfaces.callbacks.pages;

import data_base.models.RadioStation;

import java.util.List;

/**
 * Hands the my-records page the records list read again from its JSON file.
 */
public interface MyRecordsChangedCallback {
    void updateRecordsList(List<RadioStation> list);
}
