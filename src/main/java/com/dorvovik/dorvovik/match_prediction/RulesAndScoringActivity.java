package com.dorvovik.dorvovik.match_prediction;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvovik.dorvovik.R;

import navigation.BackClickListener;

/**
 * Static page opened from the matches screen: shows the rules of the match prediction contest and how answers are scored
 * (the text of R.string.rules_and_scoring_text) under the title "Rules and Scoring". The back arrow closes it.
 */
public class RulesAndScoringActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules_and_scoring);
        TextView title = findViewById(R.id.tv_title);
        title.setText("Rules and Scoring");
        TextView content = findViewById(R.id.tv_content);
        content.setText(R.string.rules_and_scoring_text);
        ImageView back = findViewById(R.id.iv_back);
        back.setOnClickListener(new BackClickListener(this));
    }
}
