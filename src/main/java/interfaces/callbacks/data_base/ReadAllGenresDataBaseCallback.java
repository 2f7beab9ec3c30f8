package interfaces.callbacks.data_base;

/**
 * Result of reading every genre with its subgenres; same calls as ReadGenresDataBaseCallback.
 */
public interface ReadAllGenresDataBaseCallback extends ReadGenresDataBaseCallback {
}
