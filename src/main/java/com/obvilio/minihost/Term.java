package com.obvilio.minihost;

/**
 * The terminal's size, in columns and rows.
 */
public class Term {

    public int columns;
    public int rows;

    public Term(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }
}
