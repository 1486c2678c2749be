package com.dorvovik.dorvovik.landing;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.adapter.CommentArrayAdapter;
import com.dorvovik.dorvovik.full_screen_with_up_next.UpNextFragment;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.vertical_player_recycler.PlayerAdapter;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.exoplayer2.Player;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import io.paperdb.Paper;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandingActivity extends AppCompatActivity implements UpNextFragment.VideoClickListener, PlayerAdapter.OnItemClickListener,
        DwonloadVideoService.OnProgressUpdateListener,
        CommentArrayAdapter.CommentDeleteListener, CommentArrayAdapter.CommentReplyListener,
        Player.EventListener, View.OnClickListener, LoginFragment.LoginFragmentListener, CommentArrayAdapter.ShowLoginListener,
        UploadVideoService.OnProgressUpdateListener{

    private EditText edit_title_et;
    private PlayerAdapter playerAdapter;
    private CommentArrayAdapter commentArrayAdapter;
    private boolean showingDialog;

    private String user_ip;

    private String TAG = "popularVideoPl";
    private LoginFragment loginFragment;
    RequestQueue requestQueue;
    LoginButton loginButton;
    String user_id = "";
    String selected_language_id;
    Button close;
    private boolean isLoggedIn;
    private String auth;



    @Override
    public void phoneNumberLogin(String phone_number, String otp) {
        requestQueue = Volley.newRequestQueue(LandingActivity.this);

        Log.d(TAG, "phoneNumberLogin: ");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/api/v1/otp/verify/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: login");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("message")) {
                                switch (jsonObject.getString("message")){
                                    case "User created":
                                        Log.d(TAG, "onResponse: 0");
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject,"access_token");
                                        sentFirebaseToken(jsonObject.getString("access_token"));
                                        if (jsonObject.has("user")) {
                                            JSONObject userJson = jsonObject.getJSONObject("user");
                                            if (userJson.has("userprofile")) {
                                                JSONObject userProfileJson = userJson.getJSONObject("userprofile");
                                                if (userProfileJson.has("user")) {
                                                    Paper.book().write("user_id", userProfileJson.getString("user"));
                                                    user_id = userProfileJson.getString("user");
                                                }
                                            }
                                        }
                                        isLoggedIn = true;
                                        if (playerAdapter != null)
                                            playerAdapter.setAuth(auth);
                                        Paper.book().write("guest_user", "");
                                        if (loginFragment != null)
                                            loginFragment.dismiss();
                                        try {
                                            edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (commentArrayAdapter != null)
                                                commentArrayAdapter.setLoggedIn(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        saveReferCode();
                                        break;
                                    case "User Logged In":
                                        Log.d(TAG, "onResponse: 1");
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject,"access_token");
                                        sentFirebaseToken(jsonObject.getString("access_token"));
                                        if (jsonObject.has("user")) {
                                            JSONObject userJson = jsonObject.getJSONObject("user");
                                            if (userJson.has("userprofile")) {
                                                JSONObject userProfileJson = userJson.getJSONObject("userprofile");
                                                if (userProfileJson.has("name")) {
                                                    Paper.book().write("name", userProfileJson.getString("name"));
                                                }
                                                if (userProfileJson.has("user")) {
                                                    Paper.book().write("user_id", userProfileJson.getString("user"));
                                                    userProfileJson.getString("user");
                                                }
                                                if (userProfileJson.has("profile_pic")) {
                                                    Paper.book().write("user_image", userProfileJson.getString("profile_pic"));
                                                }
                                                if (userProfileJson.has("d_o_b")) {
                                                    Paper.book().write("d_o_b", userProfileJson.getString("d_o_b"));
                                                }
                                                if (userProfileJson.has("sub_category")) {
                                                    JSONArray jsonArray = userProfileJson.getJSONArray("sub_category");
                                                    String user_categories = "";
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        user_categories = user_categories + jsonArray.get(i).toString() +",";
                                                    }
                                                    Paper.book().write("categories", user_categories);
                                                }
                                                String language = JsonUtils.getStringValueFromJsonKey(userProfileJson, "language");
                                                switch (language){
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
                                        if (playerAdapter != null)
                                            playerAdapter.setAuth(auth);
                                        Paper.book().write("guest_user", "");
                                        if (loginFragment != null)
                                            loginFragment.dismiss();
                                        try {
                                            edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (commentArrayAdapter != null)
                                                commentArrayAdapter.setLoggedIn(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "OTP Validated":
                                        Log.d(TAG, "onResponse: 2");
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject,"access_token");
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        isLoggedIn = true;
                                        if (playerAdapter != null)
                                            playerAdapter.setAuth(auth);
                                        Paper.book().write("guest_user", "");
                                        if (loginFragment != null)
                                            loginFragment.dismiss();
                                        try {
                                            edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (commentArrayAdapter != null)
                                                commentArrayAdapter.setLoggedIn(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        break;
                                    default:
                                        showToast("Please Try Again.");
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        if (playerAdapter != null)
                            playerAdapter.setAuth(auth);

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

                    String result = null;
                    try {
                        result = new String(error.networkResponse.data,
                                "UTF-8");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String message = jsonObject.getString("message");
                            showToast(message);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        Log.e("error_message", "showVolleyError: "+ result);
                    } catch (UnsupportedEncodingException en) {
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

                String selected_language_id;
                String selected_language = (String) Paper.book().read("language");
                if (selected_language == null || selected_language.isEmpty()) {
                    selected_language = "Hindi";
                }
                switch (selected_language) {
                    case "English":
                        selected_language_id = "1";
                        break;
                    case "Hindi":
                        selected_language_id = "2";
                        break;
                    case "Tamil":
                        selected_language_id = "3";
                        break;
                    case "Telugu":
                        selected_language_id = "4";
                        break;
                    case "Bengali":
                        selected_language_id = "5";
                        break;
                    case "Kannada":
                        selected_language_id = "6";
                        break;
                    case "Malayalam":
                        selected_language_id = "7";
                        break;
                    case "Gujrati":
                        selected_language_id = "8";
                        break;
                    case "Marathi":
                        selected_language_id = "9";
                        break;
                    case "Punjabi":
                        selected_language_id = "10";
                        break;
                    case "Oriya":
                        selected_language_id = "11";
                        break;
                    default:
                        selected_language_id = "2";
                }
                Map<String, String> params = new HashMap<>();
                params.put("mobile_no",phone_number);
                params.put("otp",otp);
                params.put("language",selected_language_id); //1 for english
                params.put("dev_id", FirebaseInstanceId.getInstance().getToken());
                String utm_source = (String) Paper.book().read("utm");
                if (utm_source != null && !utm_source.isEmpty())
                    params.put("click_id", utm_source);
                params.put("user_ip", user_ip);
                Log.d(TAG, "getParams: ");
                return params;            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                int mStatusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    
    @Override
    public void facebookLogin() {
        if (loginFragment != null) {
            loginFragment.dismiss();
            loginFragment = null;
        }
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loginButton.performClick();
    }

    @Override
    public void close() {
        showingDialog = false;
    }

    private void loadUserProfile(AccessToken newAccessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                newAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            try {
                                requestQueue = Volley.newRequestQueue(LandingActivity.this);
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/api/v1/fb_profile_settings/",
                                        new Response.Listener<String>() {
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
                                                        if (jsonObject.has("user")) {
                                                            JSONObject userJson = jsonObject.getJSONObject("user");
                                                            if (userJson.has("userprofile")) {
                                                                JSONObject userProfileJson = userJson.getJSONObject("userprofile");
                                                                if (userProfileJson.has("name")) {
                                                                    Paper.book().write("name", userProfileJson.getString("name"));
                                                                }
                                                                if (userProfileJson.has("user")) {
                                                                    Paper.book().write("user_id", userProfileJson.getString("user"));
                                                                }
                                                                if (userProfileJson.has("profile_pic")) {
                                                                    Paper.book().write("user_image", userProfileJson.getString("profile_pic"));
                                                                }
                                                                if (userProfileJson.has("d_o_b")) {
                                                                    Paper.book().write("d_o_b", userProfileJson.getString("d_o_b"));
                                                                }
                                                                if (userProfileJson.has("sub_category")) {
                                                                    JSONArray jsonArray = userProfileJson.getJSONArray("sub_category");
                                                                    String user_categories = "";
                                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                                        user_categories = user_categories + jsonArray.get(i).toString() + ",";
                                                                    }
                                                                    Paper.book().write("categories", user_categories);
                                                                }
                                                            }
                                                        }
                                                        isLoggedIn = true;
                                                        Paper.book().write("guest_user", "");
                                                        if (loginFragment != null)
                                                            loginFragment.dismiss();
                                                        if (playerAdapter != null)
                                                            playerAdapter.setAuth(auth);
                                                        try {
                                                            edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            if (commentArrayAdapter != null)
                                                                commentArrayAdapter.setLoggedIn(true);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                                                            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (jsonObject.getString("message").equals("User created")) {
                                                            saveReferCode();
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    showToast("Please Try Again.");
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        try {
                                            if (error == null || error.networkResponse == null) {
                                                showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                                Log.d("error_message", "showVolleyError: no Response");
                                                return;
                                            }

                                            String result = null;
                                            try {
                                                result = new String(error.networkResponse.data,
                                                        "UTF-8");
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    String message = jsonObject.getString("message");
                                                    showToast(message);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                Log.e("error_message", "showVolleyError: " + result);
                                            } catch (UnsupportedEncodingException en) {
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
                                        String firstname = "", lastname = "", id = "", profile_pic = "";
                                        try {
                                            if (object.has("picture")) {
                                                profile_pic = object.getString("picture");
                                            }
                                            if (object.has("first_name")) {
                                                firstname = object.getString("first_name");
                                            }
                                            if (object.has("last_name")) {
                                                lastname = object.getString("last_name");
                                            }
                                            if (object.has("id")) {
                                                id = object.getString("id");
                                            }
                                            if (object.has("name")) {
                                                firstname = object.getString("name");
                                            }
                                        } catch (JSONException e) {
                                            // keep the values read so far
                                        }
                                        JSONObject extra_data = new JSONObject();
                                        try {
                                            extra_data.put("id", id);
                                            extra_data.put("first_name", firstname);
                                            extra_data.put("last_name", lastname);
                                            extra_data.put("name", firstname + " " + lastname);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Map<String, String> params = new HashMap<>();
                                        params.put("activity", "facebook_login");
                                        params.put("profile_pic", profile_pic);
                                        params.put("name", firstname + " " + lastname);
                                        params.put("categories", "");
                                        params.put("bio", "");
                                        params.put("about", "");
                                        params.put("extra_data", String.valueOf(extra_data));
                                        params.put("refrence", "facebook");
                                        params.put("language", selected_language_id); //1 for english
                                        String utm_source = (String) Paper.book().read("utm");
                                        if (utm_source != null && !utm_source.isEmpty())
                                            params.put("click_id", utm_source);
                                        params.put("user_ip", user_ip);

                                        return params;
                                    }

                                    @Override
                                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                        int mStatusCode = response.statusCode;
                                        return super.parseNetworkResponse(response);
                                    }
                                };
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                        120000,
                                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                requestQueue.add(stringRequest);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
