// Stand-in for the platform's multi-language text field property (one text per row here).
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
}
