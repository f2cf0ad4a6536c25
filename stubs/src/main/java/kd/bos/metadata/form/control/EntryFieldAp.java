// Stand-in for the platform's EntryFieldAp: the appearance of a field as a column of an entry grid.
package kd.bos.metadata.form.control;

public class EntryFieldAp extends FieldAp {
}
