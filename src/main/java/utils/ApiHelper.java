package utils;

import android.content.Context;

import com.dorvovik.dorvovik.Utils.HelperMethods;

import java.util.ArrayList;

/**
 * The app language as the backend and the locale want it, and the cached lists a screen loads
 * when it opens. The lists come from the local Paper book, as HelperMethods reads them.
 */
public class ApiHelper {

    public ApiHelper() {
    }

    /**
     * The two-letter locale code for a language name, e.g. "Tamil" gives "ta"; unknown names
     * give "hi".
     */
    public static String getLanguageCode(String language) {
        return HelperMethods.getLocaleLanguage(language);
    }

    /**
     * The backend's numeric id of the saved app language as a string ("1" English, "2" Hindi,
     * "3" Tamil, ...); no saved language counts as Hindi.
     */
    public static String getLanguage(Context context) {
        return HelperMethods.getLangugaeID(context);
    }

    /**
     * Same as getLanguage; sent with an upload as its "languageId".
     */
    public static String getLanguageId(Context context) {
        return HelperMethods.getLangugaeID(context);
    }

    /**
     * The ids the user has liked, from the stored "like_user" list (HelperMethods.getUser_likes);
     * the profile screens load it before the first page of videos.
     */
    public ArrayList<String> getSavedItems(Context context) {
        return new HelperMethods().getUser_likes(context);
    }

    /**
     * Same list as getSavedItems.
     */
    public ArrayList<String> getCachedTopicIds(Context context) {
        return new HelperMethods().getUser_likes(context);
    }

    /**
     * Same list as getSavedItems.
     */
    public ArrayList<String> getSavedAudioIds(Context context) {
        return new HelperMethods().getUser_likes(context);
    }

    /**
     * Same list as getSavedItems.
     */
    public ArrayList<String> getDownloadedLanguages(Context context) {
        return new HelperMethods().getUser_likes(context);
    }
}
