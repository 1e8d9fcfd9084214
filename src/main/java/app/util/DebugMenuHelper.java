/*
 * Builds debug menu items and preference entries that open diagnostic dialogs: the configured
 * affiliate id, the push registration id with a copy-to-clipboard button, the current user id, and
 * a dialog that deliberately crashes the app with a typed message. Each add/create method only
 * wires a click listener to a private show method, so menu and preference entries for the same
 * check behave identically. The user id is fetched off the UI thread by UserIdTask, which shows a
 * progress dialog before the fetch and replaces it with a result dialog afterwards. isDebuggable
 * lets callers decide whether to offer these entries.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sydania.news.model.config.AppConfig;
import com.urbanairship.UAirship;

import app.config.AppConfigManager;
import app.push.PushProvider;
import app.push.PushProviderManager;
import app.res.StringRes;
import app.user.UserManager;

import java.io.IOException;

/**
 * This class adds debug menu items including 1) "Check Affiliate ID", 2) "Check Push Registration ID", 3) "Manual Crash", 4) "Check User ID".
 */
public class DebugMenuHelper {
	
	/**
	 * Adds the entry to the given menu and returns it so the caller can position or hide it;
	 * returning true from the listener marks the click as handled.
	 */
	public static MenuItem addMenuItemForCheckAffiliateId(final Context context, Menu menu) {
        MenuItem menuItem = menu.add(StringRes.check_affiliate_id);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showAffiliateId(context);
                return true;
            }
        });
        return menuItem;
    }
	
	public static MenuItem addMenuItemForCheckUserId(final Context context, Menu menu) {
	    MenuItem menuItem = menu.add(StringRes.check_user_id);
	    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        @Override
	        public boolean onMenuItemClick(MenuItem item) {
	            showUserId(context);
	            return true;
	        }
	    });
	    return menuItem;
	}
	
	public static MenuItem addMenuItemForManualCrash(final Context context, Menu menu) {
        MenuItem menuItem = menu.add(StringRes.manual_crash);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showManualCrash(context);
                return true;
            }
        });
        return menuItem;
    }
	
	/**
     * This method creates preference item "Check Affiliate ID".
     */
    @SuppressWarnings("deprecation")
    public static Preference createPreferenceForCheckAffiliateId(final Context context) {

        // The Preference is built in code, so the caller must add it to a PreferenceScreen for it
        // to appear.
        Preference pref = new Preference(context);
        pref.setTitle(StringRes.check_affiliate_id);
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showAffiliateId(context);
                return true;
            }
        });

        return pref;
    }

    /**
     * This method creates preference item "Check Push Registration ID", showing the registration ID from the default
     * push provider or from Urban Airship.
     */
    public static Preference createPreferenceForCheckPushRegistrationId(final Context context) {

        Preference notifPref = new Preference(context);
        notifPref.setTitle(StringRes.check_push_registration_id);
        notifPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                showPushRegistrationId(context);
                return true;
            }
        });

        return notifPref;
    }

  /**
     * This method creates preference item "Check User ID".
     */
    @SuppressWarnings("deprecation")
    public static Preference createPreferenceForCheckUserId(final Context context) {

        final Preference pref = new Preference(context);
        pref.setTitle(StringRes.check_user_id);
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showUserId(context);
                return true;
            }
        });

        return pref;
    }

    /**
     * This method creates preference item "Manual Crash".
     */
    @SuppressWarnings("deprecation")
    public static Preference createPreferenceForManualCrash(final Context context) {

        final Preference pref = new Preference(context);
        pref.setTitle(StringRes.manual_crash);
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showManualCrash(context);
                return true;
            }
        });

        return pref;
    }
    
    private static void showAffiliateId(Context context) {
        AppConfig config = AppConfigManager.getInstance().getAppConfig();
        // Reads the affiliate id from the current app config; String.valueOf turns a null id into
        // the text "null" instead of failing.
        String affiliateId = config.customer.getAffiliateId();
        
        new AlertDialog.Builder(context)
                .setTitle(StringRes.affiliate_id)
                .setMessage(String.valueOf(affiliateId))
                .setPositiveButton(android.R.string.ok, null).show();
    }
    
    private static void showManualCrash(final Context context) {
    	
    	final EditText editText = new EditText(context);
        editText.setHint(StringRes.crash_message_hint);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Throwing from the dialog's click callback propagates on the UI thread and
                    // terminates the app, carrying the typed text as the exception message; an
                    // empty field gives an empty message.
                    throw new RuntimeException(editText.getText().toString());
                }
            }
        };

        new AlertDialog.Builder(context)
                .setTitle(StringRes.manual_crash_title)
                .setView(editText)
                .setCancelable(true)
                .setPositiveButton(StringRes.crash, listener)
                .setNegativeButton(android.R.string.cancel, null).show();
    }
    
    private static void showPushRegistrationId(final Context context) {
        String id = "";
        String title;
        final PushProvider provider = PushProviderManager.getInstance(context).getDefaultProvider();
        AppConfigManager configManager = AppConfigManager.getInstance();
        // The config is only read when the manager reports it initialized; otherwise the UAirship
        // fallback below is skipped.
        AppConfig config = configManager.initialized() ? configManager.getAppConfig() : null;

        // A registered default provider wins. The UAirship channel id is used only when no
        // provider exists and the config names urbanAirship as the default push provider.
        if (provider != null) {
            id = provider.getPushRegistrationId();
        } else if (config != null && config.pushBehavior.defaultProvider.equals("urbanAirship")) {
            id = UAirship.shared().getPushManager().getChannelId();
        }

        // Null and empty ids both become an empty message under the not-found title, and the copy
        // button then places an empty string on the clipboard.
        if (TextUtils.isEmpty(id)) {
            id = "";
            title = context.getString(StringRes.push_registration_id_not_found);
        } else {
            title = context.getString(StringRes.push_registration_id);
        }

        // Effectively final copy captured by the anonymous copy listener.
        final String copiedId = id;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(id)
                .setPositiveButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip's label is the copied_to_clipboard text; the clip content is
                        // the id.
                        ClipData clip = ClipData.newPlainText(context.getResources().getString(StringRes.copied_to_clipboard), copiedId);
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(context, StringRes.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private static void showUserId(Context context) {
        new UserIdTask(context).execute();
    }

    public static boolean isDebuggable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the installed application's flags, which reflects the
        // build's debuggable setting rather than anything set at runtime.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }
    
    /**
     * Runs UserManager.getUser() on a background thread. AsyncTask calls onPreExecute,
     * doInBackground and onPostExecute in that order, which is why progressDialog, created in the
     * first, can be dismissed unconditionally in the last.
     */
    private static class UserIdTask extends AsyncTask<Void, Void, String> {

        private final String tag = UserIdTask.class.getSimpleName();
        private ProgressDialog progressDialog;
        private final Context context;
        /**
         * Set only by doInBackground when the fetch fails, then shown as the error message in
         * onPostExecute.
         */
        private Exception exception = null;

        public UserIdTask(Context c) {
            this.context = c;
        }

        @Override
        protected String doInBackground(Void... params) {
            final UserManager userManager = UserManager.getInstance();
            try {
                // Only IOException is captured here; a null id without an exception still reaches
                // onPostExecute as null.
                return userManager.getUser().getId();
            } catch (IOException e) {
                Log.d(tag, "Failed to get user", e);
                exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String id) {
            super.onPostExecute(id);
            progressDialog.dismiss();
            String title;
            String message;
            // A null id always takes the error branch; if no exception was recorded, the message
            // reads "null".
            if (id == null) {
                title = context.getString(StringRes.user_id_error);
                message = String.valueOf(exception);
            } else {
                title = context.getString(StringRes.user_id);
                message = id;
            }

            new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress dialog on the UI thread before the fetch starts, with no title
            // and the user id label as its message.
            this.progressDialog = ProgressDialog.show(context, null, context.getString(StringRes.user_id));
        }

    }
}
