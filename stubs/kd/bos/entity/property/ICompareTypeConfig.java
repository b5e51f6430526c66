// Stand-in for the platform's interface of a field that configures extra compare types.
package kd.bos.entity.property;

import kd.bos.entity.CompareTypeConfig;

public interface ICompareTypeConfig {

    /** The field's compare type configuration, or null. */
    CompareTypeConfig getCompareTypeConfig();
}
