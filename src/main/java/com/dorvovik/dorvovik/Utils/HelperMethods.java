/*
 * Converts server JSON into the app's model objects and keeps small helpers beside them: language
 * name and id mapping, comma-joined lists cached in Paper, share intents, and tweaks to bottom
 * navigation and tab views. The topic and video-byte parsers each localise a Category, fill a
 * Topic with strict or lenient getters, resolve the playable URL by a three-step fallback among
 * video_cdn, question_video and backup_url, then attach preview comments and an author User.
 * Comments are parsed by one private method that reads likes from the instance field user_likes.
 * Every parser that takes a like list overwrites that field, so one call leaves state that feeds
 * the next call on the same instance. Most parsers return null on a JSONException; the lenient
 * ones fill what they can.
 */
package com.dorvovik.dorvovik.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.CategoryWithVideoBytes;
import com.dorvovik.dorvovik.data.Comment;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.data.User;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mixes static helpers with instance methods. The instance methods share the user_likes field, so
 * comment parsing on one object depends on which like list was last passed to it.
 */
public class HelperMethods {

    /**
     * Follow list shared by every instance. Each topic parser overwrites it with its argument,
     * while the follow flags themselves are computed from that argument directly.
     */
    private static ArrayList<String> users_follow;
    private static ArrayList<User> following_users;
    /**
     * Comment ids the current user has liked, as strings. getUser_likes and each topic parser set
     * it, and getTopicForAudioTimeline reads it because it takes no list of its own. That method
     * therefore sees whatever the previous call on this instance stored, or null if none did.
     */
    private ArrayList<String> user_likes;
    public static final String TAG = "HelperMethods";

    /**
     * Reads the cached language name and maps it to the server's numeric language id as a string.
     * For example, a stored "Tamil" gives "3". A missing, empty or unrecognised name gives "2",
     * the id used for Hindi. Paper.init runs first so the read works even when no other Paper call
     * came before.
     */
    public static String getLangugaeID(Context context) {
        Paper.init(context);
        String language = Paper.book().read("language");
        if (language == null || language.isEmpty()) {
            language = "Hindi";
        }

        switch (language) {
            case "Hindi":
                language = "2";
                break;
            case "English":
                language = "1";
                break;
            case "Tamil":
                language = "3";
                break;
            case "Telugu":
                language = "4";
                break;
            case "Bengali":
                language = "5";
                break;
            case "Kannada":
                language = "6";
                break;
            case "Malayalam":
                language = "7";
                break;
            case "Gujrati":
                language = "8";
                break;
            case "Marathi":
                language = "9";
                break;
            case "Punjabi":
                language = "10";
                break;
            case "Oriya":
                language = "11";
                break;
            default:
                language = "2";
                break;
        }
        return language;
    }

    /**
     * Maps a language name to its two-letter ISO 639-1 code for building a Locale; for example,
     * "Bengali" gives "bn" and any unknown name gives "hi". A null argument throws
     * NullPointerException, as any Java switch on a null String does.
     */
    public static String getLocaleLanguage(String language) {
        switch (language) {
            case "Hindi":
                language = "hi";
                break;
            case "English":
                language = "en";
                break;
            case "Tamil":
                language = "ta";
                break;
            case "Telugu":
                language = "te";
                break;
            case "Bengali":
                language = "bn";
                break;
            case "Kannada":
                language = "kn";
                break;
            case "Malayalam":
                language = "ml";
                break;
            case "Gujrati":
                language = "gu";
                break;
            case "Marathi":
                language = "mr";
                break;
            case "Punjabi":
                language = "pa";
                break;
            case "Oriya":
                language = "or";
                break;
            default:
                language = "hi";
                break;
        }
        return language;
    }

    /**
     * Uses the same name-to-id table as getLangugaeID, but takes the name as an argument instead
     * of reading the cache. "Hindi" has no case of its own and reaches "2" through default, as
     * does any unknown name. A null argument throws NullPointerException from the switch.
     */
    public static String getLanguageId(String language) {
        switch (language) {
            case "English":
                language = "1";
                break;
            case "Tamil":
                language = "3";
                break;
            case "Telugu":
                language = "4";
                break;
            case "Bengali":
                language = "5";
                break;
            case "Kannada":
                language = "6";
                break;
            case "Malayalam":
                language = "7";
                break;
            case "Gujrati":
                language = "8";
                break;
            case "Marathi":
                language = "9";
                break;
            case "Punjabi":
                language = "10";
                break;
            case "Oriya":
                language = "11";
                break;
            default:
                language = "2";
        }
        return language;
    }

    /**
     * Loads liked comment ids from the comma-joined "like_user" entry and also keeps the result in
     * user_likes. A stored "12,15," yields [12, 15] because String.split drops trailing empty
     * strings. A stored empty string yields a one-element list holding "", and a missing entry
     * gives an empty list.
     */
    public ArrayList<String> getUser_likes(Context context) {
        user_likes = new ArrayList<>();
        Paper.init(context);
        String liked = Paper.book().read("like_user");
        if (liked != null) {
            user_likes = new ArrayList<>(Arrays.asList(liked.split(",")));
        }
        return user_likes;
    }

    /**
     * Writes the list in the format getUser_likes reads, each id followed by a comma, so [12, 15]
     * becomes "12,15,". An empty list writes "", which reads back as [""]. An id containing a
     * comma would split into two on the next read.
     */
    public void updateUserLikes(Context context, ArrayList<String> user_likes) {

        Paper.init(context);
        String liked = "";
        for (String like : user_likes) {
            liked += like + ",";
        }
        Paper.book().write("like_user", liked);
    }

    /**
     * Unlike its neighbours it does not call Paper.init, so Paper must already be initialised by
     * an earlier call. Null and empty both come back as "", so callers only need to test
     * isEmpty().
     */
    public String getCurrentUserId(Context context) {
        String user_id = Paper.book().read("user_id");
        if (user_id == null || user_id.isEmpty()) {
            return "";
        }
        return user_id;
    }

    /**
     * Static counterpart of updateUserLikes for the "follow_user" entry, using the same
     * trailing-comma format; for example, [7, 9] is stored as "7,9,". It only writes, and nothing
     * in this class reads the entry back.
     */
    public static void updateUserFollowers(Context context, ArrayList<String> users_follow) {
        Paper.init(context);
        String follower = "";
        for (String follow : users_follow) {
            follower += follow + ",";

        }
        Paper.book().write("follow_user", follower);
    }

    /**
     * Returns the cached "categories" entry split on commas. A null or empty entry returns a fresh
     * empty list rather than [""], unlike getUser_likes.
     */
    public ArrayList<String> getCategoryArrayFromCache(Context context) {
        String categories;
        Paper.init(context);
        categories = Paper.book().read("categories");
        if (categories != null && !categories.isEmpty()) {
            return new ArrayList<>(Arrays.asList(categories.split(",")));
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the cached language name, defaulting to "Hindi" on null or empty. This is the same
     * fallback the parsers below apply before localising category titles.
     */
    public String getUserLanguageFromCache(Context context) {
        String language;
        Paper.init(context);
        language = Paper.book().read("language");
        if (language == null || language.isEmpty()) {
            language = "Hindi";
        }
        return language;
    }

    /**
     * Parses every element of a category array with getCategoryFromObject and keeps the input
     * order. The try sits inside the loop, so an element that is not a JSON object is logged and
     * skipped while the rest still parse.
     */
    public ArrayList<Category> getCategoryList(JSONArray jsonArray, String language) {
        ArrayList<Category> categories = new ArrayList<>();


        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Category category = getCategoryFromObject(jsonArray.getJSONObject(i), language);
                categories.add(category);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return categories;
    }

    /**
     * Builds a Topic for feeds that need only one preview comment, the author and the follow
     * state. The steps run in a fixed order: localise the category, construct the Topic, copy
     * counters and stream fields, resolve the playable URL, pick one comment, then build the
     * author. A missing required key, such as category, any of the three comment arrays, user or
     * userprofile, throws JSONException, and the whole result becomes null.
     */
    public Topic getTopicFromJson(JSONObject jsonObject, ArrayList<String> users_follow, ArrayList<String> user_likes, Context context) {
        HelperMethods.users_follow = users_follow;
        this.user_likes = user_likes;
        try {
            JSONObject categoryJ = jsonObject.getJSONObject("category");
            JSONArray video_comments = jsonObject.getJSONArray("video_comments");
            JSONArray audio_comments = jsonObject.getJSONArray("audio_comments");
            JSONArray text_comments = jsonObject.getJSONArray("text_comments");

            String language = new String();
            Paper.init(context);
            language = Paper.book().read("language");
            if (language == null || language.isEmpty()) {
                language = "Hindi";
            }

            // A language_id on the topic replaces the cached language name before the category
            // title is chosen, so the cache only matters for topics without that key.
            if(jsonObject.has("language_id"))
                language = jsonObject.getString("language_id");

            Category category = getCategoryFromObject(categoryJ, language);

            JSONObject userJsonObject = jsonObject.getJSONObject("user");
            // getInt, getString and getBoolean are strict, so a missing or mistyped id, title,
            // question_audio, question_video, slug, date, is_media, language_id or thumbnail
            // aborts the parse. The view and comment counts go through JsonUtils instead and do
            // not throw.
            Topic topic = new Topic("" + jsonObject.getInt("id"),
                    jsonObject.getString("title"),
                    jsonObject.getString("question_audio"),
                    jsonObject.getString("question_video"),
                    jsonObject.getString("slug"),
                    jsonObject.getString("date"),
                    "" + jsonObject.getBoolean("is_media"),
                    jsonObject.getString("language_id"),
                    jsonObject.getString("thumbnail"),
                    "" + JsonUtils.getJsonValueFromKey(jsonObject, "view_count"),
                    "" + JsonUtils.getJsonValueFromKey(jsonObject, "comment_count"),
                    "" + userJsonObject.getInt("id"),
                    category);
            topic.setWhatsapp_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "whatsapp_share_count"));
            topic.setFacebook_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "facebook_share_count"));
            topic.setLinkedin_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "linkedin_share_count"));
            topic.setTwitter_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "twitter_share_count"));
            topic.setDownloaded_url(JsonUtils.getJsonValueFromKey(jsonObject,"downloaded_url"));

            topic.setM3u8_content(JsonUtils.getJsonValueFromKey(jsonObject,"m3u8_content"));
            topic.setAudio_m3u8_content(JsonUtils.getJsonValueFromKey(jsonObject,"audio_m3u8_content"));
            topic.setVideo_m3u8_content(JsonUtils.getJsonValueFromKey(jsonObject,"video_m3u8_content"));

            // video_cdn and backup_url are set only when their keys exist. Without them, the
            // fallback below works on whatever values the Topic already holds.
            if(jsonObject.has("video_cdn"))
                topic.setVideo_cdn(jsonObject.getString("video_cdn"));

            if(jsonObject.has("backup_url"))
                topic.setBackup_url(jsonObject.getString("backup_url"));

            // Resolves the playable URL in three steps, each in its own try so one failing step
            // does not skip the others. With video_cdn "", question_video "" and backup_url "b",
            // both question_video and video_cdn become "b". With video_cdn "", question_video "q"
            // and backup_url "", video_cdn and backup_url both become "q". A getter returning null
            // throws inside a step, which is caught and logged, and that step's fields stay
            // unchanged.
            try {
                if(topic.getVideo_cdn().isEmpty())
                {
                    if(topic.getQuestion_video().isEmpty())
                    {
                        topic.setQuestion_video(topic.getBackup_url());
                        topic.setVideo_cdn(topic.getBackup_url());
                    }
                    else
                        topic.setVideo_cdn(topic.getQuestion_video());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Runs after the first step, so an empty backup_url copies question_video as the first
            // step left it.
            try {
                if(topic.getBackup_url().isEmpty())
                {
                    topic.setBackup_url(topic.getQuestion_video());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The last step fills an empty question_video from backup_url. If both are empty, both
            // stay empty.
            try {
                if(topic.getQuestion_video().isEmpty())
                {
                    topic.setQuestion_video(topic.getBackup_url());

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            topic.setLikes_count(JsonUtils.getJsonValueFromKey(jsonObject, "likes_count"));
            topic.setThumbnail(jsonObject.getString("thumbnail"));
            // Keeps a single preview comment, chosen by priority (video, then audio, then text)
            // and always the element at index 0. It is parsed with an empty current user id, and
            // an int author id never renders as "", so the comment's created flag comes out false.
            // If that element fails to parse, the single comment is set to null.
            Comment comment = new Comment();
            if (video_comments.length() > 0)
            {

                comment = returnCommentFromJsonObject(video_comments.getJSONObject(0),"",user_likes);
                topic.setSingle_comment(comment);

            }
            else if (audio_comments.length() > 0)
            {
                comment = returnCommentFromJsonObject(audio_comments.getJSONObject(0),"",user_likes);
                topic.setSingle_comment(comment);

            }
            else if (text_comments.length() > 0)
            {
                comment = returnCommentFromJsonObject(text_comments.getJSONObject(0),"",user_likes);
                topic.setSingle_comment(comment);
            }


            // The author comes from user.userprofile, read strictly for profile_pic, name, bio,
            // about and user, plus user.username. The score and follow counts go through
            // JsonUtils.
            JSONObject userProfileJO = userJsonObject.getJSONObject("userprofile");
            User user = new User(userProfileJO.getString("profile_pic"),
                    userProfileJO.getString("name"),
                    userJsonObject.getString("username"),
                    userProfileJO.getString("bio"),
                    userProfileJO.getString("about"),
                    JsonUtils.getJsonValueFromKey(userProfileJO, "bolo_score"),
                    userProfileJO.getInt("user"),
                    JsonUtils.getJsonValueFromKey(userProfileJO, "follow_count"),
                    JsonUtils.getJsonValueFromKey(userProfileJO, "follower_count"));
            user.setCover_pic(JsonUtils.getJsonValueFromKey(userProfileJO, "cover_pic"));
            // question_count and answer_count are optional; when they are absent, the User keeps
            // whatever its constructor set.
            if(userProfileJO.has("question_count"))
                user.setQuestion_count(""+JsonUtils.getJsonValueFromKey(userProfileJO,"question_count"));

            if(userProfileJO.has("answer_count"))
                user.setAnswer_count(""+JsonUtils.getJsonValueFromKey(userProfileJO,"answer_count"));

            user.setViews_count(JsonUtils.getJsonValueFromKey(userProfileJO, "view_count"));

            // Follow state is matched on the user object's id, not on userprofile.user. The flag
            // is only ever raised here, never cleared, and the loop stops at the first match. A
            // null list leaves the User default.
            if (users_follow != null) {
                for (String user_id : users_follow) {
                    if (user_id.equals("" + userJsonObject.getInt("id"))) {
                        user.setIs_following(true);
                        break;
                    }
                }
            }
            topic.setUser(user);
            // Under org.json, getString turns a JSON null into the text "null", so that text is
            // treated here as no image.
            if (jsonObject.has("question_image") && !jsonObject.getString("question_image").equals("null"))
            {
                topic.setQuestion_image(jsonObject.getString("question_image"));
            }


            return topic;
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Reached only after a JSONException has been caught and logged, so callers must handle a
        // null result.
        return null;
    }

    /**
     * Parses like the four-argument overload, with three differences. Preview comments are parsed
     * against current_user_id, so the viewer's own comment is marked as created. Every audio
     * comment is also collected into a list together with the sum of its likes. question_image is
     * read with getString in the constructor, so a topic without that key yields null.
     */
    public Topic getTopicFromJson(JSONObject jsonObject,  ArrayList<String> users_follow,ArrayList<String> user_likes, Context context,
                                  String current_user_id) {
        HelperMethods.users_follow = users_follow;
        this.user_likes = user_likes;

        try {
            JSONObject categoryJ = jsonObject.getJSONObject("category");
            JSONArray video_comments = jsonObject.getJSONArray("video_comments");
            JSONArray audio_comments = jsonObject.getJSONArray("audio_comments");
            JSONArray text_comments = jsonObject.getJSONArray("text_comments");
            String language = new String();
            Paper.init(context);
            language = Paper.book().read("language");
            if (language == null || language.isEmpty()) {
                language = "Hindi";
            }

            if(jsonObject.has("language_id"))
                language = jsonObject.getString("language_id");

            Category category = getCategoryFromObject(categoryJ, language);

            JSONObject userJsonObject = jsonObject.getJSONObject("user");
            Topic topic = new Topic("" + jsonObject.getInt("id"),
                    jsonObject.getString("title"),
                    jsonObject.getString("question_audio"),
                    jsonObject.getString("question_video"),
                    jsonObject.getString("slug"),
                    jsonObject.getString("date"),
                    "" + jsonObject.getBoolean("is_media"),
                    jsonObject.getString("language_id"),
                    jsonObject.getString("question_image"),
                    "" + JsonUtils.getJsonValueFromKey(jsonObject, "view_count"),
                    "" + JsonUtils.getJsonValueFromKey(jsonObject, "comment_count"),
                    "" + userJsonObject.getInt("id"),
                    category);
            topic.setWhatsapp_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "whatsapp_share_count"));
            topic.setFacebook_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "facebook_share_count"));
            topic.setLinkedin_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "linkedin_share_count"));
            topic.setTwitter_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "twitter_share_count"));
            topic.setDownloaded_url(JsonUtils.getJsonValueFromKey(jsonObject,"downloaded_url"));

            topic.setM3u8_content(JsonUtils.getJsonValueFromKey(jsonObject,"m3u8_content"));
            topic.setAudio_m3u8_content(JsonUtils.getJsonValueFromKey(jsonObject,"audio_m3u8_content"));
            topic.setVideo_m3u8_content(JsonUtils.getJsonValueFromKey(jsonObject,"video_m3u8_content"));

            if(jsonObject.has("video_cdn"))
                topic.setVideo_cdn(jsonObject.getString("video_cdn"));

            if(jsonObject.has("backup_url"))
                topic.setBackup_url(jsonObject.getString("backup_url"));

            try {
                if(topic.getVideo_cdn().isEmpty())
                {
                    if(topic.getQuestion_video().isEmpty())
                    {
                        topic.setQuestion_video(topic.getBackup_url());
                        topic.setVideo_cdn(topic.getBackup_url());
                    }
                    else
                        topic.setVideo_cdn(topic.getQuestion_video());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                if(topic.getBackup_url().isEmpty())
                {
                    topic.setBackup_url(topic.getQuestion_video());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                if(topic.getQuestion_video().isEmpty())
                {
                    topic.setQuestion_video(topic.getBackup_url());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            topic.setLikes_count(JsonUtils.getJsonValueFromKey(jsonObject, "likes_count"));

            // Uses the same video, audio, text priority as the other overload. Here created is
            // true when the comment author's userprofile.user equals current_user_id.
            Comment comment = new Comment();
            if (video_comments.length() > 0)
            {
                comment = returnCommentFromJsonObject(video_comments.getJSONObject(0), current_user_id,user_likes);
                topic.setSingle_comment(comment);
            }
            else if (audio_comments.length() > 0) {

                comment = returnCommentFromJsonObject(audio_comments.getJSONObject(0),current_user_id,user_likes);
                topic.setSingle_comment(comment);
            }
            else if (text_comments.length() > 0) {
                comment = returnCommentFromJsonObject(text_comments.getJSONObject(0), current_user_id, user_likes);
                topic.setSingle_comment(comment);
            }

            // Audio comments that fail to parse come back null and are skipped, so they count
            // toward neither the list nor the total. For example, three audio comments with 2, 0
            // and 5 likes give a list of three and a total of 7.
            ArrayList<Comment> list_audio_comment = new ArrayList<>();
            int total_likes = 0;
            for (int i = 0; i < audio_comments.length(); i++)
            {
                comment = returnCommentFromJsonObject(audio_comments.getJSONObject(i), current_user_id,user_likes);
                if (comment == null) continue;
                list_audio_comment.add(comment);
                total_likes = total_likes + comment.getLikes_count();
            }

            topic.setList_audio_comments(list_audio_comment);
            topic.setAudio_comments_total_likes(total_likes);

            JSONObject userProfileJO = userJsonObject.getJSONObject("userprofile");
            User user = new User(userProfileJO.getString("profile_pic"),
                    userProfileJO.getString("name"),
                    userJsonObject.getString("username"),
                    userProfileJO.getString("bio"),
                    userProfileJO.getString("about"),
                    JsonUtils.getJsonValueFromKey(userProfileJO, "bolo_score"),
                    userProfileJO.getInt("user"),
                    JsonUtils.getJsonValueFromKey(userProfileJO, "follow_count"),
                    JsonUtils.getJsonValueFromKey(userProfileJO, "follower_count"));
            user.setCover_pic(JsonUtils.getJsonValueFromKey(userProfileJO, "cover_pic"));
            user.setViews_count(JsonUtils.getJsonValueFromKey(userProfileJO, "view_count"));

            if(userProfileJO.has("question_count"))
                user.setQuestion_count(""+JsonUtils.getJsonValueFromKey(userProfileJO,"question_count"));

            if(userProfileJO.has("answer_count"))
                user.setAnswer_count(""+JsonUtils.getJsonValueFromKey(userProfileJO,"answer_count"));

            if (users_follow != null) {
                for (String user_id : users_follow) {
                    if (user_id.equals("" + userJsonObject.getInt("id"))) {
                        user.setIs_following(true);
                        break;
                    }
                }
            }
            topic.setUser(user);
            if (jsonObject.has("question_image") && !jsonObject.getString("question_image").equals("null"))
            {
                topic.setQuestion_image(jsonObject.getString("question_image"));
            }

            return topic;
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Builds a Topic for an audio-first timeline. It localises the category inline, collects all
     * audio comments with their like total, and attaches the author without follow state. It takes
     * no like list, so the comments' like flags come from the user_likes field left by an earlier
     * call on this instance; if that field is null, the flags stay unset.
     */
    public Topic getTopicForAudioTimeline(JSONObject jsonObject, Context context,
                                          String current_user_id) {


        try {
            JSONObject categoryJ = jsonObject.getJSONObject("category");
            JSONArray audio_comments = jsonObject.getJSONArray("audio_comments");

            String language = new String();
            Paper.init(context);
            language = Paper.book().read("language");
            if (language == null || language.isEmpty()) {
                language = "Hindi";
            }

            // Hindi, English, Tamil, Telugu and the default read their title with strict
            // getString, so a missing key for those throws and the method returns null. The other
            // languages first probe their key through JsonUtils and use the English "title" when
            // the localised one is empty. The numeric labels "7" to "11" share branches with their
            // names.
            Category category = new Category();
            switch (language) {
                case "Hindi":
                    category.setTitle(categoryJ.getString("hindi_title"));
                    break;
                case "English":
                    category.setTitle(categoryJ.getString("title"));
                    break;
                case "Tamil":
                    category.setTitle(categoryJ.getString("tamil_title"));
                    break;
                case "Telugu":
                    category.setTitle(categoryJ.getString("telgu_title"));
                    break;
                case "Bengali":
                    String bengali_title = JsonUtils.getJsonValueFromKey(categoryJ, "bengali_title");
                    if (bengali_title.isEmpty()) {
                        category.setTitle(categoryJ.getString("title"));
                    } else {
                        category.setTitle(categoryJ.getString("bengali_title"));
                    }
                    break;
                case "Kannada":
                    String kannada_title = JsonUtils.getJsonValueFromKey(categoryJ, "kannada_title");
                    if (kannada_title.isEmpty()) {
                        category.setTitle(categoryJ.getString("title"));
                    } else {
                        category.setTitle(categoryJ.getString("kannada_title"));
                    }
                    break;
                case "Malayalam":
                case "7":
                    String malayalam_title = JsonUtils.getJsonValueFromKey(categoryJ, "malayalam_title");
                    if (malayalam_title.isEmpty()) {
                        category.setTitle(categoryJ.getString("title"));
                    } else {
                        category.setTitle(categoryJ.getString("malayalam_title"));
                    }
                    break;
                case "Gujrati":
                case "8":
                    String gujrati_title = JsonUtils.getJsonValueFromKey(categoryJ, "gujrati_title");
                    if (gujrati_title.isEmpty()) {
                        category.setTitle(categoryJ.getString("title"));
                    } else {
                        category.setTitle(categoryJ.getString("gujrati_title"));
                    }
                    break;
                case "Marathi":
                case "9":
                    String marathi_title = JsonUtils.getJsonValueFromKey(categoryJ, "marathi_title");
                    if (marathi_title.isEmpty()) {
                        category.setTitle(categoryJ.getString("title"));
                    } else {
                        category.setTitle(categoryJ.getString("marathi_title"));
                    }
                    break;
                case "Punjabi":
                case "10":
                    String punjabi_title = JsonUtils.getJsonValueFromKey(categoryJ, "punjabi_title");
                    if (punjabi_title.isEmpty()) {
                        category.setTitle(categoryJ.getString("title"));
                    } else {
                        category.setTitle(categoryJ.getString("punjabi_title"));
                    }
                    break;
                case "Oriya":
                case "11":
                    String oriya_title = JsonUtils.getJsonValueFromKey(categoryJ, "odia_title");
                    if (oriya_title.isEmpty()) {
                        category.setTitle(categoryJ.getString("title"));
                    } else {
                        category.setTitle(categoryJ.getString("odia_title"));
                    }
                    break;
                default:
                    category.setTitle(categoryJ.getString("hindi_title"));
            }

            // A category titled "None" gets no id, colour or slug, only its title and dark image.
            // Any other title gets all three, again read strictly.
            if (!category.getTitle().equals("None")) {
                category.setId("" + categoryJ.getInt("id"));
                category.setColor(categoryJ.getString("color"));
                category.setSlug(categoryJ.getString("slug"));
            }

            String dark_image = JsonUtils.getJsonValueFromKey(categoryJ, "dark_category_image");
            category.setDark_image(dark_image);
            JSONObject userJsonObject = jsonObject.getJSONObject("user");
            // Counts and the author id are passed straight from JsonUtils, which returns strings,
            // so they need no "" + prefix and do not throw when missing.
            Topic topic = new Topic("" + jsonObject.getInt("id"),
                    jsonObject.getString("title"),
                    jsonObject.getString("question_audio"),
                    jsonObject.getString("question_video"),
                    jsonObject.getString("slug"),
                    jsonObject.getString("date"),
                    "" + jsonObject.getBoolean("is_media"),
                    jsonObject.getString("language_id"),
                    jsonObject.getString("question_image"),
                    JsonUtils.getJsonValueFromKey(jsonObject, "view_count"),
                    JsonUtils.getJsonValueFromKey(jsonObject, "comment_count"),
                    JsonUtils.getJsonValueFromKey(userJsonObject, "id"),
                    category);

            topic.setWhatsapp_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "whatsapp_share_count"));
            topic.setFacebook_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "facebook_share_count"));
            topic.setLinkedin_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "linkedin_share_count"));
            topic.setTwitter_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "twitter_share_count"));
            topic.setDownloaded_url(JsonUtils.getJsonValueFromKey(jsonObject,"downloaded_url"));
            topic.setLikes_count(JsonUtils.getJsonValueFromKey(jsonObject, "likes_count"));

            Log.d(TAG, "getTopicFromJson: TOPIC TITLE = " + topic.getTitle());

            ArrayList<Comment> list_audio_comment = new ArrayList<>();
            Log.d(TAG, "getTopicFromJson: TOTAL AUDIO COMMENT = " + audio_comments.length());
            int total_likes = 0;
            for (int i = 0; i < audio_comments.length(); i++) {
                Comment comment = returnCommentFromJsonObject(audio_comments.getJSONObject(i), current_user_id,user_likes);
                if (comment == null) continue;
                Log.d(TAG, "getTopicFromJson: Adding audio comments " + comment.getUserDetails().getUsername());
                list_audio_comment.add(comment);
                total_likes = total_likes + comment.getLikes_count();
            }

            topic.setList_audio_comments(list_audio_comment);
            topic.setAudio_comments_total_likes(total_likes);

            Log.d(TAG, "getTopicFromJson: List size= " + topic.getList_audio_comments().size());

            // There is no follow check here, so is_following keeps the User default.
            JSONObject userProfileJO = userJsonObject.getJSONObject("userprofile");
            User user = new User(userProfileJO.getString("profile_pic"),
                    userProfileJO.getString("name"),
                    userJsonObject.getString("username"),
                    userProfileJO.getString("bio"),
                    userProfileJO.getString("about"),
                    JsonUtils.getJsonValueFromKey(userProfileJO, "bolo_score"),
                    userProfileJO.getInt("user"),
                    JsonUtils.getJsonValueFromKey(userProfileJO, "follow_count"),
                    JsonUtils.getJsonValueFromKey(userProfileJO, "follower_count"));
            user.setCover_pic(JsonUtils.getJsonValueFromKey(userProfileJO, "cover_pic"));
            user.setViews_count(JsonUtils.getJsonValueFromKey(userProfileJO, "view_count"));

            if(userProfileJO.has("question_count"))
                user.setQuestion_count(""+JsonUtils.getJsonValueFromKey(userProfileJO,"question_count"));

            if(userProfileJO.has("answer_count"))
                user.setAnswer_count(""+JsonUtils.getJsonValueFromKey(userProfileJO,"answer_count"));

            topic.setUser(user);


            return topic;
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Builds a Topic for the short-video feed. The category comes from "category", else the first
     * entry of "m2mcategory", else an empty Category. Playback size, score, duration and like
     * state are added, then the URL fallback runs. One preview comment and the author with follow
     * state are attached, and finally the many-to-many category list is filled.
     */
    public Topic getVideoByteFromJson(JSONObject jsonObject, ArrayList<String> users_follow, ArrayList<String> user_likes, Context context,
                                      String current_user_id) {
        HelperMethods.users_follow = users_follow;
        this.user_likes = user_likes;
        try {
            JSONObject categoryJ = null;
            // This separate try means a malformed category, for example an m2mcategory that is not
            // an array, only leaves categoryJ null instead of failing the parse.
            try {
                if (!jsonObject.isNull("category")) {
                    categoryJ = jsonObject.getJSONObject("category");
                } else if (!jsonObject.isNull("m2mcategory")) {
                    JSONArray m2mcategory = jsonObject.getJSONArray("m2mcategory");
                    if (m2mcategory.length() > 0) {
                        categoryJ = m2mcategory.getJSONObject(0);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            JSONArray video_comments = jsonObject.getJSONArray("video_comments");
            JSONArray audio_comments = jsonObject.getJSONArray("audio_comments");
            JSONArray text_comments = jsonObject.getJSONArray("text_comments");
            // Here the cached name is used as-is for the category; a language_id on the topic does
            // not replace it, unlike in getTopicFromJson.
            String language="";
            Paper.init(context);
            language = Paper.book().read("language");
            if (language == null || language.isEmpty()) {
                language = "Hindi";
            }

            Category category = new Category();
            if(categoryJ!=null) {
                category = getCategoryFromObject(categoryJ, language);
            }

            JSONObject userJsonObject = jsonObject.getJSONObject("user");
            // is_media is fixed to "true" for every video byte rather than read from the JSON.
            Topic videoByte = new Topic(jsonObject.getInt("id") + "",
                    jsonObject.getString("title"),
                    jsonObject.getString("question_audio"),
                    jsonObject.getString("question_video"),
                    jsonObject.getString("slug"),
                    jsonObject.getString("date"),
                    true + "",
                    jsonObject.getString("language_id"),
                    jsonObject.getString("question_image"),
                    JsonUtils.getJsonValueFromKey(jsonObject, "view_count"),
                    JsonUtils.getJsonValueFromKey(jsonObject, "comment_count"),
                    userJsonObject.getInt("id") + "",
                    category);
            videoByte.setWhatsapp_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "whatsapp_share_count"));
            videoByte.setFacebook_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "facebook_share_count"));
            videoByte.setLinkedin_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "linkedin_share_count"));
            videoByte.setTwitter_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "twitter_share_count"));
            videoByte.setDownloaded_url(JsonUtils.getJsonValueFromKey(jsonObject,"downloaded_url"));

            try {
                // vb_width is stored as received, while vb_height below is scaled by display
                // density.
                videoByte.setVb_width(JsonUtils.getIntegerValueFromJsonKey(jsonObject,"vb_width"));
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                // Height goes through pxToDp, which multiplies by display density, so 400 at
                // density 2.0 becomes 800. A zero result falls back to 70% of
                // Constants.SCREEN_HEIGHT using integer arithmetic; for example, 1920 gives 1344.
                // If the read throws, the height is left as it was.
                videoByte.setVb_height(pxToDp(JsonUtils.getIntegerValueFromJsonKey(jsonObject,"vb_height")));
                if(videoByte.getVb_height()==0)
                    videoByte.setVb_height(Constants.SCREEN_HEIGHT*70/100);

            }catch (Exception e)
            {
                e.printStackTrace();
            }

            videoByte.setVb_score(JsonUtils.getJsonValueFromKey(jsonObject,"vb_score"));

            videoByte.setM3u8_content(JsonUtils.getJsonValueFromKey(jsonObject,"m3u8_content"));
            videoByte.setAudio_m3u8_content(JsonUtils.getJsonValueFromKey(jsonObject,"audio_m3u8_content"));
            videoByte.setVideo_m3u8_content(JsonUtils.getJsonValueFromKey(jsonObject,"video_m3u8_content"));

            // Monetisation is switched off for every video byte parsed here.
            videoByte.setIs_monetize(false);
            videoByte.setFacebook_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "facebook_share_count"));
            videoByte.setWhatsapp_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "whatsapp_share_count"));
            videoByte.setLinkedin_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "linkedin_share_count"));
            videoByte.setTwitter_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "twitter_share_count"));
            videoByte.setLikes_count(JsonUtils.getJsonValueFromKey(jsonObject, "likes_count"));
            videoByte.setDuration(DorvoVikUtils.getStringValueFromJsonKey(jsonObject, "media_duration"));
            // Like state comes from the cached liked-topic ids through isTopicLiked, matched on
            // the topic id string. It does not use user_likes, which holds comment ids.
            videoByte.setIs_liked(isTopicLiked(context, videoByte.getId()));

            if(jsonObject.has("video_cdn"))
                videoByte.setVideo_cdn(jsonObject.getString("video_cdn"));

            if(jsonObject.has("backup_url"))
                videoByte.setBackup_url(jsonObject.getString("backup_url"));

            try {
                if(videoByte.getVideo_cdn().isEmpty())
                {
                    if(videoByte.getQuestion_video().isEmpty())
                    {
                        videoByte.setQuestion_video(videoByte.getBackup_url());
                        videoByte.setVideo_cdn(videoByte.getBackup_url());
                    }
                    else
                        videoByte.setVideo_cdn(videoByte.getQuestion_video());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                if(videoByte.getBackup_url().isEmpty())
                {
                    videoByte.setBackup_url(videoByte.getQuestion_video());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                if(videoByte.getQuestion_video().isEmpty())
                {
                    videoByte.setQuestion_video(videoByte.getBackup_url());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            Log.d(TAG, "getVideoByteFromJson: "+videoByte.getTitle()+videoByte.getBackup_url()+videoByte.getVideo_cdn());

            Comment comment = new Comment();
            if (video_comments.length() > 0)
            {
                comment = returnCommentFromJsonObject(video_comments.getJSONObject(0), current_user_id, user_likes);
                videoByte.setSingle_comment(comment);

            }
            else if (audio_comments.length() > 0)
            {

                comment = returnCommentFromJsonObject(audio_comments.getJSONObject(0),current_user_id,user_likes);
                videoByte.setSingle_comment(comment);
            }
            else if (text_comments.length() > 0)
            {
                comment = returnCommentFromJsonObject(text_comments.getJSONObject(0), current_user_id, user_likes);
                videoByte.setSingle_comment(comment);
            }

            JSONObject userProfileJO = userJsonObject.getJSONObject("userprofile");
            // The author is built by UserUtils from userprofile alone. Follow state is then
            // matched against user.id.
            User user = UserUtils.getUserDetailsFromJson(userProfileJO);


            if (users_follow != null) {
                for (String user_id : users_follow) {
                    if (user_id.equals("" + userJsonObject.getInt("id"))) {
                        user.setIs_following(true);
                        break;
                    }
                }
            }
            videoByte.setUser(user);
            if (jsonObject.has("question_image") && !jsonObject.getString("question_image").equals("null"))
            {
                videoByte.setQuestion_image(jsonObject.getString("question_image"));
            }

            // When the key holds a non-empty array, the m2m category list ends up as the parsed
            // array, and getCategoriesFromJson drops "None" titles and id 58 from it. When the key
            // is absent, the single category, possibly an empty Category, is the only entry.
            if(jsonObject.has("m2mcategory"))
            {
                JSONArray m2m_category = jsonObject.getJSONArray("m2mcategory");
                if(m2m_category.length()==0)
                {
                    if(category!=null && !category.getId().equals("58"))
                    {
                        videoByte.getM2mCategory().add(category);
                    }
                }
                else
                    videoByte.setM2mCategory(getCategoriesFromJson(m2m_category,language,new ArrayList<>()));
            }
            else
            {
                videoByte.getM2mCategory().add(category);
            }
            return videoByte;
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Multiplies the value by the system display density and truncates toward zero.
     * Resources.getSystem() supplies the device metrics without needing a Context. For example,
     * 250 at density 1.5 gives 375.
     */
    public static int pxToDp(int px)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) (px * displayMetrics.density);
        return dp;
    }

    /**
     * Returns true when the cached liked-topic ids contain this id exactly as a string, so "42"
     * matches only "42".
     */
    public static boolean isTopicLiked(Context context, String topic_id) {
        ArrayList<String> list_topics = CacheUtils.getLikeTopic(context);
        if (list_topics.contains(topic_id)) {
            return true;
        }
        return false;
    }

    /**
     * Parses one comment. id, user, modified_count, likes_count and topic must be ints, and
     * comment, comment_html, date and language_id must be strings; any miss returns null, so
     * callers must skip or accept null. The created flag compares userprofile.user with
     * current_user_id as strings. When user_likes is null, is_liked is not set at all.
     */
    private Comment returnCommentFromJsonObject(JSONObject jsonObject, String current_user_id, ArrayList<String> user_likes) {
        this.user_likes = user_likes;
        Comment comment = new Comment();
        try {
            JSONObject userJsonObject = jsonObject.getJSONObject("user");
            Random random = new Random();
            comment.setId(jsonObject.getInt("id"));
            comment.setUser(userJsonObject.getInt("id"));
            // nextInt(3) yields 0, 1 or 2, and subtracting and adding zero leaves that range
            // unchanged. A new value is drawn for each parse.
            comment.setRandomNumber(random.nextInt(3 - 0) + 0);
            comment.setModified_count(jsonObject.getInt("modified_count"));
            comment.setLikes_count(jsonObject.getInt("likes_count"));
            comment.setTopic(jsonObject.getInt("topic"));
            comment.setComment(jsonObject.getString("comment"));
            comment.setComment_html(jsonObject.getString("comment_html"));
            comment.setDate(jsonObject.getString("date"));
            comment.setLanguage_id(jsonObject.getString("language_id"));

            JSONObject userProfileJO = userJsonObject.getJSONObject("userprofile");
            if (("" + userProfileJO.getInt("user")).equals(current_user_id))
            {
                comment.setCreated(true);
            }
            else {
                comment.setCreated(false);
            }

            if(user_likes!=null) {
                if (user_likes.contains("" + comment.getId())) {
                    comment.setIs_liked(true);
                } else {
                    comment.setIs_liked(false);
                }
            }

            comment.setUserDetails(UserUtils.getUserDetailsFromJson(userProfileJO));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return comment;
    }

    /**
     * Static parse of a user object and its nested userprofile. Unlike the topic parsers, it reads
     * question_count and answer_count with getInt, so a value that is present but not an integer
     * throws. mobile_no and paytm_number are optional strings. A JSONException is logged and an
     * empty User is returned instead of null.
     */
    public static User getUserFromJson(JSONObject jsonObject, ArrayList<String> users_follow) {
        try {
            JSONObject userProfileJO = jsonObject.getJSONObject("userprofile");
            User user = new User(userProfileJO.getString("profile_pic"),
                    userProfileJO.getString("name"),
                    jsonObject.getString("username"),
                    userProfileJO.getString("bio"),
                    userProfileJO.getString("about"),
                    JsonUtils.getJsonValueFromKey(userProfileJO, "bolo_score"),
                    userProfileJO.getInt("user"),
                    JsonUtils.getJsonValueFromKey(userProfileJO, "follow_count"),
                    JsonUtils.getJsonValueFromKey(userProfileJO, "follower_count"));
            user.setCover_pic(JsonUtils.getJsonValueFromKey(userProfileJO, "cover_pic"));
            user.setViews_count(JsonUtils.getJsonValueFromKey(userProfileJO, "view_count"));

            if(userProfileJO.has("question_count"))
                user.setQuestion_count(userProfileJO.getInt("question_count")+"");

            if(userProfileJO.has("answer_count"))
                user.setAnswer_count(userProfileJO.getInt("answer_count")+"");

            if(userProfileJO.has("mobile_no"))
                user.setMobile_no(userProfileJO.getString("mobile_no"));

            if(userProfileJO.has("paytm_number"))
                user.setPaytm_no(userProfileJO.getString("paytm_number"));

            if (users_follow != null) {
                for (String user_id : users_follow) {
                    if (user_id.equals("" + jsonObject.getInt("id"))) {
                        user.setIs_following(true);
                        break;
                    }
                }
            }
            return user;
        } catch (JSONException e) {
            Log.d(TAG, "getUserFromJson: " + e.getMessage());
        }

        return new User();
    }

    /**
     * Maps an Indian state name to a language name by exact, case-sensitive match, so "tamil nadu"
     * in lower case falls to "English". Any state not listed also gives "English".
     */
    public String getLanguageFromState(String state)
    {
        String language = new String();
        switch (state)
        {
            case "Tamil Nadu":
                language = "Tamil";
                break;
            case "Andhra Pradesh":
            case "Telangana":
                language = "Telugu";
                break;
            case "Bihar":
            case "Chhattisgarh":
            case "Jharkhand":
            case "Rajasthan":
            case "Madhya Pradesh":
            case "Uttar Pradesh":
            case "Jammu and Kashmir":
            case "Himachal Pradesh":
            case "Haryana":
            case "Punjab":
            case "Uttarakhand":
            case "Delhi":
                language = "Hindi";
                break;
            default:
                language = "English";
        }

        return language;
    }

    /**
     * Localises an array of categories strictly: the title key is read with getString, so a
     * missing key throws. The try wraps the whole loop, so the first bad element stops parsing and
     * the categories gathered so far are returned. Titles equal to "None" and the id "58" are left
     * out.
     */
    public static ArrayList<Category> getCategoriesFromJson(JSONArray jsonArray, String language, ArrayList<String> selected_category) {
        ArrayList<Category> categories = new ArrayList<>();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject categoryJ = jsonArray.getJSONObject(i);
                Category category = new Category();
                switch (language) {
                    case "Hindi":
                        category.setTitle(categoryJ.getString("hindi_title"));
                        break;
                    case "English":
                        category.setTitle(categoryJ.getString("title"));
                        break;
                    case "Tamil":
                        category.setTitle(categoryJ.getString("tamil_title"));
                        break;
                    case "Telugu":
                        category.setTitle(categoryJ.getString("telgu_title"));
                        break;
                    case "Bengali":
                        category.setTitle(categoryJ.getString("bengali_title"));
                        break;
                    case "Kannada":
                        category.setTitle(categoryJ.getString("kannada_title"));
                        break;
                    case "Malayalam":
                        category.setTitle(categoryJ.getString("malayalam_title"));
                        break;
                    case "Gujrati":
                        category.setTitle(categoryJ.getString("gujrati_title"));
                        break;
                    case "Marathi":
                        category.setTitle(categoryJ.getString("marathi_title"));
                        break;
                    case "Punjabi":
                        category.setTitle(categoryJ.getString("punjabi_title"));
                        break;
                    case "Oriya":
                        category.setTitle(categoryJ.getString("odia_title"));
                        break;
                    default:
                        category.setTitle(categoryJ.getString("hindi_title"));

                }

                if(!category.getTitle().equals("None")) {
                    category.setId("" + categoryJ.getInt("id"));

                    // selected_category holds id strings; an empty list, as getVideoByteFromJson
                    // passes, marks nothing as selected.
                    category.setIs_selected(selected_category.contains(category.getId()));

                    category.setColor(DorvoVikUtils.getStringValueFromJsonKey(categoryJ, "color"));
                    category.setSlug(DorvoVikUtils.getStringValueFromJsonKey(categoryJ, "slug"));
                    category.setImage(DorvoVikUtils.getStringValueFromJsonKey(categoryJ,"category_image"));
                    category.setDark_image(JsonUtils.getJsonValueFromKey(categoryJ,"dark_category_image"));
                    if(!category.getId().equals("58")) {
                        categories.add(category);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }


    /**
     * Sends plain text with ACTION_SEND, limited to the WhatsApp package and wrapped in a chooser
     * titled "Share via". No FLAG_ACTIVITY_NEW_TASK is added, so the Context passed in should be
     * an Activity.
     */
    public static void shareTopicOnWhatsapp(String message, Context context)
    {
        // Create the intent and set the action
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage("com.whatsapp");

        // Provide the sharing information
        whatsappIntent.putExtra(Intent.EXTRA_TEXT,message);

        // Check if WhatsApp is available on the device
        try {
            context.startActivity(Intent.createChooser(whatsappIntent, "Share via"));
        } catch (ActivityNotFoundException ex) {
            // Provides feedback if WhatsApp is not available
            Toast.makeText(context, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same pattern as shareTopicOnWhatsapp, but aimed at the Facebook app's package; only the
     * target package and the Toast wording differ.
     */
    public static void shareTopicOnFacebook(String message, Context context)
    {
        // Create the intent and set the action
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage("com.facebook.katana");

        // Provide the sharing information
        whatsappIntent.putExtra(Intent.EXTRA_TEXT,message);

        // Check if Facebook is available on the device
        try {
            context.startActivity(Intent.createChooser(whatsappIntent, "Share via"));
        } catch (ActivityNotFoundException ex) {
            // Provides feedback if Facebook is not available
            Toast.makeText(context, "Facebook have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same pattern as shareTopicOnWhatsapp, but aimed at the Twitter app's package; only the
     * target package and the Toast wording differ.
     */
    public static void shareTopicOnTwitter(String message, Context context)
    {
        // Create the intent and set the action
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage("com.twitter.android");

        // Provide the sharing information
        whatsappIntent.putExtra(Intent.EXTRA_TEXT,message);

        // Check if Twitter is available on the device
        try {
            context.startActivity(Intent.createChooser(whatsappIntent, "Share via"));
        } catch (ActivityNotFoundException ex) {
            // Provides feedback if Twitter is not available
            Toast.makeText(context, "Twitter have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same pattern as shareTopicOnWhatsapp, but aimed at the LinkedIn app's package; only the
     * target package and the Toast wording differ.
     */
    public static void shareTopicOnLinkedin(String message, Context context)
    {
        // Create the intent and set the action
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage("com.linkedin.android");

        // Provide the sharing information
        whatsappIntent.putExtra(Intent.EXTRA_TEXT,message);

        // Check if LinkedIn is available on the device
        try {
            context.startActivity(Intent.createChooser(whatsappIntent, "Share via"));
        } catch (ActivityNotFoundException ex) {
            // Provides feedback if LinkedIn is not available
            Toast.makeText(context, "Linkedin have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces any badge on one bottom navigation item, calling removeBadge first so repeated
     * calls do not stack badges. The badge is inflated with the navigation view as parent for its
     * layout params but attached by hand to the item view. It becomes the item's third child,
     * which is the position removeBadge looks for.
     */
    public static void showBadge(Context context, BottomNavigationView
            bottomNavigationView, int itemId, String value) {
        removeBadge(bottomNavigationView, itemId);
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        View badge = LayoutInflater.from(context).inflate(R.layout.notification_badge, bottomNavigationView, false);

        TextView text = badge.findViewById(R.id.badge_text_view);
        text.setText(value);
        itemView.addView(badge);
    }

    /**
     * Treats the item as badged only when it has exactly three children, and then removes the one
     * at index 2. itemId must belong to this view, because a null from findViewById would make
     * getChildCount throw.
     */
    public static void removeBadge(BottomNavigationView bottomNavigationView,
                                   int itemId) {
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        if (itemView.getChildCount() == 3) {
            itemView.removeViewAt(2);
        }
    }


    /**
     * Sets the left and right margins of every tab to marginOffset pixels. TabLayout's first child
     * is taken as the strip holding the tab views; if it is not a ViewGroup, nothing changes. The
     * layout params are edited in place, so requestLayout is needed for the new margins to take
     * effect.
     */
    public static void reduceMarginsInTabs(TabLayout tabLayout, int marginOffset) {

        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            for (int i = 0; i < ((ViewGroup) tabStrip).getChildCount(); i++) {
                View tabView = tabStripGroup.getChildAt(i);
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = marginOffset;
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = marginOffset;
                }
            }

            tabLayout.requestLayout();
        }
    }

    /**
     * Picks one of three profile drawables with equal chance. With startNum 0 and endNum 2,
     * nextInt(3) gives an index from 0 to 2, which matches the array length.
     */
    public static int getRandomUserPic()
    {
        Random random = new Random();
        int startNum = 0;
        int endNum = 2;

        int randomNumber = random.nextInt((endNum + 1) - startNum) + startNum;

        int[] user_pic = {R.drawable.ic_profile_red,
                R.drawable.ic_profile_blue,
                R.drawable.ic_profile_green};

        return user_pic[randomNumber];
    }


    /**
     * Localises one category leniently: every key goes through JsonUtils, so missing keys do not
     * throw. Only Bengali and Kannada fall back to the English "title" when their own title is
     * empty; the other languages keep an empty title. "Hindi" and any unmatched value reach the
     * default hindi_title.
     */
    public static Category getCategoryFromObject(JSONObject categoryObject, String language)
    {
        Category category = new Category();
        switch (language) {

            case "English":
                category.setTitle(JsonUtils.getJsonValueFromKey(categoryObject, "title"));
                break;
            case "Tamil":
                category.setTitle(JsonUtils.getJsonValueFromKey(categoryObject, "tamil_title"));
                break;
            case "Telugu":
                category.setTitle(JsonUtils.getJsonValueFromKey(categoryObject, "telgu_title"));
                break;
            case "Bengali":
                String bengali_title = JsonUtils.getJsonValueFromKey(categoryObject, "bengali_title");
                if (bengali_title.isEmpty()) {
                    category.setTitle(JsonUtils.getJsonValueFromKey(categoryObject, "title"));
                } else {
                    category.setTitle(JsonUtils.getJsonValueFromKey(categoryObject, "bengali_title"));
                }
                break;
            case "Kannada":
                String kannada_title = JsonUtils.getJsonValueFromKey(categoryObject, "kannada_title");
                if (kannada_title.isEmpty()) {
                    category.setTitle(JsonUtils.getJsonValueFromKey(categoryObject, "title"));
                } else {
                    category.setTitle(JsonUtils.getJsonValueFromKey(categoryObject, "kannada_title"));
                }
                break;
            case "Malayalam":
                category.setTitle(JsonUtils.getJsonValueFromKey(categoryObject, "malayalam_title"));
                break;
            case "Gujrati":
                category.setTitle(JsonUtils.getJsonValueFromKey(categoryObject, "gujrati_title"));
                break;
            case "Marathi":
                category.setTitle(JsonUtils.getJsonValueFromKey(categoryObject, "marathi_title"));
                break;
            case "Oriya":
                category.setTitle(JsonUtils.getJsonValueFromKey(categoryObject, "odia_title"));
                break;
            case "Punjabi":
                category.setTitle(JsonUtils.getJsonValueFromKey(categoryObject, "punjabi_title"));
                break;
            default:
                category.setTitle(JsonUtils.getJsonValueFromKey(categoryObject, "hindi_title"));

        }
        // Unlike getCategoriesFromJson, this sets id, colour, slug and images even for a "None"
        // title and does not filter id 58.
        category.setDark_image(JsonUtils.getJsonValueFromKey(categoryObject,"dark_category_image"));
        category.setId(JsonUtils.getJsonValueFromKey(categoryObject, "id"));
        category.setColor(JsonUtils.getJsonValueFromKey(categoryObject, "color"));
        category.setSlug(JsonUtils.getJsonValueFromKey(categoryObject, "slug"));
        category.setImage(JsonUtils.getJsonValueFromKey(categoryObject,"category_image"));
        return category;
    }

    /**
     * Builds one category section: the localised category, a view count and its topics. The view
     * count prefers current_language_view and uses total_view only when that is empty. Topics are
     * parsed by getVideoByteWithUser, which can return null, and null entries are added as they
     * are. The list is shuffled, so its order differs per call. A failure such as a missing topics
     * array keeps the topics added before it.
     */
    public static CategoryWithVideoBytes getCategoryWithVideoBytes(JSONObject jsonObject,String language)
    {
        CategoryWithVideoBytes categoryWithVideoBytes = new CategoryWithVideoBytes();
        categoryWithVideoBytes.setCategory(getCategoryFromObject(jsonObject,language));
        String current_language_view = JsonUtils.getJsonValueFromKey(jsonObject,"current_language_view");
        if(current_language_view.isEmpty())
        {
            current_language_view = JsonUtils.getJsonValueFromKey(jsonObject,"total_view");
        }

        categoryWithVideoBytes.setCategoryViews(current_language_view);

        try {
            JSONArray video_bytes = jsonObject.getJSONArray("topics");
            for(int i=0;i<video_bytes.length();i++)
            {
                JSONObject videoByteObject = video_bytes.getJSONObject(i);
                Topic topic = getVideoByteWithUser(videoByteObject,categoryWithVideoBytes.getCategory());
                categoryWithVideoBytes.getVideo_bytes().add(topic);
            }

            Collections.shuffle(categoryWithVideoBytes.getVideo_bytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return categoryWithVideoBytes;
    }


    /**
     * Parses a video byte inside a category section, attaching the given category instead of
     * parsing one. Only user and user.userprofile are read strictly; any exception is logged and
     * null is returned. No comments, follow state or like state are set, and the user id is copied
     * from user.id onto the profile-built User.
     */
    public static Topic getVideoByteWithUser(JSONObject jsonObject,Category category)
    {
        try {

            JSONObject userJsonObject = jsonObject.getJSONObject("user");
            Topic videoByte = new Topic(JsonUtils.getJsonValueFromKey(jsonObject, "id"),
                    JsonUtils.getJsonValueFromKey(jsonObject, "title"),
                    JsonUtils.getJsonValueFromKey(jsonObject, "question_audio"),
                    JsonUtils.getJsonValueFromKey(jsonObject, "question_video"),
                    JsonUtils.getJsonValueFromKey(jsonObject, "slug"),
                    JsonUtils.getJsonValueFromKey(jsonObject, "date"),
                    JsonUtils.getBooleanValueFromJsonKey(jsonObject, "is_media") + "",
                    JsonUtils.getJsonValueFromKey(jsonObject, "language_id"),
                    JsonUtils.getJsonValueFromKey(jsonObject, "question_image"),
                    JsonUtils.getJsonValueFromKey(jsonObject, "view_count"),
                    JsonUtils.getJsonValueFromKey(jsonObject, "comment_count"),
                    JsonUtils.getJsonValueFromKey(userJsonObject, "id"),
                    category);
            videoByte.setWhatsapp_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "whatsapp_share_count"));
            videoByte.setFacebook_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "facebook_share_count"));
            videoByte.setLinkedin_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "linkedin_share_count"));
            videoByte.setTwitter_share_count(JsonUtils.getJsonValueFromKey(jsonObject, "twitter_share_count"));
            videoByte.setVb_score(JsonUtils.getJsonValueFromKey(jsonObject,"vb_score"));
            videoByte.setDownloaded_url(JsonUtils.getJsonValueFromKey(jsonObject,"downloaded_url"));
            videoByte.setM3u8_content(JsonUtils.getJsonValueFromKey(jsonObject,"m3u8_content"));
            videoByte.setAudio_m3u8_content(JsonUtils.getJsonValueFromKey(jsonObject,"audio_m3u8_content"));
            videoByte.setVideo_m3u8_content(JsonUtils.getJsonValueFromKey(jsonObject,"video_m3u8_content"));

            videoByte.setIs_monetize(false);
            videoByte.setLikes_count(JsonUtils.getJsonValueFromKey(jsonObject, "likes_count"));
            videoByte.setDuration(DorvoVikUtils.getStringValueFromJsonKey(jsonObject, "media_duration"));
            videoByte.setVideo_cdn(DorvoVikUtils.getStringValueFromJsonKey(jsonObject, "video_cdn"));
            videoByte.setBackup_url(DorvoVikUtils.getStringValueFromJsonKey(jsonObject,"backup_url"));

            // This is the same three-step URL fallback, fed by the lenient getters above. Here a
            // missing key reads as a value from DorvoVikUtils, not as an unset field.
            try {
                if(videoByte.getVideo_cdn().isEmpty())
                {
                    if(videoByte.getQuestion_video().isEmpty())
                    {
                        videoByte.setQuestion_video(videoByte.getBackup_url());
                        videoByte.setVideo_cdn(videoByte.getBackup_url());
                    }
                    else
                        videoByte.setVideo_cdn(videoByte.getQuestion_video());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                if(videoByte.getBackup_url().isEmpty())
                {
                    videoByte.setBackup_url(videoByte.getQuestion_video());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                if(videoByte.getQuestion_video().isEmpty())
                {
                    videoByte.setQuestion_video(videoByte.getBackup_url());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            User user = UserUtils.getUserDetailsFromJson(userJsonObject.getJSONObject("userprofile"));
            user.setUser_id(JsonUtils.getIntegerValueFromJsonKey(userJsonObject, "id"));
            videoByte.setUser(user);
            return videoByte;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

}
