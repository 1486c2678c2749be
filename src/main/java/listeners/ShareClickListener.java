/*
 * Handles one button of the own-profile share dialog for each listener instance, with the code
 * fixed at construction picking the target. The listener copies the URL to the clipboard, passes
 * it to a helper for one of three networks, or sends it as plain text through an ACTION_SEND
 * intent that can be pinned to one app's package. Afterwards it looks up the platform name by the
 * same code and records it against the page's user id. The dialog is dismissed whether or not the
 * share threw.
 */
package listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dorvovik.dorvovik.CurrentUserProfilePage;
import com.dorvovik.dorvovik.Utils.HelperMethods;

import utils.AnalyticsTracker;

/**
 * Buttons of the own-profile share dialog, by code: 0 copies the profile link, 1 Facebook,
 * 2 Twitter, 3 LinkedIn, 4 any app (system chooser), 5 Instagram, 6 Telegram. The share is
 * recorded with its platform and the dialog closes.
 */
public class ShareClickListener implements View.OnClickListener {

    /**
     * Indexed by code, so the order must match the switch cases, and code 4 (the chooser) is
     * recorded as "other". A new case needs a name appended here, or the bounds check below skips
     * recording it.
     */
    private static final String[] PLATFORMS = {"link", "facebook", "twitter", "linkedin", "other",
            "instagram", "telegram"};

    private final CurrentUserProfilePage page;
    private final String url;
    private final int code;

    public ShareClickListener(CurrentUserProfilePage page, String url, int code) {
        this.page = page;
        this.url = url;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        // Any exception in sharing or recording is caught here, for example
        // ActivityNotFoundException when the pinned Instagram or Telegram package is not
        // installed. In that case the share is not recorded, but the dialog still closes.
        try {
            switch (code) {
                case 0: {
                    // Prefers the clipboard manager cached on the page and fetches the system
                    // service only when that is null.
                    ClipboardManager clipboard = page.clipboardManager != null ? page.clipboardManager
                            : (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("profile", url));
                    Toast.makeText(page, "Link copied", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1:
                    HelperMethods.shareTopicOnFacebook(url, page);
                    break;
                case 2:
                    HelperMethods.shareTopicOnTwitter(url, page);
                    break;
                case 3:
                    HelperMethods.shareTopicOnLinkedin(url, page);
                    break;
                case 4:
                    page.startActivity(Intent.createChooser(textIntent(null), "Share profile"));
                    break;
                case 5:
                    page.startActivity(textIntent("com.instagram.android"));
                    break;
                case 6:
                    page.startActivity(textIntent("org.telegram.messenger"));
                    break;
                default:
                    break;
            }
            // Codes past the last platform name fall to the default case and record nothing.
            if (page.essentials != null && code < PLATFORMS.length) {
                AnalyticsTracker.getUserActions(page).setProfile_share("" + page.essentials.id, PLATFORMS[code]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept outside the try, so the dialog closes even when sharing or recording failed.
        if (page.shareDialog != null) {
            page.shareDialog.dismiss();
        }
    }

    /**
     * With a null targetPackage the intent stays open to any app, which is how the chooser uses
     * it; otherwise only that package can receive it.
     */
    private Intent textIntent(String targetPackage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        if (targetPackage != null) {
            intent.setPackage(targetPackage);
        }
        return intent;
    }
}
