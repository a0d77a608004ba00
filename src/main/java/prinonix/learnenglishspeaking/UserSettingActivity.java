package prinonix.learnenglishspeaking;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Auto play, auto next and the conversation text size, read by ConversationsAtivity in onResume.
 */
public class UserSettingActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.user_settings);
    }
}
