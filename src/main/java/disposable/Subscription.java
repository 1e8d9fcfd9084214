/*
 * One-method interface implemented by anything that can be disposed.
 */
package disposable;

public interface Subscription {
    void dispose();
}
