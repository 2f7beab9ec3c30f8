package data_base.models;

import java.util.List;

/**
 * One row of the SubgenresByGenres table: a genre id and its subgenre ids as "12,5".
 */
public class SubgenresByGenres {
    private String id, subgenresIds;

    public void setId(String id) {
        this.id = id;
    }

    public void setSubgenresIds(String subgenresIds) {
        this.subgenresIds = subgenresIds;
    }

    /**
     * The bare ids; empty, never null, for a genre with no row.
     */
    public List<String> getSubgenresIds() {
        return RadioStation.splitIds(subgenresIds);
    }
}
