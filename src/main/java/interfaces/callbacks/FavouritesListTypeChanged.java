package interfaces.callbacks;

/**
 * Receives the favourites list type: true for the simple list, false for the grouped one.
 */
public interface FavouritesListTypeChanged {
    void typeChanged(boolean newType);
}
