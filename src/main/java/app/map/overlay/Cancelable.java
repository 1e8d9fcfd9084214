/*
 * Lets long-running work poll whether its caller has canceled it.
 */
package app.map.overlay;

public interface Cancelable {
    boolean isCanceled();
}
