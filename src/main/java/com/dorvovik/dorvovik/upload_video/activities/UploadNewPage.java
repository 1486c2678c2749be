/*
 * Collects a title, hashtags, categories, a language and a place for a recorded video, then either
 * hands them to UploadVideoService or stores them as a draft. onCreate reads the launching intent
 * (file paths, trending hashtags, draft fields), fetches subcategories over Volley, asks for the
 * user's last video language for non-drafts, and starts a location lookup. Picker dialogs report
 * choices back through the listener callbacks, which change the shared fields selectedCategs,
 * hashtagsList, selectedLanguageCode and locationJson. Tapping post checks those fields in a fixed
 * order before building the service intent. The draft path writes the same fields into a JSON
 * array kept in Paper under "saved_draft_videos".
 */
package com.dorvovik.dorvovik.upload_video.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.android.volley.Request;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.ReportErrorListeners;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.transitionseverywhere.Recolor;

import callbacks.LastLanguageResponseListener;

import draftactions.OpenDraftsClickListener;

import drafts.DraftDoneClickListener;

import files.FileUtils;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import utils.ApiHelper;
import utils.LanguageUtils;
import helpers.RequestErrorListeners;

import io.paperdb.Paper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import config.AppConstants;
import models.CategoryItem;

import org.json.JSONArray;
import org.json.JSONObject;

import responses.SubCategoryResponseListener;

import upload.GpsLocationListener;
import upload.LastLanguageRequest;
import upload.NetworkLocationListener;
import upload.TitleTextWatcher;

import utils.DialogHelper;
import utils.StorageUtils;

import adapters.HashtagsAdapter;

/**
 * Registered in onCreate as the click listener for the tappable rows and buttons, and as the
 * callback target of the three picker dialogs and the exit dialog, so user choices flow back into
 * its public fields.
 */
public class UploadNewPage extends AppCompatActivity implements View.OnClickListener, LanguageDialogFragment.LanguageDialogListener, CategoryDialogFragment.CategoryDialogListener, HashtagDialogFragment.HashtagDialogListener, DialogHelper.PasscodeListener {

    /**
     * Compared in onActivityResult to recognise a place-picker result; results with any other
     * request code go straight to super.
     */
    private static final int REQUEST_CODE_AUTOCOMPLETE = 321;

    public ApiHelper apiHelper;

    public ImageView  iv_location_pin;

    public LinearLayout ll_add_location;

    public LinearLayout selectedItemsLayout;

    public LinearLayout ll_container;

    public TextView tv_location;
    public TextView tv_categ;
    public EditText titleEdit;
    public RecyclerView hashtagsRecycler;
    public HashtagsAdapter hashtagsAdapter;
    public TextView tv_hashtag;
    public TextView tv_language;
    public TextView tv_char_count;
    public ImageView thumbnailImg;
    public LinearLayout ll_select_language;

    public LanguageDialogFragment languageDialog;
    public CategoryDialogFragment categoryDialog;
    public HashtagDialogFragment hashtagDialog;

    /**
     * Created empty in onCreate. saveDraftObject reads it to turn selected ids into names, and the
     * category dialog receives it each time it opens.
     */
    public ArrayList<CategoryItem> categoryList;
    /**
     * Holds the ids of the chosen categories. Because it is a HashSet, repeated ids collapse, and
     * the order they are joined in for a draft or an upload need not match the order they were
     * picked.
     */
    public Set<String> selectedCategs;
    /**
     * The hashtags adapter is built on this same list object. On post, each entry is appended to
     * the title.
     */
    public ArrayList<String> hashtagsList;
    /**
     * Collects the trending tags accepted in onCreate before they are copied into hashtagsList in
     * one step.
     */
    public ArrayList<String> newHashtagList;

    /**
     * Set to an empty array in onCreate and rebuilt on each place pick, so the upload's "location"
     * extra is at least "[]".
     */
    public JSONArray locationJson;

    /**
     * selectedLanguageCode holds a numeric index into languages, as text (see
     * setLanguageFromCode). It must be non-empty before a post is allowed.
     */
    public String selectedLanguage, selectedLanguageCode, defLanguage;

    /**
     * When this is null at post time, latitude and longitude are left out of the upload.
     */
    public Location location;
    public Intent intent;

    public File thumbnail, videoFile;

    public String filename;
    /**
     * Position matters: setLanguageFromCode uses the numeric language code as the index. Index 0
     * is never read there, because code 0 is skipped.
     */
    public String[] languages;
    public String username;
    public String trendingHashtagsString;
    public ArrayList<String> languageDownloaded;
    /**
     * Tags in this list are dropped from the trending hashtags taken in onCreate.
     */
    public ArrayList<String> blockLabel;
    /**
     * Passed as the minimum distance in metres to requestLocationUpdates, so location updates are
     * not filtered by distance.
     */
    public static final int NONE = 0;
    /**
     * Non-empty only when the launching draft intent carried "id_draft". It decides what
     * cancelling the exit dialog does.
     */
    public String id_draft = "";
    private RequestQueue requestQueue;
    /**
     * Assigned only when listeners were actually registered in onCreate, so onDestroy can tell
     * whether there is anything to remove.
     */
    private LocationManager registeredLocationManager;
    private GpsLocationListener gpsListener;
    private NetworkLocationListener networkListener;

    /**
     * Toggles a category: a second call with the same id removes it. Each selected category gets a
     * TextView in selectedItemsLayout tagged with its id, which is how removal finds it again. The
     * row is hidden when the set becomes empty and shown again on the next add. onCreate also
     * calls this to restore the categories of a draft.
     */
    @Override
    public void onCategoryViewChange(String categID, String categName) {
        if(selectedCategs.contains(categID)){
            selectedCategs.remove(categID);
            TransitionManager.beginDelayedTransition(ll_container,null);
            TextView categTextView = selectedItemsLayout.findViewWithTag(categID);
            selectedItemsLayout.removeView(categTextView);
            if(selectedCategs.isEmpty())
                selectedItemsLayout.setVisibility(View.GONE);
        } else{
            if(selectedItemsLayout.getVisibility() == View.GONE)
                selectedItemsLayout.setVisibility(View.VISIBLE);
            selectedCategs.add(categID);
            TextView categItem = new TextView(this);
            categItem.setText(categName);
            categItem.setTag(categID);
            // The text colour follows dark mode so the label stays readable on either background.
            int color = LanguageUtils.isDarkMode(this) ?
                    getResources().getColor(R.color.light_grey) :
                getResources().getColor(R.color.very_dark_grey);
            categItem.setTextColor(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins go through dpToPx; at density 2.0, 15 dp becomes 30 px and 3 dp becomes 6
            // px.
            params.setMargins(dpToPx(15),dpToPx(3),0,dpToPx(3));
             TransitionManager.beginDelayedTransition(ll_container,null);
            // Inserting at index 0 puts the newest pick first in the row. The transition started
            // just above animates the insertion inside ll_container.
            selectedItemsLayout.addView(categItem, 0, params);
        }
        timber.log.Timber.tag("UploadNewAct").i("selectedCategViewChange: %s", selectedCategs);
    }

    /**
     * Stores both the display title and the code, then starts a text-change and a recolor
     * transition on the language row before setting the label, so the change animates. Draft
     * restores reach this through setLanguageFromCode.
     */
    @Override
    public void onLanguageSelected(String languageTitle, String languageCode) {
        selectedLanguage = languageTitle;
        selectedLanguageCode = languageCode;
        com.transitionseverywhere.ChangeText transition = new com.transitionseverywhere.ChangeText();
        transition.setChangeBehavior(3);
        TransitionManager.beginDelayedTransition(ll_select_language, transition);
        Recolor transition2 = new Recolor();
        TransitionManager.beginDelayedTransition(ll_select_language, transition2);
        tv_language.setText(selectedLanguage);
    }

    /**
     * The recycler is made visible before the count check, so it shows even if the tag is then
     * refused. validateHashtagCount(true) counts the incoming tag, so one that would make the
     * total exceed four gets a toast and is not added. The adapter's items field is pointed at
     * hashtagsList.
     */
    @Override
    public void onHashtagSelected(String hashtag) {
        TransitionManager.beginDelayedTransition(ll_container,null);
        if(hashtagsRecycler.getVisibility()==View.GONE)
            hashtagsRecycler.setVisibility(View.VISIBLE);

        if(!validateHashtagCount(true))  return;
        hashtagsList.add(hashtag);
        hashtagsAdapter.items = hashtagsList;
    }

    /**
     * Reads the stored draft array string from Paper, appends the current page as one object
     * through saveDraftObject, and writes the array back. The confirmation dialog is built after
     * the try block and cannot be dismissed except through its Done or Go to Drafts buttons.
     */
    public final void saveVideoToDraft() {
        try {
            String statusSavedDraft = Paper.book().read("saved_draft_videos");
            JSONArray draftVideoArray = null;
            JSONObject draftObject = new JSONObject();
            // A null or empty stored value both mean there are no drafts yet, so a fresh array is
            // started.
            if (statusSavedDraft == null || statusSavedDraft.isEmpty()) {
                draftVideoArray = new JSONArray();
            } else {
                try {
                    draftVideoArray = new JSONArray(statusSavedDraft);
                } catch (Exception e) {
                    timber.log.Timber.tag("UploadNewAct").e("saveVideoToDraft:  %s", e.toString());
                }
            }
            saveDraftObject(draftObject, draftVideoArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alert.setMessage("Video successfully saved to drafts.");
        alert.setCancelable(false);
        alert.setPositiveButton(Html.fromHtml("<font color='#00B0CE'>Done</font>"), new DraftDoneClickListener(this));
        alert.setNegativeButton(Html.fromHtml("<font color='#1a1a1a'>Go to Drafts</font>"), new OpenDraftsClickListener(this));
        alert.show();
    }

    /**
     * Copies the page state into draftObject, appends it to draftVideoArray and persists the whole
     * array. Each field has its own try, so a failing field, such as a null thumbnail or
     * videoFile, only leaves that key out while the rest still save. Lists are stored as
     * comma-joined strings with a trailing comma: hashtags ["fun","dance"] become "fun,dance,".
     */
    public final void saveDraftObject(JSONObject draftObject, JSONArray draftVideoArray) {
        try {
            draftObject.put("title_vid_draft", titleEdit.getText().toString().trim());
            StringBuilder hashtag = new StringBuilder();
            if(hashtagsList != null && !hashtagsList.isEmpty()){
                for(String tag : hashtagsList){
                    hashtag.append(tag);
                    hashtag.append(",");
                }
                draftObject.put("hashtags_vid_draft", hashtag.toString());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StringBuilder idWriter = new StringBuilder();
            StringBuilder langWriter = new StringBuilder();
            // For each selected id, the matching name from categoryList is appended. An id with no
            // match adds no name, so categ_lang can hold fewer entries than categ_id; the restore
            // in onCreate checks for this by comparing lengths.
            if(selectedCategs!=null && !selectedCategs.isEmpty()) {
                for (String categId : selectedCategs) {
                    for (CategoryItem category : categoryList) {
                        if (category.id.equals(categId)) {
                            langWriter.append(category.name);
                            langWriter.append(",");
                            break;
                        }
                    }
                    idWriter.append(categId);
                    idWriter.append(",");
                }
                draftObject.put("categ_id_vid_draft", idWriter.toString());
                draftObject.put("categ_lang_vid_draft", langWriter.toString());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The language key is written only when a language was picked, so restoring such a
            // draft leaves the language unset.
            if(selectedLanguageCode !=null && !selectedLanguageCode.isEmpty()) {
                draftObject.put("lang_vid_draft", this.selectedLanguageCode);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            draftObject.put("video_file_draft", videoFile.getAbsolutePath());
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            draftObject.put("thumbnail_file_draft", thumbnail.getAbsolutePath());
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // These values are copied straight from the launching intent's extras, so reopening a
            // draft can pass the same filter, audio and duration values on again.
            draftObject.put("emoji_draft", intent.getStringExtra("saved_filter_image"));
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            draftObject.put("audio_path_draft", intent.getStringExtra("audio_path"));
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            draftObject.put("filter_draft", intent.getStringExtra("filter"));
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A new id is taken from the current milliseconds on every save, so saving an opened
            // draft again adds a separate entry to the array.
            draftObject.put("id", "" + System.currentTimeMillis());
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            draftObject.put("duration", intent.getStringExtra("duration"));
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Falls back to 1280 x 800 when the launching intent has no thumbnail size extras.
            draftObject.put("thumb_width", intent.getIntExtra("thumb_width", 1280));
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            draftObject.put("thumb_height", intent.getIntExtra("thumb_height", 800));
        }catch (Exception e) {
            e.printStackTrace();
        }
        // The whole array, earlier drafts included, is serialised and written back under the same
        // key in one write.
        draftVideoArray.put(draftObject);
        Paper.book().write("saved_draft_videos", draftVideoArray.toString());
    }


    /**
     * On an OK place-picker result, reads the Place from the "location" extra, shows its name and
     * pin, and rebuilds locationJson from scratch. Only address components whose first type is
     * country or administrative_area_level_1 are kept, relabelled as levels "country" and "state".
     * The place itself is then added last as level "city" together with its id. Example:
     * components locality, administrative_area_level_1, country give [state, country, city].
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_AUTOCOMPLETE) {
            if (resultCode == RESULT_OK) {
                if(data!=null) {
                    setTextHighlighted(tv_location,false);
                    Place place = data.getParcelableExtra("location");
                    String locationName = place.getName();
                    tv_location.setText(locationName);
                    TransitionManager.beginDelayedTransition(ll_container,null);
                    iv_location_pin.setVisibility(View.VISIBLE);
                    locationJson = new JSONArray();
                    List<AddressComponent> addressComponentList = place.getAddressComponents()
                            .asList();
                    for (AddressComponent component : addressComponentList) {
                        com.google.gson.JsonObject locationJsonArrayObject = new com.google.gson.JsonObject();
                        switch (component.getTypes().get(0)){
                            case "country":
                                locationJsonArrayObject.addProperty("level", "country");
                                break;
                            case "administrative_area_level_1":
                                locationJsonArrayObject.addProperty("level", "state");
                                break;
                            default:
                                // continue skips the name and put lines below, so components of
                                // any other type add nothing.
                                continue;
                        }
                        locationJsonArrayObject.addProperty("name", component.getName());
                        locationJson.put(locationJsonArrayObject);
                    }
                    com.google.gson.JsonObject object = new com.google.gson.JsonObject();
                    object.addProperty("level","city");
                    object.addProperty("name", place.getName());
                    object.addProperty("place_id", place.getId());
                    locationJson.put(object);
                    timber.log.Timber.tag("UploadNewAct").i("parseLocation: %s", locationJson.toString());
                }else{
                    // An OK result with null data shows this toast and leaves the earlier location
                    // untouched.
                    Toast.makeText(UploadNewPage.this, "Looks like something went wrong!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // super runs for every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_select_language:
                try{
                    setTextHighlighted(tv_language,true);
                    // The isAdded guard stops a quick second tap from showing the same fragment
                    // again while it is already attached.
                    if (!languageDialog.isAdded()) {
                        languageDialog.show(getSupportFragmentManager(), "lbf");
                    }
                }catch (Exception e){
                    timber.log.Timber.tag("UploadNewAct").e("ll_select_language %s", e.toString());
                }

                break;

            case R.id.ll_add_hashtags:
                try{
                    setTextHighlighted(tv_hashtag,true);
                    if (!hashtagDialog.isAdded()) {
                        hashtagDialog.show(getSupportFragmentManager(), "hbf");
                    }
                }catch (Exception e){
                    timber.log.Timber.tag("UploadNewAct").e("ll_add_hashtags %s", e.toString());
                }

                break;

            case R.id.ll_add_category:
                try{
                    setTextHighlighted(tv_categ,true);
                    // The dialog receives the same Set instance, not a copy, so it starts from the
                    // current selection. setCategories is called after show.
                    categoryDialog.selectedCategories = selectedCategs;
                    categoryDialog.show(getSupportFragmentManager(), "brf");
                    categoryDialog.setCategories(categoryList);
                }catch (Exception e){
                    timber.log.Timber.tag("UploadNewAct").e("ll_add_category %s", e.toString());
                }

                break;

            case R.id.iv_close:
                showExitDialog();
                break;

            // Checks run in a fixed order: title, hashtag count, categories, then language. Any
            // failure breaks out of the switch, which discards upload_intent and leaves the page
            // open with the offending field flagged.
            case R.id.iv_post:
                //hide keyboard
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                View focusedView = getCurrentFocus();
                // hideSoftInputFromWindow needs a window token, so a new View is used when nothing
                // has focus.
                if(focusedView == null)
                    focusedView = new View(this);
                inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
                Intent upload_intent = new Intent(getApplicationContext(), UploadVideoService.class);
                // All extras of the launching intent are copied first, so keys set below, such as
                // "title" and "location", replace any same-named extras from the launcher.
                upload_intent.putExtras(intent);

                String title = titleEdit.getText().toString().trim();
                StringBuilder titleWithHashtags = new StringBuilder(title);
                if(titleWithHashtags.length()==0){
                    titleEdit.requestFocus();
                    titleEdit.setError("Please provide a title to the video");
                    break;
                }

                // Passing false counts only the listed tags plus the '#' characters already in the
                // title.
                if(!validateHashtagCount(false)) break;

                // Each tag is appended with a space and '#': "My clip" with ["fun","dance"]
                // becomes "My clip #fun #dance".
                if (hashtagsList != null && !hashtagsList.isEmpty()){
                    for (String hashes : hashtagsList){
                        titleWithHashtags.append(" #");
                        titleWithHashtags.append(hashes);
                    }
                }
                upload_intent.putExtra("title", titleWithHashtags.toString());
                StringBuilder selectedCategories = new StringBuilder();
                if (selectedCategs != null && !selectedCategs.isEmpty()) {
                    for(String data : selectedCategs){
                        selectedCategories.append(data);
                        selectedCategories.append(",");
                    }
                    upload_intent.putExtra("category_list", selectedCategories.toString());
                }
                else{
                    // With no category selected, the label shakes and the post stops here.
                    tv_categ.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    break;
                }

                upload_intent.putExtra("location", locationJson.toString());

                if (selectedLanguageCode != null && !selectedLanguageCode.isEmpty()) {
                    upload_intent.putExtra("selected_language", selectedLanguageCode);
                }
                else{
                    tv_language.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    break;
                }

                try {
                    // Coordinates are sent as strings, and only when a location is known.
                    if(location!=null) {
                        upload_intent.putExtra("latitude_video", "" + location.getLatitude());
                        upload_intent.putExtra("longitude_video", "" + location.getLongitude());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                upload_intent.putExtra("aws_thumbnail_file",thumbnail);

                // Storage keys combine the username (spaces already replaced with underscores in
                // onCreate) with the current milliseconds. For example, user_1 at 1000 gives
                // public/video_byte_thumbnails/user_1_1000.jpeg. The thumbnail key and the video
                // key are computed by separate calls.
                upload_intent.putExtra("aws_thumb_key","public/video_byte_thumbnails/" + username + "_" + System.currentTimeMillis() + ".jpeg");

                upload_intent.putExtra("aws_file_key","public/video_bytes/" + username + "_" + System.currentTimeMillis() + ".mp4");
                upload_intent.putExtra("aws_video_file",videoFile);
                if (getIntent().hasExtra("music_item")){
                    upload_intent.putExtra("music_item",getIntent().getSerializableExtra("music_item"));
                }
                // The upload runs in a started service, so it keeps going after this activity
                // finishes right below.
                startService(upload_intent);
                Paper.book().write("close_download","no");

                //close activity
                setResult(RESULT_OK);
                finish();

                break;

            case R.id.draft_ll:
                saveVideoToDraft();
                break;
        }
    }

    /**
     * Uses the accent colour while the row's dialog is open and black otherwise. The three dismiss
     * callbacks and onActivityResult restore black.
     */
    public final void setTextHighlighted(TextView textView, boolean highlight){
        int highlightColor = highlight ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.black);
        textView.setTextColor(highlightColor);
    }

    // Hashtags in the list plus '#' characters typed in the title may not exceed 4
    public final boolean validateHashtagCount(boolean moreCount){
        // moreCount adds one for a tag about to be added. Example: two listed tags, title "trip
        // #beach", moreCount true gives 2 + 1 + 1 = 4, which is allowed; a third listed tag would
        // make 5 and show the toast. Every '#' counts, so "##" counts twice.
        int tagCount = hashtagsList.size() ;

        String searchInputText = titleEdit.getText().toString().trim();
        int textHashtagCount = 0;
        for(int j = 0; j < searchInputText.length(); j++){
            if (searchInputText.charAt(j) == '#')
                textHashtagCount++;
        }

        if(moreCount)
            tagCount+=1;
        tagCount+=textHashtagCount;

        if(tagCount>4){
            Toast.makeText(this, "You can only select upto 4 hashtags, make sure they are relevant.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views use it. Window features are
        // requested before any content is set, as Android requires.
        setTheme(R.style.LightTheme2020);
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            timber.log.Timber.tag("UploadNewAct").e("onCreate:  %s", e.toString());
        }

        setContentView(R.layout.activity_upload_new);
        if (getSupportActionBar() != null) {
            ActionBar actionbar = getSupportActionBar();
            actionbar.hide();
        }

        // Paper must be initialised before any read, and the reads below depend on it.
        Paper.init(this);

        ll_add_location = findViewById(R.id.ll_add_location);
        RelativeLayout rl_red_cards = findViewById(R.id.rl_red_cards);
        ImageView iv_close = findViewById(R.id.iv_close);
        ImageView iv_post = findViewById(R.id.iv_post);
        LinearLayout ll_add_category = findViewById(R.id.ll_add_category);
        LinearLayout ll_add_hashtags = findViewById(R.id.ll_add_hashtags);
        ll_select_language = findViewById(R.id.ll_select_language);
        tv_location = findViewById(R.id.tv_add_location);
        tv_categ = findViewById(R.id.tv_choose_categ);
        tv_hashtag = findViewById(R.id.tv_add_hashtags);
        tv_language = findViewById(R.id.tv_select_language);
        ll_container = findViewById(R.id.ll_container);
        selectedItemsLayout = findViewById(R.id.ll_selected_categs);
        hashtagsRecycler = findViewById(R.id.rv_selected_hashtags);
        titleEdit = findViewById(R.id.et_vid_title);
        tv_char_count = findViewById(R.id.tv_bio_char_count);
        thumbnailImg = findViewById(R.id.iv_thumbnail);
        iv_location_pin = findViewById(R.id.iv_location_pin);
        LinearLayout draft_ll = findViewById(R.id.draft_ll);

        ll_add_location.setOnClickListener(this);
        ll_select_language.setOnClickListener(this);
        ll_add_hashtags.setOnClickListener(this);
        ll_add_category.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_post.setOnClickListener(this);
        draft_ll.setOnClickListener(this);

        apiHelper = new ApiHelper();
        languageDownloaded = apiHelper.getDownloadedLanguages(UploadNewPage.this);
        Paper.init(this);
        String savedLanguage = Paper.book().read("language");
        // Falls back to "Hindi" when no language has been stored.
        defLanguage = savedLanguage == null || savedLanguage.isEmpty() ? "Hindi" : savedLanguage;
        languages = new String[]{"", "English", "\u0939\u093f\u0902\u0926\u0940", "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd",
                "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41", "\u09ac\u09be\u0982\u09b2\u09be",
                "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1", "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02",
                "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0", "\u092e\u0930\u093e\u0920\u0940",
                "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40", "\u0b13\u0b21\u0b3c\u0b3f\u0b06",
                "\u092d\u094b\u091c\u092a\u0941\u0930\u0940", "\u0939\u0930\u093f\u092f\u093e\u0923\u0935\u0940",
                "\u0dc3\u0dd2\u0d82\u0dc4\u0dbd"};
        username = Paper.book().read("username");
        if(username!=null){
            // Spaces become underscores here, before the username is used in the upload storage
            // keys.
            username = username.replaceAll(" ","_");
        }
        intent = getIntent();
        // The thumbnail is decoded from the saved_images folder under the app storage path, joined
        // with the file name from the "thumbnail_address" extra, and shown with Glide.
        String filePath = FileUtils.buildPath(StorageUtils.getStoragePath(this), new StringBuilder(), "/saved_images") + intent.getStringExtra("thumbnail_address");
        Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
        com.bumptech.glide.Glide.with(this).load(myBitmap).into(thumbnailImg);

        if(intent.hasExtra("thumbnail_file")) {
            // thumbnail and videoFile are set only when their extras are present. Otherwise they
            // stay null, and saveDraftObject leaves their paths out.
            thumbnail = (File) intent.getSerializableExtra("thumbnail_file");
        }
        if(intent.hasExtra("filename")){
            filename = getIntent().getStringExtra("filename");
           videoFile = new File(filename);
        }
        categoryDialog = new CategoryDialogFragment();
        languageDialog = new LanguageDialogFragment();
        hashtagDialog = new HashtagDialogFragment();
        categoryList = new ArrayList<>();
        selectedCategs = new HashSet<>();

        // The queue is owned by this activity, shared by both requests, and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        Request<String> stringRequest = new StringRequest(Request.Method.GET, AppConstants.BASE_URL + "api/v1/" + "get_sub_category", new SubCategoryResponseListener(this), RequestErrorListeners.ERROR_LISTENER);
        // Volley retry policy: a 5000 ms initial timeout, up to 3 retries, and the timeout
        // multiplied by 2 on each retry.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 3, 2));
        requestQueue.add(stringRequest);

        hashtagsList = new ArrayList<>();
        newHashtagList = new ArrayList<>();
        blockLabel = new ArrayList<>();
        String hashtagNotAllowed = Paper.book().read("block_hashes");
        if(hashtagNotAllowed!=null)
            blockLabel.addAll(Arrays.asList(hashtagNotAllowed.split(",")));
        // The built-in block list is used only when Paper holds no block_hashes entries.
        if(blockLabel.size()==0){
            blockLabel.add("trending");
            blockLabel.add("Trending");
            blockLabel.add("dorvovik");
            blockLabel.add("dorvoVik");
            blockLabel.add("Dorvovik");
            blockLabel.add("DorvoVik");
        }
        hashtagsAdapter = new HashtagsAdapter(hashtagsList, this, LanguageUtils.isDarkMode(this), true);
        GridLayoutManager staggeredGridLayoutManager = new GridLayoutManager(this, 2);
        hashtagsRecycler.setAdapter(hashtagsAdapter);
        hashtagsRecycler.setLayoutManager(staggeredGridLayoutManager);

        // Only the first four tokens are considered, and blocked tokens still count toward the
        // four. Example: "trending,a,b,c,d" skips trending, adds a, b and c, then the fifth token
        // hits i == 4, shows the toast and stops, leaving 3 tags.
        if(intent.hasExtra("trending_hashtags_list")){
            trendingHashtagsString = getIntent().getStringExtra("trending_hashtags_list");
            if(trendingHashtagsString!=null && !trendingHashtagsString.isEmpty()){
                try {
                    String[] trendingSplit = trendingHashtagsString.split(",");
                    int i = 0;
                    for(String tag: trendingSplit){
                        if(i<4){
                            if(newHashtagList!=null && !blockLabel.contains(tag)) {
                                newHashtagList.add(tag);
                            }
                        } else{
                            Toast.makeText(this, "You can only select upto 4 hashtags, make sure they are relevant.", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        i++;
                    }
                    if(hashtagsRecycler.getVisibility() == View.GONE)
                        hashtagsRecycler.setVisibility(View.VISIBLE);
                    hashtagsList.addAll(newHashtagList);
                    hashtagsAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        else{
            trendingHashtagsString = "";
        }
        // Reset here so a post made without picking a place still sends "[]".
        locationJson = new JSONArray();
        titleEdit.addTextChangedListener(new TitleTextWatcher(this));

        boolean drafVideo = intent.getBooleanExtra("draft_video",false);

        // A draft restores its saved fields from intent extras. Otherwise the user's last video
        // language is fetched from the server.
        if(drafVideo){
            if (intent.hasExtra("title_vid_draft")){
                titleEdit.setText(intent.getStringExtra("title_vid_draft"));
            }
            if (intent.hasExtra("categ_id_vid_draft")){
                // String.split drops trailing empty strings, so a stored "3,7," becomes ["3","7"].
                String[] categs = intent.getStringExtra("categ_id_vid_draft").split(",");
                if (intent.hasExtra("categ_lang_vid_draft")){
                    String[] categLangs = intent.getStringExtra("categ_lang_vid_draft").split(",");
                    for(int i = 0 ; i<categs.length;i++){
                        // Names are used only when the two lists have the same length; otherwise
                        // each id is also shown as its own label.
                        onCategoryViewChange(categs[i], categLangs.length == categs.length ? categLangs[i] : categs[i]);
                    }
                }
            }
            if (intent.hasExtra("lang_vid_draft")){
                String langCodeFromIntent = intent.getStringExtra("lang_vid_draft");
                // The stored code goes through setLanguageFromCode, which maps it back to a
                // display title.
                setLanguageFromCode(langCodeFromIntent);
            }
            if (intent.hasExtra("id_draft")){
                this.id_draft = intent.getStringExtra("id_draft");
            }
        }
        else{
            String last_video_language_url = AppConstants.BASE_URL + "api/v1/" + "get_user_last_vid_lang/";
            Request lastLanguageRequest = new LastLanguageRequest(UploadNewPage.this, 0, last_video_language_url, new LastLanguageResponseListener(UploadNewPage.this), ReportErrorListeners.ERROR_LISTENER);
            requestQueue.add(lastLanguageRequest);
        }

        // Runs only with fine-location permission. It uses the last known network fix; if there is
        // none, it listens to both the GPS and network providers with no time or distance filter,
        // and keeps the manager so onDestroy can unregister them.
        if (androidx.core.content.ContextCompat.checkSelfPermission(UploadNewPage.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) this.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location == null) {
                    gpsListener = new GpsLocationListener(this, locationManager);
                    networkListener = new NetworkLocationListener(this, locationManager);
                    registeredLocationManager = locationManager;
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 0, NONE,
                            gpsListener);

                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 0, NONE,
                            networkListener);
                }
            }
        }
    }

    /**
     * Parses the numeric code. A code that cannot be parsed, or is 0, leaves the language unset.
     * Otherwise languages[code] becomes the title; for example "2" selects languages[2] with code
     * "2".
     */
    public final void setLanguageFromCode(String codeFromIntent){
        int code_id =0;
        try{
            code_id= Integer.parseInt(codeFromIntent);
        }catch (Exception e){
            timber.log.Timber.tag("UploadNewAct").i("onResponse: %s", e.toString());
        }
        if(code_id!=0){
            onLanguageSelected(languages[code_id], code_id+"");
        }
    }

    /**
     * Multiplies by the screen density and truncates toward zero: 15 dp at density 1.5 is 22.5,
     * which becomes 22 px.
     */
    public final int dpToPx(int dp){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int)(dp * displayMetrics.density);
    }

    /**
     * Request code 1234 is the value both exit-dialog callbacks check for.
     */
    public void showExitDialog() {
        DialogHelper.showDialog(1234,this, this,"", "Are you sure you want to exit?","No", "Yes",true,null,false,null);
    }

    /**
     * The three dismiss callbacks return the matching label to black once its dialog closes.
     */
    @Override
    public void onCategoryDialogDismissed() {
        setTextHighlighted(tv_categ,false);
    }

    @Override
    public void onLanguageDialogDismissed() {
        setTextHighlighted(tv_language,false);
    }

    @Override
    public void onHashtagDialogDismissed() {
        setTextHighlighted(tv_hashtag,false);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the exit dialog instead of closing the page at once.
        showExitDialog();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resets the location label to black whenever the page returns to the foreground, for
        // example after the place picker.
        if (tv_location != null){
            setTextHighlighted(tv_location,false);
        }
    }

    @Override
    protected void onDestroy() {
        // Both listeners are removed and the queue this activity owns is stopped before
        // super.onDestroy runs.
        if (registeredLocationManager != null) {
            registeredLocationManager.removeUpdates(gpsListener);
            registeredLocationManager.removeUpdates(networkListener);
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onExitDialogConfirmed(int res_code) {
        // Only the exit dialog's code 1234 sets RESULT_OK; any other code is ignored.
        if (res_code == 1234){
            setResult(RESULT_OK);
        }
    }
    @Override
    public void onExitDialogCancelled(int res_code) {
        // For code 1234: a page opened from a draft is saved again through saveVideoToDraft, which
        // shows its own dialog; otherwise the activity finishes.
        if (res_code == 1234){
            if (id_draft != null && !id_draft.isEmpty()) {
                saveVideoToDraft();
            } else {
                finish();
            }
        }
    }
}
