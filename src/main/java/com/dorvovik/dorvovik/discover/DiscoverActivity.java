/*
 * Runs the discovery screen: a tab strip whose first page is a fixed fragment and whose other
 * pages each hold one CategoryFragment per category fetched from the server, a search box backed
 * by stored history, server suggestions and voice input, a right-hand navigation drawer, and a
 * banner that mirrors a running video upload. Stored Paper values are read in onCreate and again
 * in onResume to decide theme, locale and login state, and a stored guest flag of "1" overrides a
 * stored access token. Login can go through a phone OTP, Google through Firebase, or Facebook.
 * Each login path posts to the server with Volley, writes the returned tokens and profile fields
 * into the Paper book, sets isLoggedIn and then refreshes the drawer. The titles, categories and
 * fragments lists are filled together by loadCategory and read by the inner PagerAdapter, which
 * reserves page 0 for the fixed fragment.
 */
package com.dorvovik.dorvovik.discover;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.BoloActionBreakdownActivity;
import com.dorvovik.dorvovik.CategoryActivity;
import com.dorvovik.dorvovik.ChooseLanguageActivity;
import com.dorvovik.dorvovik.CurrentUserProfileActivity;
import com.dorvovik.dorvovik.EarnMoneyActivity;
import com.dorvovik.dorvovik.KYC.Utils.KYCUtils;
import com.dorvovik.dorvovik.KYC.Utils.CheckKYCStatus;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.TermsOfServicePage;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.SearchItem;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.feedback_form.FeedbackPage;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.notification.NotificationActivity;
import com.dorvovik.dorvovik.refer_and_earn.BannerActivity;
import com.dorvovik.dorvovik.search.SearchResultsActivity;
import com.dorvovik.dorvovik.search.SearchedTextAdapter;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.upload_video.UploadVideoActivity;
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
import com.google.android.material.navigation.NavigationView;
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

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for drawer items, speech recognition, clicks on the KYC step rows, the
 * login dialog, KYC status results, search list item taps and upload progress. Every one of these
 * callbacks updates the shared fields declared below.
 */
public class DiscoverActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,RecognitionListener, View.OnClickListener, LoginFragment.LoginFragmentListener, CheckKYCStatus.KYCStatusListener, SearchedTextAdapter.ItemClickListener, UploadVideoService.OnProgressUpdateListener {

    private static final String TAG = "DiscoverActi";
    HelperMethods helperMethods = new HelperMethods();

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * Filled in onCreate from stored values. selected_language falls back to "Hindi", referal_code
     * to "NOTRACK" and current_user_id to an empty string, and the login responses later overwrite
     * current_user_id.
     */
    private String selected_language, selected_language_id, referal_code, current_user_id;
    RequestQueue requestQueue;
    /**
     * categories, titles and fragments stay aligned: titles[0] belongs to the fixed hash page, and
     * titles[i] for i > 0 belongs to categories[i-1] and fragments[i-1]. With three categories,
     * titles has four entries and the other two lists have three each.
     */
    private ArrayList<Category> categories;
    private ArrayList<String> categories_id;
    private ArrayList<String> titles;
    private ArrayList<CategoryFragment> fragments;
    TabLayout tabLayout;
    /**
     * Category ids parsed from the comma-separated stored "categories" value.
     * setNavBarForBusinessAndLoggesIn swaps in a new list, and that list is then handed to the
     * category fragments.
     */
    private ArrayList<String> categories_followed;
    ViewPager viewPager;
    /**
     * Chosen once in onCreate from the stored "dark_mode" value. Flipping the drawer switch
     * restarts the activity so that this field and the theme are chosen again.
     */
    private boolean isDarkMode;
    private HashFragment hashFragment;
    private Dialog dialog_uploading;
    TextView tv_checking, tv_edit_submission;
    ImageView iv_kyc_status, iv_pan_tick;
    ProgressBar progressBar_kyc;
    private ImageView iv_home;
    private ImageView iv_discover;
    private ImageView iv_popular;
    private ImageView iv_more_lines;
    User current_user;
    /**
     * token is the Firebase instance id token, set asynchronously in sentFirebaseToken just before
     * its request is queued. auth holds the current bearer access token, or an empty string when
     * logged out.
     */
    private String token, auth, user_ip;
    ProgressBar progress_bar;
    LinearLayout retry_ll;
    TextView tv_retry;
    private Dialog dialog_choose_kyc;
    Button record;
    /**
     * True only when an access token is stored and the guest flag is not "1". The login responses
     * and onResume update it, and it gates the drawer items and the bottom-bar actions that need
     * an account.
     */
    boolean isLoggedIn;
    LoginButton loginButton;
    CallbackManager callbackManager;
    FirebaseAuth mAuth;
    GoogleSignInClient mGoogleSignInClient;
    SpeechRecognizer mSpeechRecognizer;
    Intent mSpeechRecognizerIntent;
    CheckKYCStatus checkKYCStatus;
    LoginFragment loginFragment;
    RelativeLayout rl_home, rl_popular, rl_add_video;

    RelativeLayout rl_more, download_progress;
    /**
     * Kept as a field because the logout dialog's button listeners are created before
     * builder.create() and need to dismiss the dialog that exists only later.
     */
    private AlertDialog alert;
    /**
     * Request code for the Google sign-in intent. It is matched in onActivityResult apart from
     * 201, which the voice search uses.
     */
    private static final int RC_SIGN_IN = 101;
    private ImageView iv_back;
    Switch night_mode;
    AppBarLayout app_bar;
    SearchView search_user_and_topic;
    RecyclerView searched_text_rv;
    /**
     * overallSearchList is the list the adapter displays and is only ever changed in place.
     * searchHistoryList holds the stored past searches and is replaced whenever loadHistoryList
     * finds saved text.
     */
    ArrayList<SearchItem> overallSearchList, searchHistoryList;
    private SearchedTextAdapter searchedTextAdapter;
    private static final String EMAIL = "email";
    private static final String PUBLIC_PROFILE = "public_profile";
    Button close;
    TextView upper_title;
    ImageView vb_image;
    ProgressBar progress_uploading;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paper must be initialised before any book().read call below, and the theme, language and
        // login state all come from those reads.
        Paper.init(this);
        String dark_mode = Paper.book().read("dark_mode");
        // The theme is applied before setContentView so the inflated views pick it up. Any stored
        // value other than "yes", including null, selects the light theme.
        if (dark_mode != null && !dark_mode.isEmpty() && dark_mode.equals("yes")){
            isDarkMode = true;
            setTheme(R.style.darkTheme);
        } else {
            isDarkMode = false;
            setTheme(R.style.AppTheme);
        }

        String language = Paper.book().read("language");
        if(language!=null && !language.isEmpty()){
            selected_language = language;
        }else{
            selected_language = "Hindi";
        }

        selected_language_id = HelperMethods.getLanguageId(selected_language);

        String auth_header = Paper.book().read("access_token");
        String is_guest_user = Paper.book().read("guest_user");

        // An access token with guest flag "1" still fills auth but leaves isLoggedIn false. For
        // example, a stored token plus guest "1" gives auth set and isLoggedIn false, while a
        // stored token with an empty guest flag gives isLoggedIn true.
        if (auth_header != null && !auth_header.isEmpty()){
            auth = auth_header;
            isLoggedIn = true;
            if(is_guest_user!=null && !is_guest_user.isEmpty() && is_guest_user.equals("1")){
                isLoggedIn = false;
            }
        }else{
            auth = "";
            isLoggedIn = false;
        }

        String userId = Paper.book().read("user_id");
        if (userId != null && !userId.isEmpty()){
            current_user_id = userId;
        } else {
            current_user_id = "";
        }

        // When no code is stored, the fallback is what saveReferCode later posts as "code".
        String refer_code = (String)Paper.book().read("code");
        if (refer_code!=null && !refer_code.isEmpty()){
            referal_code = refer_code;
        } else {
            referal_code = "NOTRACK";
        }

        String ip_addrs = (String)Paper.book().read("ip");
        if (ip_addrs !=null && !ip_addrs.isEmpty()){
            user_ip = ip_addrs;
        } else {
            user_ip = "";
        }

        // A stored value such as "3,7," splits into ["3","7"], because String.split drops trailing
        // empty strings. An absent or empty value gives an empty list.
        String categories_string = Paper.book().read("categories");
        if (categories_string != null && !categories_string.isEmpty()){
            categories_followed = new ArrayList<>(Arrays.asList(categories_string.split(",")));
        } else {
            categories_followed = new ArrayList<>();
        }

        // The locale is set before setContentView, so the strings in the inflated layout come from
        // the chosen language.
        setLocale(HelperMethods.getLocaleLanguage(selected_language));

        // Window features must be requested before any content is added, so this also has to come
        // before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_discover);
        // Writes the screen size into the static fields of Constants, where other code shares it.
        // A failure here is only printed and leaves those fields as they were.
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            Constants.SCREEN_HEIGHT = height;
            Constants.SCREEN_WIDTH = width;
        }catch (Exception e){
            e.printStackTrace();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Binds tabLayout and viewPager early. setUpTabLayout only runs after loadCategory
        // succeeds, and by then both views must be set.
        initializeView();
        categories = new ArrayList<>();
        titles = new ArrayList<>();
        categories_id = new ArrayList<>();
        fragments = new ArrayList<>();
        // The fixed fragment shown at page 0. PagerAdapter.getItem returns this same instance
        // every time for position 0.
        hashFragment = new HashFragment();

        iv_home = (ImageView)findViewById(R.id.iv_home);
        iv_discover = (ImageView)findViewById(R.id.iv_discover);
        iv_popular = (ImageView)findViewById(R.id.iv_popular);
        iv_more_lines = (ImageView) findViewById(R.id.iv_more_lines);
        retry_ll = (LinearLayout)findViewById(R.id.retry_ll);
        tv_retry = (TextView)findViewById(R.id.tv_retry);
        record = (Button)findViewById(R.id.record);
        rl_more = (RelativeLayout) findViewById(R.id.rl_more);
        rl_home = (RelativeLayout) findViewById(R.id.rl_home);
        rl_popular = (RelativeLayout) findViewById(R.id.rl_popular);
        rl_add_video = (RelativeLayout) findViewById(R.id.rl_add_video);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        app_bar = (AppBarLayout) findViewById(R.id.app_bar);
        searched_text_rv = (RecyclerView)findViewById(R.id.searched_text_rv);
        loginButton = (LoginButton)findViewById(R.id.login_button);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        // This queue is shared with fetchSuggestions. Most other requests in this class build
        // their own queue instead.
        requestQueue = Volley.newRequestQueue(this);
        download_progress = (RelativeLayout)findViewById(R.id.download_progress);
        close = (Button)findViewById(R.id.close);
        upper_title = (TextView)findViewById(R.id.upper_title);
        vb_image = (ImageView)findViewById(R.id.vb_image);
        progress_uploading = (ProgressBar)findViewById(R.id.progress_uploading);
        search_user_and_topic = (SearchView)findViewById(R.id.search_user_and_topic);

        // Bottom-bar icons and the search box background follow the theme chosen above. The
        // discover icon is the same in both themes.
        if (isDarkMode){
            Glide.with(this).load(R.drawable.ic_bolo_indya_white).into(iv_home);
            Glide.with(this).load(R.drawable.ic_search_red_24dp).into(iv_discover);
            Glide.with(this).load(R.drawable.ic_notification_white).into(iv_popular);
            Glide.with(this).load(R.drawable.ic_three_lines_white).into(iv_more_lines);
            search_user_and_topic.setBackground(getResources().getDrawable(R.drawable.border_serach_dark));
        }else{
            Glide.with(this).load(R.drawable.ic_bolo_indya).into(iv_home);
            Glide.with(this).load(R.drawable.ic_search_red_24dp).into(iv_discover);
            Glide.with(this).load(R.drawable.ic_notifications_black).into(iv_popular);
            Glide.with(this).load(R.drawable.ic_three_lines).into(iv_more_lines);
            search_user_and_topic.setBackground(getResources().getDrawable(R.drawable.border_serach));
        }

        // The recognizer intent is set up for the selected language and later launched by the
        // record button with request code 201.
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        DorvoVikUtils.setUpSpeechRecognizer(mSpeechRecognizerIntent,selected_language);

        // The search text field sits three LinearLayouts deep inside the SearchView
        LinearLayout linearLayout1 = (LinearLayout) search_user_and_topic.getChildAt(0);
        // These child indices follow the SearchView's internal view tree. If that tree were
        // arranged differently, one of these casts or getChildAt calls would throw while the
        // activity is being created.
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
        LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);
        autoComplete.setTextSize(13);

        if (isDarkMode){
            autoComplete.setTextColor(Color.parseColor("#e6e6e6"));
            autoComplete.setHintTextColor(Color.parseColor("#e6e6e6"));
        } else {
            autoComplete.setTextColor(Color.parseColor("#000000"));
            autoComplete.setHintTextColor(Color.parseColor("#000000"));
        }
        // The adapter keeps a reference to overallSearchList, so every later change clears or
        // edits that same list and calls notifyDataSetChanged rather than assigning a new list.
        searchHistoryList = new ArrayList<>();
        overallSearchList = new ArrayList<>();
        searchedTextAdapter = new SearchedTextAdapter(overallSearchList, this);
        searched_text_rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        searched_text_rv.setAdapter(searchedTextAdapter);
        searchedTextAdapter.setItemClickListener(this);
        // Fills the suggestion list with stored history up front, so it is ready when the search
        // box first gains focus.
        loadHistoryList();
        
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Besides hiding the upload banner, this stores "close_download" = "yes", and onResume
        // checks that value to keep the banner hidden on later returns.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().write("close_download", "yes");
                if (download_progress != null) {
                    download_progress.setVisibility(View.GONE);
                }
            }
        });

        // The result comes back in onActivityResult under request code 201. There the first match
        // is placed into the search box and submitted.
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivityForResult(mSpeechRecognizerIntent,201);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Clears the hint while the box has focus and restores it when focus leaves. If the box
        // gains focus while the list is hidden, history is reloaded and the list replaces the
        // tabbed videos.
        search_user_and_topic.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    search_user_and_topic.setQueryHint("");
                }else{
                    search_user_and_topic.setQueryHint(getResources().getString(R.string.search_by_speaking));
                }

                if((searched_text_rv.getVisibility()== View.GONE || searched_text_rv.getVisibility()==View.INVISIBLE)&hasFocus)
                {
                    loadHistoryList();
                    showSearchListHideVideos();
                }
            }
        });

        search_user_and_topic.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The search is recorded before the connectivity check, so a submit made while
                // offline is still recorded.
                Jarvis.getInstance(getApplicationContext()).setSearches(s);
                closeKeyBoard();
                if(DorvoVikUtils.amIConnect(DiscoverActivity.this)) {
                    String q = s.trim();
                    // Only a new trimmed term is added to history, and it goes to the front.
                    // Submitting "  cats " stores "cats" and opens the results for "cats".
                    if(!DorvoVikUtils.searchListContains(searchHistoryList,q)){
                        searchHistoryList.add(0,new SearchItem(q,1));
                        updateSearchText();
                    }
                    showSearchDialogAndHideSearchRV(q);
                }else{
                    showToast(getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d(TAG, "onQueryTextChange: "+s);
                // For empty text the list stays shown only when stored history exists, and
                // otherwise the videos come back. Any non-empty text shows the list.
                if(s.isEmpty()){
                    if(loadHistoryList()) {
                        showSearchListHideVideos();
                    }else{
                        showVideosHideSearchList();
                    }
                }else{
                    showSearchListHideVideos();
                }

                // Suggestions are fetched from the third character on. "ca" clears the list, while
                // "cat" sends a request whose response replaces the list contents.
                if(s.length()>=3){
                    fetchSuggestions(s);
                }else {
                    overallSearchList.clear();
                    searchedTextAdapter.notifyDataSetChanged();
                }

                return true;
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.dl_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view_dashboard);
        // The toggle is registered as a drawer listener and synced to the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Fills the drawer header and menu from stored values. It runs again after each login and
        // in onResume when logged in.
        setNavBarForBusinessAndLoggesIn();
        rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is anchored on the right, and every handler in this class opens and
                // closes it with Gravity.RIGHT.
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoverActivity.this, ForYouActivity.class);
                // REORDER_TO_FRONT brings an existing home screen instance forward instead of
                // stacking a new one. startActivityIfNeeded starts it only when this activity is
                // not already the match.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityIfNeeded(intent,0);
            }
        });

        rl_popular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifications and uploading both need an account, so a user who is not logged in
                // gets the login dialog instead.
                if(isLoggedIn){
                    startActivity(new Intent(DiscoverActivity.this, NotificationActivity.class));
                }else{
                    showLogInDialog();
                }
            }
        });

        rl_add_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoggedIn){
                    Intent intent = new Intent(DiscoverActivity.this, UploadVideoActivity.class);
                    startActivity(intent);
                }else{
                    showLogInDialog();
                }
            }
        });

        // Retry calls loadCategory again. The retry row only appears after a failed load, and a
        // failed load leaves the three lists untouched.
        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategory();
            }
        });

        loadCategory();
        // Registers for upload progress. onDestroy unregisters by passing null, and onResume
        // registers again.
        UploadVideoService.setOnProgressDiscoverChangedListener(this);
    }

    /**
     * Persists history as one comma-joined string with the last comma cut off. ["cats","dogs"]
     * becomes "cats,dogs", and an empty history stores an empty string, which loadHistoryList
     * treats as no history.
     */
    private void updateSearchText(){
        String searched = "";
        for(SearchItem text:searchHistoryList){
            searched += text.getText()+",";
        }
        if(searched.isEmpty()){
            Paper.book().write("searched_text","");
        }else{
            searched = searched.substring(0,searched.length()-1);
            Paper.book().write("searched_text", searched);
        }
    }

    /**
     * Setting the query to "" fires onQueryTextChange, which can show the list again, so the list
     * is hidden only after that. The results activity then opens with the term under
     * "searched_term".
     */
    private void showSearchDialogAndHideSearchRV(String q){
        search_user_and_topic.clearFocus();
        search_user_and_topic.setQuery("",false);
        showVideosHideSearchList();
        Intent intent = new Intent(this, SearchResultsActivity.class);
        intent.putExtra("searched_term",q);
        startActivity(intent);
    }

    /**
     * getCurrentFocus can be null when no view has focus. The exception that follows is caught, so
     * the call is harmless in that case.
     */
    private void closeKeyBoard(){
        try {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    /**
     * Builds the Google client and a new Facebook callback manager before showing the dialog.
     * googleLogin and onActivityResult rely on both, so this must run before the user picks a
     * login method.
     */
    public void showLogInDialog() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        callbackManager = CallbackManager.Factory.create();
        loginButton.setReadPermissions(Arrays.asList(EMAIL, PUBLIC_PROFILE));
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "onSuccess: "+loginResult);
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "onCancel: ");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "onError: "+Log.getStackTraceString(exception));
                    }
                });
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // A new dialog is created on each call. Its listener is this activity, which then receives
        // googleLogin, facebookLogin, phoneNumberLogin or close.
        loginFragment = new LoginFragment();
        loginFragment.setLoginFragmentListener(this);
        loginFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * add can put in a duplicate id. remove deletes only the first equal entry and does nothing
     * when the id is absent.
     */
    public void addAndRemove(String category, boolean add){
        if(add) {
            categories_followed.add(category);
        } else {
            categories_followed.remove(category);
        }
    }

    /**
     * Overwrites the locale in the shared resource configuration and forwards the new
     * configuration to onConfigurationChanged. Text inflated before this call keeps its old
     * language.
     */
    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration confg = res.getConfiguration();
        confg.locale = locale;
        res.updateConfiguration(confg, dm);
        onConfigurationChanged(confg);
    }

    private void initializeView() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager_courses);
    }

    /**
     * Runs only from loadCategory's success path, once titles, categories and fragments have been
     * filled.
     */
    private void setUpTabLayout() {
        // Keeps one page on each side of the current page alive. Pages further away are rebuilt
        // through getItem when the user scrolls back to them.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The adapter's page count is the number of tabs added above, which is titles.size(). With
        // three categories that is 4.
        final PagerAdapter adapter = new PagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);

        HelperMethods.reduceMarginsInTabs(tabLayout, 10);

        // Replaces each tab's label with a TextView so its color can change. Tab 0 starts bold in
        // the highlight color and all others start grey, and the listener below swaps the colors
        // on selection.
        for (int i=0; i<tabLayout.getTabCount(); i++)
        {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
            {
                TextView tabTextView = new TextView(this);
                tab.setCustomView(tabTextView);
                tabTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tabTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tabTextView.setText(tab.getText());

                if (i==0)
                {
                    tabTextView.setTypeface(null, Typeface.BOLD);
                    tabTextView.setTextColor(Color.parseColor("#B52828"));
                }
                else
                    tabTextView.setTextColor(Color.parseColor("#c6c6c6"));}
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step with a tapped tab. It assumes every tab has the custom
                // TextView set above, since the cast and color call use it directly.
                viewPager.setCurrentItem(tab.getPosition());
                TextView tabTextView = (TextView) tab.getCustomView();
                tabTextView.setTextColor(Color.parseColor("#B52828"));
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabTextView = (TextView) tab.getCustomView();
                tabTextView.setTextColor(Color.parseColor("#c6c6c6"));
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Reloads the followed categories, rebuilds the drawer header, shows or hides menu items by
     * business and login state, and updates the topic subscriptions. It runs from onCreate, after
     * each login and from onResume.
     */
    private void setNavBarForBusinessAndLoggesIn() {

        try {
            String categories_string = Paper.book().read("categories");
            if (categories_string != null && !categories_string.isEmpty()) {
                categories_followed = new ArrayList<>(Arrays.asList(categories_string.split(",")));
            } else {
                categories_followed = new ArrayList<>();
            }
            // Page p > 0 maps to fragments[p-1]. With page 2 showing, fragments.get(1) gets the
            // new list. On the first call from onCreate the current page is 0, so nothing is
            // pushed.
            if(viewPager!=null && viewPager.getCurrentItem()>0) {
                fragments.get(viewPager.getCurrentItem()-1).setCategories_followed(categories_followed);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        setUserDetailsNavigation();
        // Defaults to false when nothing is stored. For business accounts the earn and KYC items
        // are hidden, and they stay hidden for the life of this menu.
        Boolean isBusiness = Paper.book().read("is_business", false);

        if (isBusiness){
            Menu navigationMenu = navigationView.getMenu();
            MenuItem earnWithBolo = navigationMenu.findItem(R.id.earn_with_bolo);
            earnWithBolo.setVisible(false);
            MenuItem kyc = navigationMenu.findItem(R.id.kyc);
            kyc.setVisible(false);
        }

        if (isLoggedIn) {
            navigationView.getMenu().findItem(R.id.logout).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.logout).setVisible(false);
        }

        // Subscribes to one topic and unsubscribes from the other on every call. Failures are only
        // printed.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Each case closes the drawer first. Insights, category settings, KYC, refer and feedback
        // require login and otherwise show the login dialog; earn, language and terms open without
        // it, and logout does nothing when logged out.
        switch (menuItem.getItemId()) {
            case R.id.boloactions_insights:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                if (isLoggedIn){
                    Intent boloActionsIntent = new Intent(DiscoverActivity.this, BoloActionBreakdownActivity.class);
                    startActivity(boloActionsIntent);
                }else{
                    showLogInDialog();
                }

                break;
            case R.id.category_settings:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                if (isLoggedIn){
                    Intent essentialsIntent = new Intent(DiscoverActivity.this, CategoryActivity.class);
                    startActivity(essentialsIntent);
                }else{
                    showLogInDialog();
                }
                break;
            case R.id.earn_with_bolo:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                Intent earnIntent = new Intent(DiscoverActivity.this,EarnMoneyActivity.class);
                startActivity(earnIntent);
                break;
            case R.id.kyc:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                if (isLoggedIn) {
                    makeCheckKYCDialog();
                } else {
                    showLogInDialog();
                }
                break;
            case R.id.language_settings:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                Intent languageIntent = new Intent(DiscoverActivity.this, ChooseLanguageActivity.class);
                startActivity(languageIntent);
                break;
            case R.id.logout:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                if (isLoggedIn) {
                    // The dark dialog style is chosen from CacheUtils, not from isDarkMode.
                    AlertDialog.Builder builder;
                    if(CacheUtils.isDarkMode(this)){
                        builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
                    }else{
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setTitle("Do you want to Logout?");
                    builder.setCancelable(false);
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alert.dismiss();
                        }
                    });
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the values that must survive the wipe below. Language falls
                            // back to "Hindi", and code and dark mode fall back to empty strings.
                            Paper.init(DiscoverActivity.this);
                            String locale_lang = (String)Paper.book().read("language");
                            String dark_mode = (String)Paper.book().read("dark_mode");
                            if(locale_lang==null || locale_lang.isEmpty()){
                                locale_lang = "Hindi";
                            }
                            String referral_code = (String)Paper.book().read("code");
                            if(referral_code==null || referral_code.isEmpty()){
                                referral_code = "";
                            }

                            if(dark_mode==null || dark_mode.isEmpty()){
                                dark_mode = "";
                            }
                            // The content directory is created first when missing, so the calls to
                            // deleteRecursive below start from a directory that exists.
                            File root = Environment.getExternalStorageDirectory();
                            File boloindyafile = new File(root.getAbsolutePath()+ "/dorvovik/.content");

                            if(!boloindyafile.exists()){
                                boloindyafile.mkdirs();
                                boloindyafile.setWritable(true, true);
                                boloindyafile.setReadable(true, true);
                            }

                            // Prunes the content directory and its hls2000k and hlsAudio
                            // subdirectories. In each one only the files older than two days,
                            // directly inside it, are removed.
                            deleteRecursive(boloindyafile);
                            boloindyafile = new File(boloindyafile,"/hls2000k");
                            deleteRecursive(boloindyafile);
                            boloindyafile = new File(root.getAbsolutePath()+ "/dorvovik/.content");
                            boloindyafile = new File(boloindyafile,"/hlsAudio");
                            deleteRecursive(boloindyafile);
                            // destroy() removes every stored key, including tokens, user id,
                            // history and close_download. Only language, dark mode and referral
                            // code are then written back.
                            Paper.book().destroy();
                            Paper.book().write("language",locale_lang);
                            Paper.book().write("dark_mode",dark_mode);
                            Paper.book().write("code",referral_code);
                            LoginManager.getInstance().logOut();
                            alert.dismiss();
                            isLoggedIn = false;
                            auth = "";
                            // Clears the task and starts the home screen fresh, so no screen from
                            // the logged-in session stays on the back stack.
                            Intent logoutintent = new Intent(DiscoverActivity.this, ForYouActivity.class);
                            logoutintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(logoutintent);
                        }
                    });
                    alert = builder.create();
                    alert.show();
                }
                break;
            case R.id.refer_and_earn:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                if (isLoggedIn){
                    Intent referIntent = new Intent(DiscoverActivity.this, BannerActivity.class);
                    startActivity(referIntent);
                }else{
                    showLogInDialog();
                }

                break;
            case R.id.send_feedback:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                if (isLoggedIn){
                    Intent feedbackIntent = new Intent(DiscoverActivity.this, FeedbackPage.class);
                    startActivity(feedbackIntent);
                }else{
                    showLogInDialog();
                }
                break;
            case R.id.terms_of_service:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                Intent termsIntent = new Intent(DiscoverActivity.this, TermsOfServicePage.class);
                startActivity(termsIntent);
                break;
        }
        return true;
    }

    /**
     * Shows a dialog that cannot be cancelled, with a spinner, and starts the status check.
     * onStatusReceived later updates this same dialog through the fields set here, so those fields
     * must be set before the check begins.
     */
    private void makeCheckKYCDialog() {
        dialog_uploading= new Dialog(this);
        dialog_uploading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_uploading.setContentView(R.layout.layout_uploading_dialog);

        tv_checking = (TextView)dialog_uploading.findViewById(R.id.tv_uploading_status);
        tv_edit_submission = dialog_uploading.findViewById(R.id.tv_edit_submission);
        iv_kyc_status = dialog_uploading.findViewById(R.id.iv_kyc_status);
        progressBar_kyc = dialog_uploading.findViewById(R.id.upload_progress_bar);
        // Editing opens the step chooser on top of the status dialog. Each row there routes to
        // onClick(View).
        tv_edit_submission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createChooseKYCDialog();
            }
        });
        tv_edit_submission.setVisibility(View.VISIBLE);

        tv_checking.setText("Checking your KYC status...");
        dialog_uploading.setCancelable(false);
        dialog_uploading.show();
        checkKYCStatus = new CheckKYCStatus(this);
        checkKYCStatus.setListener(this);
        checkKYCStatus.checkKYCStatus();
    }

    /**
     * The PAN row shows a green tick when CheckKYCStatus reports PAN info as submitted and a
     * yellow tick otherwise. Every row's click goes to onClick(View), which picks the step by view
     * id.
     */
    private void createChooseKYCDialog() {
        dialog_choose_kyc = new Dialog(this);
        dialog_choose_kyc.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_choose_kyc.setContentView(R.layout.dialog_choose_kyc_screen);
        iv_pan_tick = dialog_choose_kyc.findViewById(R.id.iv_pan_tick);

        if (CheckKYCStatus.kyc_pan_info_submitted) {
            Glide.with(this).load(getResources().getDrawable(R.drawable.ic_green_tick)).into(iv_pan_tick);
        } else {
            Glide.with(this).load(getResources().getDrawable(R.drawable.ic_yellow_tick)).into(iv_pan_tick);
        }
        LinearLayout ll_basic_info = (LinearLayout) dialog_choose_kyc.findViewById(R.id.ll_basic_info);
        LinearLayout ll_document_submit = (LinearLayout) dialog_choose_kyc.findViewById(R.id.ll_doc_submit);
        LinearLayout ll_pan_submit = (LinearLayout) dialog_choose_kyc.findViewById(R.id.ll_pan_submit);
        LinearLayout ll_selfie_submit = (LinearLayout) dialog_choose_kyc.findViewById(R.id.ll_selfie_submit);
        LinearLayout ll_payment_submit = (LinearLayout) dialog_choose_kyc.findViewById(R.id.ll_payment_submit);

        ll_basic_info.setOnClickListener(this);
        ll_document_submit.setOnClickListener(this);
        ll_pan_submit.setOnClickListener(this);
        ll_selfie_submit.setOnClickListener(this);
        ll_payment_submit.setOnClickListener(this);

        dialog_choose_kyc.show();
    }


    @Override
    public void close() {

    }

    /**
     * Status 1 means complete (green tick), 2 means submitted (yellow tick) and 0 means fetch
     * error (sad icon). Each makes the dialog cancellable and hides the spinner and edit link.
     */
    @Override
    public void onStatusReceived(int status) {
        switch (status) {
            default:
                // Any other status dismisses the dialog and asks CheckKYCStatus to open the next
                // step. When that returns false, the dialog comes back with the submitted message
                // and a yellow tick.
                dialog_uploading.dismiss();
                if (!CheckKYCStatus.openNextActivity(-1, getApplicationContext())) {
                    if (dialog_uploading != null) {
                        dialog_uploading.setCancelable(true);
                        tv_checking.setText("You have successfully submitted all documents, we will let you know once they have been verified.");
                        dialog_uploading.show();
                        iv_kyc_status.setVisibility(View.VISIBLE);
                        progressBar_kyc.setVisibility(View.INVISIBLE);
                        tv_edit_submission.setVisibility(View.GONE);
                        Glide.with(this).load(R.drawable.ic_yellow_tick).into(iv_kyc_status);
                    }
                }

                break;
            case 1:
                dialog_uploading.setCancelable(true);
                tv_checking.setText("Your KYC is completed successfully!");
                iv_kyc_status.setVisibility(View.VISIBLE);
                progressBar_kyc.setVisibility(View.INVISIBLE);
                tv_edit_submission.setVisibility(View.GONE);
                Glide.with(this).load(R.drawable.ic_green_tick).into(iv_kyc_status);
                break;

            case 2:
                dialog_uploading.setCancelable(true);
                tv_checking.setText("You have successfully submitted all documents, we will let you know once they have been verified.");
                iv_kyc_status.setVisibility(View.VISIBLE);
                progressBar_kyc.setVisibility(View.INVISIBLE);
                tv_edit_submission.setVisibility(View.GONE);
                Glide.with(this).load(R.drawable.ic_yellow_tick).into(iv_kyc_status);
                break;

            case 0:
                dialog_uploading.setCancelable(true);
                tv_checking.setText("There was some error fetching your KYC details, please try againg later.");
                iv_kyc_status.setVisibility(View.VISIBLE);
                progressBar_kyc.setVisibility(View.INVISIBLE);
                tv_edit_submission.setVisibility(View.GONE);
                Glide.with(this).load(R.drawable.ic_sad_square).into(iv_kyc_status);
                break;
        }

    }
    /**
     * Deletes only the plain files directly inside the given directory whose age exceeds 2 days
     * (1000*60*60*24*2 = 172,800,000 ms, which fits in an int). Subdirectories and newer files are
     * kept, and an exception such as a null listing is printed.
     */
    private void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    if(child.isFile()){
                        long diff = new Date().getTime() - child.lastModified();
                        long lastModified = 1000 * 60 * 60 * 24 * 2;
                        if (diff > lastModified) {
                            child.delete();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View view) {

        // Maps the tapped KYC row's view id to an intent. A null intent, for an id the helper does
        // not know, is ignored.
        Intent intent = KYCUtils.stepIntent(this, view.getId());
        if (intent!=null){
            startActivity(intent);
        }
    }

    @Override
    public void googleLogin() {
        // Clears any existing Firebase and Google sessions before launching the sign-in intent.
        // mAuth must be set here because firebaseAuthWithGoogle uses it later.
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
     * Posts the phone number and OTP for verification. The response's "message" picks one of three
     * login branches, and any other message shows a retry toast.
     */
    @Override
    public void phoneNumberLogin(String phone_number, String code_otp) {
        requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/api/v1/otp/verify/",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                switch(message) {
                                    // A new account stores tokens, registers the device, records
                                    // the user id in both storage and current_user_id, and then
                                    // posts the referral code. saveReferCode reads current_user_id
                                    // when its request is sent, so the id is set before it is
                                    // called.
                                    case "User created" :
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject, "access_token");
                                        sentFirebaseToken(jsonObject.getString("access_token"));
                                        if(jsonObject.has("user")){
                                            JSONObject userJson = jsonObject.getJSONObject("user");
                                            if(userJson.has("userprofile")) {
                                                JSONObject userProfile = userJson.getJSONObject("userprofile");

                                                if(userProfile.has("user")){
                                                    Paper.book().write("user_id", userProfile.getString("user"));
                                                    current_user_id = userProfile.getString("user");
                                                }
                                            }
                                        }
                                        isLoggedIn = true;
                                        Paper.book().write("guest_user", "");
                                        if(loginFragment!=null){
                                            loginFragment.dismiss();
                                        }

                                        saveReferCode();
                                        break;
                                    // An existing account stores its tokens and profile fields and
                                    // applies the profile's language to the locale, but it does
                                    // not post the referral code.
                                    case "User Logged In" :
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject,"access_token");
                                        sentFirebaseToken(jsonObject.getString("access_token"));
                                        if(jsonObject.has("user")) {
                                            JSONObject userJson = jsonObject.getJSONObject("user");
                                            if(userJson.has("userprofile")) {
                                                JSONObject userProfile = userJson.getJSONObject("userprofile");
                                                if (userProfile.has("name")) {
                                                    Paper.book().write("name", userProfile.getString("name"));
                                                }
                                                if (userProfile.has("user")) {
                                                    Paper.book().write("user_id", userProfile.getString("user"));
                                                    userProfile.getString("user");
                                                }

                                                if (userProfile.has("profile_pic")) {
                                                    Paper.book().write("user_image", userProfile.getString("profile_pic"));
                                                }

                                                if (userProfile.has("d_o_b")) {
                                                    Paper.book().write("d_o_b", userProfile.getString("d_o_b"));
                                                }

                                                // Joins the ids with a trailing comma. [3,7] is
                                                // stored as "3,7,", which onCreate and
                                                // setNavBarForBusinessAndLoggesIn split back into
                                                // ["3","7"].
                                                if (userProfile.has("sub_category")) {
                                                    JSONArray jsonArray = userProfile.getJSONArray("sub_category");
                                                    String categories = "";
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        Object int_value = jsonArray.get(i);
                                                        categories += int_value.toString()+",";
                                                    }
                                                    Paper.book().write("categories",categories);
                                                }

                                                String language_id = JsonUtils.getStringValueFromJsonKey(userProfile,"language");
                                                // Maps the server's language id to a locale code:
                                                // "1" becomes "en" and "3" becomes "ta". Every id
                                                // without a case, such as "2", "10" or "11", falls
                                                // to "hi".
                                                switch (language_id){
                                                    case "1":{
                                                        setLocale("en");
                                                        break;
                                                    }
                                                    case "3":{
                                                        setLocale("ta");
                                                        break;
                                                    }
                                                    case "4":{
                                                        setLocale("te");
                                                        break;
                                                    }
                                                    case "5":{
                                                        setLocale("bn");
                                                        break;
                                                    }
                                                    case "6":{
                                                        setLocale("kn");
                                                        break;
                                                    }
                                                    case "7":{
                                                        setLocale("ml");
                                                        break;
                                                    }
                                                    case "8":{
                                                        setLocale("gu");
                                                        break;
                                                    }
                                                    case "9":{
                                                        setLocale("mr");
                                                        break;
                                                    }
                                                    default:{
                                                        setLocale("hi");
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        isLoggedIn = true;
                                        Paper.book().write("guest_user", "");
                                        if(loginFragment!=null){
                                            loginFragment.dismiss();
                                        }
                                        break;

                                    // Stores the tokens and marks the user logged in without
                                    // registering the device or reading profile fields.
                                    case "OTP Validated" :
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject, "access_token");
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        isLoggedIn = true;
                                        Paper.book().write("guest_user", "");
                                        if(loginFragment!=null){
                                            loginFragment.dismiss();
                                        }
                                        break;
                                    default :
                                        showToast("Please Try Again.");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after every successful response, whichever branch ran, so the
                        // drawer reflects the state just stored.
                        setNavBarForBusinessAndLoggesIn();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Returns the login dialog from its busy state. The toast shows the
                        // server's "message" when the error body parses as JSON, and the generic
                        // slow-connection text otherwise.
                        if(loginFragment!=null){
                            loginFragment.hideDialog();
                        }
                        try {
                            if(error!=null && error.networkResponse!=null){
                                try {
                                    String body = new String(error.networkResponse.data, "UTF-8");
                                    try {
                                        JSONObject jsonObject = new JSONObject(body);
                                        showToast(jsonObject.getString("message"));
                                    }catch (Exception e){
                                       e.printStackTrace();
                                    }
                                    Log.e("error_message", "showVolleyError: " + body);
                                } catch (UnsupportedEncodingException e2) {
                                    showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                }
                            }else{
                                showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                Log.d("error_message", "showVolleyError: no Response");
                            }
                        } catch (Exception e) {
                            showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                            e.printStackTrace();
                        }
                    }
                }) {
            // Volley calls this when it builds the request body, so these values are read at send
            // time. The stored language name maps to a server id, for example "Tamil" to "3", and
            // a missing or unknown name gives "2".
            @Override
            protected Map<String, String> getParams()
            {
                String language = Paper.book().read("language");
                String lang_id = "2";
                if(language==null || language.isEmpty()){
                    language = "Hindi";
                }
                switch (language){
                    case "English":
                        lang_id = "1";
                        break;
                    case "Tamil":
                        lang_id = "3";
                        break;
                    case "Telugu":
                        lang_id = "4";
                        break;
                    case "Bengali":
                        lang_id = "5";
                        break;
                    case "Kannada":
                        lang_id = "6";
                        break;
                    case "Malayalam":
                        lang_id = "7";
                        break;
                    case "Gujrati":
                        lang_id = "8";
                        break;
                    case "Marathi":
                        lang_id = "9";
                        break;
                    case "Punjabi":
                        lang_id = "10";
                        break;
                    case "Oriya":
                        lang_id = "11";
                        break;
                    default:
                        lang_id ="2";
                }
                Map<String, String>  params = new HashMap<>();
                params.put("mobile_no", phone_number);
                params.put("otp", code_otp);
                params.put("language", lang_id);
                // The instance id token can be null before Firebase has one, and the dev_id field
                // is simply left out in that case.
                String dev_id = FirebaseInstanceId.getInstance().getToken();
                if (dev_id != null) {
                    params.put("dev_id", dev_id);
                }

                // A stored "utm" value is sent as "click_id". Without it the parameter is absent.
                String utm_code = Paper.book().read("utm");
                if (utm_code!=null && !utm_code.isEmpty()){
                    params.put("click_id",utm_code);
                }
                params.put("user_ip",user_ip);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                int statusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        // A 60 s first attempt and one retry. Volley grows the timeout by the backoff multiplier,
        // so the retry waits 60000 + 60000*1.0 = 120000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));
        requestQueue.add(postRequest);

    }
    private void showToast(String message){
        // Uses the application context, so the toast does not hold a reference to this activity,
        // and centres it on screen.
        Toast toast =Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT);
        toast.setGravity( Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void facebookLogin() {
        // Dismisses the login dialog and logs out of any earlier Facebook session. It then clicks
        // the hidden login button, whose result returns through onActivityResult and the callback
        // manager, and tokenTracker picks up the new token.
        if (loginFragment!=null){
            loginFragment.dismiss();
            loginFragment = null;
        }

        try {
            LoginManager.getInstance().logOut();
        }catch (Exception e){
            e.printStackTrace();
        }
        loginButton.performClick();
    }

    /**
     * Asks the Facebook Graph API for the user's own profile. When it answers, the profile is
     * posted to the server as a Facebook login, and the returned tokens and profile fields are
     * stored in the same way as for Google sign-in.
     */
    private void loadUserProfile(AccessToken newAccessToken) {
        GraphRequest request = GraphRequest.newMeRequest(newAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        // A null profile object, such as after a failed Graph call, sends nothing
                        // to the server.
                        if (object != null) {

                            try {
                                requestQueue = Volley.newRequestQueue(DiscoverActivity.this);
                                StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/api/v1/fb_profile_settings/",
                                        new Response.Listener<String>()
                                        {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    if (jsonObject.has("message")) {
                                                        Paper.book().write("username", jsonObject.getString("username"));
                                                        Paper.book().write("access_token", jsonObject.getString("access"));
                                                        Paper.book().write("refresh_token", jsonObject.getString("refresh"));
                                                        auth = JsonUtils.getJsonValueFromKey(jsonObject, "access");
                                                        sentFirebaseToken(jsonObject.getString("access"));
                                                        if(jsonObject.has("user")){
                                                            JSONObject userJson = jsonObject.getJSONObject("user");
                                                            if(userJson.has("userprofile")) {
                                                                JSONObject userProfile = userJson.getJSONObject("userprofile");
                                                                if (userProfile.has("name")) {
                                                                    Paper.book().write("name", userProfile.getString("name"));
                                                                }
                                                                if (userProfile.has("user")) {
                                                                    Paper.book().write("user_id", userProfile.getString("user"));
                                                                    current_user_id = JsonUtils.getJsonValueFromKey(userProfile, "user");
                                                                }

                                                                if (userProfile.has("profile_pic")) {
                                                                    Paper.book().write("user_image", userProfile.getString("profile_pic"));
                                                                }

                                                                if (userProfile.has("d_o_b")) {
                                                                    Paper.book().write("d_o_b", userProfile.getString("d_o_b"));
                                                                }

                                                                if (userProfile.has("sub_category")) {
                                                                    JSONArray jsonArray = userProfile.getJSONArray("sub_category");
                                                                    String categories = "";
                                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                                        Object int_value = jsonArray.get(i);
                                                                        categories += int_value.toString() + ",";
                                                                    }
                                                                    Paper.book().write("categories", categories);
                                                                }
                                                            }
                                                        }
                                                        // The referral code is posted only for newly created
                                                        // accounts.
                                                        if (jsonObject.getString("message").equals("User created")) {
                                                            saveReferCode();
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                isLoggedIn = true;
                                                Paper.book().write("guest_user", "");
                                                setNavBarForBusinessAndLoggesIn();
                                            }
                                        },
                                        new Response.ErrorListener()
                                        {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                try {
                                                    if(error!=null && error.networkResponse!=null){
                                                        try {
                                                            String body = new String(error.networkResponse.data, "UTF-8");
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(body);
                                                                showToast(jsonObject.getString("message"));
                                                            }catch (Exception e){
                                                                e.printStackTrace();
                                                            }
                                                            Log.e("error_message", "showVolleyError: " + body);
                                                        } catch (UnsupportedEncodingException e2) {
                                                            showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                                        }
                                                    }else{
                                                        showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                                        Log.d("error_message", "showVolleyError: no Response");
                                                    }
                                                } catch (Exception e) {
                                                    showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                                    e.printStackTrace();
                                                }
                                            }
                                        }) {
                                    @Override
                                    protected Map<String, String> getParams()
                                    {
                                        String profile_pic = "";
                                        String first_name = "";
                                        String last_name = "";
                                        String id = "";
                                        try {
                                            // Fields absent from the Graph response stay empty
                                            // strings. The requested fields include name but not
                                            // first_name or last_name.
                                            if (object.has("picture")) {
                                                profile_pic = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                            }
                                            if (object.has("first_name")) {
                                                first_name = object.getString("first_name");
                                            }
                                            if (object.has("last_name")) {
                                                last_name = object.getString("last_name");
                                            }
                                            if (object.has("id")) {
                                                id = object.getString("id");
                                            }
                                            // The full name, when present, replaces the first name
                                            if (object.has("name")){
                                                first_name = object.getString("name");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // extra_data carries the raw profile values as a JSON
                                        // string. The name sent is the full name from above
                                        // followed by a space and last_name.
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("id", id);
                                            jsonObject.put("first_name", first_name);
                                            jsonObject.put("last_name", last_name);
                                            jsonObject.put("name", first_name + " " + last_name);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        Map<String, String>  params = new HashMap<>();
                                        params.put("activity", "facebook_login");
                                        params.put("profile_pic", profile_pic);
                                        params.put("name", first_name + " " + last_name);
                                        params.put("categories", "");
                                        params.put("bio", "");
                                        params.put("about", "");
                                        params.put("extra_data", jsonObject.toString());
                                        params.put("refrence", "facebook");
                                        // Uses the language id fixed in onCreate, whereas the
                                        // phone and Google paths map the stored language name
                                        // again at send time.
                                        params.put("language", selected_language_id);
                                        String utm_code = Paper.book().read("utm");
                                        if (utm_code!=null && !utm_code.isEmpty()){
                                            params.put("click_id",utm_code);
                                        }

                                        params.put("user_ip",user_ip);

                                        return params;
                                    }

                                    @Override
                                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                        int statusCode = response.statusCode;
                                        return super.parseNetworkResponse(response);
                                    }
                                };
                                // Two-minute first attempt and one retry at 120000 + 120000*1.0 =
                                // 240000 ms.
                                postRequest.setRetryPolicy(new DefaultRetryPolicy(
                                        120000,
                                        1,
                                        1.0f));
                                requestQueue.add(postRequest);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        // We set parameters to the request
        Bundle parameters = new Bundle();
        // The Graph request runs asynchronously, and its callback above does the server post.
        parameters.putString("fields", "id,name,picture,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }
    /**
     * Type 1 removes the tapped entry from both lists and saves the history. Any other type
     * promotes the entry to the top as a history item and opens its results.
     */
    @Override
    public void onItemClick(int position, int type) {
        if(type==1){
            try {
                // Removal from the history matches by object, so it finds the entry only when both
                // lists hold the same instance, as they do after loadHistoryList.
                searchHistoryList.remove(overallSearchList.get(position));
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                overallSearchList.remove(position);
            }catch (Exception e){
                e.printStackTrace();
            }
            searchedTextAdapter.notifyDataSetChanged();
            updateSearchText();
        }else{
            closeKeyBoard();
            try {
                // The tapped item becomes type 1 and moves to index 0. It joins the history only
                // when contains finds no match, and then the history is saved before the results
                // open.
                SearchItem term = overallSearchList.get(position);
                term.setType(1);
                overallSearchList.remove(position);
                overallSearchList.add(0,term);
                if(!searchHistoryList.contains(term)){
                    searchHistoryList.add(0,term);
                    updateSearchText();
                }
                showSearchDialogAndHideSearchRV(term.getText());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onResults(Bundle results) {

        // Takes the first, best-ranked match, saves it to history without checking for duplicates
        // and opens its results.
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches!=null){
            searchHistoryList.add(new SearchItem(matches.get(0),1));
            updateSearchText();
            addSearchAndUserFragment(matches.get(0));
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // Partial results follow the same steps as final results, so each partial match that
        // arrives adds a history entry and opens the results screen.
        ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches!=null){
            searchHistoryList.add(new SearchItem(matches.get(0),1));
            updateSearchText();
            addSearchAndUserFragment(matches.get(0));
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }


    /**
     * Posts the update to the UI thread so that the view changes run there, whichever thread calls
     * it. The banner and thumbnail appear on the first update received while the banner is hidden.
     */
    @Override
    public void onProgressUpdate(final int percentageComplete, final String uploading_text, final boolean done, final String path) {
        try {
            this.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (download_progress != null) {
                                if (download_progress.getVisibility() == View.GONE) {
                                    download_progress.setVisibility(View.VISIBLE);
                                    vb_image.setImageURI(Uri.parse(path));
                                }
                            }
                            if (upper_title != null) {
                                upper_title.setText(uploading_text);
                            }

                            if (progress_uploading != null) {
                                // A percentage of 0 or less hides the bar, so it stays hidden
                                // until the upload reports progress.
                                if (percentageComplete > 0) {
                                    progress_uploading.setVisibility(View.VISIBLE);
                                    progress_uploading.setProgress(percentageComplete);
                                } else {
                                    progress_uploading.setVisibility(View.INVISIBLE);
                                }
                            }

                            // On completion the banner hides itself after 5 * 1000 = 5000 ms
                            // through runnable, unless onPause removes it first. Meanwhile the
                            // close button shows and the bar is removed.
                            if (done) {
                                if (handler != null && runnable != null) {
                                    handler.postDelayed(runnable, 5 * 1000);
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

    @Override
    public void onErrorUpload(final String error) {
        // Shows the banner with the error text and the close button. The progress bar is left as
        // it was.
        try {
            this.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (download_progress != null) {
                                if (download_progress.getVisibility() == View.GONE) {
                                    download_progress.setVisibility(View.VISIBLE);
                                }
                            }
                            if (upper_title != null) {
                                upper_title.setText(error);
                            }

                            if (close != null) {
                                close.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The handler is created with the activity, which is constructed on the main thread, so
     * runnable runs there.
     */
    Handler handler = new Handler();
    /**
     * Auto-hides the banner and stores the same flag as the close button, so onResume keeps it
     * hidden.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Paper.book().write("close_download","yes");
            if (download_progress != null) {
                download_progress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters from the upload service so it no longer calls into this destroyed
            // activity. Facebook token tracking stops as well.
            UploadVideoService.setOnProgressDiscoverChangedListener(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        tokenTracker.stopTracking();
    }

    /**
     * Supplies the pages for the tabs. Because FragmentStatePagerAdapter calls getItem again
     * whenever a page is rebuilt, each call reconfigures the fragment with the current login state
     * and followed categories.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Page p > 0 uses fragments[p-1] and categories[p-1]. Page 3 configures
            // fragments.get(2) with categories.get(2), and page 0 always returns the shared hash
            // fragment.
            if(position>0) {
                CategoryFragment categoryFragment = fragments.get(position - 1);
                Category category = categories.get(position - 1);
                categoryFragment.setCategory(category, DiscoverActivity.this, selected_language,selected_language_id);
                fragments.get(position - 1).setLoggedIn(isLoggedIn);
                fragments.get(position - 1).setCategories_followed(categories_followed);
                return fragments.get(position - 1);
            } else {
                return hashFragment;
            }
        }

        @Override
        public int getCount() {
            // Fixed when the adapter is built. Categories added after that would not change the
            // page count.
            return mNumOfTabs;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwards to the Facebook callback manager first, which only exists after
        // showLogInDialog. The Google and voice results are handled after the superclass call.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN){
            // getResult throws ApiException when sign-in failed or was cancelled. In that case the
            // failure is only logged.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w("data", "Google sign in failed", e);
            }
        } else if (requestCode == 201 && resultCode == RESULT_OK && null != data) {
            // Puts the first recognized phrase into the search box and submits it, which runs
            // onQueryTextSubmit just as a typed search does.
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            search_user_and_topic.setQuery(results.get(0),true);
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Exchanges the Google ID token for a Firebase credential. mAuth is set in googleLogin, so
        // this only works after that call. A failed sign-in passes null, and updateUI does nothing
        // with null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            updateUI(null);
                        }
                    }
                });
    }

    /**
     * Posts the Firebase user's profile to the server as a Google login. The response handling
     * matches the Facebook path, except that it also applies the profile's language to the locale.
     */
    private void updateUI(final FirebaseUser user) {
        if (user != null) {
            requestQueue = Volley.newRequestQueue(this);
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/api/v1/fb_profile_settings/",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("message")) {
                                    Paper.book().write("username", jsonObject.getString("username"));
                                    Paper.book().write("access_token", jsonObject.getString("access"));
                                    Paper.book().write("refresh_token", jsonObject.getString("refresh"));
                                    auth = JsonUtils.getJsonValueFromKey(jsonObject, "access");
                                    sentFirebaseToken(jsonObject.getString("access"));
                                    if(jsonObject.has("user")){
                                        JSONObject userJson = jsonObject.getJSONObject("user");
                                        if(userJson.has("userprofile")) {
                                            JSONObject userProfile = userJson.getJSONObject("userprofile");
                                            if (userProfile.has("name")) {
                                                Paper.book().write("name", userProfile.getString("name"));
                                            }
                                            if (userProfile.has("user")) {
                                                Paper.book().write("user_id", userProfile.getString("user"));
                                                current_user_id = JsonUtils.getJsonValueFromKey(userProfile, "user");
                                            }

                                            if (userProfile.has("profile_pic")) {
                                                Paper.book().write("user_image", userProfile.getString("profile_pic"));
                                            }

                                            if (userProfile.has("d_o_b")) {
                                                Paper.book().write("d_o_b", userProfile.getString("d_o_b"));
                                            }

                                            if (userProfile.has("sub_category")) {
                                                JSONArray jsonArray = userProfile.getJSONArray("sub_category");
                                                String categories = "";
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    Object int_value = jsonArray.get(i);
                                                    categories+=int_value.toString()+",";
                                                }
                                                Paper.book().write("categories",categories);
                                            }

                                            String language_id = JsonUtils.getStringValueFromJsonKey(userProfile,"language");
                                            switch (language_id){
                                                case "1":{
                                                    setLocale("en");
                                                    break;
                                                }
                                                case "3":{
                                                    setLocale("ta");
                                                    break;
                                                }
                                                case "4":{
                                                    setLocale("te");
                                                    break;
                                                }
                                                case "5":{
                                                    setLocale("bn");
                                                    break;
                                                }
                                                case "6":{
                                                    setLocale("kn");
                                                    break;
                                                }
                                                case "7":{
                                                    setLocale("ml");
                                                    break;
                                                }
                                                case "8":{
                                                    setLocale("gu");
                                                    break;
                                                }
                                                case "9":{
                                                    setLocale("mr");
                                                    break;
                                                }
                                                default:{
                                                    setLocale("hi");
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                    // Just as for Facebook, the referral code is posted only when
                                    // the server reports a new account.
                                    if (jsonObject.getString("message").equals("User created")) {
                                        saveReferCode();
                                    }
                                    isLoggedIn = true;
                                    Paper.book().write("guest_user", "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The dialog is dismissed and the drawer refreshed after any
                            // successful response, whether or not it parsed.
                            if(loginFragment!=null){
                                loginFragment.dismiss();
                            }
                            setNavBarForBusinessAndLoggesIn();
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(loginFragment!=null){
                                loginFragment.hideDialog();
                            }
                            try {
                                if(error!=null && error.networkResponse!=null){
                                    try {
                                        String body = new String(error.networkResponse.data, "UTF-8");
                                        try {
                                            JSONObject jsonObject = new JSONObject(body);
                                            showToast(jsonObject.getString("message"));
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        Log.e("error_message", "showVolleyError: " + body);
                                    } catch (UnsupportedEncodingException e2) {
                                        showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                    }
                                }else{
                                    showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                    Log.d("error_message", "showVolleyError: no Response");
                                }
                            } catch (Exception e) {
                                showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                e.printStackTrace();
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams()
                {
                    String language = Paper.book().read("language");
                    String lang_id = "2";
                    if(language==null || language.isEmpty()){
                        language = "Hindi";
                    }
                    switch (language){
                        case "English":
                            lang_id = "1";
                            break;
                        case "Tamil":
                            lang_id = "3";
                            break;
                        case "Telugu":
                            lang_id = "4";
                            break;
                        case "Bengali":
                            lang_id = "5";
                            break;
                        case "Kannada":
                            lang_id = "6";
                            break;
                        case "Malayalam":
                            lang_id = "7";
                            break;
                        case "Gujrati":
                            lang_id = "8";
                            break;
                        case "Marathi":
                            lang_id = "9";
                            break;
                        case "Punjabi":
                            lang_id = "10";
                            break;
                        case "Oriya":
                            lang_id = "11";
                            break;
                        default:
                            lang_id ="2";
                    }
                    // Null photo URL, display name or uid become empty strings. The name sent is
                    // the display name followed by a space, and last_name is always empty.
                    String photoUrl = "";
                    if (user.getPhotoUrl() != null){
                        photoUrl = user.getPhotoUrl().toString();
                    }
                    String first_name = "";
                    if (user.getDisplayName()!=null) {
                        first_name = user.getDisplayName();
                    }
                    String id = "";
                    if (user.getUid()!=null){
                        id = user.getUid();
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("google_id", id);
                        jsonObject.put("first_name", first_name);
                        jsonObject.put("profile_pic", photoUrl);
                        jsonObject.put("last_name", "");
                        jsonObject.put("name", first_name + " ");
                        try {
                            jsonObject.put("email", user.getEmail());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Map<String, String>  params = new HashMap<>();
                    params.put("activity", "google_login");
                    params.put("profile_pic",photoUrl);
                    params.put("name", first_name + " ");
                    params.put("categories", "");
                    params.put("bio", "");
                    params.put("about", "");
                    params.put("extra_data", jsonObject.toString());
                    params.put("refrence", "google");
                    params.put("language", lang_id);
                    String utm_code = Paper.book().read("utm");
                    if (utm_code!=null && !utm_code.isEmpty()){
                        params.put("click_id",utm_code);
                    }
                    params.put("user_ip",user_ip);
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    int statusCode = response.statusCode;
                    return super.parseNetworkResponse(response);
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    1,
                    1.0f));
            requestQueue.add(postRequest);
        }
    }

    /**
     * Registers this device with the server. The request is built first and queued only once the
     * Firebase instance id token arrives, and if fetching that token fails nothing is sent.
     */
    private void sentFirebaseToken(final String auth) {
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/api/v1/register_device/",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DorvoVikUtils.showVolleyError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {
                String android_id = "";

                Map<String, String>  params = new HashMap<>();
                // Reads the token field when the request is sent. The completion listener below
                // sets it just before queueing, so it holds the fresh token.
                params.put("reg_id", token);

                try {
                    android_id = Settings.Secure.getString(DiscoverActivity.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    params.put("dev_id",android_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                params.put("device_model", DorvoVikUtils.getDeviceModel());
                params.put("manufacturer", DorvoVikUtils.getDeviceManufacture());
                params.put("current_version", "3.1.7");
                params.put("device_type", "1");

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                // Here auth is the method parameter, the token that was just received, which
                // shadows the field of the same name.
                params.put("Authorization", "Bearer "+auth);
                return params;
            }
        };
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("data", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        token = task.getResult().getToken();
                        requestQueue.add(postRequest);
                    }
                });
    }

    /**
     * Posts the referral code with the current user id, and with any stored click id, pid and
     * referral dump. The success and error callbacks do nothing, so a failure goes unnoticed.
     */
    private void saveReferCode() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/referral-code/update/",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("code", referal_code);
                params.put("user_id", current_user_id);
                String click_id = Paper.book().read("click_id");
                if(click_id!=null && !click_id.isEmpty()) {
                    params.put("click_id", click_id);
                }
                String pid = Paper.book().read("pid");
                if(pid!=null && !pid.isEmpty()) {
                    params.put("pid", pid);
                }
                try {
                    String android_id = Settings.Secure.getString(DiscoverActivity.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    params.put("android_id", android_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String android_dump = Paper.book().read("android_dump");
                if(android_dump!=null && !android_dump.isEmpty()) {
                    params.put("referral_dump", android_dump);
                }
                return params;
            }
        };
        try {
            // A single 10 s attempt. With zero retries the backoff multiplier is never used.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    2.0f));
        }catch (Exception e){
            e.printStackTrace();
        }
        requestQueue.add(postRequest);

    }

    private void fetchSuggestions(final String text){
        String encodedText = text;
        try {
            // URL-encodes the term, so "cats & dogs" becomes "cats+%26+dogs". If encoding fails,
            // the raw text is used.
            encodedText = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue = this.requestQueue;
        StringRequest searched_text_item = new StringRequest(Request.Method.GET,"https://www.dorvovik.com/api/v1/get_search_suggestion/?term="+encodedText,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray suggestions = jsonObject.getJSONArray("suggestion");
                            // Server suggestions replace the list as type 0 items, and matching
                            // history items follow them.
                            overallSearchList.clear();
                            for(int i=0; i<suggestions.length(); i++){
                                overallSearchList.add(new SearchItem(suggestions.get(i)+"",0));
                            }
                            for (SearchItem srt: searchHistoryList){
                                // History is lowercased before the match, but the typed text is
                                // not. Typing "cat" matches a stored "Cats", while typing "Cat"
                                // does not.
                                if(srt.getText().toLowerCase().contains(text)){
                                    overallSearchList.add(srt);
                                }
                            }
                            searchedTextAdapter.notifyDataSetChanged();
                            showSearchListHideVideos();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.getVolleyError(error, TAG);
            }
        }){
            // The bearer header is added only when a token is stored, so the request is sent
            // without a login when there is none.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth_header = Paper.book().read("access_token");
                Map<String, String>  params = new HashMap<>();

                if (auth_header != null && !auth_header.isEmpty()){
                    Log.d(TAG, "getAuthHeader: adding authorization header");
                    params.put("Authorization", "Bearer "+auth_header);
                }
                return params;
            }
        };
        requestQueue.add(searched_text_item);
    }

    /**
     * Returns true and replaces both lists with the stored history, marked type 1. Returns false
     * and changes nothing when no history is stored.
     */
    private boolean loadHistoryList(){
        String saved_searched_text = Paper.book().read("searched_text");
        if(saved_searched_text!=null && !saved_searched_text.isEmpty()){
            ArrayList<String> savedSearches = new ArrayList<>(Arrays.asList(saved_searched_text.split(",")));
            searchHistoryList = new ArrayList<>();
            for(String sr:savedSearches){
                searchHistoryList.add(new SearchItem(sr,1));
            }
            overallSearchList.clear();
            overallSearchList.addAll(searchHistoryList);
            searchedTextAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    private void showSearchListHideVideos(){
        // The search list and the tabbed video area take turns on screen, and these two helpers
        // switch between them.
        searched_text_rv.setVisibility(View.VISIBLE);
        app_bar.setVisibility(View.INVISIBLE);
    }

    private void showVideosHideSearchList(){
        // Clearing focus first keeps the focus listener from showing the list again straight away.
        search_user_and_topic.clearFocus();
        searched_text_rv.setVisibility(View.INVISIBLE);
        app_bar.setVisibility(View.VISIBLE);
    }

    /**
     * Opens results for a recognized phrase without clearing the search box first, unlike
     * showSearchDialogAndHideSearchRV.
     */
    private void addSearchAndUserFragment(String searchText) {
        showVideosHideSearchList();
        Intent intent = new Intent(this, SearchResultsActivity.class);
        intent.putExtra("searched_term",searchText);
        startActivity(intent);
    }

    /**
     * Fetches the category list and builds the tabs. On failure it hides the spinner and shows the
     * retry row.
     */
    private void loadCategory() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.dorvovik.com/api/v1/get_sub_category",
                response -> {
                    Log.d(TAG, "onResponse: "+response);
                    try {
                        // Volley decodes the body as ISO-8859-1 when the response names no
                        // charset. Taking those bytes back and decoding them as UTF-8 recovers
                        // text in non-Latin scripts.
                        response = new String(response.getBytes("ISO-8859-1"),"UTF-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The fixed first tab's title is added before the category titles, which keeps
                    // titles one longer than categories and fragments.
                    titles.add("What's Hot");
                    JSONArray categoryArray = null;
                    try {
                        categoryArray = new JSONArray(response);
                        // The helper fills categories_id alongside the categories. If parsing
                        // fails, only the fixed tab is set up.
                        categories.addAll(HelperMethods.getCategoriesFromJson(categoryArray,selected_language,categories_id));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (Category category : categories) {
                        titles.add(category.getTitle());
                        fragments.add(new CategoryFragment());
                    }
                    progress_bar.setVisibility(View.GONE);
                    setUpTabLayout();
                }, error -> {
            progress_bar.setVisibility(View.GONE);
            retry_ll.setVisibility(View.VISIBLE);
            DorvoVikUtils.showVolleyError(error);
        });
        // Hides the retry row before sending, so a retry does not leave it visible while the
        // request runs.
        retry_ll.setVisibility(View.GONE);
        int socketTimeout = 30000; // 30 seconds
        // One 30 s attempt with no retries, so the retry row appears after at most about 30 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    private void setUserDetailsNavigation() {
        View headerLayout = navigationView.getHeaderView(0); // 0-index header
        night_mode = headerLayout.findViewById(R.id.night_mode);
        // The checked state is set before the listener is attached, so the initial state does not
        // trigger a restart.
        night_mode.setChecked(isDarkMode);
        night_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the choice and sets the app-wide night mode. The restart lets onCreate
                // pick the matching theme.
                if (isChecked) {
                    Paper.book().write("dark_mode", "yes");
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    restartApp();
                } else {
                    Paper.book().write("dark_mode", "no");
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    restartApp();
                }
            }
        });
        ImageView iv_profile = headerLayout.findViewById(R.id.user_profile_drawer);
        TextView tv_user_name = headerLayout.findViewById(R.id.user_name);
        TextView tv_view_profile = headerLayout.findViewById(R.id.view_profile);
        // Shows the stored profile picture, or a default icon when none is stored. The name is
        // shown only when it is stored and not empty.
        setPicWithGlide(iv_profile);
        String user_name = Paper.book().read("name");
        if(user_name!=null && !user_name.isEmpty()){
            tv_user_name.setText(user_name);
        }
        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                openUserProfile();
            }
        });

        tv_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                openUserProfile();
            }
        });

        tv_view_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                openUserProfile();
            }
        });
    }

    private void restartApp() {
        // Starts a new instance and finishes this one, so the new theme is applied from onCreate.
        Intent i = new Intent(getApplicationContext(), DiscoverActivity.class);
        startActivity(i);
        finish();
    }

    private void setPicWithGlide(ImageView iv_profile){
        String image_path = Paper.book().read("user_image");
        try {
            if (image_path != null && !image_path.isEmpty()) {
                Glide.with(this).load(image_path).into(iv_profile);
            } else {
                Glide.with(this).load(R.drawable.ic_profile_red).into(iv_profile);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void openUserProfile(){
        // Logged-in users open their profile, with current_user passed along when it is set.
        // Everyone else gets the login dialog.
        if (isLoggedIn) {
            if (current_user != null) {
                startActivity(new Intent(DiscoverActivity.this, CurrentUserProfileActivity.class).putExtra("current_user",current_user));
            } else {
                startActivity(new Intent(DiscoverActivity.this, CurrentUserProfileActivity.class));
            }
        }else{
            showLogInDialog();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(),"PAUSED");
        // Removes any pending auto-hide, so the banner is not hidden while the screen is away.
        if(handler!=null && runnable!=null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Paper.init(this);
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(),"STARTED");
        // Reads the login state again, since logging in or out on other screens changes the stored
        // values while this one is paused.
        String auth_header = Paper.book().read("access_token");
        String is_guest_user = Paper.book().read("guest_user");

        if (auth_header != null && !auth_header.isEmpty()){
            auth = auth_header;
            isLoggedIn = true;
            if(is_guest_user!=null && !is_guest_user.isEmpty() && is_guest_user.equals("1")){
                isLoggedIn = false;
            }
        }else{
            auth = "";
            isLoggedIn = false;
        }

        if(isLoggedIn){
            Log.d(TAG, "onResume: updating profile and setting nav bar");
            setNavBarForBusinessAndLoggesIn();
        }
        // Once the banner has been closed, by hand or after finishing, it stays hidden on return.
        String close_download = Paper.book().read("close_download");
        if (close_download!=null && close_download.equals("yes")){
            if (download_progress!=null) {
                download_progress.setVisibility(View.GONE);
            }
        }
        showVideosHideSearchList();
        UploadVideoService.setOnProgressDiscoverChangedListener(this);
        try{
            // While the upload service runs, the banner is restored from its last stored state. A
            // stored error shows with the close button, and otherwise the last message and
            // progress are shown.
            if (DorvoVikUtils.isMyServiceRunning(UploadVideoService.class, this)){
                if (download_progress != null) {
                    download_progress.setVisibility(View.VISIBLE);
                }

                if(UploadVideoService.last_error_message!=null && !UploadVideoService.last_error_message.isEmpty()){
                    if (upper_title != null) {
                        upper_title.setText(UploadVideoService.last_error_message);
                    }
                    if (close!=null){
                        close.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (upper_title != null) {
                        upper_title.setText(UploadVideoService.last_message);
                    }
                    if (progress_uploading != null) {
                        progress_uploading.setProgress(UploadVideoService.last_progress);
                    }
                }
                if (vb_image!=null && UploadVideoService.image_path!=null) {
                    vb_image.setImageURI(Uri.parse(UploadVideoService.image_path));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void signIn() {
        // Relies on mGoogleSignInClient, which showLogInDialog creates. The result returns to
        // onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Runs when the Facebook access token changes, including after facebookLogin. A non-null token
     * triggers loadUserProfile, and onDestroy stops the tracking.
     */
    AccessTokenTracker tokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            if (currentAccessToken != null) {
                loadUserProfile(currentAccessToken);
            }
        }
    };
}
