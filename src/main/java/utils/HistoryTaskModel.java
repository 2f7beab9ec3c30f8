/*
 * Holds a single private text field and has no methods.
 */
package utils;

public class HistoryTaskModel {

    private String text;
}
