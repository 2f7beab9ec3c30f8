/*
 * Callback with one method, statMain, that takes no arguments and returns nothing.
 */
package interfaces.callbacks;

public interface StartMainCallback {
    void statMain();
}
