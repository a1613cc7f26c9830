/*
 * Class.forName with the caller's class loader, which also initializes the class.
 */
package app.capture;

/**
 * Looks up classes the SDK cannot name at compile time.
 */
public class ReflectionUtils {

    public static Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
