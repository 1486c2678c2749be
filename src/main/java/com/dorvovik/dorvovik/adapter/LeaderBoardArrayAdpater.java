/*
 * Shows leaderboard users, one per row, with username, correct answers, total predictions, score
 * and current rank. Rows have no click handling, and the user list is held as passed in.
 */
package com.dorvovik.dorvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.LeaderBoardUser;

import java.util.ArrayList;

public class LeaderBoardArrayAdpater extends RecyclerView.Adapter<LeaderBoardArrayAdpater.ViewHolder> {

    private Context context;
    private ArrayList<LeaderBoardUser> leaderBoardUsers;

    public LeaderBoardArrayAdpater(ArrayList<LeaderBoardUser> leaderBoardUsers, Context context) {
        this.leaderBoardUsers = leaderBoardUsers;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_leaderboard,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // In the row layout, the answers view gets the correct-prediction count and the prediction
        // view gets the total-prediction count.
        LeaderBoardUser leaderBoardUser = leaderBoardUsers.get(position);


        holder.user_name.setText(leaderBoardUser.getUsername());
        holder.answers.setText(leaderBoardUser.getCorrect_prediction_count());
        holder.prediction.setText(leaderBoardUser.getTotal_prediction_count());
        holder.score.setText(leaderBoardUser.getTotal_score());
        // Concatenating with an empty string turns the rank into text, so a rank of 3 is shown as
        // "3".
        holder.rank.setText(""+leaderBoardUser.getCurrent_rank());

    }

    @Override
    public int getItemCount() {
        // No null guard, so the list given to the constructor must not be null.
        return  leaderBoardUsers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView user_name;
        TextView rank;
        TextView score;
        TextView prediction;
        TextView answers;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            score      = itemView.findViewById(R.id.score);
            user_name  = itemView.findViewById(R.id.user_name);
            prediction = itemView.findViewById(R.id.prediction);
            answers    = itemView.findViewById(R.id.answers);
            rank       = itemView.findViewById(R.id.rank);

        }
    }
}
