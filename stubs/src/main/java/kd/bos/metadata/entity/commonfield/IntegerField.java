// Stand-in for the platform's IntegerField: form metadata of an integer field.
package kd.bos.metadata.entity.commonfield;

public class IntegerField extends Field {
}
