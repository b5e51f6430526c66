// Stand-in for the platform's multi-language text interface.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();

    void setLocaleValue(String value);
}
