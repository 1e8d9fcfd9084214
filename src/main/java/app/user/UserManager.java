/*
 * Lazily created singleton that gives the app one User whose id is kept in Prefs under user_id.
 * Construction loads the stored id, or generates a random UUID when none exists. It then saves the
 * id back and wraps it in a User.
 */
package app.user;

import app.account.User;
import app.util.Prefs;

import java.io.IOException;
import java.util.UUID;

public class UserManager {
    private static UserManager instance;

    private User user;

    private UserManager() {
        user = createUser();
    }

    private String generateId() {
        return UUID.randomUUID().toString();
    }

    private void saveId(String id) {
        Prefs.setPref("user_id", id);
    }

    private String loadId() {
        // A stored id wins; otherwise a new random UUID string is made, so the first run creates
        // the id and later runs reuse it.
        return Prefs.exists("user_id") ? Prefs.getPref("user_id", null) : generateId();

    }

    private User createUser() {
        String userId = loadId();
        // Saving a freshly generated id is what makes it persist for later runs.
        saveId(userId);
        return new User(userId);
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public synchronized User getUser() throws IOException {
        if (user == null) {
            user = createUser();
        }
        return user;
    }
}
