// Stand-in for the platform's TextField: form metadata of a text field.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field {
}
