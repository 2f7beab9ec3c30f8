/*
 * Orders radio stations by name with case-sensitive String.compareTo; a null name throws.
 */
package utils;

import data_base.models.RadioStation;

import java.util.Comparator;

public class RadioStationComparator implements Comparator<RadioStation> {
    @Override
    public int compare(RadioStation rs1, RadioStation rs2) {
        return rs1.getName().compareTo(rs2.getName());
    }
}
