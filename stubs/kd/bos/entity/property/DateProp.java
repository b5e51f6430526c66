// Stand-in for the platform's date field property.
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {

    @Override
    public String getClientType() {
        return "date";
    }
}
