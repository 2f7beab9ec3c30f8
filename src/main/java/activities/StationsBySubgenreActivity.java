package activities;

/**
 * The genre pager with one page per subgenre of the "models_array" extra.
 */
public class StationsBySubgenreActivity extends StationsByGenreActivity {

    @Override
    protected boolean isGenres() {
        return false;
    }
}
