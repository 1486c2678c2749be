/*
 * Shows the signed-in user's video activity figures: videos, views, playtime, earnings, likes,
 * shares, comments and more. All of them come from one POST endpoint called with different
 * filters. onCreate binds the views, applies the light or dark look and works out the current and
 * previous month. It then issues three requests through one shared Volley queue: a summary for the
 * selected filter, the previous month, and the current month so far. Each reply is parsed into a
 * JSONObject that the setter methods read by key. Radio buttons switch between lifetime, month and
 * custom-range filters, which are kept in string fields. Four cards flip between the summary and
 * previous-month figures, using flag fields and the stored JSON objects.
 */
package com.dorvovik.dorvovik;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.MonthYearPickerDialog;
import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every tappable view and as the date-set listener for the
 * month picker. Taps are dispatched on view id, and picked months arrive through onDateSet.
 */
public class BoloActionBreakdownActivity extends AppCompatActivity implements
    View.OnClickListener,
    DatePickerDialog.OnDateSetListener {

    public static final String TAG = "BoloActionBreakdown";

    /**
     * Bounds of the current month up to yesterday, in day-month-year form with an unpadded month.
     * getCurrMonth fills them and only fetchCurrMonthData sends them.
     */
    String curr_mon_start_date;
    String curr_mon_end_date;
    boolean isStartMonth;
    /**
     * Custom range chosen in the date dialog, as "day-month-year" without zero padding. Each is an
     * empty string when the range filter is not in use, and it is sent as is.
     */
    String start_date ;
    String end_date;
    /**
     * Month picked in the month picker, as "1" to "12", and its four-digit year. Both are empty
     * when no month filter applies.
     */
    String month;
    String year;

    /**
     * One flip-in and one flip-out set per card, each bound to its own card by setTarget in
     * onCreate.
     */
    AnimatorSet animFlipIn_vid;
    AnimatorSet animFlipIn_views;
    AnimatorSet animFlipIn_playtime;
    AnimatorSet animFlipIn_earnings;

    AnimatorSet animFlipOut_vid;
    AnimatorSet animFlipOut_views;
    AnimatorSet animFlipOut_playtime;
    AnimatorSet animFlipOut_earnings;

    /**
     * True while a card shows the summary from fetchData, false while it shows the previous month.
     * The flip methods toggle these flags and setTop4Metrics reads them.
     */
    boolean isVidLifetime;
    boolean isViewsLifetime;
    boolean isPlaytimeLifetime;
    boolean isEarningLifetime;

    String selectedDate;
    /**
     * Short month labels indexed by zero-based month number, so 0 gives "Jan".
     */
    String[] months;

    /**
     * Previous calendar month as "1" to "12" and its year, set by getPrevMonth and sent as month
     * and year by fetchPrevMonthData.
     */
    String prev_month;
    String prev_year;
    RelativeLayout
            rl_total_vid,
            rl_monetized_vid,
            rl_total_views,
            rl_total_comments,
            rl_total_likes,
            rl_total_shares,
            rl_unmoderated_vid,
            rl_earnings,
            rl_total_videos_playtime,
            rl_user_timespent,
            rl_unmonetized_videos,
            rl_boloactions,
            rl_total_vids_2,
            rl_total_views_2,
            rl_total_playtime_2,
            rl_total_earnings_2;

    TextView
            tv_select_month,
            tv_monetized_vid,
            tv_total_views,
            tv_total_vid,
            tv_total_comments,
            tv_total_likes,
            tv_total_shares,
            tv_unmoderated_vid,
            tv_money_earned,
            tv_earnings_of_this_month,
            tv_user_timespent_count,
            tv_vid_playtime_count,
            tv_unmonetized_vid_count,
            tv_boloactions_number,
            tv_total_earnings_count,
            tv_prev_month_vid,
            tv_prev_month_views,
            tv_prev_month_earnings,
            tv_prev_month_playtime;
    ImageView
            iv_flip_earnings,
            iv_flip_vid,
            iv_flip_views,
            iv_flip_playtime;
    ProgressBar progressBar;
    /**
     * Created on first use by whichever fetch method runs first, then shared by all three.
     */
    RequestQueue requestQueue;
    Button bt_date_filter_apply;
    Button bt_month_filter_apply;

    LinearLayout
            ll_date_select,
            ll_month_select;

    TextView
            tv_start_date,
            tv_end_date;

    /**
     * The date dialog that is currently open, rebuilt on every tap; the OK and cancel listeners
     * dismiss it through this field.
     */
    Dialog dialog1;
    RadioGroup
            rg_dates;
    RadioButton
            rb_custom_dates,
            rb_lifetime,
            rb_monthly;

    TextView
        tv_vids_lifetime,
        tv_vids_last_mon,
        tv_vids_curr_mon,
        tv_playtime_lifetime,
        tv_playtime_last_mon,
        tv_playtime_curr_mon,
        tv_views_lifetime,
        tv_views_last_mon,
        tv_views_curr_mon;

    TextView tv_dialog_header;
    /**
     * lifetimeObj holds the latest fetchData reply, whatever filter it used; prevMonthObj holds
     * the previous month and currMonthObj the current month so far. The flip callbacks read the
     * first two.
     */
    JSONObject lifetimeObj;
    JSONObject prevMonthObj;
    JSONObject currMonthObj;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Paper is initialized before the first Paper.book() read, which happens in the request
        // header builders.
        Paper.init(this);

        // The theme must be set before setContentView so that the inflated layout picks up the
        // dark or light style.
        if(CacheUtils.isDarkMode(this)){
            Log.d(TAG, "onCreate: dark mode = true");
            setTheme(R.style.darkTheme);
        }else {
            Log.d(TAG, "onCreate: dark mode = true");
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_bolo_action_breakdown_3);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // All four flip cards start on their summary face.
        isVidLifetime=true;
        isViewsLifetime=true;
        isPlaytimeLifetime=true;
        isEarningLifetime=true;

        rl_total_vid                = (RelativeLayout)findViewById(R.id.rl_total_vids);
        rl_monetized_vid            = (RelativeLayout)findViewById(R.id.rl_monetized_videos);
        rl_total_views              = (RelativeLayout)findViewById(R.id.rl_total_views);
        rl_total_comments           = (RelativeLayout)findViewById(R.id.rl_total_comments);
        rl_total_likes              = (RelativeLayout)findViewById(R.id.rl_total_likes);
        rl_total_shares             = (RelativeLayout)findViewById(R.id.rl_total_shares);
        rl_unmoderated_vid          = (RelativeLayout)findViewById(R.id.rl_unmoderated_vids);
        rl_earnings                 = (RelativeLayout)findViewById(R.id.rl_earnings);
        rl_total_videos_playtime    = (RelativeLayout)findViewById(R.id.rl_total_videos_playtime);
        rl_user_timespent           = (RelativeLayout)findViewById(R.id.rl_user_timespent);
        tv_select_month             = (TextView)      findViewById(R.id.tv_select_month);

        rl_unmonetized_videos       = (RelativeLayout)findViewById(R.id.rl_unmonetized_videos);
        rl_boloactions              = (RelativeLayout)findViewById(R.id.rl_boloactions);
        rl_total_vids_2             = (RelativeLayout)findViewById(R.id.rl_total_vids_2);
        rl_total_views_2            = (RelativeLayout)findViewById(R.id.rl_total_views_2);
        rl_total_playtime_2         = (RelativeLayout)findViewById(R.id.rl_total_playtime_2);
        rl_total_earnings_2         = (RelativeLayout)findViewById(R.id.rl_total_earnings_2);

        tv_total_vid                = (TextView)      findViewById(R.id.tv_total_vid_count);
        tv_monetized_vid            = (TextView)      findViewById(R.id.tv_monetized_vid_count);
        tv_total_views              = (TextView)      findViewById(R.id.tv_total_views_count);
        tv_total_comments           = (TextView)      findViewById(R.id.tv_total_comments_count);
        tv_total_likes              = (TextView)      findViewById(R.id.tv_total_likes_count);
        tv_total_shares             = (TextView)      findViewById(R.id.tv_total_share_count);
        tv_unmoderated_vid          = (TextView)      findViewById(R.id.tv_unmoderated_count);
        tv_money_earned             = (TextView)      findViewById(R.id.tv_earnings_amount);
        tv_earnings_of_this_month   = (TextView)      findViewById(R.id.tv_earnings_of_this_month);
        tv_user_timespent_count     = (TextView)      findViewById(R.id.tv_user_timespent_count);
        tv_vid_playtime_count       = (TextView)      findViewById(R.id.tv_vid_playtime_count);
        tv_unmonetized_vid_count    = (TextView)      findViewById(R.id.tv_unmonetized_vid_count);
        tv_boloactions_number       = (TextView)      findViewById(R.id.tv_boloactions_number);
        tv_total_earnings_count     = (TextView)      findViewById(R.id.tv_total_earnings_count);

        tv_prev_month_vid           = (TextView)      findViewById(R.id.tv_prev_month_vid);
        tv_prev_month_views         = (TextView)      findViewById(R.id.tv_prev_month_views);
        tv_prev_month_earnings      = (TextView)      findViewById(R.id.tv_prev_month_earning);
        tv_prev_month_playtime      = (TextView)      findViewById(R.id.tv_prev_month_playtime);

        iv_flip_earnings            = (ImageView)findViewById(R.id.iv_flip_earnings);
        iv_flip_vid                 = (ImageView)findViewById(R.id.iv_flip_vid);
        iv_flip_views               = (ImageView)findViewById(R.id.iv_flip_views);
        iv_flip_playtime            = (ImageView)findViewById(R.id.iv_flip_playtime);

        ll_date_select              =(LinearLayout)findViewById(R.id.ll_date_select);
        ll_month_select             =(LinearLayout)findViewById(R.id.ll_month_select);

        tv_start_date               =(TextView)findViewById(R.id.tv_start_date);
        tv_end_date                 =(TextView)findViewById(R.id.tv_end_date);
        bt_date_filter_apply        =(Button)findViewById(R.id.bt_date_filter_apply);
        bt_month_filter_apply       =(Button)findViewById(R.id.bt_month_filter_apply);
        progressBar                 =(ProgressBar)findViewById(R.id.progress_bar);

        rg_dates                    =(RadioGroup  )findViewById(R.id.rg_dates   );
        rb_custom_dates             =(RadioButton )findViewById(R.id.rb_custom_dates);
        rb_lifetime                 =(RadioButton )findViewById(R.id.rb_lifetime);
        rb_monthly                  =(RadioButton )findViewById(R.id.rb_monthly);

        tv_vids_lifetime            =(TextView)  findViewById( R.id.tv_vids_lifetime);
        tv_vids_last_mon            =(TextView)  findViewById( R.id.tv_vids_last_mon);
        tv_vids_curr_mon            =(TextView)  findViewById( R.id.tv_vids_curr_mon);
        tv_playtime_lifetime        =(TextView)  findViewById( R.id.tv_playtime_lifetime);
        tv_playtime_last_mon        =(TextView)  findViewById( R.id.tv_playtime_last_mon);
        tv_playtime_curr_mon        =(TextView)  findViewById( R.id.tv_playtime_curr_mon);
        tv_views_lifetime           =(TextView)  findViewById( R.id.tv_views_lifetime);
        tv_views_last_mon           =(TextView)  findViewById( R.id.tv_views_last_mon);
        tv_views_curr_mon           =(TextView)  findViewById( R.id.tv_views_curr_mon);

        tv_start_date.setOnClickListener( this );
        tv_end_date.setOnClickListener( this );
        bt_date_filter_apply.setOnClickListener( this );
        bt_month_filter_apply.setOnClickListener( this );

        rb_custom_dates.setOnClickListener( this );
        rb_lifetime.setOnClickListener( this );
        rb_monthly.setOnClickListener( this );
        tv_select_month.setOnClickListener( this );

        // Previous-month labels appear only on a card's back face, so they start hidden.
        tv_prev_month_playtime.setVisibility( View.INVISIBLE );
        tv_prev_month_views.setVisibility( View.INVISIBLE );
        tv_prev_month_vid.setVisibility( View.INVISIBLE );
        tv_prev_month_earnings.setVisibility( View.INVISIBLE );

        // OR-ing the flag keeps the existing paint flags and adds an underline.
        tv_start_date.setPaintFlags( tv_start_date.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        tv_end_date.setPaintFlags( tv_end_date.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        tv_select_month.setPaintFlags( tv_end_date.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

        // Each card gets its own pair of inflated sets because an AnimatorSet drives one target. A
        // shared set would move to whichever card called setTarget last.
        animFlipIn_vid          = (AnimatorSet) AnimatorInflater.loadAnimator( this, R.animator.flip_in);
        animFlipIn_views        = (AnimatorSet) AnimatorInflater.loadAnimator( this, R.animator.flip_in);
        animFlipIn_playtime     = (AnimatorSet) AnimatorInflater.loadAnimator( this, R.animator.flip_in);
        animFlipIn_earnings     = (AnimatorSet) AnimatorInflater.loadAnimator( this, R.animator.flip_in);

        animFlipOut_vid         = (AnimatorSet) AnimatorInflater.loadAnimator( this, R.animator.flip_out);
        animFlipOut_views       = (AnimatorSet) AnimatorInflater.loadAnimator( this, R.animator.flip_out);
        animFlipOut_playtime    = (AnimatorSet) AnimatorInflater.loadAnimator( this, R.animator.flip_out);
        animFlipOut_earnings    = (AnimatorSet) AnimatorInflater.loadAnimator( this, R.animator.flip_out);

        animFlipOut_vid.setTarget(rl_total_vid);
        animFlipIn_vid.setTarget(rl_total_vid);

        animFlipIn_views.setTarget(rl_total_views);
        animFlipOut_views.setTarget(rl_total_views);

        animFlipIn_playtime.setTarget(rl_total_videos_playtime);
        animFlipOut_playtime.setTarget(rl_total_videos_playtime);

        animFlipIn_earnings.setTarget(rl_earnings);
        animFlipOut_earnings.setTarget(rl_earnings);

        months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};

        // Camera distance is set before any flip can run, so the first rotation already uses it.
        changeCameraDistance();

        rl_total_vid.setOnClickListener( this );
        rl_total_views.setOnClickListener( this );
        rl_total_videos_playtime.setOnClickListener( this );
        rl_earnings.setOnClickListener( this );

        // Choosing lifetime mode here also clears the filter fields and queues the first fetchData
        // request.
        setViews(1);

        // This default is overwritten in both branches. Light mode pairs the grey background with
        // the black flip icon, and dark mode pairs the black gradient with the plain icon.
        int gradient = R.drawable.background_grey_curved;

        if(!CacheUtils.isDarkMode(this)){
            gradient = R.drawable.background_grey_curved;
            Glide.with(this).load( R.drawable.reverse_icon_black ).into(iv_flip_earnings);
            Glide.with(this).load( R.drawable.reverse_icon_black ).into(iv_flip_vid);
            Glide.with(this).load( R.drawable.reverse_icon_black ).into(iv_flip_views);
            Glide.with(this).load( R.drawable.reverse_icon_black ).into(iv_flip_playtime);
        }else {
            gradient = R.drawable.background_black_gradient;
            Glide.with(this).load( R.drawable.reverse_icon ).into(iv_flip_earnings);
            Glide.with(this).load( R.drawable.reverse_icon ).into(iv_flip_vid);
            Glide.with(this).load( R.drawable.reverse_icon ).into(iv_flip_views);
            Glide.with(this).load( R.drawable.reverse_icon ).into(iv_flip_playtime);
        }

        rl_total_vid.setBackground(getResources().getDrawable(gradient));
        rl_monetized_vid.setBackground(getResources().getDrawable(gradient));
        rl_total_views.setBackground(getResources().getDrawable(gradient));
        rl_total_comments.setBackground(getResources().getDrawable(gradient));
        rl_total_likes.setBackground(getResources().getDrawable(gradient));
        rl_total_shares.setBackground(getResources().getDrawable(gradient));
        rl_unmoderated_vid.setBackground(getResources().getDrawable(gradient));
        rl_earnings.setBackground(getResources().getDrawable(gradient));
        rl_total_videos_playtime.setBackground(getResources().getDrawable(gradient));
        rl_user_timespent.setBackground(getResources().getDrawable(gradient));
        rl_unmonetized_videos.setBackground(getResources().getDrawable(gradient));
        rl_boloactions.setBackground(getResources().getDrawable(gradient));
        rl_total_vids_2.setBackground(getResources().getDrawable(gradient));
        rl_total_views_2.setBackground(getResources().getDrawable(gradient));
        rl_total_playtime_2.setBackground(getResources().getDrawable(gradient));
        rl_total_earnings_2.setBackground(getResources().getDrawable(gradient));
        // These resets run after setViews(1) has already queued a request. That request reads the
        // filter fields only when Volley builds its body, and both setViews(1) and these lines
        // leave them empty.
        start_date = "";
        end_date   = "";
        month      = "";
        year       = "";
        isStartMonth=true;
        prev_month = "";
        prev_year  = "";
        curr_mon_end_date="";
        curr_mon_start_date="";

        // Empty placeholders mean a flip before the replies arrive reads an object rather than
        // null. The missing key throws JSONException, which the setters catch: the card text stays
        // as it was, or playtime shows Coming soon.
        lifetimeObj = new JSONObject();
        prevMonthObj = new JSONObject();

        // Both month ranges are computed before the fetches because their getParams methods read
        // these fields.
        getPrevMonth();
        getCurrMonth();

        // This queues a second summary request after the one from setViews(1), with the same empty
        // filters. Each reply overwrites lifetimeObj and the cards in the order the replies
        // arrive.
        fetchData();
        fetchPrevMonthData();
        fetchCurrMonthData();
    }


    /**
     * Builds the range from the first of this month to yesterday. On day 15 of month 3, start is
     * "01-3-<year>" and end is "14-3-<year>". On the 1st there is no earlier day in the month, so
     * end equals start. Calendar.MONTH is zero-based, hence the +1.
     */
    private void getCurrMonth(){
        Calendar cal = Calendar.getInstance();
        curr_mon_start_date = "01-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.YEAR);
        if(cal.get(Calendar.DAY_OF_MONTH) == 1){
            curr_mon_end_date = curr_mon_start_date;
        }else {
            curr_mon_end_date = cal.get(Calendar.DAY_OF_MONTH)-1 + "-" + (cal.get(Calendar.MONTH)+1) + "-" + cal.get(Calendar.YEAR);

        }
    }

    /**
     * Shows the month/year picker fragment. The choice comes back through onDateSet, which updates
     * the label, month and year but sends nothing until the month apply button is pressed.
     */
    private void initMonthDialog() {

        MonthYearPickerDialog monthYearPickerDialog = new MonthYearPickerDialog();
        monthYearPickerDialog.setListener(this);
        monthYearPickerDialog.show(getSupportFragmentManager(), "MonthYearPickerDialog");

    }

    /**
     * Builds a fresh dialog on each tap. OK writes the picked date into the tapped label and into
     * start_date or end_date, chosen by isStartDate; cancel discards the choice.
     */
    private void initDateDialog(TextView tv_which_date, boolean isStartDate) {
        dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_date_picker);
        tv_dialog_header = dialog1.findViewById(R.id.birthdate);
        tv_dialog_header.setText("Select Date");

        Button cancel = dialog1.findViewById(R.id.cancel);
        Button ok = dialog1.findViewById(R.id.ok);
        DatePicker date_picker = dialog1.findViewById(R.id.date_picker);
        // Dates after the present moment cannot be picked.
        date_picker.setMaxDate(System.currentTimeMillis());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int day = date_picker.getDayOfMonth();
                // DatePicker months are zero-based, so one is added: day 9 of the picker's month 0
                // becomes "9-1-<year>".
                int month = date_picker.getMonth() + 1;
                int year = date_picker.getYear();
                selectedDate = day + "-" + month + "-" + year;
                tv_which_date.setText(selectedDate);
                // Clears any error indicator on the label now that it holds a date.
                tv_which_date.setError(null);

                if(isStartDate)
                    start_date = selectedDate;
                else
                    end_date   = selectedDate;
                dialog1.dismiss();

            }
        });

        // Default preset is today. It is replaced only when the current text parses as
        // day-month-year separated by "-".
        Calendar calendar = Calendar.getInstance();
        int year  = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH     );
        int day   = calendar.get(Calendar.DAY_OF_MONTH);

        // Any text not in that form, such as a prompt string, throws here.
        // The exception is caught and the picker keeps today's date.
        try {
            // An empty label skips parsing. A label such as "14-3-<year>" splits into three parts,
            // and its month is turned back into zero-based form for updateDate.
            if (!tv_which_date.getText().toString().isEmpty()) {
                String[] date = tv_which_date.getText().toString().split("-");
                year = Integer.valueOf(date[2]);
                month = Integer.valueOf(date[1]) - 1;
                day = Integer.valueOf(date[0]);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        date_picker.updateDate(year, month, day);

        dialog1.show();

    }

    @Override
    public void onClick(View v) {

        // Every listener registered in onCreate lands here; each branch is chosen by the tapped
        // view's id.
        switch (v.getId())
        {
            case R.id.tv_start_date:
                initDateDialog(tv_start_date, true);
                break;

            case R.id.tv_end_date:
                initDateDialog(tv_end_date, false);
                break;

            // This request sends start_date and end_date. Month and year are empty, because
            // setViews(3) cleared them and the month label is invisible, so it cannot be tapped,
            // in that mode.
            case R.id.bt_date_filter_apply:
                progressBar.setVisibility(View.VISIBLE);
                fetchData();
                break;

            case R.id.rb_custom_dates:
                setViews(3);
                break;

            case R.id.rb_lifetime:
                setViews(1);
                break;

            case R.id.rb_monthly:
                setViews(2);
                break;

            // The picked month takes effect only when the month apply button is pressed.
            case R.id.tv_select_month:
                isStartMonth=false;
                initMonthDialog();
                break;

            // Clearing the range first means this request filters by month and year alone. If no
            // month was picked since the filters were last cleared, month and year go as empty
            // strings too.
            case R.id.bt_month_filter_apply:
                progressBar.setVisibility(View.VISIBLE);
                start_date = "";
                end_date   = "";
                fetchData();
                break;

            // Each of the four flip cards toggles between its summary and previous-month face.
            case R.id.rl_total_vids:
                flipVidTab();
                break;
            case R.id.rl_total_views:
                flipViewsTab();
                break;
            case R.id.rl_total_videos_playtime:
                flipPlaytimeTab();
                break;
            case R.id.rl_earnings:
                flipEarningTab();
                break;

        }
    }

    /**
     * Switches the filter mode: 1 is lifetime, 2 is month, 3 is custom range. Only mode 1 fetches
     * at once, with every filter cleared. Modes 2 and 3 clear the other mode's fields, reset their
     * labels to prompts and wait for an apply button.
     */
    private void setViews(int which_button)
    {

        switch (which_button)
        {
            case 1:
                // GONE collapses both filter rows in lifetime mode. Modes 2 and 3 use INVISIBLE
                // for the unused row, which keeps its space in the layout.
                ll_date_select.setVisibility(View.GONE);
                ll_month_select.setVisibility(View.GONE);
                // The buttons are checked here as well, so the radio state is right when this runs
                // from onCreate rather than from a tap.
                rb_lifetime.setChecked(true);
                rb_custom_dates.setChecked(false);
                rb_monthly.setChecked(false);
                start_date = "";
                end_date = "";
                month = "";
                year = "";
                fetchData();
                break;

            case 2:
                ll_date_select.setVisibility(View.INVISIBLE);
                ll_month_select.setVisibility(View.VISIBLE);
                rb_lifetime.setChecked(false);
                rb_custom_dates.setChecked(false);
                rb_monthly.setChecked(true);
                start_date = "";
                end_date = "";
                tv_select_month.setText(getResources().getString(R.string.select_month));
                break;

            case 3:
                ll_date_select.setVisibility(View.VISIBLE);
                ll_month_select.setVisibility(View.INVISIBLE);
                rb_lifetime.setChecked(false);
                rb_custom_dates.setChecked(true);
                rb_monthly.setChecked(false);
                month = "";
                year = "";
                // The prompt strings are not in day-month-year form, so initDateDialog falls back
                // to today when opened from them.
                tv_start_date.setText(getResources().getString(R.string.select_start_date));
                tv_end_date.setText(getResources().getString(R.string.select_end_date));
                break;
        }

    }

    /**
     * Receives the month picker's choice. monthOfYear is used as a zero-based index into months,
     * so 4 shows "May <year>" and stores month "5". The day argument is ignored.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        tv_select_month.setText(months[monthOfYear] + " " + year);
        month = ""+(monthOfYear+1);
        this.year = ""+year;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume bracket each foreground period with a record keyed by the simple
        // class name, "BoloActionBreakdownActivity", and the state text.
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "PAUSED");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "STARTED");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the shared queue halts its dispatch threads, so requests still pending from
        // this screen are not carried out after it is destroyed.
        if (requestQueue != null) requestQueue.stop();
    }

    /**
     * Pushes the camera back for the 3D flip, scaled by screen density so the effect looks alike
     * on different screens; at density 2.0 the distance is 16000. A short distance makes the cards
     * distort strongly while they rotate.
     */
    private void changeCameraDistance() {
        int distance = 8000;
        float scale = getResources().getDisplayMetrics().density * distance;
        rl_total_vid.setCameraDistance(scale);
        rl_total_views.setCameraDistance(scale);
        rl_total_videos_playtime.setCameraDistance(scale);
        rl_earnings.setCameraDistance(scale);
    }

    /**
     * Toggles the flag first, then starts both animations on the card. The text swap is posted 500
     * ms later and reads the flag when it runs. Two quick taps therefore post two swaps, and both
     * show the face for the final flag value.
     */
    private void flipVidTab(){
        isVidLifetime = !isVidLifetime;
        animFlipOut_vid.start();
        animFlipIn_vid.start();

        Runnable change = new Runnable () {
            @Override
            public void run() {
                // False means the back face, showing the previous-month count and its label. True
                // restores the summary count and hides the label.
                if(!isVidLifetime){
                    setVidsText(prevMonthObj);
                    tv_prev_month_vid.setVisibility( View.VISIBLE );
                }else {
                    setVidsText(lifetimeObj);
                    tv_prev_month_vid.setVisibility( View.INVISIBLE );

                }
            }
        };

        // new Handler() binds to the calling thread's looper, here the main thread, so the swap
        // runs on the UI thread.
        new Handler().postDelayed(change,500);

    }

    /**
     * Same sequence as flipVidTab, for the views card and its previous-month label.
     */
    private void flipViewsTab(){
        isViewsLifetime = !isViewsLifetime;
        animFlipOut_views.start();
        animFlipIn_views.start();

        Runnable ch = new Runnable () {
            @Override
            public void run() {
                if(!isViewsLifetime){
                    setViewsText(prevMonthObj);
                    tv_prev_month_views.setVisibility( View.VISIBLE );

                }else {
                    setViewsText(lifetimeObj);
                    tv_prev_month_views.setVisibility( View.INVISIBLE );

                }
            }
        };

        new Handler().postDelayed(ch,500);

    }

    /**
     * Same sequence for the playtime card; setPlaytimeText may show Coming soon instead of a
     * value.
     */
    private void flipPlaytimeTab(){
        isPlaytimeLifetime = !isPlaytimeLifetime;
        animFlipOut_playtime.start();
        animFlipIn_playtime.start();

        Runnable ch = new Runnable () {
            @Override
            public void run() {
                if(!isPlaytimeLifetime){
                    setPlaytimeText(prevMonthObj);
                    tv_prev_month_playtime.setVisibility( View.VISIBLE );

                }else {
                    setPlaytimeText(lifetimeObj);
                    tv_prev_month_playtime.setVisibility( View.INVISIBLE );

                }
            }
        };

        new Handler().postDelayed(ch,500);

    }

    /**
     * Same sequence for the earnings card; the value is read from the total_earn key of the chosen
     * object.
     */
    private void flipEarningTab(){
        isEarningLifetime = !isEarningLifetime;
        animFlipOut_earnings.start();
        animFlipIn_earnings.start();

        Runnable ch = new Runnable () {
            @Override
            public void run() {
                if(!isEarningLifetime){
                    setEarningText(prevMonthObj);
                    tv_prev_month_earnings.setVisibility( View.VISIBLE );

                }else {
                    setEarningText(lifetimeObj);
                    tv_prev_month_earnings.setVisibility( View.INVISIBLE );
                }
            }
        };

        new Handler().postDelayed(ch,500);

    }

    /**
     * Writes total_video_count to the main card; a missing key is logged and the previous text
     * stays in place.
     */
    private void setVidsText(JSONObject actionsObj){
        try {
            String vid_count = actionsObj.getString("total_video_count");
            tv_total_vid.setText(vid_count);
        } catch (JSONException e) {
            Log.e(TAG, "setTop4Metrics: ", e);
        }
    }

    private void setViewsText(JSONObject actionsObj){
        try {
            String view_count = actionsObj.getString("total_view_count");
            tv_total_views.setText(view_count);
        } catch (JSONException e) {
            Log.e(TAG, "setTop4Metrics: ", e);
        }
    }

    /**
     * An empty-looking playtime ("0 seconds", "null" or "") shows Coming soon in smaller, normal
     * type; any other text shows in larger bold type. A JSON null comes back from getString as
     * "null". Any exception, such as a missing key, also leads to Coming soon.
     */
    private void setPlaytimeText(JSONObject actionsObj){
        try {
            String playtime = actionsObj.getString("video_playtime");
            if (playtime.equals("0 seconds") || playtime.equals("null") || playtime.isEmpty()) {
                tv_vid_playtime_count.setText("Coming soon");
                tv_vid_playtime_count.setTextSize(21);
                tv_vid_playtime_count.setTypeface(tv_vid_playtime_count.getTypeface(), Typeface.NORMAL);
            } else {
                tv_vid_playtime_count.setText(playtime);
                tv_vid_playtime_count.setTextSize(24);
                tv_vid_playtime_count.setTypeface(tv_vid_playtime_count.getTypeface(), Typeface.BOLD);

            }
        } catch (Exception e) {
            e.printStackTrace();
            tv_vid_playtime_count.setTextSize(21);
            tv_vid_playtime_count.setText("Coming soon");
        }
    }

    /**
     * Only the exact text "0" counts as no earnings, so "0.0" would show "₹ 0.0" and "1250" shows
     * "₹ 1250" in bold. A missing key is logged and the card is left unchanged.
     */
    private void setEarningText(JSONObject actionsObj){
        try {
            String earn = actionsObj.getString("total_earn");
            if (earn.equals("0")) {
                tv_money_earned.setText("Coming soon");
                tv_money_earned.setTextSize(21);
                tv_money_earned.setTypeface(tv_money_earned.getTypeface(), Typeface.NORMAL);
            } else {
                tv_money_earned.setTextSize(24);
                tv_money_earned.setText("₹ " + earn);
                tv_money_earned.setTypeface(tv_money_earned.getTypeface(), Typeface.BOLD);

            }
        } catch (JSONException e) {
            Log.e(TAG, "setTop4Metrics: ", e);
        }

    }

    /**
     * Comparison-row variant: writes the count into the given label instead of the main card.
     */
    private void setVidsText(JSONObject actionsObj, TextView tv) {
        try {
            String vid_count = actionsObj.getString("total_video_count");
            tv.setText(vid_count);
        } catch (JSONException e) {
            Log.e(TAG, "setTop4Metrics: ", e);
        }
    }

    private void setViewsText(JSONObject actionsObj, TextView tv) {
        try {
            String view_count = actionsObj.getString("total_view_count");
            tv.setText(view_count);
        } catch (JSONException e) {
            Log.e(TAG, "setTop4Metrics: ", e);
        }
    }

    /**
     * Comparison-row variant: an empty-looking playtime shows "0" rather than Coming soon. Size
     * and weight reset to 20 and normal in both cases; only a failure switches to Coming soon at
     * size 21.
     */
    private void setPlaytimeText(JSONObject actionsObj, TextView tv) {
        try {
            String playtime = actionsObj.getString("video_playtime");
            if (playtime.equals("0 seconds") || playtime.equals("null") || playtime.isEmpty()) {
                tv.setText("0");
            } else {
                tv.setText(playtime);
            }
            tv.setTextSize(20);
            tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
            tv.setTextSize(21);
            tv.setText("Coming soon");
        }
    }

    /**
     * Posts the current filter fields and applies the reply to the lifetime comparison row, the
     * flip cards on their summary face and the remaining metric cards. It runs on start, in
     * lifetime mode and from both apply buttons.
     */
    private void fetchData(){


        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app.example/api/v1/get_user_bolo_info/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "onResponse: lifetime "+response);
                // The bar is hidden as soon as any reply arrives, even one that then fails to
                // parse.
                progressBar.setVisibility(View.INVISIBLE);

                try {
                    // The reply replaces lifetimeObj, so a later flip back to the summary face
                    // shows this result, filtered or not.
                    lifetimeObj = new JSONObject(response);

                    setVidsText(lifetimeObj, tv_vids_lifetime);
                    setPlaytimeText(lifetimeObj, tv_playtime_lifetime);
                    setViewsText(lifetimeObj, tv_views_lifetime);
                    setTop4Metrics(lifetimeObj);
                    setBottom4Metrics(lifetimeObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.getVolleyError(error, TAG);
                progressBar.setVisibility( View.INVISIBLE );
                DorvoVikUtils.showToast(BoloActionBreakdownActivity.this, getResources().getString(R.string.oops_looks_like_something_went_wrong));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The token is read from Paper on every request; without one the request goes out
                // with no Authorization header.
                String access_token = (String) Paper.book().read("access_token");

                HashMap<String, String> headers = new HashMap<String, String>();
                if(access_token!=null && !access_token.isEmpty())
                headers.put("Authorization", "Bearer "+access_token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the form body, so the fields' values at send
                // time are used. Unused filters are sent as empty strings rather than left out.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("start_date" , start_date);
                params.put("end_date" , end_date);
                params.put("month" , month);
                params.put("year" , year);
                return params;
            }
        };

        // A 15000 ms initial timeout with up to 3 retries and a factor of 2.0. Volley adds timeout
        // × 2 on each retry, giving 15000, 45000, 135000 and 405000 ms over at most four attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0f));

        requestQueue.add(stringRequest);

    }


    /**
     * Fetches the previous calendar month and fills the last-month comparison row; prevMonthObj is
     * also what the flip cards show on their back face. Its success path leaves the progress bar
     * visible, and the other two fetches hide it.
     */
    private void fetchPrevMonthData(){

        progressBar.setVisibility( View.VISIBLE );

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app.example/api/v1/get_user_bolo_info/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "onResponse: prev_month  "+response);

                try {
                    // prevMonthObj is replaced only when the reply parses; on a parse failure the
                    // empty placeholder stays.
                    prevMonthObj = new JSONObject(response);

                    setVidsText(prevMonthObj, tv_vids_last_mon);
                    setPlaytimeText(prevMonthObj, tv_playtime_last_mon);
                    setViewsText(prevMonthObj, tv_views_last_mon);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.getVolleyError(error, TAG);
                progressBar.setVisibility( View.INVISIBLE );
                DorvoVikUtils.showToast(BoloActionBreakdownActivity.this, getResources().getString(R.string.oops_looks_like_something_went_wrong));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                String access_token = (String) Paper.book().read("access_token");

                HashMap<String, String> headers = new HashMap<String, String>();
                if(access_token!=null && !access_token.isEmpty())
                    headers.put("Authorization", "Bearer "+access_token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // The range fields are sent alongside the month; at startup they are empty, so
                // only month and year filter this request.
                params.put("start_date" , start_date);
                params.put("end_date" , end_date);
                params.put("month" , prev_month);
                params.put("year" , prev_year);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0f));

        requestQueue.add(stringRequest);

    }

    /**
     * Current-month figures for the current-month row. This success path also hides the progress
     * bar.
     */
    private void fetchCurrMonthData(){

        // The success path below hides the bar again.
        progressBar.setVisibility( View.VISIBLE );

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app.example/api/v1/get_user_bolo_info/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "onResponse: curr_month "+response);

                try {
                    // currMonthObj is read only inside this callback, which fills the
                    // current-month comparison row.
                    currMonthObj = new JSONObject(response);

                    setVidsText(currMonthObj, tv_vids_curr_mon);
                    setPlaytimeText(currMonthObj, tv_playtime_curr_mon);
                    setViewsText(currMonthObj, tv_views_curr_mon);
                    // The total-earnings card gets this fixed text whenever the reply parses,
                    // whatever it contains.
                    tv_total_earnings_count.setText("Coming Soon");
                    progressBar.setVisibility(View.INVISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.getVolleyError(error, TAG);
                progressBar.setVisibility( View.INVISIBLE );
                DorvoVikUtils.showToast(BoloActionBreakdownActivity.this, getResources().getString(R.string.oops_looks_like_something_went_wrong));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                String access_token = (String) Paper.book().read("access_token");

                HashMap<String, String> headers = new HashMap<String, String>();
                if(access_token!=null && !access_token.isEmpty())
                    headers.put("Authorization", "Bearer "+access_token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Only the range keys are sent, so month and year are absent from this body.
                params.put("start_date" , curr_mon_start_date);
                params.put("end_date" , curr_mon_end_date);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0f));

        requestQueue.add(stringRequest);

    }

    /**
     * Calendar.add rolls across the year boundary: in the first month of a year the result is
     * month "12" of the previous year.
     */
    private void getPrevMonth(){

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        prev_month = ""+(cal.get(Calendar.MONTH)+1);
        prev_year = cal.get(Calendar.YEAR)+"";

    }


    /**
     * Fills the flip cards that are currently on their lifetime face.
     */
    private void setTop4Metrics(JSONObject actionsObj) {
        // A card showing previous-month figures keeps them and picks up this data, through
        // lifetimeObj, when flipped back.
        if (isEarningLifetime) setEarningText(actionsObj);
        if (isVidLifetime) setVidsText(actionsObj);
        if (isViewsLifetime) setViewsText(actionsObj);
        if (isPlaytimeLifetime) setPlaytimeText(actionsObj);
    }

    /**
     * Fills the cards that do not flip. The six keys read first are required: if any is missing,
     * the JSONException skips every update below, including the cached score.
     */
    private void setBottom4Metrics(JSONObject actionsObj) {

        try {

            String like_count = actionsObj.getString("total_like_count");
            String monetised_video_count = actionsObj.getString("monetised_video_count");
            String share_count = actionsObj.getString("total_share_count");
            String comment_count = actionsObj.getString("total_comment_count");
            String moderation_count = actionsObj.getString("left_for_moderation");

            String bolo_actions = actionsObj.getString("bolo_score");

            tv_monetized_vid.setText(monetised_video_count);
            tv_total_comments.setText(comment_count);
            tv_total_likes.setText(like_count);
            tv_total_shares.setText(share_count);
            tv_unmoderated_vid.setText(moderation_count);
            tv_boloactions_number.setText(bolo_actions);


            // unmonetizd_video_count is optional; when the key is missing the card shows "0".
            try {

                String unmonetised_video_count = actionsObj.getString("unmonetizd_video_count");
                tv_unmonetized_vid_count.setText(unmonetised_video_count);

            } catch (Exception e) {
                e.printStackTrace();
                tv_unmonetized_vid_count.setText("0");
            }

            // A spent_time of "0" shows Coming soon in smaller, normal type, and a missing key
            // does the same.
            try {

                String user_timespent_count = actionsObj.getString("spent_time");
                if (user_timespent_count.equals("0")) {
                    tv_user_timespent_count.setTextSize(21);
                    tv_user_timespent_count.setText("Coming soon");
                    tv_user_timespent_count.setTypeface(tv_user_timespent_count.getTypeface(), Typeface.NORMAL);
                } else {
                    tv_user_timespent_count.setTextSize(24);
                    tv_user_timespent_count.setText(user_timespent_count);
                    tv_user_timespent_count.setTypeface(tv_user_timespent_count.getTypeface(), Typeface.BOLD);

                }
            } catch (Exception e) {
                tv_user_timespent_count.setTextSize(21);
                tv_user_timespent_count.setText("Coming soon");
                e.printStackTrace();
            }

            // The score is cached in Paper under "user_bolo_actions" only when it holds a value. A
            // JSON null arrives as "null" and is skipped, keeping any earlier cached value.
            if (!bolo_actions.isEmpty() && !bolo_actions.equals("null")) Paper.book().write("user_bolo_actions", bolo_actions);
        } catch (JSONException e) {
            Log.e(TAG, "setBottom4Metrics: ", e);
        }

    }

}
