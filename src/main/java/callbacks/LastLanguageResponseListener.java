package callbacks;

import com.android.volley.Response;
import com.dorvovik.dorvovik.upload_video.activities.UploadNewPage;

import org.json.JSONObject;

import timber.log.Timber;
import utils.LanguageUtils;

/**
 * The language of the user's last video ({"language_id": "2"}) preselects the upload screen's
 * language. Without one (missing, empty or 0, or an unreadable answer) the app language is
 * preselected.
 */
public class LastLanguageResponseListener implements Response.Listener<String> {

    public final UploadNewPage page;

    public LastLanguageResponseListener(UploadNewPage page) {
        this.page = page;
    }

    @Override
    public void onResponse(String response) {
        String code = "";
        try {
            code = new JSONObject(response).optString("language_id", "");
        } catch (Exception e) {
            Timber.tag("UploadNewAct").e("get_user_last_vid_lang: %s", e.toString());
        }
        if (code.isEmpty() || code.equals("0") || !isKnown(code)) {
            code = LanguageUtils.getLanguageId(page.defLanguage);
        }
        page.setLanguageFromCode(code);
    }

    public boolean isKnown(String code) {
        try {
            int index = Integer.parseInt(code);
            return page.languages != null && index > 0 && index < page.languages.length;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
