package data_base.models.orm;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One favourite station in the stable database, keyed by the station id.
 */
@DatabaseTable(tableName = "favourites")
public class FavouritesModel {
    @DatabaseField(id = true)
    public int channelId;

    public FavouritesModel() {
    }

    public FavouritesModel(int channelId) {
        this.channelId = channelId;
    }
}
