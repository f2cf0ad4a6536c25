// Stand-in for the platform's IntegerEdit: the edit control of an integer field.
package kd.bos.form.field;

public class IntegerEdit extends FieldEdit {
}
