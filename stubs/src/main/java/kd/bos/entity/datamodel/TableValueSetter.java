// Stand-in for the platform's TableValueSetter: rows of field values to create entry rows from in one batch.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    /** Adds a field; values, if any, go to the rows already added, in order. */
    public void addField(String field, Object... values) {
        fields.add(field);
        for (int r = 0; r < rows.size(); r++) {
            Object[] row = Arrays.copyOf(rows.get(r), fields.size());
            row[fields.size() - 1] = values != null && r < values.length ? values[r] : null;
            rows.set(r, row);
        }
    }

    /** Adds a row: one value per field, in field order. */
    public void addRow(Object... values) {
        rows.add(Arrays.copyOf(values, fields.size()));
    }

    List<String> getFields() {
        return fields;
    }

    int getRowCount() {
        return rows.size();
    }

    Object getValue(int fieldIndex, int rowIndex) {
        return rows.get(rowIndex)[fieldIndex];
    }
}
