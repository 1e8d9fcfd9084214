/*
 * Holds a user id, fixed at construction and read-only afterward.
 */
package app.account;

public class User {
    private final String id;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
