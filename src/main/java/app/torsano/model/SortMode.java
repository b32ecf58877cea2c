/*
 * Pairs a sort key (name or size) with whether dot-prefixed entries are hidden.
 */
package app.torsano.model;

public enum SortMode {
    Size_hide,
    Size_show,
    Abc_hide,
    Abc_show
}
