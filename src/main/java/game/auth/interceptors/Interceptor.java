/*
 * Declares one chain step that gets a Chain and either calls proceed or stops.
 */
package game.auth.interceptors;

public interface Interceptor<T extends Interceptor.Chain> {

    interface Chain {
        void proceed();
    }

    void intercept(T chain);
}
