/*
 * Serializable holder for a radio station plus two short codes, state and type. The values are set
 * once in the constructor, and with no setters they are only read afterward.
 */
package widget;

import data_base.models.RadioStation;

import java.io.Serializable;

public class WidgetDataWrapper implements Serializable {
    /**
     * Despite its name, this field holds a whole RadioStation, not a name.
     */
    private RadioStation stationName;
    private short state;
    private short type;

    public WidgetDataWrapper(RadioStation stationName, short state, short type) {
        this.stationName = stationName;
        this.state = state;
        this.type = type;
    }

    public RadioStation getRadioStation() {
        return stationName;
    }

    public short getState() {
        return state;
    }

    public short getType() {
        return type;
    }
}
