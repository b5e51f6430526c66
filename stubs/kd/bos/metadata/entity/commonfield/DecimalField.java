// Stand-in for the platform's design-time decimal field metadata.
package kd.bos.metadata.entity.commonfield;

public class DecimalField extends Field<DecimalField> {
}
