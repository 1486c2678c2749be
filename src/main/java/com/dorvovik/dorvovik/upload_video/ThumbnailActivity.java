/*
 * Runs the screen shown after a video is picked: it previews the video, offers a thumbnail from a
 * frame of the video or from a gallery image, lets the user rotate it, and collects a title with
 * hashtag suggestions fetched over HTTP. The field bmThumbnail holds the thumbnail currently
 * chosen; frame taps, rotation and gallery results write it, and the upload step reads it.
 * onCreate reads the intent extras, builds the first two frames and wires every listener. A submit
 * or upload tap then goes through setFileToUpload to uploadWithTransferUtility, which saves the
 * thumbnail as a JPEG and passes it, the video file, the S3 keys, the sizes and the title to
 * UploadVideoService before the activity finishes.
 */
package com.dorvovik.dorvovik.upload_video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.client.results.SignInResult;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoDeviceHelper;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.adapter.HashAndSuggestionsAdapter;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.interfaces.ItemClickListener;
import com.dorvovik.dorvovik.servies.CachingCategoryService;
import com.dorvovik.dorvovik.servies.DownloadVideosService;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.upload_video.adapter.HashAdapter;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener only for the two frame previews; every other view gets its own
 * anonymous listener in onCreate.
 */
public class ThumbnailActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView thumbnail, thumbnail_1, thumbnail_2, thumbnail_3, thumbnail_4, thumbnail_5, thumbnail_6,upload_image;
    Button rotate;
    Button submit, upload_video,bt_saveImage_testing;
    String filename = "", fname;
    String relative_path = "", trendingHashtagsList;

    /**
     * Candidate frames. onCreate fills only index 0 (the frame at second 0) and index 1 (a random
     * frame), and slot 0 also supplies the sizes sent with the upload.
     */
    Bitmap[] bmThumbnails = new Bitmap[5];
    /**
     * bmThumbnail is the thumbnail that gets uploaded. It is replaced by frame taps, by each
     * rotation and by a gallery pick. thumb keeps the random second frame.
     */
    Bitmap bmThumbnail, thumb;
    Topic topic;
    /**
     * Upper bound in seconds for the random second frame; onCreate derives it from the duration
     * string.
     */
    int time;
    String duration = "";
    File file, imageFile;
    String hash = "";
    AmazonS3Client s3;
    int rotation = 0;
    Random rand = new Random();
    RecyclerView suggetions_rv, join_hash_rv;
    /**
     * hashes holds the server suggestions for the tag being typed. hashes_used holds the tags
     * shown in join_hash_rv, which are appended to the title at upload. blocked_hashes holds tags
     * kept out of suggestions; it grows as tags are chosen or parsed.
     */
    ArrayList<String> hashes, hashes_used, blocked_hashes;
    HashAndSuggestionsAdapter hashAndSuggestionsAdapter;
    Button cancel_video;
    RelativeLayout video_preview_view, thumbnail_preview_view,upload_image_rl;
    Button video_preview;
    VideoView video_player;
    TextView save_video;
    Button play_video;
    TextView retry_video;
    CardView card_view_title;
    /**
     * Defaults to 480 and can be overridden by the "height" extra; the upload method uses its own
     * local width and height.
     */
    int height = 480;
    int thumb_width, thumb_height, length;
    private String TAG = "ThumbnailActi";
    ProgressDialog progressDialog;
    HelperMethods helperMethods = new HelperMethods();
    String videoUrl = "", thumbnailUrl = "";
    String user_name = "";
    EditText title;
    private String selected_text = "";
    boolean dark_mode = true;
    private boolean isDownloadVideo = false, isCateory = false;
    TextView tv_play_video;
    private int hash_count = 0;
    /**
     * hash_position is the index of the '#' that starts the fragment being typed, or -1 when there
     * is none. selected_position is the exclusive end of that fragment, and the chosen suggestion
     * is spliced in between the two.
     */
    int hash_position = -1, selected_position = 0;
    Toast toast;
    private HashAdapter hashAdapter;
    /**
     * True while a suggestion request is in flight. Keystrokes made meanwhile are dropped rather
     * than queued, and both response paths reset the flag.
     */
    private boolean isLoading = false;
    /**
     * Created on the first search and reused for every keystroke after that.
     */
    private RequestQueue hashQueue;
    /**
     * The order here matters: window features and the theme must be set before setContentView, and
     * the adapter must exist before the trending tags are parsed, because parsing notifies it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature throws if content has already been added, so it runs first and
            // is guarded.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
        Paper.init(this);
        String dark_mode_text = Paper.book().read("dark_mode");
        // Only the exact stored value "yes" selects the dark theme; null or any other value gives
        // the light theme.
        if (dark_mode_text != null && !dark_mode_text.isEmpty() && dark_mode_text.equals("yes")) {
            setTheme(R.style.darkTheme);
            dark_mode = true;
        } else {
            setTheme(R.style.AppTheme);
            dark_mode = false;
        }
        setContentView(R.layout.activity_thumbnail);
        Paper.init(this);
        try {
            // Stops the background download service and the caching service through their static
            // instance fields if they are running. Failures are only printed, so they never block
            // this screen.
            if (DorvoVikUtils.isMyServiceRunning(DownloadVideosService.class, this)) {
                DownloadVideosService.downloadVideosService.stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (DorvoVikUtils.isMyServiceRunning(CachingCategoryService.class, this)) {
                CachingCategoryService.cachingCategoryService.stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        user_name = (String) Paper.book().read("username");
        // The result becomes part of the S3 object keys built at upload, e.g. "ann lee" becomes
        // "ann_lee".
        user_name = user_name.replaceAll(" ", "_");
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        upload_image = (ImageView) findViewById(R.id.upload_image);
        upload_image_rl = (RelativeLayout) findViewById(R.id.upload_image_rl);
        thumbnail_1 = (ImageView) findViewById(R.id.thumbnail_1);
        thumbnail_2 = (ImageView) findViewById(R.id.thumbnail_2);
        thumbnail_3 = (ImageView) findViewById(R.id.thumbnail_3);
        thumbnail_4 = (ImageView) findViewById(R.id.thumbnail_4);
        thumbnail_5 = (ImageView) findViewById(R.id.thumbnail_5);
        thumbnail_6 = (ImageView) findViewById(R.id.thumbnail_6);
        suggetions_rv = (RecyclerView) findViewById(R.id.suggetions_rv);
        join_hash_rv = (RecyclerView) findViewById(R.id.join_hash_rv);
        video_preview_view = findViewById(R.id.video_preview_view);
        thumbnail_preview_view = findViewById(R.id.thumbnail_preview_view);
        video_preview = findViewById(R.id.video_preview);
        video_player = findViewById(R.id.video_player);
        save_video = findViewById(R.id.save_video);
        play_video = findViewById(R.id.play_video);
        upload_video = findViewById(R.id.upload_video);
        retry_video = (TextView) findViewById(R.id.retry_video);
        card_view_title = (CardView) findViewById(R.id.card_view_title);
        title = (EditText) findViewById(R.id.title);
        cancel_video = (Button) findViewById(R.id.cancel_video);
        submit = (Button) findViewById(R.id.submit);
        tv_play_video = (TextView) findViewById(R.id.tv_play_video);
        // Only the first two frame previews route to onClick; thumbnail_3 to thumbnail_6 get no
        // listener.
        thumbnail_1.setOnClickListener(this);
        thumbnail_2.setOnClickListener(this);
        retry_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // With a "topic" extra the title card is hidden and the upload button is shown; the upload
        // then sends the topic instead of a title.
        if (getIntent() != null && getIntent().hasExtra("topic")) {
            topic = (Topic) getIntent().getSerializableExtra("topic");
            card_view_title.setVisibility(View.GONE);
            upload_video.setVisibility(View.VISIBLE);
        }
        if (getIntent() != null && getIntent().hasExtra("hash_tag")) {
            hash = getIntent().getStringExtra("hash_tag");
        }

        if (getIntent() != null && getIntent().hasExtra("height")) {

            height = getIntent().getIntExtra("height", height);

        }


        hashes_used = new ArrayList<>();
        blocked_hashes = new ArrayList<>();
        // Blocked tags come from a stored comma-separated string, e.g. "a,b" gives [a, b].
        String is_blocked = (String) Paper.book().read("block_hashes");
        if (is_blocked != null) {
            blocked_hashes.addAll(Arrays.asList(is_blocked.split(",")));
        }
        if (blocked_hashes == null) {
            blocked_hashes = new ArrayList<String>();
        }
        if (hashes_used == null) {
            hashes_used = new ArrayList<String>();
        }
        // When nothing is stored, a fixed set of spellings is blocked. They then never appear as
        // suggestions, and parseHashtags skips them.
        if (blocked_hashes.size() == 0) {
            blocked_hashes.add("trending");
            blocked_hashes.add("Trending");
            blocked_hashes.add("dorvovik");
            blocked_hashes.add("dorvoVik");
            blocked_hashes.add("Dorvovik");
            blocked_hashes.add("DorvoVik");
        }

        // parseHashtags adds to hashes_used and then notifies this adapter, and the upload reads
        // the tags back through hashAdapter.getHashes().
        hashAdapter = new HashAdapter(hashes_used, this, dark_mode);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);

        join_hash_rv.setLayoutManager(flexboxLayoutManager);
        join_hash_rv.setAdapter(hashAdapter);


        // Runs after the adapter is attached because parseHashtags calls notifyDataSetChanged on
        // it.
        if (getIntent() != null && getIntent().hasExtra("trending_hashtags_list")) {
            trendingHashtagsList = getIntent().getStringExtra("trending_hashtags_list");
            if (trendingHashtagsList != null && !trendingHashtagsList.isEmpty()) {
                parseHashtags(trendingHashtagsList);
            }

        } else trendingHashtagsList = "";
        hashes = new ArrayList<>();
        rotate = (Button) findViewById(R.id.rotate);
        try {
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    getApplicationContext(),
                    "YOUR_IDENTITY_POOL_ID", // Identity pool ID
                    Regions.US_EAST_1
            );
            s3 = new AmazonS3Client(credentialsProvider);
            // The client is initialized first and signs in only from the init callback. The
            // sign-in outcome is only logged through makeToast.
            AWSMobileClient.getInstance().initialize(getApplicationContext(), new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails userStateDetails) {
                    Log.i(TAG, "AWSMobileClient initialized. User State is " + userStateDetails.getUserState());
                    AWSMobileClient.getInstance().signIn("YOUR_USERNAME", "YOUR_PASSWORD", null, new Callback<SignInResult>() {
                        @Override
                        public void onResult(final SignInResult signInResult) {
                            // The SDK callback may arrive off the main thread, so the result is
                            // handled on the UI thread.
                            ThumbnailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "Sign-in callback state: " + signInResult.getSignInState());
                                    switch (signInResult.getSignInState()) {
                                        case DONE:
                                            makeToast("Sign-in done.");
                                            break;
                                        case SMS_MFA:
                                            makeToast("Please confirm sign-in with SMS.");
                                            break;
                                        case NEW_PASSWORD_REQUIRED:
                                            makeToast("Please confirm sign-in with new password.");
                                            break;
                                        default:
                                            makeToast("Unsupported sign-in confirmation: " + signInResult.getSignInState());
                                            break;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "Sign-in error", e);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "Initialization error.", e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();


        // filename serves as the player URI, as the path for frame extraction and as the file that
        // is uploaded and deleted on back.
        if (getIntent() != null && getIntent().hasExtra("filename")) {
            filename = getIntent().getStringExtra("filename");
            duration = getIntent().getStringExtra("duration");
            relative_path = getIntent().getStringExtra("storage_path");
        }
        MediaController mediaController = new MediaController(this);

        video_player.setVideoURI(Uri.parse(filename));
        video_player.setMediaController(mediaController);
        mediaController.setAnchorView(video_player);
        // Toggles playback: playing hides the player and shows the still thumbnail with a play
        // icon; paused does the reverse with a pause icon.
        video_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (video_player.isPlaying()) {
                    thumbnail.setVisibility(View.VISIBLE);
                    video_player.setVisibility(View.GONE);
                    Drawable img = getResources().getDrawable(R.drawable.ic_play_arrow_white_24dp);
                    video_preview.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                    video_player.pause();
                } else {
                    thumbnail.setVisibility(View.GONE);
                    video_player.setVisibility(View.VISIBLE);
                    Drawable img = getResources().getDrawable(R.drawable.ic_pause_black_24dp);
                    video_preview.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                    video_player.start();
                }
            }
        });
        play_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                video_player.start();

            }
        });
        // Leaves the video preview panel for the thumbnail panel.
        save_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                video_preview_view.setVisibility(View.GONE);
                thumbnail_preview_view.setVisibility(View.VISIBLE);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                video_player.pause();
                // A title of only spaces such as "   " is rejected because its trimmed form is
                // empty.
                if (title.getText().toString().isEmpty() || title.getText().toString().trim().isEmpty()) {
                    DorvoVikUtils.showToast(ThumbnailActivity.this, "Please Enter Title");
                } else
                    setFileToUpload();


            }
        });
        upload_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a topic, the first tap only reveals the title card and the user then
                // uses submit. With a topic, the upload starts at once.
                if (topic == null) {
                    card_view_title.setVisibility(View.VISIBLE);
                } else {
                    setFileToUpload();
                }

            }
        });

        cancel_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike onBackPressed, this path leaves the video file on disk.
                startActivity(new Intent(ThumbnailActivity.this, ForYouActivity.class));
                finish();
            }
        });
        if (dark_mode) {
            rotate.setBackground(getResources().getDrawable(R.drawable.button_border_curved_dark_blue));
            video_preview.setBackground(getResources().getDrawable(R.drawable.button_border_curved_dark_blue));
            thumbnail_preview_view.setBackground(getResources().getDrawable(R.drawable.button_border_curved_dark_blue));
        } else {
            rotate.setBackground(getResources().getDrawable(R.drawable.border_curved_hash_light));
            video_preview.setBackground(getResources().getDrawable(R.drawable.border_curved_hash_light));
            thumbnail_preview_view.setBackground(getResources().getDrawable(R.drawable.border_curved_hash_light));
        }
        // The frame at second 0 becomes slot 0, the first small preview and, at 472, the large
        // preview.
        Bitmap bitmap = createThumbnailAtTime(filename, 0);
        bmThumbnail = bitmap;
        bmThumbnails[0] = bitmap;
        thumbnail_1.setImageBitmap(bitmap);
        // upper bound in seconds for picking the random second thumbnail
        if (duration.indexOf("01:") != -1) {
            // indexOf matches anywhere in the string, so "01:30" gives 59 and "02:10" gives 110.
            time = 59;
        } else if (duration.indexOf("02:") != -1) {
            time = 110;
        } else {
            try {
                // For "mm:ss" the characters after index 3 are the seconds, e.g. "00:45" gives 45.
                // A string that fails to parse gives 0.
                time = Integer.parseInt(duration.substring(3));
            } catch (Exception e) {
                time = 0;
            }
        }
        try {
            // nextInt needs a positive bound, so a zero bound uses second 0. A bound of 59 picks a
            // second from 0 to 58.
            int time = this.time > 0 ? rand.nextInt(this.time) : 0;
            bitmap = createThumbnailAtTime(filename, time);
            thumb = bitmap;
            bmThumbnails[1] = bitmap;
            thumbnail_2.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        title.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This is the index of the character just before the cursor, i.e. the one just
                // typed; a cursor at 0 gives -1 and nothing happens.
                int position = title.getSelectionStart() - 1;
                if (position < 0) return;
                try {
                    // A '#' at index 0 or right after a space starts a fragment. For example,
                    // typing '#' in "hi #" at index 3, after the space at 2, sets hash_position to
                    // 3.
                    if (position == 0) {
                        if (title.getText().toString().charAt(position) == '#') {
                            hash_position = position;
                        }
                    } else if (title.getText().toString().charAt(position) == '#'
                            && title.getText().toString().charAt(position - 1) == ' ') {

                        hash_position = position;
                    } else if (hash_position >= 0 && position > hash_position) {
                        if (title.getText().toString().charAt(position) == ' ') {
                            hash_position = -1;

                        } else {
                            String search = title.getText().toString().substring(hash_position, selected_position = position + 1);
                            searchHashWords(search);
                        }
                    } else {
                        // Any other edit outside an open fragment clears and hides the
                        // suggestions.
                        if (hashes != null) {
                            hashes.clear();
                            suggetions_rv.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thumbnail.setImageBitmap(bmThumbnail);
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The angle is always 90 and the result replaces bmThumbnail, so taps add up; four
                // taps bring the image back to where it started.
                rotation = 90;
                try {
                    Bitmap b = RotateBitmap(bmThumbnail, rotation);
                    // RotateBitmap returns null on failure, and then the current image stays.
                    if (b != null) {
                        thumbnail.setImageBitmap(b);
                        bmThumbnail = b;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        upload_image_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both gallery views launch the same picker with request code 21, which
                // onActivityResult matches.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), 21);
            }
        });
        upload_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), 21);
            }
        });



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked image replaces bmThumbnail and shows in the large preview and in thumbnail_6.
        // It is not stored in bmThumbnails, so a later frame tap replaces it.
        if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            Uri filePath = data.getData();
            try {
                //getting image from gallery
                bmThumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);

                //Setting image to ImageView
                thumbnail.setImageBitmap(bmThumbnail);
                thumbnail_6.setImageBitmap(bmThumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the fragment without '#' as "term" and reads "hash_data", an array of objects with a
     * "hash_tag" key. It drops blocked tags, rebuilds the suggestion adapter on each response, and
     * a tap on a suggestion splices the tag into the title.
     */
    private void searchHashWords(final String split_word) {
        if (hashQueue == null) {
            hashQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = hashQueue;
        String url = "https://api.example/api/v1/hashtag_suggestion/";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is cleared first, so a JSON error leaves only the entries added
                        // before that error.
                        hashes.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("hash_data");

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject tag = array.getJSONObject(i);
                                if (blocked_hashes != null)
                                    if (!blocked_hashes.contains(JsonUtils.getJsonValueFromKey(tag, "hash_tag"))) {
                                        hashes.add(JsonUtils.getJsonValueFromKey(tag, "hash_tag"));
                                    }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            suggetions_rv.setVisibility(View.VISIBLE);
                            hashAndSuggestionsAdapter = new HashAndSuggestionsAdapter(hashes, ThumbnailActivity.this);
                            suggetions_rv.setLayoutManager(new LinearLayoutManager(ThumbnailActivity.this));
                            suggetions_rv.setHasFixedSize(true);
                            suggetions_rv.setAdapter(hashAndSuggestionsAdapter);
                            hashAndSuggestionsAdapter.setItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {

                                    // The title may have changed since the request, so both
                                    // indexes are clamped to its length and -1 becomes 0, which
                                    // keeps substring in range.
                                    if (hash_position >= title.getText().toString().length()) {
                                        hash_position = title.getText().toString().length();
                                    }
                                    if (selected_position >= title.getText().toString().length()) {
                                        selected_position = title.getText().toString().length();
                                    }
                                    if (hash_position == -1) {
                                        hash_position = 0;

                                    }
                                    if (selected_position == -1) {
                                        selected_position = 0;
                                    }
                                    // Joins the text before '#', then "#tag ", then the text after
                                    // the fragment; "hi #fo" with tag "food" becomes "hi #food ".
                                    String str = title.getText().toString().substring(0, hash_position) +
                                            "#" + hashes.get(position)+" "+title.getText().toString().substring(selected_position);
                                    selected_text = "#" + hashes.get(position);
                                    // Blocking the chosen tag keeps it out of later suggestions.
                                    blocked_hashes.add(hashes.get(position));
                                    title.setText(str);
                                    // setText with a plain String carries no spans, so every
                                    // #token is bolded again here.
                                    Pattern MY_PATTERN = Pattern.compile("#([^\\s]+)");
                                    Matcher mat = MY_PATTERN.matcher(title.getText());

                                    while (mat.find()) {
                                        String str1 = mat.group(0);
                                        spanTagMaker(title, str1, ThumbnailActivity.this);
                                    }

                                    // Places the cursor after the inserted tag and space: 3 +
                                    // "#food".length() 5 + 1 = 9, the end of "hi #food ".
                                    title.setSelection(hash_position + selected_text.length() + 1);
                                    hashes.clear();
                                    suggetions_rv.setVisibility(View.GONE);
                                }
                            });



                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        isLoading = false;
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;

                DorvoVikUtils.showVolleyError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // "#fo" is sent as "fo".
                params.put("term", split_word.replaceAll("#", ""));
                return params;
            }
        };
        // The request is built on every call but queued only when none is pending; it uses a
        // 30-second timeout and no retries.
        if (!isLoading) {
            isLoading = true;
            try {
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        (int) TimeUnit.SECONDS.toMillis(30),
                        0,
                        2.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }
            queue.add(stringRequest);
        }
    }


    /**
     * Only writes to logcat; no toast is shown.
     */
    private void makeToast(String text) {
        Log.d("response_from_aws", text);
    }


    //get a bitmap from the chosen video at the given second
    private Bitmap createThumbnailAtTime(String filePath, int timeInSeconds) {
        Bitmap bitmap;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(filePath);
            // getFrameAtTime takes microseconds, so 5 seconds becomes 5000000. OPTION_CLOSEST_SYNC
            // returns the nearest sync frame, which may not be the exact second.
            bitmap = mediaMetadataRetriever.getFrameAtTime(timeInSeconds * 1000000,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            // On failure the stack trace is posted to the server and the current bmThumbnail is
            // returned, which is still null during the first call from onCreate.
            sendErrorLogs(Log.getStackTraceString(e), "video_error_gallery");
            e.printStackTrace();
            return bmThumbnail;
        } finally {
            try {
                // The retriever is released on both the success and the failure path.
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    //rotate the bitmap by the given angle
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                    matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both frame previews are reset to a black background before the switch.
        thumbnail_1.setBackgroundColor(Color.parseColor("#000000"));
        thumbnail_2.setBackgroundColor(Color.parseColor("#000000"));

        switch (id) {
            case R.id.thumbnail_1:
                // Slot 0 holds the unrotated frame, so choosing it discards any rotation or
                // gallery image.
                bmThumbnail = bmThumbnails[0];
                thumbnail.setImageBitmap(bmThumbnail);
                break;
            case R.id.thumbnail_2:
                bmThumbnail = bmThumbnails[1];
                thumbnail.setImageBitmap(bmThumbnail);
                break;

        }
    }


    /**
     * Starts the upload only when a network is connected and then closes the screen; when offline
     * it shows a message and stays.
     */
    private void setFileToUpload() {
        file = new File(filename);
        if (amIConnect()) {
            uploadWithTransferUtility();
            finish();
        } else {
            DorvoVikUtils.showToast(this, getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
        }
    }

    private void uploadWithTransferUtility() {
        // The JPEG is written before anything else. The sizes default to 800 by 1280, are then
        // taken from bmThumbnail, and then from slot 0 when present. Each block is caught on its
        // own, so a null bitmap keeps the earlier values.
        imageFile = saveImage(bmThumbnail);
        int width = 800;
        int height = 1280;
        int thumb_width = 1280;
        int thumb_height = 800;
        try {
            width = bmThumbnail.getWidth();
            thumb_width = bmThumbnail.getWidth();
            height = bmThumbnail.getHeight();
        } catch (Exception e) {
            Log.e(TAG, "uploadWithTransferUtility: ", e);
        }
        try {
            width = bmThumbnails[0].getWidth();
            height = bmThumbnails[0].getHeight();
            thumb_width = bmThumbnails[0].getWidth();
            thumb_height = bmThumbnails[0].getHeight();
        } catch (Exception e) {
            Log.e(TAG, "uploadWithTransferUtility: ", e);
        }
        Context context = getApplicationContext();
        Intent intent = new Intent(context, UploadVideoService.class);
        if (topic != null)
            intent.putExtra("topic", topic);
        else {
            // Starts with a space, so a title "My day" with tags [a, b] becomes "My day #a #b ".
            String title1 = " ";
            try {
                ArrayList<String> hashlist = hashAdapter.getHashes();
                for (String hash : hashlist) {
                    title1 = title1 + "#" + hash + " ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra("title", title.getText().toString() + title1);
        }
        // The keys combine the username and the current milliseconds. The two calls read the clock
        // separately, so the video and thumbnail stamps can differ.
        intent.putExtra("aws_file_key", "public/video_bytes/" + user_name + "_" + System.currentTimeMillis() + ".mp4");
        intent.putExtra("aws_video_file", file);
        intent.putExtra("aws_thumb_key", "public/video_byte_thumbnails/" + user_name + "_" + System.currentTimeMillis() + ".jpeg");
        intent.putExtra("aws_thumbnail_file", imageFile);
        intent.putExtra("height", width);
        intent.putExtra("thumb_width", thumb_width);
        intent.putExtra("thumb_height", thumb_height);
        intent.putExtra("width", height);
        intent.putExtra("username", user_name);
        intent.putExtra("duration", duration);
        intent.putExtra("languageId", HelperMethods.getLangugaeID(this));
        // Starts the upload service and then stores "no" under "close_download".
        context.startService(intent);
        Paper.book().write("close_download", "no");
    }

    private File saveImage(Bitmap finalBitmap) {
        // Writes to a saved_images folder under the external storage root as "img<millis>.jpg".
        // Any file already at that path is deleted first.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        Date date = new Date();
        fname = "/img" + date.getTime() + ".jpg";
        File mypath = new File(myDir, fname);
        if (mypath.exists()) {
            mypath.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mypath);
            // JPEG at quality 90. The finally close also covers the path where compress throws,
            // and the path is returned even if the write failed.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mypath;
    }

    private boolean amIConnect() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network that reports itself connected.
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        try {
            // Deletes the file set by setFileToUpload; any exception is caught, so
            // super.onBackPressed still runs.
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Records the pause and then pauses playback if it is running before the session end time
        // is set.
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "PAUSED");
        try {
            if (video_player != null && video_player.isPlaying()) {
                video_player.pause();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Jarvis.getInstance(getApplicationContext()).setSession_end_time();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Records that this screen started, keyed by the simple class name.
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "STARTED");

        super.onResume();
    }

    /**
     * Posts a log that prefixes the device name, the SDK level and a version line. Each call
     * creates its own queue and stops it after the response or the error, and the request uses a
     * 30-second timeout and no retries.
     */
    private void sendErrorLogs(final String data, final String log_type) {
        String android_version = "";
        try {
            android_version = Build.VERSION.SDK_INT + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String user_data = "\nDevice name : " + CognitoDeviceHelper.getDeviceName() + "\nAndroid Version : "
                + android_version + "\nCurrent Apk Version : 3.1.7\n";
        try {
            final RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            String url = "https://api.example/api/v1/save_android_logs/";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // A Bearer header is added only when a non-empty access token is stored.
                    Paper.init(getApplicationContext());
                    String access_token = (String) Paper.book().read("access_token");
                    Map<String, String> params = new HashMap<>();
                    if (access_token != null && !access_token.isEmpty()) {
                        params.put("Authorization", "Bearer " + access_token);
                    }
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("error_log", user_data + data);
                    params.put("log_type", log_type);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(30),
                    0,
                    2.0F));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseHashtags(String hashtagList) {
        try {
            // Splits on commas and adds each tag not already blocked to both lists, so "a,b,a"
            // yields [a, b] and the default blocked tags are skipped.
            String[] hashlist = hashtagList.split(",");
            for (String hashtag : hashlist) {
                if (hashes_used != null && !blocked_hashes.contains(hashtag)) {
                    hashes_used.add(hashtag);
                    blocked_hashes.add(hashtag);
                }
            }
            hashAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a bold font span to every occurrence of stringG in the field's text. Each search
     * resumes at the end of the previous match, so "#food" is also bolded inside "#foodie".
     */
    public void spanTagMaker(EditText disLikeEt, String stringG, Context context) {
        try {
            int startIndexOfPattern;
            int endIndexOfPattern;
            Spannable spanRange = disLikeEt.getText();
            int startIndexOfLink = spanRange.toString().indexOf(stringG);
            if (startIndexOfLink == -1) return;
            while (startIndexOfLink >= 0) {
                startIndexOfPattern = startIndexOfLink;
                endIndexOfPattern = startIndexOfPattern + stringG.length();
                // Clamps the span bounds so setSpan stays within the text.
                if (endIndexOfPattern > spanRange.toString().length()) {
                    endIndexOfPattern = spanRange.toString().length();
                }
                if (startIndexOfPattern >= spanRange.toString().length()) {
                    startIndexOfPattern = spanRange.toString().length() - 1;
                }
                Typeface large = ResourcesCompat.getFont(context, R.font.proxima_nova_bold);
                if (spanRange instanceof Spannable) {
                    if (stringG.contains("#") || stringG.contains("@")) {
                        spanRange.setSpan(new DorvoVikUtils.CustomTypefaceSpan(large), startIndexOfPattern, endIndexOfPattern, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    SpannableString spannable = SpannableString.valueOf(spanRange);
                    if (stringG.contains("#") || stringG.contains("@")) {
                        spannable.setSpan(new DorvoVikUtils.CustomTypefaceSpan(large), startIndexOfPattern, endIndexOfPattern, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    disLikeEt.setText(spannable);
                }
                MovementMethod mMovementMethod = disLikeEt.getMovementMethod();
                // Installs LinkMovementMethod once, when the field has none or a different method.
                if (mMovementMethod == null || !(mMovementMethod instanceof LinkMovementMethod)) {
                    disLikeEt.setMovementMethod(LinkMovementMethod.getInstance());
                }

                startIndexOfLink = spanRange.toString().indexOf(stringG, endIndexOfPattern);
            }
        } catch (Exception e) {
            Log.d(TAG, "spanTagMaker: " + e);
            e.printStackTrace();
        }
    }
}
