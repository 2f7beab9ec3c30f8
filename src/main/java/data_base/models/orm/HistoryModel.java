package data_base.models.orm;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One played station in the stable database, keyed by the station id. Each play stores
 * max(orderPriority) + 1, so a higher priority means a later play. The table and column names are
 * used in raw SQL and the query builder.
 */
@DatabaseTable(tableName = "history")
public class HistoryModel {
    @DatabaseField(id = true)
    public int channelId;
    @DatabaseField(columnName = "orderPriority")
    public int orderPriority;

    public HistoryModel() {
    }

    public HistoryModel(int channelId, int orderPriority) {
        this.channelId = channelId;
        this.orderPriority = orderPriority;
    }
}
