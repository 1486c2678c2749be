package responses;

import com.android.volley.Response;
import com.dorvovik.dorvovik.upload_video.activities.UploadNewPage;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;
import models.CategoryItem;

/**
 * The categories for the upload screen (get_sub_category: a JSON array of {id, title,
 * hindi_title, tamil_title, ...}). Each becomes a CategoryItem titled in the app language (the
 * plain title when that language's title is missing); entries titled "None" are left out. The
 * category dialog gets the filled list, so an open dialog shows them at once.
 */
public class SubCategoryResponseListener implements Response.Listener<String> {

    public final UploadNewPage page;

    public SubCategoryResponseListener(UploadNewPage page) {
        this.page = page;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONArray categories = new JSONArray(response);
            String titleKey = titleKey(page.defLanguage);
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                String title = category.optString(titleKey);
                if (title.isEmpty()) {
                    title = category.optString("title");
                }
                if (title.isEmpty() || title.equals("None")) {
                    continue;
                }
                page.categoryList.add(new CategoryItem(String.valueOf(category.opt("id")), title));
            }
        } catch (Exception e) {
            Timber.tag("UploadNewAct").e("get_sub_category: %s", e.toString());
        }
        if (page.categoryDialog != null) {
            page.categoryDialog.setCategories(page.categoryList);
        }
    }

    /** The JSON key of a category's title in the given app language. */
    public static String titleKey(String language) {
        if (language == null) {
            return "title";
        }
        switch (language) {
            case "Hindi":
                return "hindi_title";
            case "Tamil":
                return "tamil_title";
            case "Telugu":
                return "telgu_title";
            case "Bengali":
                return "bengali_title";
            case "Kannada":
                return "kannada_title";
            case "Malayalam":
                return "malayalam_title";
            case "Gujrati":
                return "gujrati_title";
            case "Marathi":
                return "marathi_title";
            case "Punjabi":
                return "punjabi_title";
            case "Oriya":
                return "odia_title";
            case "English":
            default:
                return "title";
        }
    }
}
