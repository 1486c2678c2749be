/*
 * Hosts a search screen with four result pages in a tabbed pager, a search box that merges server
 * suggestions with a locally kept query history, voice input, and sign-in by phone OTP, Facebook
 * or Google. A submitted query reaches reloadViewAndSearch, which pushes the term into every page
 * fragment already built, while the pager adapter hands the current searched_term to any fragment
 * it builds later. Tokens, user id, language, history and flags live in the Paper key-value book:
 * onCreate and onResume read them back, each login reply overwrites them, and setLoggedInUser then
 * tells the fragments. The activity also mirrors the upload service's progress in a small panel,
 * registering as its listener in onResume and clearing that in onDestroy.
 */
package com.dorvovik.dorvovik.search;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.data.SearchItem;
import com.dorvovik.dorvovik.fragments.search_fragments.SearchAllFragment;
import com.dorvovik.dorvovik.fragments.search_fragments.SearchHashtagFragment;
import com.dorvovik.dorvovik.fragments.search_fragments.SearchUserFragment;
import com.dorvovik.dorvovik.fragments.search_fragments.SearchVBFragment;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import io.paperdb.Paper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the callback target for its own pages (see-more taps, login prompts), the
 * suggestion list, the login dialog, speech recognition and the upload service, so most of the
 * public methods below are invoked by those objects rather than by the activity itself.
 */
public class SearchResultsActivity extends AppCompatActivity implements SearchAllFragment.SeeMoreClickListener,
        RecognitionListener, SearchedTextAdapter.ItemClickListener, SearchUserFragment.LoginListener, LoginFragment.LoginFragmentListener,
        SearchHashtagFragment.LoginLHashistener, UploadVideoService.OnProgressUpdateListener {

    private static final String TAG = "SearchResultsActivity";
    /**
     * Assigned in onCreate only after setContentView, and used there to build the custom tab label
     * views.
     */
    Context context;

    /**
     * Created in initSearchViews; the record button starts the speech intent through
     * startActivityForResult with request code 201 rather than through this recognizer.
     */
    SpeechRecognizer mSpeechRecognizer;
    Intent mSpeechRecognizerIntent;


    ProgressBar progress_bar;
    /**
     * Rows shown by the suggestion list: server suggestions carry type 0 and history entries type
     * 1, and onItemClick branches on that type.
     */
    ArrayList<SearchItem> overallSearchList;
    /**
     * Persisted as one comma-joined string under "searched_text" by updateSearchText; submitted
     * and clicked queries are inserted at index 0, so the newest comes first.
     */
    ArrayList<SearchItem> searchHistoryList;
    private SearchedTextAdapter searchedTextAdapter;
    private RecyclerView searched_text_rv;
    SearchView search_user_and_topic;
    TextView tv_search;
    Dialog dialog1;

    /**
     * The current query; getItem reads it when a page fragment is created, and onCreate and
     * getItem replace null with "" so fragments never receive null.
     */
    String searched_term = "";
    /**
     * Empty string when no user is stored; saveReferCode sends it as "user_id", so login replies
     * must set it before that call.
     */
    String current_user_id;
    /**
     * Falls back to "NOTRACK" when no code is stored and is sent unchanged as "code" by
     * saveReferCode.
     */
    String referal_code;
    String user_ip;

    /**
     * Only reset, in the suggestion request's error handler; nothing in this class reads it.
     */
    boolean isLoading = false;
    /**
     * Replaced in onCreate by the cached language name, which also configures the speech intent in
     * initSearchViews.
     */
    String selected_language = "Hindi";
    /**
     * Request code for the Google account picker; the voice search uses 201, so onActivityResult
     * can tell the two results apart.
     */
    private static final int RC_SIGN_IN = 101;
    GoogleSignInClient mGoogleSignInClient;
    LoginButton loginButton;
    /**
     * Bearer token from storage or from the latest login reply; "" when nobody is logged in.
     */
    String auth;
    /**
     * True only when a non-empty access token is stored and the "guest_user" flag is not "1".
     */
    boolean isLoggedIn;
    FirebaseAuth mAuth;
    private LoginFragment loginFragment;

    CallbackManager callbackManager;
    /**
     * Each non-null new Facebook token triggers loadUserProfile; this, not the empty LoginButton
     * callbacks, is how a Facebook login reaches the backend. Tracking is stopped in onDestroy.
     */
    AccessTokenTracker tokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken accessToken, AccessToken accessToken1) {
            if (accessToken1 != null) {
                loadUserProfile(accessToken1);
            }
        }
    };
    /**
     * Push instance id token, written inside sentFirebaseToken's completion callback just before
     * that method's request is queued, because the request's getParams reads this field when
     * Volley sends it.
     */
    String token;
    /**
     * Replaced by a fresh queue on every login request; fetchSuggestions reuses whichever queue is
     * here and only creates one when it is still null.
     */
    RequestQueue requestQueue;
    AppBarLayout search_results_layout;
    ImageView iv_back;

    Button record, record1;

    //    ViewPager
    TabLayout tabLayout;
    ViewPager viewPager;

    //    Search Fragments
    SearchAllFragment searchAllFragment;
    /**
     * Assigned in PagerAdapter.getItem, so each stays null until the pager has built that page;
     * reloadViewAndSearch, setLoggedInUser and onResume skip the null ones.
     */
    SearchVBFragment searchVBFragment;
    SearchHashtagFragment searchHashtagFragment;
    SearchUserFragment searchUserFragment;

    /**
     * Upload progress panel; it is hidden by the close button, by runnable_close, and on resume
     * when "close_download" is stored as "yes".
     */
    RelativeLayout download_progress;
    Button close;
    ImageView vb_image;
    TextView upper_title;
    ProgressBar progress_uploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper must be initialised before any book() read, and every stored value below comes
        // from it.
        Paper.init(this);
        String currentUserId = Paper.book().read("user_id");
        if (currentUserId != null && !currentUserId.isEmpty()) {
            current_user_id = currentUserId;
        } else {
            current_user_id = "";
        }

        // The stored referral code, or "NOTRACK" when none is stored.
        String access_code = Paper.book().read("code");
        if (access_code != null && !access_code.isEmpty()) {
            referal_code = access_code;
        } else {
            referal_code = "NOTRACK";
        }

        String ip_data = Paper.book().read("ip");
        if (ip_data != null && !ip_data.isEmpty()) {
            user_ip = ip_data;
        } else {
            user_ip = "";
        }
        String auth_token = Paper.book().read("access_token");
        String is_guest_user = Paper.book().read("guest_user");
        // A stored token alone is not enough: with token "abc" and guest_user "1" the user counts
        // as logged out while auth still holds "abc".
        if (auth_token != null && !auth_token.isEmpty()) {
            auth = auth_token;
            isLoggedIn = true;
            if (is_guest_user != null && !is_guest_user.isEmpty() && is_guest_user.equals("1")) {
                isLoggedIn = false;
            }
        } else {
            isLoggedIn = false;
            auth = "";
        }

        // The locale is switched before setContentView so the layout and the tab labels built
        // below resolve their strings in the cached language.
        selected_language = CacheUtils.getLanguageFromCache(this);
        setLocale(HelperMethods.getLocaleLanguage(selected_language));
        // Hides the status bar; any failure is only printed so the screen still opens.
        try {
//                    hide status bar of phone
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); //to hide notification bar
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // setTheme only affects views inflated afterwards, so it has to precede setContentView.
        if (CacheUtils.isDarkMode(this)) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_search_results);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        context = this;
        // The query passed by the caller is run through the HTML parser; a missing extra leaves
        // null, which is replaced by "" just below.
        Intent search_intent = getIntent();
        if (search_intent != null) {
            searched_term = search_intent.getStringExtra("searched_term");
            searched_term = DorvoVikUtils.parseHTMLFromString(searched_term);
        }

        if (searched_term == null) {
            searched_term = "";
        }
        progress_bar = findViewById(R.id.progress_bar);
        searched_text_rv = findViewById(R.id.searched_text_rv);
        loginButton = findViewById(R.id.login_button);
        search_results_layout = findViewById(R.id.search_results_layout);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager_courses);
        download_progress = findViewById(R.id.download_progress);
        close = findViewById(R.id.close);
        upper_title = findViewById(R.id.upper_title);
        vb_image = findViewById(R.id.vb_image);
        progress_uploading = findViewById(R.id.progress_uploading);

        // A limit of 4 keeps the neighbouring pages alive, so the fragment fields keep pointing at
        // live fragments that reloadViewAndSearch can refresh.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.all)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.video_bytes)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.hashtags)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.users)));

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setVisibility(View.VISIBLE);

        // The adapter's page count is the tab count read at this moment, and getItem builds the
        // fragment for each position.
        final PagerAdapter paggerAdapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(paggerAdapter);

        // Shrinks the tab margins by the helper's amount of 10 so the four labels fit the
        // scrollable strip.
        HelperMethods.reduceMarginsInTabs(tabLayout, 10);

        // Each tab gets a plain TextView as custom view so the selection listener can recolour its
        // label; tab 0 starts in the red selected colour because it is the page shown first.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView textView = new TextView(context);
                tab.setCustomView(textView);
                // The layout params are read only after setCustomView has attached the view to the
                // tab, which is what makes them available here.
                textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setText(tab.getText());
                if (i == 0) {
                    textView.setCompoundDrawablePadding(10);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setTextColor(Color.parseColor("#b52828"));
                } else {
                    textView.setCompoundDrawablePadding(10);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                }
            }
        }


        // Switches the pager to the tapped tab and recolours the labels: the selected tab turns
        // red and the one being left turns grey.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 0) {
                    ((TextView) tab.getCustomView()).setTextColor(Color.parseColor("#b52828"));
                } else {
                    ((TextView) tab.getCustomView()).setTextColor(Color.parseColor("#b52828"));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    ((TextView) tab.getCustomView()).setTextColor(Color.parseColor("#c6c6c6"));
                } else {
                    ((TextView) tab.getCustomView()).setTextColor(Color.parseColor("#c6c6c6"));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The "yes" flag is persisted so that onResume keeps the panel hidden on later visits, not
        // only now.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().write("close_download", "yes");
                if (download_progress != null) {
                    download_progress.setVisibility(View.GONE);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Leaving page 1 (the videos page) pauses that page's player so playback does not
                // continue off screen.
                if (i != 1) {
                    if (searchVBFragment != null) {
                        searchVBFragment.pauseMediaPlayer();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Runs last because it fills the search box with searched_term and relies on the views
        // found above.
        initSearchViews();

    }

    /**
     * Builds the four result fragments on demand and records each in an activity field so later
     * searches and login changes can reach it.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        /**
         * TabLayout, once attached to the pager, takes its tab labels from these titles; any other
         * position gets the "all" label.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            switch (position) {
                case 0:
                    return getResources().getString(R.string.all);
                case 1:
                    return getResources().getString(R.string.videos);
                case 2:
                    return getResources().getString(R.string.users);
                case 3:
                    return getResources().getString(R.string.hashtags);
                default:
                    return getResources().getString(R.string.all);
            }
        }

        /**
         * A fresh fragment is made each time the pager asks, and it overwrites the matching field,
         * so the field always refers to the newest instance. Each receives the current
         * searched_term, and the all, users and hashtags pages also get this activity as listener.
         */
        @Override
        public Fragment getItem(int position) {
            // The term can be reset to null by reloadViewAndSearch receiving null, so the guard is
            // repeated here rather than relied on from onCreate.
            if (searched_term == null) {
                searched_term = "";
            }
            switch (position) {
                case 0:
                    searchAllFragment = new SearchAllFragment();
                    searchAllFragment.setSearchTerm(searched_term);
                    searchAllFragment.setSeeMoreClickListener(SearchResultsActivity.this);
                    return searchAllFragment;
                case 1:
                    searchVBFragment = new SearchVBFragment();
                    searchVBFragment.addSearchTerm(searched_term);
                    return searchVBFragment;
                case 2:
                    searchUserFragment = new SearchUserFragment();
                    searchUserFragment.addSearchTerm(searched_term);
                    searchUserFragment.setLoginListener(SearchResultsActivity.this);
                    return searchUserFragment;
                case 3:
                    searchHashtagFragment = new SearchHashtagFragment();
                    searchHashtagFragment.addSearchTerm(searched_term);
                    searchHashtagFragment.setLoginListener(SearchResultsActivity.this);
                    return searchHashtagFragment;
                // Positions outside 0–3 fall back to another "all" page rather than failing.
                default:
                    searchAllFragment = new SearchAllFragment();
                    searchAllFragment.setSearchTerm(searched_term);
                    searchAllFragment.setSeeMoreClickListener(SearchResultsActivity.this);
                    return searchAllFragment;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }





    /**
     * Changes the locale on the shared Resources configuration and then calls
     * onConfigurationChanged directly, so strings loaded after this call use the new language;
     * views already inflated keep their text.
     */
    private void setLocale(String language) {
        Locale locale = new Locale(language);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }

    /**
     * Prepares all three login routes and shows the login dialog: a Google client that requests an
     * ID token and email, a Facebook button limited to email and public profile, and the dialog
     * with this activity as its listener. googleLogin and facebookLogin depend on the client and
     * button set up here.
     */
    @Override
    public void loginDialog() {
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // callbackManager must exist before a Facebook login returns, since onActivityResult
        // forwards to it only when it is non-null.
        callbackManager = CallbackManager.Factory.create();
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        // The callbacks are empty; a successful login is picked up by tokenTracker when the new
        // access token appears.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {

            }
        });


        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        loginFragment = new LoginFragment();
        loginFragment.setLoginFragmentListener(this);
        // The tag "dialog" is the fragment manager tag under which the login dialog is shown.
        loginFragment.show(getSupportFragmentManager(), "dialog");

    }

    /**
     * Signs out of Firebase and of the Google client first so the account picker is shown again
     * instead of silently reusing the last account. signIn needs mGoogleSignInClient, which only
     * loginDialog and showloginDialog create.
     */
    @Override
    public void googleLogin() {
        mAuth = FirebaseAuth.getInstance();
        if (mAuth != null) {
            mAuth.signOut();
        }

        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }

        signIn();
    }

    /**
     * Posts the phone number and OTP for verification and, depending on the reply's "message",
     * stores the returned tokens and profile, registers the device for push, marks the user logged
     * in, and for a new account saves the referral code. A reply whose message matches none of the
     * three known texts shows a retry toast, and one without "message" is ignored.
     */
    @Override
    public void phoneNumberLogin(String phone_number, String otp) {
        requestQueue = Volley.newRequestQueue(SearchResultsActivity.this);
        // A new request queue is created for every verification attempt and replaces the field.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/api/v1/otp/verify/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("message")) {
                        switch (jsonObject.getString("message")) {
                            // The short branch stores only the username and tokens; it does not
                            // register the device, read the profile or change the locale.
                            case "OTP Validated":
                                Paper.book().write("username", jsonObject.getString("username"));
                                Paper.book().write("access_token", jsonObject.getString("access_token"));
                                auth = JsonUtils.getJsonValueFromKey(jsonObject, "access_token");
                                Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                isLoggedIn = true;
                                Paper.book().write("guest_user", "");
                                setLoggedInUser();
                                break;
                            // A returning user: tokens and profile are stored, the device is
                            // registered for push with the new token, and the profile's language
                            // code sets the locale.
                            case "User Logged In":
                                Paper.book().write("username", jsonObject.getString("username"));
                                Paper.book().write("access_token", jsonObject.getString("access_token"));
                                Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                auth = JsonUtils.getJsonValueFromKey(jsonObject, "access_token");
                                sentFirebaseToken(jsonObject.getString("access_token"));
                                if (jsonObject.has("user")) {
                                    JSONObject user = jsonObject.getJSONObject("user");
                                    if (user.has("userprofile")) {
                                        JSONObject userprofile = user.getJSONObject("userprofile");
                                        if (userprofile.has("name")) {
                                            Paper.book().write("name", userprofile.getString("name"));
                                        }

                                        if (userprofile.has("user")) {
                                            Paper.book().write("user_id", userprofile.getString("user"));
                                            String userId = userprofile.getString("user");
                                        }

                                        if (userprofile.has("profile_pic")) {
                                            Paper.book().write("user_image", userprofile.getString("profile_pic"));
                                        }
                                        if (userprofile.has("d_o_b")) {
                                            Paper.book().write("d_o_b", userprofile.getString("d_o_b"));
                                        }

                                        // Categories are joined with a comma after every entry, so
                                        // ["7","12"] is stored as "7,12," with a trailing comma.
                                        if (userprofile.has("sub_category")) {
                                            JSONArray jsonArray = userprofile.getJSONArray("sub_category");
                                            String mood_categories = "";

                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                mood_categories = mood_categories + jsonArray.get(i).toString() + ",";
                                            }

                                            Paper.book().write("categories", mood_categories);

                                        }
                                        // Numeric language codes from the server map to locale
                                        // codes, "1" to "en" up to "9" to "mr"; any other code,
                                        // including one missing from the profile, falls back to
                                        // "hi".
                                        String language = JsonUtils.getStringValueFromJsonKey(userprofile, "language");
                                        switch (language) {
                                            case "1":
                                                setLocale("en");
                                                break;
                                            case "2":
                                                setLocale("hi");
                                                break;
                                            case "3":
                                                setLocale("ta");
                                                break;
                                            case "4":
                                                setLocale("te");
                                                break;

                                            case "5":
                                                setLocale("bn");
                                                break;
                                            case "6":
                                                setLocale("kn");
                                                break;
                                            case "7":
                                                setLocale("ml");
                                                break;
                                            case "8":
                                                setLocale("gu");
                                                break;
                                            case "9":
                                                setLocale("mr");
                                                break;

                                            default:
                                                setLocale("hi");
                                                break;
                                        }
                                    }
                                }
                                isLoggedIn = true;
                                Paper.book().write("guest_user", "");
                                setLoggedInUser();
                                break;
                            // A new account: current_user_id is assigned before saveReferCode
                            // runs, because that request sends it as "user_id".
                            case "User created":
                                Paper.book().write("username", jsonObject.getString("username"));
                                Paper.book().write("access_token", jsonObject.getString("access_token"));
                                Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                auth = JsonUtils.getJsonValueFromKey(jsonObject, "access_token");
                                sentFirebaseToken(jsonObject.getString("access_token"));
                                if (jsonObject.has("user")) {
                                    JSONObject user = jsonObject.getJSONObject("user");
                                    if (user.has("userprofile")) {
                                        JSONObject userprofile = user.getJSONObject("userprofile");
                                        if (userprofile.has("user")) {
                                            Paper.book().write("user_id", userprofile.getString("user"));
                                            current_user_id = userprofile.getString("user");
                                        }
                                    }
                                }
                                setLoggedInUser();
                                saveReferCode();
                                break;

                            // Any other message is treated as a failed verification.
                            default:
                                showToast("Please Try Again.");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Stops the dialog's loading state first, then shows the server's "message" from the
            // error body when it can be parsed, or a generic connection toast when there is no
            // network response at all.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loginFragment != null) {
                    loginFragment.hideDialog();
                }
                try {
                    if (error == null || error.networkResponse == null) {
                        showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                        Log.d("error_message", "showVolleyError: no Response");
                        return;
                    }
                    try {
                        // A body that is not JSON or lacks "message" shows nothing and is only
                        // logged.
                        String body = new String(error.networkResponse.data, "UTF-8");
                        try {
                            JSONObject response = new JSONObject(body);
                            showToast(response.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e("error_message", "showVolleyError: " + body);

                    } catch (UnsupportedEncodingException err) {

                        showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                    }
                } catch (Exception e) {
                    showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The stored language name is turned into the server's numeric id, e.g. "Tamil"
                // gives "3"; a missing, empty or unknown name gives "2", the same as "Hindi".
                String selected_language = Paper.book().read("language");
                if (selected_language == null || selected_language.isEmpty()) {
                    selected_language = "Hindi";
                }

                String language_id;
                switch (selected_language) {
                    case "English":
                        language_id = "1";
                        break;
                    case "Hindi":
                        language_id = "2";
                        break;
                    case "Tamil":
                        language_id = "3";
                        break;
                    case "Telugu":
                        language_id = "4";
                        break;
                    case "Bengali":
                        language_id = "5";
                        break;
                    case "Kannada":
                        language_id = "6";
                        break;
                    case "Malayalam":
                        language_id = "7";
                        break;
                    case "Gujrati":
                        language_id = "8";
                        break;
                    case "Marathi":
                        language_id = "9";
                        break;
                    case "Punjabi":
                        language_id = "10";
                        break;
                    case "Oriya":
                        language_id = "11";
                        break;

                    default:
                        language_id = "2";
                }
                Map<String, String> parms = new HashMap<>();
                parms.put("mobile_no", phone_number);
                parms.put("otp", otp);
                parms.put("language", language_id);
                // The push token is attached as "dev_id" only when the instance already has one.
                String token = FirebaseInstanceId.getInstance().getToken();

                if (token != null) {
                    parms.put("dev_id", token);
                }
                // The stored "utm" value is sent as "click_id" only when present and non-empty.
                String click_id = Paper.book().read("utm");
                if (click_id != null && !click_id.isEmpty()) {
                    parms.put("click_id", click_id);
                }

                parms.put("user_ip", user_ip);
                return parms;

            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                int statusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }

        };

        // A 60000 ms timeout with one retry and backoff 1.0: Volley grows the timeout by timeout ×
        // 1.0, so the retry waits 120000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f
        ));
        requestQueue.add(stringRequest);

    }

    /**
     * Shared end step of every successful login: switches the device's messaging topics from the
     * install topic to the signup topic, marks the session as a real user by clearing the guest
     * flag, closes the login dialog and tells each page fragment that exists that the user is
     * logged in.
     */
    private void setLoggedInUser() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
        } catch (Exception e) {
            e.printStackTrace();
        }

        isLoggedIn = true;
        Paper.book().write("guest_user", "");

        if (loginFragment != null) {
            loginFragment.dismiss();
        }
        if (searchUserFragment != null) {
            searchUserFragment.setLoggedIn(true);
        }
        if (searchHashtagFragment != null) {
            searchHashtagFragment.setLoggedIn(true);
        }
        if (searchAllFragment != null) {
            searchAllFragment.setLoggedIn(true);
        }
    }

    /**
     * Closes and forgets the dialog, logs out of any previous Facebook session, then clicks the
     * hidden LoginButton to start a new login. The result returns through onActivityResult to
     * callbackManager, and the new token then reaches loadUserProfile through tokenTracker.
     */
    @Override
    public void facebookLogin() {
        if (loginFragment != null) {
            loginFragment.dismiss();
            loginFragment = null;
        }
        try {
            // Without the logout, an existing session could finish without a token change, and
            // tokenTracker would not fire.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginButton.performClick();
    }




/*
Facebook Login Callback
 */

    private void loadUserProfile(AccessToken newAccessToken) {
        // Fetches the Facebook profile for the new token and posts it to the backend's profile
        // endpoint tagged "facebook_login"; the reply's tokens and profile are stored the same way
        // as in the other logins, except that this endpoint names the tokens "access" and
        // "refresh".
        GraphRequest request = GraphRequest.newMeRequest(newAccessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject userObject, GraphResponse response) {
                // A null profile object means the Graph call failed, and nothing is posted.
                if (userObject != null) {
                    try {
                        requestQueue = Volley.newRequestQueue(SearchResultsActivity.this);

                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/api/v1/fb_profile_settings/", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Only a reply that has a "message" is processed; the key
                                    // names used here differ from the OTP endpoint's
                                    // "access_token" and "refresh_token".
                                    if (jsonObject.has("message")) {

                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access"));
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject, "access");
                                        sentFirebaseToken(jsonObject.getString("access"));

                                        String mood_categories = "";
                                        if (jsonObject.has("user")) {
                                            JSONObject user = jsonObject.getJSONObject("user");
                                            if (user.has("userprofile")) {
                                                JSONObject userprofile = user.getJSONObject("userprofile");
                                                if (userprofile.has("name")) {
                                                    Paper.book().write("name", userprofile.getString("name"));
                                                }

                                                if (userprofile.has("user")) {
                                                    Paper.book().write("user_id", userprofile.getString("user"));
                                                    current_user_id = JsonUtils.getJsonValueFromKey(userprofile, "user");
                                                }

                                                if (userprofile.has("profile_pic")) {
                                                    Paper.book().write("user_image", userprofile.getString("profile_pic"));
                                                }
                                                if (userprofile.has("d_o_b")) {
                                                    Paper.book().write("d_o_b", userprofile.getString("d_o_b"));
                                                }

                                                // Same trailing-comma join as the OTP path, e.g.
                                                // ["3","5"] becomes "3,5,".
                                                if (userprofile.has("sub_category")) {
                                                    JSONArray jsonArray = userprofile.getJSONArray("sub_category");

                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        mood_categories = mood_categories + jsonArray.get(i).toString() + ",";
                                                    }
                                                    Paper.book().write("categories", mood_categories);

                                                }

                                                String language = JsonUtils.getStringValueFromJsonKey(userprofile, "language");
                                                switch (language) {
                                                    case "1":
                                                        setLocale("en");
                                                        break;
                                                    case "2":
                                                        setLocale("hi");
                                                        break;
                                                    case "3":
                                                        setLocale("ta");
                                                        break;
                                                    case "4":
                                                        setLocale("te");
                                                        break;

                                                    case "5":
                                                        setLocale("bn");
                                                        break;
                                                    case "6":
                                                        setLocale("kn");
                                                        break;
                                                    case "7":
                                                        setLocale("ml");
                                                        break;
                                                    case "8":
                                                        setLocale("gu");
                                                        break;
                                                    case "9":
                                                        setLocale("mr");
                                                        break;

                                                    default:
                                                        setLocale("hi");
                                                        break;
                                                }

                                            }
                                        }
                                        // The user is marked logged in before the referral code is
                                        // saved, and saveReferCode only runs when the message is
                                        // exactly "User created".
                                        setLoggedInUser();
                                        String message = jsonObject.getString("message");
                                        if (message.equals("User created")) {
                                            saveReferCode();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Even a reply that cannot be parsed, or lacks an expected
                                    // key, still marks the user logged in.
                                    setLoggedInUser();
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DorvoVikUtils.showVolleyError(error);
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                String selected_language = Paper.book().read("language");
                                if (selected_language == null || selected_language.isEmpty()) {
                                    selected_language = "Hindi";
                                }

                                String language_id = "2";
                                switch (selected_language) {
                                    case "English":
                                        language_id = "1";
                                        break;
                                    case "Hindi":
                                        language_id = "2";
                                        break;
                                    case "Tamil":
                                        language_id = "3";
                                        break;
                                    case "Telugu":
                                        language_id = "4";
                                        break;
                                    case "Bengali":
                                        language_id = "5";
                                        break;
                                    case "Kannada":
                                        language_id = "6";
                                        break;
                                    case "Malayalam":
                                        language_id = "7";
                                        break;
                                    case "Gujrati":
                                        language_id = "8";
                                        break;
                                    case "Marathi":
                                        language_id = "9";
                                        break;
                                    case "Punjabi":
                                        language_id = "10";
                                        break;
                                    case "Oriya":
                                        language_id = "11";
                                        break;

                                    default:
                                        language_id = "2";
                                }


                                Map<String, String> parms = new HashMap<>();


                                String picture = "";
                                String first_name = "";
                                String last_name = "";
                                String id = "";
                                try {

                                    // Each field is read only when present; a JSON failure partway
                                    // leaves the remaining values at "".
                                    if (userObject.has("picture")) {
                                        picture = userObject.getJSONObject("picture").getJSONObject("data").getString("url");
                                    }
                                    if (userObject.has("first_name")) {
                                        first_name = userObject.getString("first_name");
                                    }

                                    if (userObject.has("last_name")) {
                                        last_name = userObject.getString("last_name");
                                    }
                                    if (userObject.has("id")) {
                                        id = userObject.getString("id");
                                    }
                                    // the full name, when present, takes the place of the first name
                                    if (userObject.has("name")) {
                                        first_name = userObject.getString("name");
                                    }
                                } catch (JSONException e) {
                                }

                                // extra_data carries the raw Facebook fields as a JSON string;
                                // with first_name replaced by the full name, "name" here and in
                                // the "name" parameter is the full name followed by a space and
                                // last_name.
                                JSONObject authData = new JSONObject();
                                try {
                                    authData.put("id", id);
                                    authData.put("first_name", first_name);
                                    authData.put("last_name", last_name);
                                    authData.put("name", first_name + " " + last_name);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The server tells the login kinds apart by "activity" and
                                // "refrence"; bio, about and categories are always sent empty.
                                parms.put("activity", "facebook_login");
                                parms.put("profile_pic", picture);
                                parms.put("name", first_name + " " + last_name);
                                parms.put("categories", "");
                                parms.put("bio", "");
                                parms.put("about", "");
                                parms.put("extra_data", authData.toString());
                                parms.put("refrence", "facebook");
                                parms.put("language", language_id);
                                String click_id = Paper.book().read("utm");
                                if (click_id != null && !click_id.isEmpty()) {
                                    parms.put("click_id", click_id);
                                }

                                parms.put("user_ip", user_ip);
                                return parms;

                            }

                            @Override
                            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                int statusCode = response.statusCode;
                                return super.parseNetworkResponse(response);
                            }

                        };

                        // A 120 s timeout with one retry at backoff 1.0, so the retry waits 240 s.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                120 * 1000,
                                1,
                                1.0f
                        ));
                        requestQueue.add(stringRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Only these Graph fields are requested, and the parameters built above read from the
        // returned object.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }



    /*
    GOOGLE LOGIN
     */

    private void signIn() {
        // The result comes back to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Exchanges the Google account's ID token for a Firebase credential; on success the Firebase
     * user goes to updateUI, and on failure updateUI(null) does nothing.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {

        // The ID token exists because the sign-in options asked for requestIdToken.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = mAuth.getCurrentUser();
                    updateUI(user);
                } else {
                    updateUI(null);
                }
            }
        });
    }


    /**
     * Posts the Firebase user's Google profile to the same endpoint as the Facebook login, tagged
     * "google_login" with reference "google". The user is marked logged in once a reply with a
     * "message" parses.
     */
    private void updateUI(FirebaseUser user) {
        if (user != null) {
            requestQueue = Volley.newRequestQueue(SearchResultsActivity.this);

            // A new queue replaces the field, just as in the other login requests.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/api/v1/fb_profile_settings/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("message")) {

                            Paper.book().write("username", jsonObject.getString("username"));
                            // This endpoint returns the tokens under "access" and "refresh", which
                            // are stored under the same keys the rest of the app reads.
                            Paper.book().write("access_token", jsonObject.getString("access"));
                            Paper.book().write("refresh_token", jsonObject.getString("refresh"));
                            auth = JsonUtils.getJsonValueFromKey(jsonObject, "access");
                            sentFirebaseToken(jsonObject.getString("access"));


                            String mood_categories;
                            if (jsonObject.has("user")) {
                                JSONObject user = jsonObject.getJSONObject("user");
                                if (user.has("userprofile")) {
                                    JSONObject userprofile = user.getJSONObject("userprofile");
                                    if (userprofile.has("name")) {
                                        Paper.book().write("name", userprofile.getString("name"));
                                    }

                                    if (userprofile.has("user")) {
                                        Paper.book().write("user_id", userprofile.getString("user"));
                                        current_user_id = JsonUtils.getJsonValueFromKey(userprofile, "user");
                                    }

                                    if (userprofile.has("profile_pic")) {
                                        Paper.book().write("user_image", userprofile.getString("profile_pic"));
                                    }
                                    if (userprofile.has("d_o_b")) {
                                        Paper.book().write("d_o_b", userprofile.getString("d_o_b"));
                                    }

                                    if (userprofile.has("sub_category")) {
                                        JSONArray jsonArray = userprofile.getJSONArray("sub_category");
                                        mood_categories = "";
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            mood_categories = mood_categories + jsonArray.get(i).toString() + ",";
                                        }
                                        Paper.book().write("categories", mood_categories);

                                    }

                                    String language = JsonUtils.getStringValueFromJsonKey(userprofile, "language");
                                    switch (language) {
                                        case "1":
                                            setLocale("en");
                                            break;
                                        case "2":
                                            setLocale("hi");
                                            break;
                                        case "3":
                                            setLocale("ta");
                                            break;
                                        case "4":
                                            setLocale("te");
                                            break;

                                        case "5":
                                            setLocale("bn");
                                            break;
                                        case "6":
                                            setLocale("kn");
                                            break;
                                        case "7":
                                            setLocale("ml");
                                            break;
                                        case "8":
                                            setLocale("gu");
                                            break;
                                        case "9":
                                            setLocale("mr");
                                            break;

                                        default:
                                            setLocale("hi");
                                            break;
                                    }

                                }
                            }
                            // Unlike the Facebook path, the referral code is saved before
                            // setLoggedInUser here; both orders run after current_user_id has been
                            // set from the profile.
                            String message = jsonObject.getString("message");
                            if (message.equals("User created")) {
                                saveReferCode();
                            }
                            setLoggedInUser();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after every reply, including one that failed to parse, so the topics
                    // are switched even when the login data was not stored.
                    try {
                        FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (loginFragment != null) {
                        loginFragment.hideDialog();
                    }
                    try {
                        if (error == null || error.networkResponse == null) {

                            showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");

                            Log.d("error_message", "showVolleyError: no Response");
                            return;
                        }

                        try {
                            String body = new String(error.networkResponse.data, "UTF-8");
                            try {
                                JSONObject response = new JSONObject(body);
                                showToast(response.getString("message"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.e("error_message", "showVolleyError: " + body);

                        } catch (UnsupportedEncodingException err) {
                            showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                        }
                    } catch (Exception e) {
                        showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                        e.printStackTrace();
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    String selected_language = Paper.book().read("language");
                    if (selected_language == null || selected_language.isEmpty()) {
                        selected_language = "Hindi";
                    }

                    String language_id = "2";
                    switch (selected_language) {
                        case "English":
                            language_id = "1";
                            break;
                        case "Hindi":
                            language_id = "2";
                            break;
                        case "Tamil":
                            language_id = "3";
                            break;
                        case "Telugu":
                            language_id = "4";
                            break;
                        case "Bengali":
                            language_id = "5";
                            break;
                        case "Kannada":
                            language_id = "6";
                            break;
                        case "Malayalam":
                            language_id = "7";
                            break;
                        case "Gujrati":
                            language_id = "8";
                            break;
                        case "Marathi":
                            language_id = "9";
                            break;
                        case "Punjabi":
                            language_id = "10";
                            break;
                        case "Oriya":
                            language_id = "11";
                            break;

                        default:
                            language_id = "2";
                    }

                    // Null profile values from Firebase are sent as empty strings rather than
                    // being left out.
                    String picture = "";
                    if (user.getPhotoUrl() != null) {
                        picture = user.getPhotoUrl().toString();
                    }
                    String name = "";
                    if (user.getDisplayName() != null) {
                        name = user.getDisplayName();
                    }

                    String id = "";
                    if (user.getUid() != null) {
                        id = user.getUid();
                    }

                    Map<String, String> parms = new HashMap<>();
                    // Google gives a single display name, so first_name holds it, last_name is
                    // empty and "name" becomes the display name plus a space, matching the
                    // Facebook format "first last".
                    JSONObject authData = new JSONObject();
                    try {
                        authData.put("google_id", id);
                        authData.put("first_name", name);
                        authData.put("profile_pic", picture);
                        authData.put("last_name", "");
                        authData.put("name", name + " ");
                        try {
                            authData.put("email", user.getEmail());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    parms.put("activity", "google_login");
                    parms.put("profile_pic", picture);
                    parms.put("name", name + " ");
                    parms.put("categories", "");
                    parms.put("bio", "");
                    parms.put("about", "");
                    parms.put("extra_data", authData.toString());
                    parms.put("refrence", "google");
                    parms.put("language", language_id);
                    String click_id = Paper.book().read("utm");
                    if (click_id != null && !click_id.isEmpty()) {
                        parms.put("click_id", click_id);
                    }

                    parms.put("user_ip", user_ip);
                    return parms;

                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    int statusCode = response.statusCode;
                    return super.parseNetworkResponse(response);
                }

            };

            // Same 120 s timeout with one retry grown to 240 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    120 * 1000,
                    1,
                    1.0f
            ));
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Registers this device for push: fetches the instance id token, stores it in the token field
     * and only then queues a POST carrying it with device details, authorised by the auth token
     * passed in. The parameter shadows the auth field, so the header uses the argument.
     */
    private void sentFirebaseToken(String auth) {
        // This local queue is separate from the field, so later login requests do not replace it
        // before it is used.
        RequestQueue requestQueue = Volley.newRequestQueue(SearchResultsActivity.this);
        /*
        Sent the firebase token for sending push notification
         */

        StringRequest stringRequest2 = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/api/v1/register_device/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            // reg_id comes from the token field, which is why the request is queued only after
            // that field is assigned in the callback below.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parms = new HashMap<>();
                parms.put("reg_id", token);
                try {
                    parms.put("dev_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                parms.put("device_model", DorvoVikUtils.getDeviceModel());
                parms.put("manufacturer", DorvoVikUtils.getDeviceManufacture());
                parms.put("current_version", "3.1.7");
                parms.put("device_type", "1");
                return parms;

            }

            // Uses the token just returned by login, not the stored one.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + auth);
                return params;
            }
        };
        // If the instance id lookup fails, the warning is logged and no registration is sent.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        token = task.getResult().getToken();


                        requestQueue.add(stringRequest2);
                    }
                });

    }


    /**
     * Posts the referral code with the user id and any stored click id, pid, device Android id and
     * referral dump; the reply and errors are ignored.
     */
    private void saveReferCode() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/referral-code/update/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parms = new HashMap<>();
                // Both values are read when Volley sends the request, so they must already hold
                // the new user's data when this method is called.
                parms.put("code", referal_code);
                parms.put("user_id", current_user_id);
                String click_id = Paper.book().read("click_id");
                if (click_id != null && !click_id.isEmpty()) {
                    parms.put("click_id", click_id);
                }

                String pid = Paper.book().read("pid");
                if (pid != null && !pid.isEmpty()) {
                    parms.put("pid", pid);
                }
                try {
                    parms.put("android_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String referral_dump = Paper.book().read("android_dump");
                if (referral_dump != null && !referral_dump.isEmpty()) {
                    parms.put("referral_dump", referral_dump);
                }

                return parms;
            }
        };
        try {
            // 10000 ms timeout and 0 retries, so the request is attempted once.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestQueue.add(stringRequest);


    }


    /**
     * Prepares the same Google client, Facebook button and login dialog as loginDialog; the page
     * fragments call this one when a logged-out user needs to sign in.
     */
    @Override
    public void showloginDialog() {
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        callbackManager = CallbackManager.Factory.create();
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {

            }
        });


        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        loginFragment = new LoginFragment();
        loginFragment.setLoginFragmentListener(this);
        loginFragment.show(getSupportFragmentManager(), "dialog");
    }



    /*
    DEFINE ALL SEARCH VIEWS
     */

    public void initSearchViews() {
        // Wires the search box, back button, suggestion list and voice button, and loads the saved
        // history; onCreate calls it after searched_term is known.
        search_user_and_topic = findViewById(R.id.search_user_and_topic);
        iv_back = findViewById(R.id.iv_back);
        record = findViewById(R.id.record);
        record1 = findViewById(R.id.record1);
        tv_search = findViewById(R.id.tv_search);
        // Runs a search for whatever text is currently in the box, without adding it to the
        // history.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String query = search_user_and_topic.getQuery().toString();
                    reloadViewAndSearch(query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Picks the box background and back-arrow icon for dark or light mode.
        if (CacheUtils.isDarkMode(this)) {
            search_user_and_topic.setBackground(getResources().getDrawable(R.drawable.border_serach_dark));
            Glide.with(this).load(getResources().getDrawable(R.drawable.ic_back_arrow_2)).into(iv_back);
        } else {
            search_user_and_topic.setBackground(getResources().getDrawable(R.drawable.border_serach));
            Glide.with(this).load(getResources().getDrawable(R.drawable.ic_back_arrow_black)).into(iv_back);
        }
        // Walks the SearchView's internal children (0, then 2, then 1, then 0) to reach its text
        // field; this depends on that widget's layout, and a different layout makes the casts
        // throw here.
        LinearLayout search_layout = (LinearLayout) search_user_and_topic.getChildAt(0);
        LinearLayout childlayout0 = (LinearLayout) search_layout.getChildAt(2);
        LinearLayout childlayout1 = (LinearLayout) childlayout0.getChildAt(1);
        AutoCompleteTextView autoTokenText = (AutoCompleteTextView) childlayout1.getChildAt(0);
        autoTokenText.setTextSize(13);

        if (CacheUtils.isDarkMode(this)) {
            autoTokenText.setTextColor(Color.parseColor("#e6e6e6"));
            autoTokenText.setHintTextColor(Color.parseColor("#e6e6e6"));
        } else {
            autoTokenText.setTextColor(Color.parseColor("#000000"));
            autoTokenText.setHintTextColor(Color.parseColor("#000000"));
        }
        // Both lists are created here, before the adapter is built around overallSearchList, so
        // the adapter and this activity share one list object.
        searchHistoryList = new ArrayList<>();
        overallSearchList = new ArrayList<>();
        // Filled with submit false and before the query listener is attached, so no suggestion
        // fetch or search is triggered.
        search_user_and_topic.setQuery(searched_term, false);

        searchedTextAdapter = new SearchedTextAdapter(overallSearchList, this);
        searched_text_rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        searched_text_rv.setAdapter(searchedTextAdapter);
        searchedTextAdapter.setItemClickListener(this);

        // On focus the hint is cleared, and the suggestion list replaces the results if it was
        // hidden; losing focus restores the spoken-search hint.
        search_user_and_topic.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if (b) {
                    search_user_and_topic.setQueryHint("");
                } else {
                    search_user_and_topic.setQueryHint(getResources().getString(R.string.search_by_speaking));
                }
                // The single & evaluates both sides, which gives the same result as && here.
                if ((searched_text_rv.getVisibility() == View.GONE || searched_text_rv.getVisibility() == View.INVISIBLE) & b) {
                    search_results_layout.setVisibility(View.INVISIBLE);
                    searched_text_rv.setVisibility(View.VISIBLE);
                }
            }

        });
        // Submitting records the query, checks connectivity, adds it to the front of the history
        // unless already present, saves the history and reruns every page's search.
        search_user_and_topic.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        Jarvis.getInstance(getApplicationContext()).setSearches(s);
                        closeKeyBoard();
                        if (amIConnect()) {
                            // The query is trimmed before the duplicate check, so " cats " and
                            // "cats" count as the same entry.
                            String query = s.trim();
                            if (DorvoVikUtils.searchListContains(searchHistoryList, query)) {

                            } else {
                                searchHistoryList.add(0, new SearchItem(query, 1));
                                updateSearchText();
                            }
                            // The history is saved again even when nothing changed, which rewrites
                            // the same string.
                            updateSearchText();
                            reloadViewAndSearch(query);

                        } else {

                            showToast(getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));

                        }
                        // Returning true marks the submission as handled by this listener.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        // Any typed text hides the results panel; an empty box shows it again.
                        if (!s.isEmpty()) {
                            search_results_layout.setVisibility(View.INVISIBLE);
                        } else {
                            search_results_layout.setVisibility(View.VISIBLE);
                        }
                        // Suggestions are fetched only from three characters up: "ca" clears the
                        // list, "cat" sends a request.
                        if (s.length() >= 3) {
                            fetchSuggestions(s);
                        } else {
                            overallSearchList.clear();
                            searchedTextAdapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                }
        );
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /*
        Voice Recording
         */

        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        // The recogniser intent is configured for the selected language before the record button
        // can launch it.
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        DorvoVikUtils.setUpSpeechRecognizer(mSpeechRecognizerIntent, selected_language);

        // The result returns to onActivityResult under code 201, which submits the first match as
        // a query.
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (amIConnect()) {
                    try {
                        startActivityForResult(mSpeechRecognizerIntent, 201);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
                }
            }
        });

        // The saved history is read back by splitting on commas, and every entry becomes a type 1
        // item shown in the suggestion list until the user types.
        String stored_searched_text = Paper.book().read("searched_text");
        if (stored_searched_text != null && !stored_searched_text.isEmpty()) {
            List<String> temp_list = new ArrayList<>(Arrays.asList(stored_searched_text.split(",")));
            searchHistoryList = new ArrayList<>();
            for (String text : temp_list) {
                searchHistoryList.add(new SearchItem(text, 1));
            }
            overallSearchList.addAll(searchHistoryList);

            Log.d(TAG, "onFocusChange: history: " + searchHistoryList);
            searchedTextAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes three kinds of results: Facebook login through callbackManager, voice search under
     * 201 and Google sign-in under RC_SIGN_IN.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // callbackManager is null until a login dialog has been prepared, and forwarding is
        // skipped before that.
        if( callbackManager != null ) {
            callbackManager.onActivityResult( requestCode, resultCode, data );
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Submitting with true runs onQueryTextSubmit, so a spoken query follows the same path
            // as a typed one.
            search_user_and_topic.setQuery(result.get(0), true);
        } else if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed

                Log.w(TAG, "Google sign in failed", e);

            }
        }

    }


    /**
     * Saves the history as one comma-joined string, e.g. ["cats","dogs"] becomes "cats,dogs"; an
     * empty history stores "" and the trailing comma is cut off otherwise.
     */
    private void updateSearchText() {
        String querryTexts = "";
        for (SearchItem item : searchHistoryList) {
            querryTexts = querryTexts + item.getText() + ",";
        }
        if (querryTexts.isEmpty()) {
            Paper.book().write("searched_text", "");
        } else {
            Paper.book().write("searched_text", querryTexts.substring(0, querryTexts.length() - 1));
        }

    }


    /**
     * Asks the server for suggestions matching the typed text and rebuilds the visible list as
     * server suggestions followed by matching history entries.
     */
    private void fetchSuggestions(String query) {
        // Shares the activity's queue, which may be one created earlier by a login request.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        RequestQueue queue = requestQueue;
        // The term is URL-encoded, so spaces and symbols survive in the query string.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.dorvovik.com/api/v1/get_search_suggestion/?term=" + Uri.encode(query),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("suggestion");
                            // The list is cleared only once a reply has parsed, so the old rows
                            // stay visible until then.
                            overallSearchList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Log.d(TAG, "onResponse: " + jsonArray.get(i));
                                overallSearchList.add(new SearchItem(jsonArray.get(i) + "", 0));
                            }
                            // History entries are added when they contain the query, ignoring
                            // case: typing "Cat" brings back a saved "funny cats".
                            for (SearchItem item : searchHistoryList) {
                                if (item.getText().toLowerCase().contains(query.toLowerCase())) {
                                    overallSearchList.add(item);
                                }

                            }
                            searchedTextAdapter.notifyDataSetChanged();
                            searched_text_rv.setVisibility(View.VISIBLE);
                            progress_bar.setVisibility(View.INVISIBLE);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IndexOutOfBoundsException e) {
                            overallSearchList.clear();
                            searchedTextAdapter.notifyDataSetChanged();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is hidden and the previous suggestions are left as they
                // were.
                progress_bar.setVisibility(View.GONE);
                isLoading = false;
                DorvoVikUtils.getVolleyError(error, TAG);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the stored login header so the server can answer for the current user.
                return CacheUtils.getAuthHeader(SearchResultsActivity.this);
            }
        };
        queue.add(stringRequest);

    }

    /**
     * Hides the soft keyboard; when nothing has focus getCurrentFocus() returns null and the
     * resulting exception is printed instead of thrown.
     */
    private void closeKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {

    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float v) {

    }

    @Override
    public void onBufferReceived(byte[] bytes) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int i) {

    }

    /**
     * Takes the first recognised phrase, records it in the history, shows the results and submits
     * it as the query; errors are printed and the query is then not set.
     */
    @Override
    public void onResults(Bundle bundle) {
        ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null) {
            try {
                searchHistoryList.add(new SearchItem(matches.get(0), 1));
                updateSearchText();
                search_results_layout.setVisibility(View.VISIBLE);
                searched_text_rv.setVisibility(View.INVISIBLE);
                dialog1.dismiss();
                search_user_and_topic.setQuery(matches.get(0), true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats a partial result exactly like a final one, so the first partial phrase already
     * becomes the search.
     */
    @Override
    public void onPartialResults(Bundle bundle) {
        ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null) {
            try {
                searchHistoryList.add(new SearchItem(matches.get(0), 1));
                updateSearchText();
                search_results_layout.setVisibility(View.VISIBLE);
                searched_text_rv.setVisibility(View.INVISIBLE);
                dialog1.dismiss();
                search_user_and_topic.setQuery(matches.get(0), true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }

    /**
     * Returns whether a connected network exists; when not, it shows the connection toast itself
     * before returning false.
     */
    private boolean amIConnect() {
        // check internet
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnected();

        if (!isConnected) {
            showToast(getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
            return false;
        }

        return true;
    }


    /**
     * When the suggestion list is showing, the first back press only hides it and clears the box;
     * clearing fires onQueryTextChange with "", which shows the results again and empties the
     * list. Otherwise the activity closes normally.
     */
    @Override
    public void onBackPressed() {
        if (searched_text_rv.getVisibility() == View.VISIBLE) {
            searched_text_rv.setVisibility(View.GONE);
            search_user_and_topic.setQuery("", false);

        } else {
            super.onBackPressed();
        }
    }


    /**
     * Selects the tab one past the given position, e.g. 0 opens tab 1; a missing tab throws and is
     * printed.
     */
    @Override
    public void seeMoreClicked(int pos) {
        try {
            tabLayout.getTabAt(pos + 1).select();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 rows (history) are deleted from both lists and the saved history; other rows are
     * parsed, moved to the top, added to the history and searched.
     */
    @Override
    public void onItemClick(int pos, int type) {
        if (type == 1) {
            try {
                // History rows in overallSearchList are the same objects as in searchHistoryList,
                // so remove(Object) finds them there.
                searchHistoryList.remove(overallSearchList.get(pos));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                overallSearchList.remove(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchedTextAdapter.notifyDataSetChanged();
            updateSearchText();
        } else {
            closeKeyBoard();

            try {
                // The cleaned text is written back into the item before it moves to index 0 of
                // both lists, so the saved history holds the parsed form.
                SearchItem temp = overallSearchList.get(pos);
                String query = temp.getText();
                query = DorvoVikUtils.parseHTMLFromString(query);
                temp.setText(query);
                overallSearchList.remove(pos);
                overallSearchList.add(0, temp);
                searchHistoryList.add(0, temp);
                updateSearchText();
                reloadViewAndSearch(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Makes text the current term, puts it in the box without resubmitting, hides the suggestions
     * and has each existing page clear its list and fetch again.
     */
    public void reloadViewAndSearch(String text) {
        searched_term = text;
        search_user_and_topic.setQuery(searched_term, false);
        searched_text_rv.setVisibility(View.INVISIBLE);
        // Pages not yet created are skipped; they pick up searched_term when getItem builds them.
        if (searchAllFragment != null) {
            searchAllFragment.setSearchTerm(searched_term);
            searchAllFragment.clearLists();
            searchAllFragment.fetchData(searched_term);
        }

        if (searchHashtagFragment != null) {
            searchHashtagFragment.addSearchTerm(searched_term);
            searchHashtagFragment.clearList();
            searchHashtagFragment.fetchHashtags();
        }

        if (searchUserFragment != null) {
            searchUserFragment.addSearchTerm(searched_term);
            searchUserFragment.clearList();
            searchUserFragment.fetchUsers();
        }

        if (searchVBFragment != null) {
            searchVBFragment.addSearchTerm(searched_term);
            searchVBFragment.clearList();
            searchVBFragment.fetchVideos();
        }

        search_results_layout.setVisibility(View.VISIBLE);

    }


    /**
     * Hides the upload panel after a delay once an upload completes, and persists the closed state
     * like the close button does.
     */
    Handler handler_close = new Handler();
    Runnable runnable_close = new Runnable() {

        @Override
        public void run() {

            Paper.book().write("close_download", "yes");
            if (download_progress != null) {
                download_progress.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Records the pause for this screen and cancels a pending auto-close so it does not fire while
     * the activity is paused.
     */
    @Override
    protected void onPause() {
        Jarvis.getInstance(getApplicationContext()).setTimeRecord(getClass().getSimpleName(), "PAUSED");
        if (handler_close != null && runnable_close != null) {
            handler_close.removeCallbacks(runnable_close);
        }
        super.onPause();
    }

    /**
     * Refreshes the login state, page flags and upload panel from storage and from the upload
     * service, because these can change while the activity is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Initialised again before reading, as in onCreate.
        Paper.init(this);
        Jarvis.getInstance(getApplicationContext()).setTimeRecord(getClass().getSimpleName(), "STARTED");
        // Same token and guest-flag rule as onCreate, so a login finished on another screen is
        // picked up here.
        String auth_token = Paper.book().read("access_token");
        String is_guest_user = Paper.book().read("guest_user");
        if (auth_token != null && !auth_token.isEmpty()) {
            auth = auth_token;
            isLoggedIn = true;
            if (is_guest_user != null && !is_guest_user.isEmpty() && is_guest_user.equals("1")) {
                isLoggedIn = false;
            }
        } else {
            auth = "";
            isLoggedIn = false;
        }

        // Only ever switches the pages to logged in; a logged-out state does not reset them.
        if (isLoggedIn) {
            isLoggedIn = true;
            Paper.book().write("guest_user", "");
            if (searchUserFragment != null) {
                searchUserFragment.setLoggedIn(true);
            }

            if (searchHashtagFragment != null) {
                searchHashtagFragment.setLoggedIn(true);
            }
            if (searchAllFragment != null) {
                searchAllFragment.setLoggedIn(true);
            }
        }

        // A panel the user closed stays hidden even while the upload is still running.
        String close_download = Paper.book().read("close_download");
        if (close_download != null && close_download.equals("yes")) {
            if (download_progress != null) {
                download_progress.setVisibility(View.GONE);
            }
        }

        // Registered on each resume, so progress updates reach this activity while it is shown.
        UploadVideoService.setOnProgressSearchChangedListener(this);
        try {
            // When an upload is running, the panel is rebuilt from the service's last recorded
            // state: an error message with the close button, or the last message and progress,
            // plus the preview image if one is known.
            if (DorvoVikUtils.isMyServiceRunning(UploadVideoService.class, this)) {
                if (download_progress != null) {
                    download_progress.setVisibility(View.VISIBLE);
                }

                if (UploadVideoService.last_error_message != null && !UploadVideoService.last_error_message.isEmpty()) {
                    if (upper_title != null) {
                        upper_title.setText(UploadVideoService.last_error_message);
                    }
                    if (close != null) {
                        close.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (upper_title != null) {
                        upper_title.setText(UploadVideoService.last_message);
                    }
                    if (progress_uploading != null) {
                        progress_uploading.setProgress(UploadVideoService.last_progress);
                    }

                }
                if (vb_image != null && UploadVideoService.image_path != null) {
                    vb_image.setImageURI(Uri.parse(UploadVideoService.image_path));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the service's listener and stops token tracking, so neither keeps calling into a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        UploadVideoService.setOnProgressSearchChangedListener(null);
        tokenTracker.stopTracking();
        super.onDestroy();
    }

    /**
     * Uses the application context and centres the toast on screen.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shows the upload panel and progress; work is posted with runOnUiThread, so views are touched
     * on the UI thread whichever thread calls in.
     */
    @Override
    public void onProgressUpdate(int progress, String upper_title_text, boolean isComplete, String image_path) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (download_progress != null) {
                        // The preview image is set only when the panel first appears, not on every
                        // update.
                        if (download_progress.getVisibility() == View.GONE) {
                            download_progress.setVisibility(View.VISIBLE);
                            vb_image.setImageURI(Uri.parse(image_path));
                        }
                    }

                    if (upper_title != null) {
                        upper_title.setText(upper_title_text);
                    }
                    if (progress_uploading != null) {
                        // A progress of 0 or less hides the bar, e.g. while only a status message
                        // is shown.
                        if (progress > 0) {
                            progress_uploading.setVisibility(View.VISIBLE);
                            progress_uploading.setProgress(progress);
                        } else {
                            progress_uploading.setVisibility(View.INVISIBLE);
                        }
                    }

                    // On completion the close button appears, the bar hides, and the panel closes
                    // itself after 5000 ms unless onPause cancels it first.
                    if (isComplete) {
                        if (handler_close != null && runnable_close != null) {
                            handler_close.postDelayed(runnable_close, 5000);
                        }
                        if (close != null) {
                            close.setVisibility(View.VISIBLE);
                        }
                        if (progress_uploading != null) {
                            progress_uploading.setVisibility(View.GONE);
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the panel with the error text and the close button; no auto-close is scheduled, so it
     * stays until the user taps close.
     */
    @Override
    public void onErrorUpload(final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (download_progress != null) {
                        if (download_progress.getVisibility() == View.GONE) {
                            download_progress.setVisibility(View.VISIBLE);
                        }
                    }

                    if (upper_title != null) {
                        upper_title.setText(message);
                    }

                    if (close != null) {
                        close.setVisibility(View.VISIBLE);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {

    }
}
