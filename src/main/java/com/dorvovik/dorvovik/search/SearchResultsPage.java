/*
 * Runs a search screen. It restores login state and the chosen language from Paper storage, shows
 * past search terms in a RecyclerView, and places a SearchResultsFragment in the container_body
 * frame to load results for the current query. Choosing a history item goes through performSearch,
 * which resets the fragment's paging and reloads it. History lives in searchHistory and
 * displayedItems and is stored as one comma-joined string under "searched_text", which onCreate
 * splits back into items. An upload banner mirrors UploadVideoService's static fields, and the
 * service calls back here while this activity is its registered listener, from onResume until
 * onDestroy.
 */
package com.dorvovik.dorvovik.search;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.dorvovik.dorvovik.servies.UploadVideoService;

import focus.SearchFocusListener;

import clicks.MultiActionClickListener;

import io.paperdb.Paper;

import uploadtasks.UploadProgressTask;
import uploadtasks.UploadStatusTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import utils.AnalyticsTracker;
import utils.ApiHelper;
import utils.AppUtils;
import utils.LanguageUtils;

import voice.VoiceClickListener;

import adapters.VideoResultsAdapter;

import pl.droidsonroids.gif.GifImageView;

import dialogs.DialogHelper;

import listeners.SearchPageClickListener;
import listeners.SearchQueryListener;

import timber.log.Timber;

import config.AppConstants;
import com.dorvovik.dorvovik.data.SearchItem;

import searchresults.SearchResultsFragment;

import tasks.UploadBannerHideRunnable;

/**
 * Acts as listener for speech recognition, the history adapter, the results fragment, the upload
 * service and passcode dialogs; most RecognitionListener callbacks do nothing.
 */
public class SearchResultsPage extends BaseUpdateCheckActivity implements RecognitionListener, SearchResultsAdapter.SearchResultsAdapterListener, SearchResultsFragment.SearchFragmentListener, UploadVideoService.UploadListener, DialogHelper.PasscodeListener {

    public static final int DEFAULT_STATE;

    /**
     * Never null once onCreate finishes: a missing intent extra becomes the empty string.
     */
    public String searchQuery = "";
    public SearchView searchView;
    public FrameLayout containerBody;

    public RelativeLayout uploadLayout;
    public Button uploadActionButton;
    public Button uploadButton;
    public ImageView uploadThumb;
    public TextView uploadStatusText;
    public ProgressBar uploadProgress;


    /**
     * Cleared of pending progressRunnable posts in onPause, so a delayed banner task does not run
     * while the screen is paused.
     */
    public Handler progressHandler = new Handler();

    public Runnable progressRunnable = new UploadBannerHideRunnable(SearchResultsPage.this);
    /**
     * True only when access_token is non-empty and guest_user is not "1". For example, a token
     * with guest_user "1" gives false, and a token with guest_user null or "" gives true.
     */
    public boolean loggedIn;
    public String language = "Hindi";

    public RecyclerView resultsRecycler;
    /**
     * The persisted history, written by saveSearchHistory; onCreate replaces it with a list
     * rebuilt from storage.
     */
    public ArrayList<SearchItem> searchHistory;
    /**
     * The rows the history adapter shows, passed to its constructor; each change here is followed
     * by notifyDataSetChanged.
     */
    public ArrayList<SearchItem> displayedItems;
    public SearchResultsAdapter searchAdapter;
    public SearchResultsFragment searchFragment;

    public ImageView voiceButton;
    public Intent speechIntent;
    public ImageView recordButton;
    public GifImageView progressGif;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * setQuery with submit false shows the term without firing the query listener's submit again.
     * The history list is hidden and the fragment is reset to page 1 with an empty result list,
     * which is redrawn before loadResults, so old rows do not stay on screen while the new query
     * loads.
     */
    public void performSearch(String str) {
        this.searchQuery = str;
        this.searchView.setQuery(str, false);
        this.resultsRecycler.setVisibility(View.INVISIBLE);
        SearchResultsFragment fragment = this.searchFragment;
        if (fragment != null) {
            fragment.isLoading = false;
            fragment.query = str;
            fragment.page = 1;
            fragment.isLoading = false;
            fragment.emptyView.setVisibility(View.INVISIBLE);
            fragment.results.clear();
            fragment.adapter.notifyDataSetChanged();
            this.searchFragment.loadResults();
        }
        this.containerBody.setVisibility(View.VISIBLE);
    }


    /**
     * Joins each history text with a trailing comma, then cuts the last character. ["cat", "dog"]
     * builds "cat,dog," and stores "cat,dog". An empty history stores "", which onCreate treats as
     * having no history.
     */
    public final void saveSearchHistory() {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator it = this.searchHistory.iterator();
        while (it.hasNext()) {
            stringBuilder.append(((SearchItem) it.next()).getText());
            stringBuilder.append(",");
        }
        if (stringBuilder.length() == 0) {
            Paper.book().write("searched_text", "");
        } else {
            Paper.book().write("searched_text", stringBuilder.substring(0, stringBuilder.length() - 1));
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // -1 is Activity.RESULT_OK. For the request carrying the speech results extra, the first
        // recognized string is set with submit true, so the query listener handles it as a
        // submitted search.
        if (i == 201 && i2 == -1 && intent != null) {
            this.searchView.setQuery(intent.getStringArrayListExtra("android.speech.extra.RESULTS").get(0), true);
        } else if (i == 1555 && i2 == -1) {
            this.loggedIn = true;
            SearchResultsFragment searchResultsFragment = this.searchFragment;
            if (searchResultsFragment != null) {
                searchResultsFragment.loggedIn = true;
                VideoResultsAdapter resultsAdapterState = searchResultsFragment.adapter;
                if (resultsAdapterState != null) {
                    resultsAdapterState.loggedIn = true;
                }
            }
        }
    }

    /**
     * Order matters here: the locale is applied to the resources before setContentView, so
     * inflated text uses the selected language. The fragment is attached before the search views
     * are wired, and stored history is loaded last, after the adapter exists to show it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(R.style.LightTheme2020);
        Paper.init(this);
        String str = (String) Paper.book().read("user_id");

        String str2 = (String) Paper.book().read("code");

        String str3 = (String) Paper.book().read("ip");


        String str4 = (String) Paper.book().read("access_token");
        String str5 = (String) Paper.book().read("guest_user");
        // Same login rule as the loggedIn field; onResume evaluates it again because the user may
        // sign in elsewhere while this screen is in the background.
        this.loggedIn = (str4 == null || str4.isEmpty()) ? false : (str5 == null || str5.isEmpty() || !str5.equals("1")) ? true : false;

        this.language = LanguageUtils.getSelectedLanguage(this);
        Locale locale = new Locale(ApiHelper.getLanguageCode(this.language));
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Sets the configuration locale from the language code that ApiHelper maps the stored
        // language name to.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        onConfigurationChanged(configuration);

        // Window flag failures are caught and only logged, so layout setup still continues.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(4);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_search_results_page);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Intent intent = getIntent();
        if (intent != null) {
            this.searchQuery = intent.getStringExtra("searched_term");
            if (!(this.searchQuery == null || this.searchQuery.isEmpty())) {
                // Html.fromHtml decodes entities and drops markup, then the regex keeps only the
                // inner text of any literal anchor left over. For example, "&lt;a
                // href=x&gt;cats&lt;/a&gt;" decodes to "<a href=x>cats</a>" and ends as "cats".
                this.searchQuery = Html.fromHtml(this.searchQuery).toString().replaceAll("<a[^>]*>(.*?)</a>", "$1");
            }
        }
        if (this.searchQuery == null) {
            this.searchQuery = "";
        }


        this.containerBody = (FrameLayout) findViewById(R.id.container_body);
        this.progressGif = (GifImageView) findViewById(com.facebook.common.R.id.progress_bar);
        this.resultsRecycler = (RecyclerView) findViewById(R.id.searched_text_rv);

        this.uploadLayout = (RelativeLayout) findViewById(R.id.uploadLayout);
        this.uploadActionButton = (Button) findViewById(R.id.action);
        this.uploadButton = (Button) findViewById(R.id.uploadButton);
        this.uploadStatusText = (TextView) findViewById(R.id.uploadText);
        this.uploadThumb = (ImageView) findViewById(R.id.uploadThumb);
        this.uploadProgress = (ProgressBar) findViewById(R.id.uploadProgress);

        // On a fresh activity the field is null, so a new fragment gets this activity as listener
        // and the initial query before it is added.
        if (this.searchFragment == null) {
            this.searchFragment = new SearchResultsFragment();
            SearchResultsFragment searchResultsFragment = this.searchFragment;
            String str6 = this.searchQuery;
            searchResultsFragment.listener = this;
            searchResultsFragment.isLoading = false;
            searchResultsFragment.query = str6;
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.setCustomAnimations(17432576, 17432577);
        transaction.add(R.id.container_body, this.searchFragment, SearchResultsFragment.class.getSimpleName());
        // Because the add is on the back stack, a back press that reaches super.onBackPressed
        // removes the fragment first instead of finishing the activity.
        transaction.addToBackStack(SearchResultsFragment.class.getSimpleName());
        transaction.commit();

        this.uploadActionButton.setOnClickListener(new SearchPageClickListener(this, 0));
        this.uploadButton.setOnClickListener(new MultiActionClickListener(this));


        this.searchView = (SearchView) findViewById(R.id.search_user_and_topic);
        this.voiceButton = (ImageView) findViewById(R.id.voice);

        this.recordButton = (ImageView) findViewById(R.id.record);
        ImageView imageView = (ImageView) findViewById(R.id.record1);
        ((TextView) findViewById(R.id.tv_search)).setOnClickListener(new SearchPageClickListener(this, 1));


        // Styles the text field nested inside the SearchView
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) this.searchView.getChildAt(0)).getChildAt(2)).getChildAt(1)).getChildAt(0);
        autoCompleteTextView.setTextSize(13.0f);
        autoCompleteTextView.setTextColor(Color.parseColor("#D11A2D"));
        autoCompleteTextView.setHintTextColor(Color.parseColor("#F5424040"));
        // Both lists start empty, so the adapter can be built before any stored history is read.
        this.searchHistory = new ArrayList();
        this.displayedItems = new ArrayList();

        Timber.tag("SearchResultsTest").d("searched_term = " + this.searchQuery);

        // Submit false only fills the box with the incoming term; the fragment was already given
        // the same query above.
        this.searchView.setQuery(this.searchQuery, false);

        this.searchAdapter = new SearchResultsAdapter(this.displayedItems, this);
        this.resultsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.resultsRecycler.setAdapter(this.searchAdapter);
        this.searchAdapter.listener = this;
        this.searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));


        this.searchView.setOnQueryTextListener(new SearchQueryListener(this));

        this.voiceButton.setOnClickListener(new VoiceClickListener(this));

        SpeechRecognizer.createSpeechRecognizer(this);

        this.speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        AppUtils.setSpeechLanguage(this.speechIntent, this.language);
        this.recordButton.setOnClickListener(new SearchPageClickListener(this, 2));

        // The stored string is split on commas and each piece becomes a SearchItem with 1 as its
        // second argument. The same items fill displayedItems so the list shows the full history.
        // "cat,dog" yields two items.
        String str7 = (String) Paper.book().read("searched_text");
        if (str7 != null && !str7.isEmpty()) {
            ArrayList arrayList = new ArrayList(Arrays.asList(str7.split(",")));
            this.searchHistory = new ArrayList();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                this.searchHistory.add(new SearchItem((String) it.next(), 1));
            }
            this.displayedItems.addAll(this.searchHistory);
            Timber.tag("SearchResultsTest").d("onFocusChange: history: %s", this.searchHistory);
            this.searchAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroy() {
        // Clears the service's static reference so it stops calling into this activity after it is
        // destroyed.
        UploadVideoService.listener = null;
        super.onDestroy();
    }


    /**
     * Checks the pause timeout, then login state, then the banner. The upload listener is
     * registered again each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Paper.init(this);
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent(getClass().getSimpleName(), "STARTED");

        String str = (String) Paper.book().read("paused_time");
        if (!(str == null || str.isEmpty())) {
            try {
                // paused_time is the millisecond string that onPause writes. If more than
                // AppConstants.pauseTimeout has passed, the app restarts at TrendingFollowingPage
                // in a cleared task. A value that fails to parse is caught and ignored.
                if (System.currentTimeMillis() - Long.parseLong(str) > AppConstants.pauseTimeout) {
                    Intent intent = new Intent(this, TrendingFollowingPage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String str2 = (String) Paper.book().read("access_token");
        String str3 = (String) Paper.book().read("guest_user");
        this.loggedIn = (str2 == null || str2.isEmpty()) ? false : (str3 == null || str3.isEmpty() || !str3.equals("1")) ? true : false;


        if (this.loggedIn) {
            // Once a real login is seen, the guest marker is cleared in storage, and the flag is
            // pushed into the fragment and its adapter as onActivityResult does.
            Paper.book().write("guest_user", "");
            SearchResultsFragment searchResultsFragment = this.searchFragment;
            if (searchResultsFragment != null) {
                searchResultsFragment.loggedIn = true;
                VideoResultsAdapter resultsAdapterState = searchResultsFragment.adapter;
                if (resultsAdapterState != null) {
                    resultsAdapterState.loggedIn = true;
                }
            }
        }


        String str4 = (String) Paper.book().read("close_download");
        // "yes" is written by hideDownloadBanner, so a banner the user closed stays hidden after
        // the screen resumes.
        if (str4 != null && str4.equals("yes")) {
            RelativeLayout relativeLayout = this.uploadLayout;
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
        }

        UploadVideoService.listener = this;
        try {
            boolean isRunning = AppUtils.isServiceRunning(UploadVideoService.class, this);

            // The banner is shown only while the service is running. A non-empty resultMessage
            // means there is a final message to show with the action button; otherwise the
            // progress text and bar are shown. Null views are skipped one by one.
            if (isRunning) {
                RelativeLayout relativeLayout2 = this.uploadLayout;
                if (relativeLayout2 != null) {
                    relativeLayout2.setVisibility(View.VISIBLE);
                }
                Button button = this.uploadButton;
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
                if (!(UploadVideoService.resultMessage == null || UploadVideoService.resultMessage.isEmpty())) {
                    TextView textView = this.uploadStatusText;
                    if (textView != null) {
                        textView.setText(UploadVideoService.resultMessage);
                    }
                    Button button2 = this.uploadActionButton;
                    if (button2 != null) {
                        button2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (this.uploadStatusText != null) {
                        this.uploadStatusText.setText(UploadVideoService.progressMessage);
                    }
                    if (this.uploadProgress != null) {
                        this.uploadProgress.setProgress(UploadVideoService.progress);
                    }
                }
                if (this.uploadThumb != null && UploadVideoService.thumbnailUri != null) {
                    this.uploadThumb.setImageURI(Uri.parse(UploadVideoService.thumbnailUri));
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    @Override
    public void onSearchItemClicked(int i, int i2) {
        if (i2 == 1) {
            try {
                this.searchHistory.remove(this.displayedItems.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.displayedItems.remove(i);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            this.searchAdapter.notifyDataSetChanged();
            saveSearchHistory();
            return;
        }
        // Any other i2 runs the search. The text is normalized as in onCreate, the item moves to
        // the top of displayedItems, and it is added to the front of searchHistory whether or not
        // it is already there. History is saved before the search runs.
        hideKeyboard();
        try {
            SearchItem searchItem = this.displayedItems.get(i);
            String replaceAll = Html.fromHtml(searchItem.getText()).toString().replaceAll("<a[^>]*>(.*?)</a>", "$1");
            searchItem.setText(replaceAll);
            this.displayedItems.remove(i);
            this.displayedItems.add(0, searchItem);
            this.searchHistory.add(0, searchItem);
            saveSearchHistory();
            performSearch(replaceAll);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    @Override
    public void onUploadStatusChanged(int i, String str, boolean z, String str2) {
        try {
            runOnUiThread(new UploadProgressTask(this, str2, str, i, z));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null active network counts as offline. On the offline path a toast is shown before false
     * is returned, so callers do not need to tell the user themselves.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        showToast(getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
        return false;
    }

    /**
     * getCurrentFocus can be null when no view has focus; the resulting exception is caught, so
     * the call then does nothing.
     */
    public final void hideKeyboard() {
        try {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored flag keeps the banner hidden on later onResume calls, not just for this view
     * instance.
     */
    public final void hideDownloadBanner() {
        Paper.book().write("close_download", "yes");
        if (this.uploadLayout != null) {
            this.uploadLayout.setVisibility(View.GONE);
        }
    }

    public final void showToast(String str) {
        Toast makeText = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
        makeText.setGravity(Gravity.CENTER, 0, 0);
        makeText.show();
    }


    @Override
    public void onVideoUploadUpdate(String str, boolean z) {
        try {
            runOnUiThread(new UploadStatusTask(this, str, z));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAudioSessionChanged(int i) {
    }

    @Override
    public void onBackPressed() {
        // While the history list is showing, back clears the query box and hides the list instead
        // of leaving the screen or popping the fragment.
        if (this.resultsRecycler.getVisibility() == View.VISIBLE) {
            this.searchView.setQuery("", false);
            this.resultsRecycler.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Recognition callbacks with empty bodies are needed only to satisfy RecognitionListener; no
     * state changes in them.
     */
    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] bArr) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int i) {
    }

    @Override
    public void onEvent(int i, Bundle bundle) {
    }

    @Override
    public void onPartialResults(Bundle bundle) {
        // The first partial hypothesis is added to history and saved, then the results container
        // replaces the history list. An empty list makes get(0) throw, and the catch only logs it.
        ArrayList stringArrayList = bundle.getStringArrayList("results_recognition");
        if (stringArrayList != null) {
            try {
                this.searchHistory.add(new SearchItem((String) stringArrayList.get(0), 1));
                saveSearchHistory();
                this.containerBody.setVisibility(View.VISIBLE);
                this.resultsRecycler.setVisibility(View.INVISIBLE);
                throw null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onPause() {
        // paused_time is stored as a millisecond string for the timeout check in onResume.
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent(getClass().getSimpleName(), "PAUSED");
        if (!(this.progressHandler == null || this.progressRunnable == null)) {
            this.progressHandler.removeCallbacks(this.progressRunnable);
        }
        Paper.book().write("paused_time", "" + System.currentTimeMillis());
        super.onPause();

    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {
    }

    @Override
    public void onResults(Bundle bundle) {
        // Handles the final result the same way as onPartialResults: the first recognized string
        // is saved to history, and the view switches to the results container.
        ArrayList stringArrayList = bundle.getStringArrayList("results_recognition");
        if (stringArrayList != null) {
            try {
                this.searchHistory.add(new SearchItem((String) stringArrayList.get(0), 1));
                saveSearchHistory();
                this.containerBody.setVisibility(View.VISIBLE);
                this.resultsRecycler.setVisibility(View.INVISIBLE);
                throw null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRmsChanged(float f) {
    }

    @Override
    public void onSeekForwardIncrementChanged(int i) {
    }


}
