// Stand-in for the platform's ComboEdit: the edit control of a combo field.
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
