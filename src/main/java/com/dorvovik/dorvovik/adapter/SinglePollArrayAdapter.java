/*
 * Binds the poll questions of one match into cards, numbering them by position, marking answered
 * ones and showing each poll's score. A tap goes to the registered listener if one is set.
 * Otherwise it opens MatchQuestionsActivity with the match given through setSingleMatch and the
 * tapped poll as extras. Each card builds a slug-based share URL from the poll id and title: one
 * button opens a share dialog with chooser-based shares and a clipboard copy, and an image button
 * sends the URL directly to the WhatsApp package.
 */
package com.dorvovik.dorvovik.adapter;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.SingleMatch;
import com.dorvovik.dorvovik.data.SinglePoll;
import com.dorvovik.dorvovik.match_prediction.MatchQuestionsActivity;
import com.imangazaliev.slugify.Slugify;

import java.util.ArrayList;

public class SinglePollArrayAdapter extends RecyclerView.Adapter<SinglePollArrayAdapter.ViewHolder> {

    private Context context;
    private ArrayList<SinglePoll> singlePolls;
    /**
     * Read when a card is tapped rather than when it is bound, so setting it after binding still
     * reaches MatchQuestionsActivity.
     */
    private SingleMatch singleMatch;
    private SinglePoll singlePoll;
    private OnItemClickListener mListener;

    public SinglePollArrayAdapter(ArrayList<SinglePoll> singlePolls, Context context) {
        this.singlePolls = singlePolls;
        this.context = context;
    }

    /**
     * Receives the adapter position captured at bind time; setting a listener replaces the default
     * activity launch.
     */
    public interface OnItemClickListener {
        void onItemClick1(int position);
    }

    public void setOnItemClicklistener(SinglePollArrayAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    public SingleMatch getSingleMatch() {
        return singleMatch;
    }

    public void setSingleMatch(SingleMatch singleMatch) {
        this.singleMatch = singleMatch;
    }

    @NonNull
    @Override
    public SinglePollArrayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_poll, parent, false);
        return new SinglePollArrayAdapter.ViewHolder(view);
    }

    /**
     * One dialog field shared by every card; each share tap replaces it, and the button listeners
     * dismiss whatever it holds when they run.
     */
    Dialog dialog1;
    private ClipboardManager myClipboard;
    private ClipData myClip;

    @Override
    public void onBindViewHolder(@NonNull SinglePollArrayAdapter.ViewHolder holder, int position) {
        SinglePoll singlePoll = singlePolls.get(position);
        holder.question_title.setText(singlePoll.getTitle());
        // The number comes from list order, not the poll id: position 0 shows "Prediction #1", and
        // reordering the list renumbers the cards.
        holder.question_lb.setText("Prediction #"+(position+1));
        // Answered polls get black status text and a tinted card. Unanswered polls get grey text,
        // and the card gets back the background it had when the holder was created.
        if (singlePoll.isVoting_status()) {
            holder.voting_status.setText("Answered");
            holder.voting_status.setTextColor(Color.parseColor("#000000"));
            holder.first.setBackgroundColor(Color.parseColor("#FBEFEF"));
        } else {
            holder.voting_status.setText("Not Answered");
            holder.voting_status.setTextColor(Color.parseColor("#c6c6c6"));
            holder.first.setBackground(holder.firstBackground);
        }
        holder.score.setText(singlePoll.getScore());
        // The listener captures this bind's position and the local singlePoll, so the extras sent
        // to the activity describe the poll bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick1(position);
                } else {
                    context.startActivity(new Intent(context, MatchQuestionsActivity.class).putExtra("single_match", singleMatch).putExtra("single_poll", singlePoll));
                }
            }
        });

        // Same URL scheme as match cards, under the predict path: base, poll id, a slash, then the
        // slug of the hyphenated title.
        String title = singlePoll.getTitle().replaceAll(" ", "-");

        Slugify slugify = new Slugify();
        String slug = slugify.slugify(title);
        String link = "https://www.sharelink.example/predict/";
        String finalUrl = link  + singlePoll.getId()+"/" + slug;

        // Unlike match cards, this dialog never changes the whatsapp_layout row, so that row keeps
        // whatever visibility dialog_share declares.
        holder.share_on_time_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1 = new Dialog(context);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog1.setContentView(R.layout.dialog_share);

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
                        // Copies finalUrl as plain text labelled "text" to the system clipboard,
                        // shows a toast, then closes the dialog.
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

        // Sends the link straight to the direct-share target with no dialog in between.
        holder.share_on_social_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLinkSocialTopic(finalUrl);
            }
        });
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
     * With no package set, the "Share via" chooser lists any app that takes a text/plain send.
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
     * Limited to one package inside a "Share via" chooser; ActivityNotFoundException from
     * startActivity is turned into a toast.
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
     * Same flow as the Twitter share, aimed at a different package.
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
        // Counts the caller's list, which the adapter holds by reference.
        return singlePolls.size();
    }

    /**
     * Caches the item_single_poll views once per holder so binds only update text, colours and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView question_lb, question_title, voting_status, score;
        Button share_on_time_line;
        CardView first;
        Drawable firstBackground;
        ImageView share_on_social_link;

        public ViewHolder(View itemView) {
            super(itemView);
            question_lb = itemView.findViewById(R.id.question_lb);
            question_title = itemView.findViewById(R.id.question_title);
            voting_status = itemView.findViewById(R.id.voting_status);
            score = itemView.findViewById(R.id.score);
            first = itemView.findViewById(R.id.first);
            // This must be read here, before any bind; read after setBackgroundColor, it would
            // hold the answered tint and unanswered cards could not restore the original look.
            firstBackground = first.getBackground();
            share_on_time_line = itemView.findViewById(R.id.share_on_time_line);
            share_on_social_link = itemView.findViewById(R.id.share_on_social_link);
        }
    }
}
