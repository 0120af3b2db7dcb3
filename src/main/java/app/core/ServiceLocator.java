/*
 * One shared locator holds a map from class to instance, and getInstance is synchronized on it, so
 * the map is only used under that lock. A service constructor that asks for another service
 * re-enters the same lock on the same thread.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Application-wide registry of services. Nothing registers services up front: the first request
 * for a class builds its one instance with the no-argument constructor, later requests get the
 * same instance.
 */
public class ServiceLocator {
    private static final ServiceLocator locator = new ServiceLocator();

    private final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

    public static ServiceLocator get() {
        return locator;
    }

    /**
     * Returns the instance of the given class, creating it on first request. A service whose
     * constructor asks for other services gets them built first.
     */
    public synchronized <T> T getInstance(Class<T> type) {
        Object instance = instances.get(type);
        if (instance == null) {
            try {
                java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
                // Making the constructor accessible lets a service keep a private no-argument
                // constructor.
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (java.lang.reflect.InvocationTargetException e) {
                // The exception thrown by the constructor itself is unwrapped so the cause points
                // into the service code; a class with no no-argument constructor fails through the
                // next catch instead.
                throw new RuntimeException("Cannot create " + type.getName(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create " + type.getName(), e);
            }
            // The instance is stored only after construction succeeds, so a failed constructor is
            // tried again on the next request.
            instances.put(type, instance);
        }
        return type.cast(instance);
    }
}
