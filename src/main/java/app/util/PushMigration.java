package app.util;

public final class PushMigration {

    private PushMigration() {
    }

    /**
     * Push settings left by the older ("Raycom") app would be moved here; this app version has none to move.
     */
    public static void checkRaycomMigrationPushNotificationSettings() {
    }
}
