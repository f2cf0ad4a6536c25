// Stand-in for the platform's CheckBoxField: form metadata of a check-box (boolean) field.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field {
}
