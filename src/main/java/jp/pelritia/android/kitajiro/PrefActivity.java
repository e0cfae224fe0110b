/*
 * Shows the settings screen built from the pref XML resource. Other code reads the chosen swipe
 * direction through a static method that reads the default shared preferences.
 */
package jp.pelritia.android.kitajiro;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PrefActivity extends PreferenceActivity {
    ListPreference swipelist;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);
        swipelist = (ListPreference) findPreference("swipe_key");
        swipelist.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object val) {
                // Returning true accepts every new value, so the list preference stores whatever
                // entry the user picks.
                return true;
            }
        });
    }

    public static String getSwipeDirection(Context c) {
        // Returns null when the default shared preferences hold no value for "swipe_key".
        return PreferenceManager.getDefaultSharedPreferences(c).getString("swipe_key", null);
        
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
 }
