// Stand-in for the platform's design-time text field metadata.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field<TextField> {
}
