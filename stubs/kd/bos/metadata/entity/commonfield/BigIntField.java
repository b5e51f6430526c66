// Stand-in for the platform's design-time long integer field metadata.
package kd.bos.metadata.entity.commonfield;

public class BigIntField extends Field<BigIntField> {
}
