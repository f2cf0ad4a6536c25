// Stand-in for the platform's DateTimeField: form metadata of a date-time field.
package kd.bos.metadata.entity.commonfield;

public class DateTimeField extends DateField {
}
