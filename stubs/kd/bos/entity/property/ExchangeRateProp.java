// Stand-in for the platform's exchange rate field property.
package kd.bos.entity.property;

public class ExchangeRateProp extends DecimalProp {
}
