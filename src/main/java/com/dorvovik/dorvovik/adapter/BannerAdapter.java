/*
 * Shows a looping carousel of three fixed drawable banners. Each position maps to a banner through
 * position modulo the banner count. Tapping a banner does one of two things. The store banner
 * sends a POST that records an app-download response and opens an external store page. Any other
 * banner opens ChallengeActivity with that banner's hashtag. All instances share one static Volley
 * queue, which is created the first time a POST is needed.
 */
package com.dorvovik.dorvovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.WinnerPageActivity;
import com.dorvovik.dorvovik.activity.ChallengeActivity;

import io.paperdb.Paper;

import java.util.HashMap;
import java.util.Map;

public class BannerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Parallel to hash_text: the drawable at index i is tapped to trigger the action keyed by
     * hash_text[i], so both arrays must keep the same length and order.
     */
    private int[] banner = new int[]{R.drawable.birthday, R.drawable.maskup_india, R.drawable.arogya};
    private String[] hash_text = new String[]{"boloindyamoment", "maskupindia", "app_store"};
    private Context context;
    /**
     * Static so every adapter instance reuses one queue; it is built from the application context,
     * so it does not hold on to an activity.
     */
    private static RequestQueue requestQueue;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_banner_app, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // Repeats the banners ten times to give the carousel a long scroll, e.g. 3 banners give 30
        // items, and position 4 shows index 4 % 3 = 1.
        return 10 * banner.length;
    }

    public class ViewHolder extends BaseViewHolder {

        ImageView banner_image;

        public ViewHolder(View itemView) {
            super(itemView);
            banner_image = (ImageView) itemView.findViewById(R.id.banner_image);
        }

        @Override
        protected void clear() {
            banner_image.setImageDrawable(null);
        }


        @Override
        public void onBind(int position) {
            // The base onBind records the position and calls clear first, so the old image is
            // dropped before the new resource is set.
            super.onBind(position);

            banner_image.setImageResource(banner[position % banner.length]);
            banner_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the position passed to this bind, not a live adapter
                    // position.
                    if (position != RecyclerView.NO_POSITION) {
                        try {
                            // Position 5 gives 5 % 3 = 2, the store entry, which takes this
                            // branch.
                            if (hash_text[position % banner.length].equals("app_store")) {
                                // The POST is only enqueued here, so the store page opens at once
                                // without waiting for the server reply.
                                app_update();
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=nic.goi.aarogyasetu")));
                            } else {
                                if (hash_text[position % banner.length].equals("lockdownandchill"))
                                    context.startActivity(new Intent(context, WinnerPageActivity.class));
                                else
                                    context.startActivity(new Intent(context, ChallengeActivity.class).putExtra("hash", hash_text[position % banner.length]).putExtra("from_banner", "yes"));
                            }

                        } catch (Exception e) {
                            // Failures such as an ActivityNotFoundException when nothing can
                            // handle the intent are printed instead of crashing the click.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * POSTs a fixed form body (term, response_type) to the banner-response endpoint. The reply
         * body is ignored, and failures go to DorvoVikUtils.showVolleyError.
         */
        private void app_update() {
            try {
                // Lazy creation: only the first tap on the store banner builds the shared queue.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
                RequestQueue queue = requestQueue;
                String url = "https://www.sample-app.example/api/v1/save_banner_response/";

                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        DorvoVikUtils.showVolleyError(error);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Volley calls getHeaders when it sends the request, so the token is read
                        // from Paper storage at send time; Paper must be initialised before the
                        // read.
                        Paper.init(context);
                        String token = Paper.book().read("access_token");
                        Map<String, String> headers = new HashMap<String, String>();
                        // With no stored token, or an empty one, the request goes out without an
                        // Authorization header.
                        if (token != null && !token.isEmpty()) {
                            headers.put("Authorization", "Bearer " + token);
                        }
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("term", "arogya_setu");
                        params.put("response_type", "app_download");
                        return params;
                    }
                };

                queue.add(stringRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
