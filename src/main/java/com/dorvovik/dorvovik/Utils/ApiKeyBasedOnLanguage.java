package com.dorvovik.dorvovik.Utils;

/**
 * Names of the per-language JSON keys the server sends. Each mapping has a default, so every
 * input gives a key.
 */
public class ApiKeyBasedOnLanguage {

    /**
     * Maps a language name, as stored under "language", to the hashtag description key. The keys
     * keep the server's spelling "descpription". Punjabi and Oriya read the English text, and
     * Malayalam, Gujrati, Marathi and any unknown name read the Hindi text.
     */
    public static String getChallengeKeyFromLanguage(String language) {
        switch (language) {
            case "English":
            case "Punjabi":
            case "Oriya":
                return "en_descpription";
            case "Tamil":
                return "ta_descpription";
            case "Telugu":
                return "te_descpription";
            case "Bengali":
                return "bn_descpription";
            case "Kannada":
                return "kn_descpription";
            case "Hindi":
            default:
                return "hi_descpription";
        }
    }

    /**
     * Maps a language id, as given by HelperMethods.getLangugaeID, to the notification title key.
     * English ("1") reads the plain "title"; "2" and any unknown id read "hindi_title".
     */
    public static String getNotificationTitleKeyFromLanguage(String languageId) {
        switch (languageId) {
            case "1":
                return "title";
            case "3":
                return "tamil_title";
            case "4":
                return "telgu_title";
            case "5":
                return "bengali_title";
            case "6":
                return "kannada_title";
            case "7":
                return "malayalam_title";
            case "8":
                return "gujrati_title";
            case "9":
                return "marathi_title";
            case "10":
                return "punjabi_title";
            case "11":
                return "odia_title";
            default:
                return "hindi_title";
        }
    }
}
