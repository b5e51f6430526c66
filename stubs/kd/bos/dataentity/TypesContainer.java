// Stand-in for the platform's type registry: classes found by name, instances made with their
// no-arg constructor.
package kd.bos.dataentity;

public class TypesContainer {

    public static Class<?> getOrRegister(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("type not found: " + className, e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String className) {
        try {
            return (T) getOrRegister(className).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
