package com.altarex.comet.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Columns and their values for one INSERT, kept in insertion order. Values come out as SQL
 * literals: strings quoted, numbers as they are, null as NULL.
 */
public class ValuePairs {

    private final List<String> columns = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public void put(String column, Object value) {
        columns.add(column);
        if (value == null) {
            values.add("NULL");
        } else if (value instanceof Number) {
            values.add(value.toString());
        } else {
            values.add("'" + value.toString().replace("'", "''") + "'");
        }
    }

    public String getColumns() {
        return String.join(", ", columns);
    }

    public String getValues() {
        return String.join(", ", values);
    }

}
