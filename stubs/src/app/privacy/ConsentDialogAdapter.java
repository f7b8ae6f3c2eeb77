package app.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import app.config.FliConfigAccessorsKt;
import app.ui.base.BaseActivity;

/**
 * Stand-in for the consent management platform's SDK behind PrivacyConsent's adapter (not served
 * here). It shows a consent dialog with accept and decline, keeps the choice in SharedPreferences
 * and answers from it; before any choice it answers as the adapter's defaults do (consent is
 * missing while the config blocks the launch).
 */
public class ConsentDialogAdapter implements PrivacyConsent.ConsentAdapter {
    private static final String CHOICE = "consent_given";
    private final SharedPreferences prefs;

    public ConsentDialogAdapter(Context context) {
        prefs = context.getSharedPreferences("privacy_consent", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isConsentGiven() {
        return prefs.getBoolean(CHOICE, !FliConfigAccessorsKt.getPrivacyConfig().getLaunchBlocked());
    }

    @Override
    public boolean isPersonalized() {
        return isConsentGiven();
    }

    @Override
    public void acceptConsent() {
        prefs.edit().putBoolean(CHOICE, true).apply();
    }

    @Override
    public void declineConsent() {
        prefs.edit().putBoolean(CHOICE, false).apply();
    }

    /** The buttons go through PrivacyConsent, which also drops its cached answers. */
    @Override
    public void showConsentDialog(BaseActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("We and our partners use data on this device to personalise ads and to measure viewing. "
                        + "Do you accept?")
                .setPositiveButton("Accept", (dialog, which) -> PrivacyConsent.INSTANCE.acceptConsent())
                .setNegativeButton("Decline", (dialog, which) -> PrivacyConsent.INSTANCE.declineConsent())
                .setCancelable(false)
                .show();
    }
}
