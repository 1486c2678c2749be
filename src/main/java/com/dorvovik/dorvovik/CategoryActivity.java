/*
 * Lets the user pick at least three interest categories and saves the choice to the server.
 * loadCategory fetches the category list with a GET and adds it to the shared categories list that
 * backs the adapter. Taps toggle ids in categories_id, which starts from the comma-separated
 * "categories" value stored in Paper. On submit, the ids are joined into categories_array and
 * POSTed along with the language. Only when the server answers with success is that string written
 * back to Paper and ForYouActivity opened. Both requests share one lazily created request queue,
 * which onDestroy stops.
 */
package com.dorvovik.dorvovik;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.CheckAppVersionUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.adapter.CategorySelectionAdapter;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The adapter calls onItemClick1 with the tapped position.
 */
public class CategoryActivity extends AppCompatActivity implements CategorySelectionAdapter.OnItemClickListener {

    ProgressBar progress_bar,progress_update_checking;
    public static final String TAG="CategoryAct";
    Button submit_category;
    TextView please_select_category;
    RecyclerView category_selection_rv;
    CategorySelectionAdapter categorySelectionAdapter;
    private ArrayList<Category> categories;
    /**
     * Holds the selected ids as strings, so they compare equal to the values split from the stored
     * string and to getId()+"".
     */
    private ArrayList<String> categories_id;
    RequestQueue requestQueue;
    String user_id;
    /**
     * Built at submit time; it must be filled before the POST is queued, because getParams reads
     * it only when Volley sends the request.
     */
    String categories_array="";
    Dialog update_dialog, update_dimmer;
    HelperMethods helperMethods=new HelperMethods();
    /**
     * Besides the theme, this also decides between a single-column list and a three-column grid.
     */
    private boolean isDarkMode = true;
    String selected_language;
    LinearLayout trouble_in_api_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Paper.init(this);
        String dark_mode = Paper.book().read("dark_mode");
        // Dark mode is on only when the stored value is exactly "yes". The theme is applied before
        // setContentView so that the inflated views pick it up.
        if (dark_mode != null && !dark_mode.isEmpty() && dark_mode.equals("yes")) {
            isDarkMode = true;
            setTheme(R.style.darkTheme);
        } else {
            isDarkMode = false;
            setTheme(R.style.AppTheme);
        }
        try {
            // Window features must be requested before the layout is set; if the request throws,
            // the error is only logged.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ",e );
        }
        setContentView(R.layout.activity_category);

        CheckAppVersionUtils checkAppVersionUtils = new CheckAppVersionUtils();
        checkAppVersionUtils.checkAppVersion(CategoryActivity.this);
        String user_id = CacheUtils.getUserIdFromCache(this);
        // The cached id is forwarded to Jarvis only when it is non-empty.
        if (!user_id.isEmpty()){
            Jarvis.getInstance(this).setUser_id(user_id);
        }
        categories = new ArrayList<>();
        categories_id=new ArrayList<String>();
        progress_bar=(ProgressBar) findViewById(R.id.progress_bar);
        please_select_category = (TextView) findViewById(R.id.please_select_category);
        submit_category = (Button) findViewById(R.id.submit_category);
        category_selection_rv = (RecyclerView) findViewById(R.id.category_selection_rv);
        if (isDarkMode) {
            category_selection_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        } else {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            category_selection_rv.setLayoutManager(layoutManager);
        }
        // The adapter keeps this same list object, so loadCategory appends to it and notifies the
        // adapter rather than replacing the list.
        categorySelectionAdapter = new CategorySelectionAdapter(categories, CategoryActivity.this);
        category_selection_rv.setAdapter(categorySelectionAdapter);
        categorySelectionAdapter.setOnItemClicklistener(this);

        String selectedCategories = (String) Paper.book().read("categories");
        if (selectedCategories != null && !selectedCategories.isEmpty()) {
            // For example, "12,5,40" splits into ["12","5","40"]; that is three ids, so the prompt
            // is hidden. INVISIBLE keeps the prompt's layout space.
            categories_id = new ArrayList<>(Arrays.asList(selectedCategories.split(",")));

            if (categories_id.size()>=3) {
                please_select_category.setVisibility(View.INVISIBLE);
            } else {
                please_select_category.setVisibility(View.VISIBLE);
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }


        submit_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three is the minimum here, the same threshold that onItemClick1 uses for the
                // prompt.
                if (categories_id.size()<3) {
                    please_select_category.setVisibility(View.VISIBLE);
                    DorvoVikUtils.showToast(CategoryActivity.this, getResources().getString(R.string.please_select_atleast_3_categories_to_start));
                } else {
                    categories_array = "";

                    for (String categoryId : categories_id) {
                        // For example, ids 12, 5 and 40 build "12,5,40,", and the substring below
                        // drops the trailing comma to give "12,5,40". The string is never empty at
                        // that point, because at least three ids are present.
                        categories_array +=categoryId+",";
                        Jarvis.getInstance(CategoryActivity.this).setInterest_added(categoryId);

                    }
                    categories_array=categories_array.substring(0,categories_array.length()-1);
                    // Nothing is saved locally here; the Paper write waits for a successful
                    // response.
                    updateProfileSettings();
                }

            }
        });

        String lang = (String) Paper.book().read("language");
        selected_language = "";
        if (lang != null && !lang.isEmpty()) {
            selected_language = lang;
        } else {
            // When no language is stored, "Hindi" is used, and HelperMethods maps the name to a
            // locale code.
            selected_language = "Hindi";
        }
        setLocale(HelperMethods.getLocaleLanguage(selected_language));

        loadCategory();


    }

    /**
     * Replaces the locale on the shared Resources configuration, so later string lookups resolve
     * in the chosen language, then calls onConfigurationChanged directly.
     */
    private void setLocale(String localeName) {
        Locale locale = new Locale(localeName);
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        Configuration configuration = res.getConfiguration();
        configuration.locale = locale;
        res.updateConfiguration(configuration, metrics);
        onConfigurationChanged(configuration);
    }

    //method to update profile categories and language settings in server
    private void updateProfileSettings()
    {
        // Reuses the activity's request queue, creating it only when none exists yet.
        progress_bar.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        StringRequest putRequest = new StringRequest(Request.Method.POST,"https://www.dorvovik.com/api/v1/fb_profile_settings/",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The selection is written to Paper only after the server accepts it; a
                        // failed request keeps the previously saved value.
                        Paper.book().write("categories",categories_array);
                        CategoryActivity.this.startActivity(new Intent(CategoryActivity.this, ForYouActivity.class));
                        progress_bar.setVisibility(View.GONE);
                        // Finishing removes the picker, so Back from the next screen does not
                        // return here.
                        CategoryActivity.this.finish();

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After an error the user stays on the screen with the selection intact
                        // and can submit again.
                        progress_bar.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("activity","settings_changed");
                params.put("categories",categories_array);
                // The language is sent as an id from HelperMethods, not as the display name.
                params.put("language",HelperMethods.getLangugaeID(CategoryActivity.this));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read when the request is sent; without a token, no Authorization
                // header is added.
                String token = (String) Paper.book().read("access_token");

                Map<String, String> headers = new HashMap<String, String>();
                // Add headers here
                if (token != null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        requestQueue.add(putRequest);
    }

    private void loadCategory() {
        progress_bar.setVisibility(View.VISIBLE);
        // Creates the queue only if updateProfileSettings or an earlier load has not already done
        // so.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        final StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://www.dorvovik.com/api/v1/get_sub_category",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // re-decode the body, which Volley read as ISO-8859-1, as UTF-8
                            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            // The body must be a top-level JSON array. HelperMethods receives the
                            // language and the current selected ids along with it.
                            JSONArray categoriesJsonArray = new JSONArray(response);
                            categories.addAll(HelperMethods.getCategoriesFromJson(categoriesJsonArray,selected_language,categories_id));
                        } catch (JSONException e) {
                            // On a parse failure the list stays as it was, but the adapter is
                            // still notified and the spinner hidden below.
                            e.printStackTrace();
                        }
                        categorySelectionAdapter.notifyDataSetChanged();
                        progress_bar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list stays empty and only a toast explains why.
                DorvoVikUtils.showToast(CategoryActivity.this, "Having trouble getting to Dorvovik");
                progress_bar.setVisibility(View.GONE);
            }
        });

        requestQueue.add(stringRequest);

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the language on every resume, so a change made on another screen is applied on
        // return.
        Paper.init(this);
        String lang = (String) Paper.book().read("language");
        selected_language = "";
        if (lang != null && !lang.isEmpty()) {
            selected_language = lang;
        } else {
            selected_language = "Hindi";
        }
        setLocale(HelperMethods.getLocaleLanguage(selected_language));
        // Paired with the "PAUSED" record in onPause.
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "STARTED");
    }

    @Override
    public void onItemClick1(int position) {
        // Toggles the selection: tapping id 7 adds "7", and tapping it again removes that entry.
        // remove(Object) drops only the first match.
        if (categories_id.contains(categories.get(position).getId()+""))
        {
            categories_id.remove(categories.get(position).getId()+"");
        }
        else
        {
            categories_id.add(categories.get(position).getId()+"");
        }

        try {
            // The prompt shows while fewer than three ids are selected.
            if (categories_id.size()>=3) {
                please_select_category.setVisibility(View.INVISIBLE);
            } else {
                please_select_category.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "PAUSED");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue and clearing the field prevents further sends from this screen; a
            // later call would create a new queue.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
