// Stand-in for the platform's BigIntField: form metadata of a big-integer field (precision and scale).
package kd.bos.metadata.entity.commonfield;

public class BigIntField extends DecimalField {
}
