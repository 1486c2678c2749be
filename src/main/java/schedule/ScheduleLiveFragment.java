/*
 * Shows the signed-in user's next scheduled live on a screen that sits over the own-profile page.
 * onCreateView binds the views and the two buttons, onResume calls load, load sends one GET
 * through a queue the fragment keeps, and its callbacks hand a parsed LiveSchedule, or null, to
 * show. show switches between the title-and-time pair and the empty note. onDestroy stops and
 * drops the queue.
 */
package schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.bolo_new.ui.upcomingLive.scheduleList.CreateScheduleLive;

import org.json.JSONObject;

import java.util.Map;

import live.LiveSchedule;
import prefs.UserPrefs;
import config.AppConstants;

/**
 * The signed-in user's scheduled live, shown over the own-profile page: the next scheduled live
 * (title and start) or a note that none is scheduled, and a button that opens the screen to
 * schedule one. Loaded with GET get_scheduled_live/?user_id=, reply {"scheduled_live": {...} |
 * null}. The back arrow closes it.
 */
public class ScheduleLiveFragment extends Fragment {

    private TextView titleText;
    private TextView timeText;
    private TextView emptyText;
    /**
     * Created on the first load and reused by every later load of this fragment.
     */
    private RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_schedule_live, container, false);
        titleText = root.findViewById(R.id.tv_scheduled_title);
        timeText = root.findViewById(R.id.tv_scheduled_time);
        emptyText = root.findViewById(R.id.tv_empty);
        // popBackStack closes this screen only when it was added to the parent's back stack.
        root.findViewById(R.id.iv_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        root.findViewById(R.id.btn_schedule).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), CreateScheduleLive.class)));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning from CreateScheduleLive shows a
        // live scheduled there.
        load();
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    private void load() {
        String url = AppConstants.baseUrl + "api/v1/" + "get_scheduled_live/?user_id="
                + UserPrefs.getUserId(requireContext());
        // The application context is captured here so getHeaders, which Volley calls later, does
        // not need requireContext, which throws once the fragment is detached.
        android.content.Context context = requireContext().getApplicationContext();
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            // The reply can arrive after the view is gone; it is then dropped.
            if (getView() == null) {
                return;
            }
            LiveSchedule schedule = null;
            try {
                // optJSONObject gives null both for a missing key and for a JSON null, so either
                // case, like a parse failure, leaves schedule null and shows the empty note.
                JSONObject scheduled = new JSONObject(response).optJSONObject("scheduled_live");
                schedule = scheduled == null ? null : LiveSchedule.fromJson(scheduled);
            } catch (Exception e) {
                e.printStackTrace();
            }
            show(schedule);
        }, error -> {
            DorvoVikUtils.showVolleyError(error);
            // A failed request still shows the empty note, but only while the view exists.
            if (getView() != null) {
                show(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(context);
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request);
    }

    private void show(LiveSchedule schedule) {
        // A schedule without a start time is treated as no schedule.
        boolean scheduled = schedule != null && schedule.scheduledTime != null;
        emptyText.setVisibility(scheduled ? View.GONE : View.VISIBLE);
        titleText.setVisibility(scheduled ? View.VISIBLE : View.GONE);
        timeText.setVisibility(scheduled ? View.VISIBLE : View.GONE);
        if (scheduled) {
            titleText.setText(schedule.title);
            // Day, short month name, year, then the time on a 12-hour clock with AM or PM.
            timeText.setText(DateFormat.format("dd MMM yyyy, hh:mm a", schedule.scheduledTime));
        }
    }
}
