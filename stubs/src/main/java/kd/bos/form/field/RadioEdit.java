// Stand-in for the platform's RadioEdit: a radio-button edit control.
package kd.bos.form.field;

public class RadioEdit extends FieldEdit {
}
