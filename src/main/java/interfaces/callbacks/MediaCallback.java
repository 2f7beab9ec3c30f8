package interfaces.callbacks;

/**
 * Marker for observers registered with MediaController.registerObserverForMediaUpdate.
 */
public interface MediaCallback {
}
