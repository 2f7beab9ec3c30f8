/*
 * Callback that reports byte progress against the total size, plus an error flag.
 */
package interfaces;

public interface DownloadFileProgressCallback {
    void updateProgress(int bytesCounterCurrent, int totalFileSize, boolean isError);
}
