// Stand-in for the platform's user field property: a reference to a user.
package kd.bos.entity.property;

public class UserProp extends BasedataProp {

    public UserProp() {
        setBaseEntityId("bos_user");
    }
}
