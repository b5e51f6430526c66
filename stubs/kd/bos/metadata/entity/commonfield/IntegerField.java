// Stand-in for the platform's design-time integer field metadata.
package kd.bos.metadata.entity.commonfield;

public class IntegerField extends Field<IntegerField> {
}
