/*
 * Lets the user pick interest categories and an app language, then saves both locally and on the
 * server. onCreateView finds the views, reads the cached category ids and language, and starts
 * loadCategory, which fills the grid from a GET response or shows an error card with a refresh
 * button. Tapping a grid item toggles its id in category_ids through onItemClick1. Choosing a
 * spinner entry runs chooseLanguage, which stores the name and calls changeButtonState to sync the
 * spinner, the resource locale and the push topic. The submit button runs updateProfileSettings,
 * which stops when fewer than three ids are selected, and otherwise posts them with the language
 * and then opens ForYouActivity in a new task.
 */
package com.dorvovik.dorvovik.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.adapter.CategorySelectionAdapter;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AdvanceSettingFragment extends Fragment implements CategorySelectionAdapter.OnItemClickListener {

    User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    Toast toast;

    RecyclerView category_selection_rv;
    private ArrayList<Category> categories;
    CategorySelectionAdapter categorySelectionAdapter;

    StringRequest stringRequest;
    RequestQueue requestQueue;

    private Context context;

    /**
     * Selected category ids, loaded from the cache in onCreateView. onItemClick1 adds and removes
     * entries, loadCategory passes the list to the JSON parser, and updateProfileSettings joins it
     * for saving and posting.
     */
    private ArrayList<String> category_ids;

    Button submit_settings;

    /**
     * Custom toast view; it stays null when inflating it in onCreateView throws, and then
     * showToast falls back to a plain text toast.
     */
    View layout;

    ProgressBar progress_bar;

    HelperMethods helperMethods;

    Spinner language_spinner;

    /**
     * Language display name; changeButtonState only sets the spinner, locale and topic for names
     * it lists.
     */
    String selected_language;

    RelativeLayout select_language;

    /**
     * Order matters: onItemSelected uses the spinner position as an index here, changeButtonState
     * selects the same positions, and push topic numbers are the index plus one.
     */
    String[] language_array = {"English", "Hindi", "Tamil", "Telugu", "Bengali", "Kannada", "Malayalam"
    ,"Gujrati","Marathi","Punjabi","Oriya"};


    ShimmerFrameLayout shimmerFrameLayout;



    CardView error_in_fetching_data;
    Button refresh;



    public AdvanceSettingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advance_setting,container,false);
        // Paper must be initialised before chooseLanguage, updateProfileSettings or the request
        // headers read or write its book.
        Paper.init(inflater.getContext());
        context = inflater.getContext();

        // Views must be found before initializeRecycler and initializeProgressBarWithShimmer touch
        // them.
        initializeVariable(view);

        initializeRecycler();

        helperMethods = new HelperMethods();

        requestQueue = Volley.newRequestQueue(context);

        // Both cached values are read before loadCategory runs, because its response handler
        // passes them to getCategoriesFromJson.
        category_ids = helperMethods.getCategoryArrayFromCache(context);

        selected_language = helperMethods.getUserLanguageFromCache(context);

        initializeProgressBarWithShimmer();

        loadCategory();

        language_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes language_array, so the spinner's entries must be in the
                // same order as that array.
                chooseLanguage(language_array[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submit_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateProfileSettings();
            }
        });

        // Applies the cached language to the spinner, the locale and the push topics once at
        // start-up.
        changeButtonState();

        select_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row opens the spinner's dropdown, not just the spinner itself.
                language_spinner.performClick();
            }
        });



        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry path after a failed load: hide the error card, restart the loader and
                // fetch again.
                error_in_fetching_data.setVisibility(View.GONE);
                initializeProgressBarWithShimmer();
                loadCategory();
            }
        });


        try{
            // Inflated once here for showToast; container may be null or lack toast_root, so any
            // exception is caught and layout stays null.
            layout = getLayoutInflater().inflate(R.layout.custom_toast_layout, (ViewGroup) container.findViewById(R.id.toast_root));
        }catch(Exception e){
            e.printStackTrace();
        }

        return  view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue created in onCreateView; a new queue is made when the view is created
        // again.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void initializeVariable(View view) {
        category_selection_rv = view.findViewById(R.id.category_selection_rv);
        submit_settings = view.findViewById(R.id.submit_settings);
        progress_bar = view.findViewById(R.id.progress_bar);
        language_spinner = view.findViewById(R.id.language_spinner);
        select_language = view.findViewById(R.id.select_language);


        shimmerFrameLayout = view.findViewById(R.id.shimmer_placeholder);

        error_in_fetching_data = view.findViewById(R.id.error_in_fetching_data);
        refresh = view.findViewById(R.id.refresh);

    }


    private void initializeRecycler(){

        categories = new ArrayList<>();

        categorySelectionAdapter = new CategorySelectionAdapter(categories,context);
        // Dark mode uses a single-column grid, otherwise three columns.
        if(CacheUtils.isDarkMode(context)){
            category_selection_rv.setLayoutManager(new GridLayoutManager(context,1));
        }else{
            category_selection_rv.setLayoutManager(new GridLayoutManager(context,3));
        }

        category_selection_rv.setAdapter(categorySelectionAdapter);
        // Taps on grid items reach onItemClick1 on this fragment.
        categorySelectionAdapter.setOnItemClicklistener(this);

    }



    /**
     * Paired with stopProgressBarAndShimmer, which both response paths of loadCategory call.
     */
    private void initializeProgressBarWithShimmer() {
        shimmerFrameLayout.startShimmer();
        progress_bar.setVisibility(View.VISIBLE);
    }
    private void loadCategory() {

        stringRequest = new StringRequest(Request.Method.GET, "https://www.video-app.example/api/v1/get_sub_category",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            // Clearing first keeps a refresh from appending a second copy of the
                            // categories to the previous load.
                            categories.clear();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // Volley decodes the body as ISO-8859-1; read it again as UTF-8
                        try {
                            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // If the body is not a JSON array the list stays empty, but the adapter is
                        // still notified and the loader is still stopped.
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            categories.addAll(helperMethods.getCategoriesFromJson(jsonArray,selected_language,category_ids));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        categorySelectionAdapter.notifyDataSetChanged();
                        stopProgressBarAndShimmer();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The error card's refresh button restarts the loader and calls loadCategory
                // again.
                error_in_fetching_data.setVisibility(View.VISIBLE);

                stopProgressBarAndShimmer();

            }
        });

        requestQueue.add(stringRequest);


    }

    private void stopProgressBarAndShimmer() {

        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.setVisibility(View.INVISIBLE);
        progress_bar.setVisibility(View.GONE);

    }


    /**
     * Stores the name under the Paper key language so it persists, then re-applies it through
     * changeButtonState.
     */
    public void chooseLanguage(String language)
    {
        selected_language = language;
        Paper.book().write("language", selected_language);
        changeButtonState();
    }






    /**
     * Kept as a field because it is built up by reassignment here and read later by getParams when
     * Volley builds the POST body.
     */
    String categories_array_string;
    private void updateProfileSettings() {
            // With two ids selected the toast is shown and nothing is saved or sent; with three or
            // more the save goes ahead.
            if(category_ids!=null && category_ids.size()<3 && context!=null){
                showToast(context.getResources().getString(R.string.please_select_atleast_3_categories_to_start));
                return;
            }

        // Joins the ids with commas: ids 4, 9 and 12 build 4,9,12, and cutting the trailing comma
        // gives 4,9,12; an empty list stays an empty string.
        categories_array_string = "";
        for(String categoryID:category_ids){
            categories_array_string = categories_array_string+categoryID+",";
        }
        if(categories_array_string.length()>0)
            categories_array_string = categories_array_string.substring(0,categories_array_string.length()-1);

        // Saved locally before the request, so the choice is kept whether the POST succeeds or
        // fails.
        Paper.book().write("categories", categories_array_string);

        progress_bar.setVisibility(View.VISIBLE);

        stringRequest = new StringRequest(Request.Method.POST, "https://www.video-app.example/api/v1/fb_profile_settings/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // NEW_TASK with CLEAR_TASK starts ForYouActivity as the root of a fresh
                        // task and removes the activities beneath it; the error path does the
                        // same, so the user moves on either way.
                        Intent intent = new Intent(context, ForYouActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        progress_bar.setVisibility(View.GONE);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Intent intent = new Intent(context, ForYouActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                progress_bar.setVisibility(View.GONE);

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("activity","settings_changed");
                params.put("categories", categories_array_string);
                // The language id comes from HelperMethods, not from selected_language directly.
                params.put("language", helperMethods.getLangugaeID(context));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Bearer header is only sent when a non-empty access_token is stored.
                String x = (String)Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (x != null && !x.isEmpty()) {
                    headers.put("Authorization", "Bearer " + x);
                }

                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Delegates unchanged to StringRequest.
                return super.parseNetworkResponse(response);
            }
        };

        requestQueue.add(stringRequest);

    }

    private void changeButtonState() {
        // Maps the name to its language_array position and locale code; a name not listed here
        // leaves both unchanged.
        switch(selected_language){
            case "Hindi": {
                language_spinner.setSelection(1);
                setLocale("hi");
                break;
            }
            case "Tamil": {
                language_spinner.setSelection(2);
                setLocale("ta");
                break;
            }
            case "Telugu": {
                setLocale("te");
                language_spinner.setSelection(3);
                break;
            }
            case "Bengali": {
                setLocale("bn");
                language_spinner.setSelection(4);
                break;
            }
            case "Kannada": {
                setLocale("kn");
                language_spinner.setSelection(5);
                break;
            }
            case "Malayalam": {
                setLocale("ml");
                language_spinner.setSelection(6);
                break;
            }
            case "Gujrati": {
                setLocale("gu");
                language_spinner.setSelection(7);
                break;
            }
            case "Marathi": {
                setLocale("mr");
                language_spinner.setSelection(8);
                break;
            }
            case "Punjabi": {
                setLocale("pa");
                language_spinner.setSelection(9);
                break;
            }
            case "Oriya": {
                setLocale("or");
                language_spinner.setSelection(10);
                break;
            }
            case "English": {
                language_spinner.setSelection(0);
                setLocale("en");
                break;
            }
        }


        try{

            // All eleven language topics are dropped first, so only the chosen one is subscribed
            // afterwards.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_1");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_2");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_3");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_4");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_5");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_6");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_7");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_8");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_9");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_10");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_11");



            // The topic number is the language_array index plus one: Tamil, index 2, gets topic 3.
            // Hindi, index 1, has no case and reaches topic 2 through default, as does any
            // unlisted name.
            switch (selected_language){

                case "English":{
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_1");
                    break;
                }
                case "Tamil":{
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_3");
                    break;
                }
                case "Telugu":{
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_4");
                    break;
                }
                case "Bengali":{
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_5");
                    break;
                }
                case "Kannada":{
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_6");
                    break;
                }
                case "Malayalam":{
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_7");
                    break;
                }case "Gujrati":{
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_8");
                    break;
                }
                case "Marathi":{
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_9");
                    break;
                }
                case "Punjabi":{
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_10");
                    break;
                }
                case "Oriya":{
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_11");
                    break;
                }
                default:{
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_2");
                    break;
                }

            }

        }catch(Exception e){
            e.printStackTrace();
        }



    }


    /**
     * Uses the custom layout when it was inflated, 200 px above the bottom edge, and a plain text
     * toast otherwise.
     */
    private void showToast(String message){
        if(layout!=null){
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(message);
            toast = new Toast(context.getApplicationContext());
            toast.setGravity(Gravity.BOTTOM, 0,200);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
        }else{
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Puts the locale on this fragment's resources and updates them, so strings read afterwards,
     * such as the three-categories toast, use the chosen language; getResources needs the fragment
     * to be attached.
     */
    private void setLocale(String localeName) {
        Locale myLocale = new Locale(localeName);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }

    /**
     * Toggles the tapped category's id: a present id is removed and passed to Jarvis
     * setInterest_removed, an absent one is added and passed to setInterest_added. The adapter is
     * not notified here.
     */
    @Override
    public void onItemClick1(int position) {
        if(category_ids.contains(categories.get(position).getId())){
            category_ids.remove(categories.get(position).getId());
            Jarvis.getInstance(context).setInterest_removed(categories.get(position).getId());
        }
        else{
            category_ids.add(categories.get(position).getId());
            Jarvis.getInstance(context).setInterest_added(categories.get(position).getId());
        }
    }

}
