/*
 * Base activity that localises its context to the saved language, loads the shared AppPrefs from
 * App and applies the stored theme during onCreate. On resume it recreates itself when the stored
 * theme index has changed since then. Subclasses must call super.onCreate before inflating any
 * layout, because setTheme only affects views inflated after it.
 */
package app.ui.tasks;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.landario.recoverbin.utils.Utils;

import app.prefs.AppPrefs;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;

import java.util.Locale;

public class ThemedActivity extends AppCompatActivity {

    public int themeIndex = 0;
    public AppPrefs prefs;

    @Override
    public void attachBaseContext(Context context) {
        // This runs before onCreate, so resources resolved through this context already use the
        // saved language; the device's current language is passed to savedLanguage along with the
        // context.
        super.attachBaseContext(Utils.applyLanguage(context, Utils.savedLanguage(context, Locale.getDefault().getLanguage())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.applyLanguage(this, Utils.language(this));

        // get prefs
        prefs = ((App) getApplicationContext()).getPreferences();

        // apply theme
        applyTheme();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks up a theme changed in another screen; setTheme on a running activity only affects
        // views inflated afterwards, so the activity is recreated and onCreate applies it.
        if (prefs.getThemeIndex() != themeIndex)
            recreate();
    }

    public void applyTheme() {

        // The index is cached so onResume can tell whether it changed. Index 0 and any value
        // outside 1 to 16 fall to the default theme; for example, 9 selects DarkBlack.
        themeIndex = prefs.getThemeIndex();
        switch (themeIndex) {
            case 1:
                setTheme(R.style.AppTheme_NoActionBar_Black);
                break;
            case 2:
                setTheme(R.style.AppTheme_NoActionBar_Pink);
                break;
            case 3:
                setTheme(R.style.AppTheme_NoActionBar_Purple);
                break;
            case 4:
                setTheme(R.style.AppTheme_NoActionBar_Teal);
                break;
            case 5:
                setTheme(R.style.AppTheme_NoActionBar_Green);
                break;
            case 6:
                setTheme(R.style.AppTheme_NoActionBar_BlueGrey);
                break;
            case 7:
                setTheme(R.style.AppTheme_NoActionBar_Amber);
                break;
            case 8:
                setTheme(R.style.AppTheme_NoActionBar_Indigo);
                break;
            case 9:
                setTheme(R.style.AppTheme_NoActionBar_DarkBlack);
                break;
            case 10:
                setTheme(R.style.AppTheme_NoActionBar_DarkPink);
                break;
            case 11:
                setTheme(R.style.AppTheme_NoActionBar_DarkPurple);
                break;
            case 12:
                setTheme(R.style.AppTheme_NoActionBar_DarkTeal);
                break;
            case 13:
                setTheme(R.style.AppTheme_NoActionBar_DarkGreen);
                break;
            case 14:
                setTheme(R.style.AppTheme_NoActionBar_DarkBlueGrey);
                break;
            case 15:
                setTheme(R.style.AppTheme_NoActionBar_DarkAmber);
                break;
            case 16:
                setTheme(R.style.AppTheme_NoActionBar_DarkIndigo);
                break;
            default:
                setTheme(R.style.AppTheme_NoActionBar);
        }
    }
}
