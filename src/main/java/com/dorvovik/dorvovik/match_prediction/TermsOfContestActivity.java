package com.dorvovik.dorvovik.match_prediction;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvovik.dorvovik.R;

import navigation.BackClickListener;

/**
 * Static page opened from the matches screen: shows the terms of the match prediction contest
 * (the text of R.string.terms_of_contest_text) under the title "Terms of Contest". The back arrow closes it.
 */
public class TermsOfContestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_contest);
        TextView title = findViewById(R.id.tv_title);
        title.setText("Terms of Contest");
        TextView content = findViewById(R.id.tv_content);
        content.setText(R.string.terms_of_contest_text);
        ImageView back = findViewById(R.id.iv_back);
        back.setOnClickListener(new BackClickListener(this));
    }
}
