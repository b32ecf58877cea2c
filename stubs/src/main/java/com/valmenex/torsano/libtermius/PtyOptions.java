// Stand-in for the native SSH library's pseudo-terminal request (libtermius PtyOptions).
package com.valmenex.torsano.libtermius;

public class PtyOptions {
    private final String terminalType;
    private final int columns;
    private final int rows;

    public PtyOptions(String terminalType, int columns, int rows) {
        this.terminalType = terminalType;
        this.columns = columns;
        this.rows = rows;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }
}
