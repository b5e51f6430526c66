// Stand-in for the platform's design-time amount field metadata.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class AmountField extends Field<AmountField> {
}
