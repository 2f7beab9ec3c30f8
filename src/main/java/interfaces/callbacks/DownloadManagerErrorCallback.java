package interfaces.callbacks;

/**
 * Reports that the recording download manager stopped with an error.
 */
public interface DownloadManagerErrorCallback {
    void downloadManagerError();
}
