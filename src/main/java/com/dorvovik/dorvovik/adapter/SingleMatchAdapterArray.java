/*
 * Binds a list of match records to RecyclerView cards that show team names, flag images loaded
 * through Glide, and a status line about when predictions can be made. On each bind the card's
 * state comes from the match start time minus prediction_start_time hours. Open cards are fully
 * opaque and clickable. Cards opening within the next day get a live countdown, later ones get a
 * static one, and started matches show a closed message but stay clickable. A share button opens a
 * dialog that sends a slug-based match URL through share intents or copies it. Each holder owns at
 * most one CountDownTimer, which is cancelled on rebind and on detach.
 */
package com.dorvovik.dorvovik.adapter;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.SingleMatch;
import com.bumptech.glide.Glide;
import com.imangazaliev.slugify.Slugify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SingleMatchAdapterArray extends RecyclerView.Adapter<SingleMatchAdapterArray.ViewHolder> {

    private Context context;
    private ArrayList<SingleMatch> singleMatches;
    private OnItemClickListener mListener;
    /**
     * Lead time in hours between the window opening and the match start. The constructor sets it
     * to 3, and returnDateDiff, returnDate and the countdown length all read it.
     */
    private long prediction_start_time;

    public SingleMatchAdapterArray(ArrayList<SingleMatch> singleMatches, Context context) {
        this.singleMatches = singleMatches;
        this.context = context;
        prediction_start_time = 3;
    }

    @NonNull
    @Override
    public SingleMatchAdapterArray.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_card, parent, false);
        return new SingleMatchAdapterArray.ViewHolder(view);
    }

    public long getPrediction_start_time() {
        return prediction_start_time;
    }

    /**
     * The new value is read on the next bind and by later returnDate calls; a countdown already
     * running keeps the duration computed when it was created.
     */
    public void setPrediction_start_time(long prediction_start_time) {
        this.prediction_start_time = prediction_start_time;
    }

    /**
     * Receives the adapter position captured when the card was bound, not the holder's current
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick1(int position);
    }

    public void setOnItemClicklistener(SingleMatchAdapterArray.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * One field shared by every card: each share tap replaces it with a new dialog, and the button
     * listeners dismiss whatever dialog the field holds when they run.
     */
    Dialog dialog1;
    private ClipboardManager myClipboard;
    private ClipData myClip;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SingleMatch singleMatch = singleMatches.get(position);
        holder.match_no.setText(singleMatch.getMatch_name());
        holder.team_1.setText(singleMatch.getTeam_1());
        holder.team_2.setText(singleMatch.getTeam_2());
        // Flag values are handed to Glide unchanged, and it loads them asynchronously into the two
        // image views.
        Glide.with(context).load(singleMatch.getTeam_1_flag()).into(holder.team_1_image);
        Glide.with(context).load(singleMatch.getTeam_2_flag()).into(holder.team_2_image);

        // Spaces become hyphens before slugifying, and the URL is the base path, then the match
        // id, a slash and the slug; for id 42 and name "Match 5" it is base + "42/" + slug of
        // "Match-5".
        String title = singleMatch.getMatch_name().replaceAll(" ", "-");
        Slugify slugify = new Slugify();
        String slug = slugify.slugify(title);
        String link = "https://www.sharelink.example/match/";
        String finalUrl = link + singleMatch.getId()+"/" + slug;

        // finalUrl is captured per bind, so every button in the dialog shares the link of the
        // match this card was last bound to.
        holder.share_on_time_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1 = new Dialog(context);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog1.setContentView(R.layout.dialog_share);

                // Match cards force the direct-share row visible before wiring its button.
                RelativeLayout whatsapp_layout = dialog1.findViewById(R.id.whatsapp_layout);
                whatsapp_layout.setVisibility(View.VISIBLE);
                Button whatsapp = dialog1.findViewById(R.id.whatsapp);
                whatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareLinkSocialTopic(finalUrl);
                        dialog1.dismiss();
                    }
                });

                Button facebook = dialog1.findViewById(R.id.facebook);
                facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareLinkSocialFacebook(finalUrl);
                        dialog1.dismiss();
                    }
                });
                Button twitter = dialog1.findViewById(R.id.twitter);
                twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareLinkSocialTwitter(finalUrl);
                        dialog1.dismiss();

                    }
                });
                Button linkedin = dialog1.findViewById(R.id.linkedin);
                linkedin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareLinkSocialLinkedin(finalUrl);
                        dialog1.dismiss();
                    }
                });

                Button share_on_time_line = dialog1.findViewById(R.id.share_on_time_line);
                share_on_time_line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Puts finalUrl on the system clipboard as plain text labelled "text",
                        // shows a confirmation toast, then closes the dialog.
                        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        myClip = ClipData.newPlainText("text", finalUrl);
                        myClipboard.setPrimaryClip(myClip);
                        Toast.makeText(context, "Link Copied", Toast.LENGTH_SHORT).show();
                        dialog1.dismiss();
                    }
                });

                dialog1.show();
            }
        });

        // A recycled holder may still run a timer from its previous match; cancelling it first
        // stops that timer's onTick from writing into this card.
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }
        // The server value is reformatted into the device zone and then parsed again in that zone.
        // If either step throws ParseException, all status setup is skipped, and the card keeps
        // the alpha, timer text and click listener from its previous bind.
        String formatted_time = null;
        try {
            formatted_time = convertToNewFormat(singleMatch.getMatch_datetime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = sdf.parse(formatted_time);
            Date currentDate = new Date();
            // Clearing the listener first means only branches that set one leave the card
            // tappable, so cards in states 1 and 3 ignore taps (state 1 until onFinish runs).
            holder.itemView.setOnClickListener(null);
            if (currentDate.before(startDate)) {
                switch (returnDateDiff(startDate, currentDate)) {
                    case 0:
                        holder.itemView.setAlpha((float) 1.0);
                        holder.timer.setText("Prediction window is open");
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    mListener.onItemClick1(position);
                                }
                            }
                        });
                        break;
                    case 1:
                        holder.itemView.setAlpha((float) 0.3);
                        if (holder.countDownTimer != null) {
                            holder.countDownTimer.cancel();
                        }
                        // The countdown runs until the window opens (the lead time before the
                        // start), truncated to whole seconds. For example, 5,400,700 ms until the
                        // opening becomes 5,400 s, which becomes 5,400,000 ms, with one tick each
                        // second.
                        holder.countDownTimer = new CountDownTimer(TimeUnit.MILLISECONDS.toSeconds(startDate.getTime() - currentDate.getTime() - TimeUnit.HOURS.toMillis(prediction_start_time)) * 1000, 1000) {

                            // returnDate uses the dates captured at bind. The shown time still
                            // advances because notifyItemChanged(position) rebinds this position,
                            // which cancels this timer, takes a fresh current time and starts a
                            // new one.
                            public void onTick(long millisUntilFinished) {
                                holder.timer.setText("Prediction window opens in " + returnDate(startDate, currentDate));
                                notifyItemChanged(position);
                            }

                            // Once the countdown reaches the window opening, the card is set to full
                            // opacity and becomes clickable, matching the open state.
                            public void onFinish() {
                                holder.itemView.setAlpha((float) 1.0);
                                holder.timer.setText("Prediction window is open");
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mListener != null) {
                                            mListener.onItemClick1(position);
                                        }
                                    }
                                });
                            }
                        }.start();
                        break;
                    // Reached only when less than one second remains, because returnDateDiff
                    // returns 2 once the difference truncates to zero seconds; for example, 600 ms
                    // left gives 0 s, and the card is shown as closed.
                    case 2:
                        holder.itemView.setAlpha((float) 1.0);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    mListener.onItemClick1(position);
                                }
                            }
                        });
                        holder.timer.setText("Prediction Window Has Closed");
                        break;
                    case 3:
                        // hours is used only for the debug log. For example, with a lead of 3 and
                        // a start 50 hours away, 50 ≥ 27 selects this case, and returnDate shows
                        // "2 days". No timer runs, so this text changes only on a rebind.
                        long hours = TimeUnit.MILLISECONDS.toHours(startDate.getTime() - currentDate.getTime());
                        Log.d("hours", hours + " : " + position);
                        holder.itemView.setAlpha((float) 0.3);
                        holder.timer.setText("Prediction window opens in " + returnDate(startDate, currentDate));
                        break;
                }
            } else {
                // Date is passed
                holder.itemView.setAlpha((float) 1.0);
                holder.timer.setText("Prediction Window Has Closed");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick1(position);
                        }
                    }
                });
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }
    }

    // 0: window open, 1: opens within a day, 2: started, 3: opens later
    private int returnDateDiff(Date startDate, Date currentDate) {
        // Both values truncate toward zero. With a lead of 3, a start 2 h 59 m away gives hours 2
        // and state 0, 10 h gives 1, 26 h 59 m still gives 1, and exactly 27 h gives 3.
        long hours = TimeUnit.MILLISECONDS.toHours(startDate.getTime() - currentDate.getTime());
        long seconds = TimeUnit.MILLISECONDS.toSeconds(startDate.getTime() - currentDate.getTime());
        if (seconds > 0) {
            if (hours < prediction_start_time) {
                return 0;
            } else if (hours < (prediction_start_time + 24)) {
                return 1;
            } else {
                return 3;
            }
        } else {
            return 2;
        }
    }

    private String returnDate(Date startDate, Date currentDate) {
        // The format follows the largest unit: under a minute "00:00:ss", under an hour
        // "00:mm:ss", under lead+24 hours an hh:mm:ss clock whose hour field has the lead
        // subtracted, otherwise a whole day count. With a lead of 3 and 5 h 30 m 15 s left, hours
        // 5 gives (5-3)%24 = 2, 330%60 = 30 and 19815%60 = 15, so the text is "02:30:15".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(startDate.getTime() - currentDate.getTime());
        long minutes = TimeUnit.MILLISECONDS.toMinutes(startDate.getTime() - currentDate.getTime());
        long hours = TimeUnit.MILLISECONDS.toHours(startDate.getTime() - currentDate.getTime());
        long dayCount = TimeUnit.MILLISECONDS.toDays(startDate.getTime() - currentDate.getTime());
        if (seconds < 60) {
            return String.format("00:00:%02d", seconds % 60);
        } else if (minutes < 60) {
            return String.format("00:%02d:%02d", minutes, seconds % 60);
        } else if (hours < (prediction_start_time + 24)) {
            return String.format("%02d:%02d:%02d", (hours - prediction_start_time) % 24, minutes % 60, seconds % 60);
        } else {
            if (dayCount == 1)
                return dayCount + " day";
            else
                return dayCount + " days";
        }
    }

    public static String convertToNewFormat(String dateStr) throws ParseException {
        // The input is read as wall time in Asia/Kolkata and written in the device default zone,
        // so parsing the result in the default zone gives back the same instant. Text after the
        // seconds field is ignored by parse rather than rejected.
        TimeZone utc = TimeZone.getTimeZone("Asia/Kolkata");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(utc);
        Date convertedDate = sdf.parse(dateStr);
        return destFormat.format(convertedDate);
    }

    /**
     * Looks up the item_match_card views once per holder; countDownTimer is the one timer this
     * holder may be running, replaced on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView match_no, team_1, team_2, timer;
        ImageView team_1_image, team_2_image;
        Button share_on_time_line;
        CountDownTimer countDownTimer;

        public ViewHolder(View itemView) {
            super(itemView);
            match_no = itemView.findViewById(R.id.match_no);
            team_1 = itemView.findViewById(R.id.team_1);
            team_2 = itemView.findViewById(R.id.team_2);
            team_1_image = itemView.findViewById(R.id.team_1_image);
            team_2_image = itemView.findViewById(R.id.team_2_image);
            timer = itemView.findViewById(R.id.timer);
            share_on_time_line = itemView.findViewById(R.id.share_on_time_line);

        }
    }

    /**
     * The intent is limited to the WhatsApp package and started directly. If starting it
     * throws ActivityNotFoundException, a toast appears instead.
     */
    private void shareLinkSocialTopic(String text){
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        txtIntent.setPackage("com.whatsapp");
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(txtIntent);
        }catch (android.content.ActivityNotFoundException ex){
            Toast.makeText(context,"Whatsapp have not been installed.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No package is set, so the chooser offers any installed app that accepts a text/plain send.
     */
    private void shareLinkSocialFacebook(String text) {
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(txtIntent, "Share via"));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context,"Facebook have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The send is limited to one package and wrapped in a "Share via" chooser; if startActivity
     * throws ActivityNotFoundException, a toast is shown instead.
     */
    private void shareLinkSocialTwitter(String text){
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        txtIntent.setPackage("com.twitter.android");
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(txtIntent ,"Share via"));
        }catch (android.content.ActivityNotFoundException ex){
            Toast.makeText(context,"Twitter have not been installed.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as the Twitter share with a different target package.
     */
    private void shareLinkSocialLinkedin(String text) {
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        txtIntent.setPackage("com.linkedin.android");
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(txtIntent, "Share via"));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context,"Linkedin have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // The adapter keeps the caller's list reference, so caller changes appear here after a
        // notify call.
        return singleMatches.size();
    }
}
