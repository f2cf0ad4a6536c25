// Stand-in for the platform's DateTimeEdit: the edit control of a date-time field.
package kd.bos.form.field;

public class DateTimeEdit extends DateEdit {
}
