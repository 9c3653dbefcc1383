// Stand-in for the maker's messaging SDK preferences (not served anywhere): first-run flags kept
// in SharedPreferences, so a second launch is a returning user's.
package app.fcm;

import android.content.Context;
import android.content.SharedPreferences;

public class GCMPreferences {
    private final SharedPreferences preferences;

    public GCMPreferences(Context context) {
        preferences = context.getSharedPreferences("gcm_preferences", Context.MODE_PRIVATE);
    }

    public boolean isFirsttime() {
        return preferences.getBoolean("first_time", true);
    }

    public void setFirstTime(boolean firstTime) {
        preferences.edit().putBoolean("first_time", firstTime).apply();
    }

    public void setFirstTimenoti(boolean firstTime) {
        preferences.edit().putBoolean("first_time_noti", firstTime).apply();
    }
}
