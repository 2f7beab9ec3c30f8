package interfaces.callbacks.data_base;

/**
 * Fired when the catalogue download has filled the database.
 */
public interface FillDataBaseFinished {
    void onFinished();
}
