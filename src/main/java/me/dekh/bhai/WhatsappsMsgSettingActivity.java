/*
 * Shows the preference screen inflated from the whatsapp_settings XML resource, and
 * PreferenceActivity writes each edit straight to the default SharedPreferences.
 */
package me.dekh.bhai;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen with one field: the message that CodeFinalActivity sends with a WhatsApp share.
 * It is kept in the default SharedPreferences under MESSAGE_KEY.
 */
public class WhatsappsMsgSettingActivity extends PreferenceActivity {
    /**
     * The preference in the XML carries this same key, which is how the screen's field and the
     * stored value are matched.
     */
    public static final String MESSAGE_KEY = "whatsapp_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.whatsapp_settings);
    }
}
