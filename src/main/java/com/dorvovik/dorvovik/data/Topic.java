/*
 * Holds one topic item as a serializable bean: text fields for media locations, counts and ids,
 * content strings, dimensions, an author User, a primary Category plus a category list, and an
 * optional list of Comment objects. Nearly all counts are stored as strings, so the two computing
 * methods, updateLike and getTotalCount, parse them with Integer on each call and swallow any
 * parse failure by printing its stack trace. Both constructors set the same defaults for likes,
 * flags and the category list, so either path yields a likes count of "0" and an empty, non-null
 * m2mCategory.
 */
package com.dorvovik.dorvovik.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Topic implements Serializable{
    /**
     * Every field here is a String, counts included; the title-only constructor sets none of them
     * except title.
     */
    String id, title, question_audio, question_video, slug,
            date, is_media, language_id, thumbnail, view_count, comment_count,
            user_id,downloaded_url;

    /**
     * These counts are strings; getTotalCount and updateLike parse some of them and need decimal
     * integer text to give a result.
     */
    String facebook_share_count,linkedin_share_count,whatsapp_share_count,
            twitter_share_count,likes_count,question_image,video_cdn,backup_url,duration;
    private Comment  single_comment;
    private String audio_m3u8_content;
    private String video_m3u8_content;
    /**
     * Three separate content strings are kept, one plain, one audio, one video; each is only
     * stored and returned, never built here.
     */
    private String m3u8_content;
    Category category;
    /**
     * Starts false in both constructors; only its setter can turn it true.
     */
    boolean is_impression_updated;
    /**
     * Stored as given; nothing here derives them from media or checks that they are positive.
     */
    int vb_width, vb_height;

    public String getDownloaded_url() {
        return downloaded_url;
    }

    public void setDownloaded_url(String downloaded_url) {
        this.downloaded_url = downloaded_url;
    }

    public void setM3u8_content(String m3u8_content) {
        this.m3u8_content = m3u8_content;
    }

    public void setAudio_m3u8_content(String audio_m3u8_content) {
        this.audio_m3u8_content = audio_m3u8_content;
    }
    String vb_score;
    public void setVb_score(String vb_score) {
        this.vb_score = vb_score;
    }

    public String getVb_score() {
        return vb_score;
    }

    public void setVideo_m3u8_content(String video_m3u8_content) {
        this.video_m3u8_content = video_m3u8_content;
    }

    public String getM3u8_content() {
        return m3u8_content;
    }

    public String getAudio_m3u8_content() {
        return audio_m3u8_content;
    }

    public String getVideo_m3u8_content() {
        return video_m3u8_content;
    }

    public int getVb_width() {
        return vb_width;
    }

    public void setVb_width(int vb_width) {
        this.vb_width = vb_width;
    }

    public int getVb_height() {
        return vb_height;
    }

    public void setVb_height(int vb_height) {
        this.vb_height = vb_height;
    }

    boolean is_image_to_shown_large;
    boolean is_monetize,is_liked ;
    /**
     * Plain int total set only through its setter; it is not derived from list_audio_comments.
     */
    int audio_comments_total_likes;

    public boolean isIs_monetize() {
        return is_monetize;
    }

    public void setIs_monetize(boolean is_monetize) {
        this.is_monetize = is_monetize;
    }

    public String getTwitter_share_count() {
        return twitter_share_count;
    }

    public void setTwitter_share_count(String twitter_share_count) {
        this.twitter_share_count = twitter_share_count;
    }

    public String getWhatsapp_share_count() {
        return whatsapp_share_count;
    }

    public void setWhatsapp_share_count(String whatsapp_share_count) {
        this.whatsapp_share_count = whatsapp_share_count;
    }

    public String getLinkedin_share_count() {
        return linkedin_share_count;
    }

    public void setLinkedin_share_count(String linkedin_share_count) {
        this.linkedin_share_count = linkedin_share_count;
    }

    public String getFacebook_share_count() {
        return facebook_share_count;
    }

    public void setFacebook_share_count(String facebook_share_count) {
        this.facebook_share_count = facebook_share_count;
    }

    public String getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(String likes_count) {
        this.likes_count = likes_count;
    }

    public boolean isIs_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    /**
     * Returns an empty string instead of null, so callers can use the result directly; any
     * non-null value, including blank text, passes through unchanged.
     */
    public String getDuration() {
        if (duration==null)
            return "";
        else
            return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    int position;

    public boolean isIs_image_to_shown_large() {
        return is_image_to_shown_large;
    }

    public void setIs_image_to_shown_large(boolean is_image_to_shown_large) {
        this.is_image_to_shown_large = is_image_to_shown_large;
    }

    public String getVideo_cdn() {
        return video_cdn;
    }

    public void setVideo_cdn(String video_cdn) {
        this.video_cdn = video_cdn;
    }

    public String getBackup_url() {
        return backup_url;
    }

    public void setBackup_url(String backup_url) {
        this.backup_url = backup_url;
    }

    public String getQuestion_image() {
        return question_image;
    }

    public void setQuestion_image(String question_image) {
        this.question_image = question_image;
    }

    public ArrayList<Category> getM2mCategory() {
        return m2mCategory;
    }

    public void setM2mCategory(ArrayList<Category> m2mCategory) {
        this.m2mCategory = m2mCategory;
    }

    private ArrayList<Category> m2mCategory;

    /**
     * Sets only the title plus the shared defaults; id, counts other than likes, user and category
     * stay null, and is_impression_updated relies on the default false.
     */
    public Topic(String title){
        this.title=title;
        is_image_to_shown_large=false;
        // Both constructors create this list, so getM2mCategory returns null only if
        // setM2mCategory is later given null.
        m2mCategory=new ArrayList<>();
        is_liked=false;
        // Starting at "0" lets updateLike parse the count straight away: a first like turns it
        // into "1".
        likes_count="0";
        is_monetize=false;
    }
    public Comment getSingle_comment() {
        return single_comment;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Author object, kept separately from the string user_id field; nothing here keeps the two in
     * step.
     */
    User user;

    public void setSingle_comment(Comment single_comment) {
        this.single_comment = single_comment;
    }
    /**
     * Copies the thirteen given values without checks, then applies the same defaults as the
     * title-only constructor.
     */
    public Topic(String id, String title, String question_audio, String question_video, String slug, String date,
          String is_media, String language_id, String thumbnail, String view_count, String comment_count,
          String user_id,Category category){
        this.id = id;
        this.title = title;
        this.question_audio=question_audio;
        this.question_video=question_video;
        this.slug=slug;
        this.date=date;
        this.is_media=is_media;
        this.language_id=language_id;
        this.thumbnail=thumbnail;
        this.view_count=view_count;
        this.comment_count=comment_count;
        this.user_id=user_id;
        this.category=category;
        is_image_to_shown_large=false;
        m2mCategory=new ArrayList<>();
        is_liked=false;
        is_impression_updated=false;
        likes_count="0";
        is_monetize=false;
    }
    public boolean isIs_impression_updated() {
        return is_impression_updated;
    }

    public void setIs_impression_updated(boolean is_impression_updated) {
        this.is_impression_updated = is_impression_updated;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }


    /**
     * Not created by either constructor, so getList_audio_comments returns null until
     * setList_audio_comments supplies a list.
     */
    private ArrayList<Comment> list_audio_comments;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestion_audio() {
        return question_audio;
    }

    public void setQuestion_audio(String question_audio) {
        this.question_audio = question_audio;
    }

    public String getQuestion_video() {
        return question_video;
    }

    public void setQuestion_video(String question_video) {
        this.question_video = question_video;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIs_media() {
        return is_media;
    }

    public void setIs_media(String is_media) {
        this.is_media = is_media;
    }

    public String getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(String language_id) {
        this.language_id = language_id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setList_audio_comments(ArrayList<Comment> list_audio_comments) {
        this.list_audio_comments = list_audio_comments;
    }

    public ArrayList<Comment> getList_audio_comments() {
        return list_audio_comments;
    }

    public void setAudio_comments_total_likes(int audio_comments_total_likes) {
        this.audio_comments_total_likes = audio_comments_total_likes;
    }

    public int getAudio_comments_total_likes() {
        return audio_comments_total_likes;
    }

    /**
     * Moves likes_count by one step: true adds one and false subtracts one, with no lower bound,
     * so false on "0" gives "-1". It does not change is_liked; callers set that separately.
     */
    public void updateLike(boolean is_liked) {
        try {
            int temp;
            // Throws NumberFormatException when the count is null or not integer text such as
            // "12a"; the catch then prints it and leaves likes_count unchanged.
            int current_value=Integer.valueOf(getLikes_count());
            if (is_liked){
                temp=current_value+1;
            }else{
                temp=current_value-1;
            }
            // Written back as decimal text, so "5" with true becomes "6".
            setLikes_count(String.valueOf(temp));
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sums the linkedin, facebook and twitter share count fields; the whatsapp count is not
     * included. For example, "2", "3" and "1" give "6".
     */
    public String getTotalCount() {
        // Stays the empty string if any of the three counts is null, non-numeric or beyond int
        // range, because parseInt throws before the assignment.
        String tempShareCount = "";
        try {
            // Evaluated as one expression, so one bad count discards the other two rather than
            // giving a partial sum.
            tempShareCount = String.valueOf(Integer.parseInt(getLinkedin_share_count())+Integer.parseInt(getFacebook_share_count())+Integer.parseInt(getTwitter_share_count()));
        } catch (Exception e){
            e.printStackTrace();
        }
        return tempShareCount;
    }
}
