/*
 * Lets the user edit one profile field, named by the "field_name" extra and prefilled from
 * "field_value", and returns the result to the caller. Income and Gender are picked from radio
 * groups whose buttons map to string codes. Bio is free text capped at 160 characters with a live
 * character count, and any other field is plain text. The tick button saves at once. Back compares
 * the current value with the old one and asks whether to save only when they differ. Saving
 * returns RESULT_OK with "field_value_new"; declining returns RESULT_CANCELED.
 */
package com.dorvovik.dorvovik.edit_profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;

import io.paperdb.Paper;

public class EditNameActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "EditNameAct";
    ImageView iv_back, iv_tick;
    EditText et_field;
    TextView tv_heading_edit_prof, tv_bio_char_count;
    String fieldName;
    String oldValue;
    LinearLayout ll_char_count,ll_tv;
    View layout_gender,layout_income;
    RadioButton rbIS1, rbIS2, rbIS3, rbIS4, rbMale, rbFemale, rbOther;
    RadioGroup rg_gender,rg_income;

    /**
     * Updates the counter with the text's length on each change; it is attached only when editing
     * Bio.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tv_bio_char_count.setText(String.valueOf(s.length()));
        }

        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper storage is set up before any other code in this screen can use it.
        Paper.init(this);

        // The theme is set before setContentView so the inflated views pick up the dark or normal
        // styling.
        if (CacheUtils.isDarkMode(this))
            setTheme(R.style.darkTheme);
        else
            setTheme(R.style.AppTheme);

        // requestWindowFeature throws if called after content is set, so it comes first; any
        // exception is logged and the screen still opens.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
        setContentView(R.layout.activity_edit_name);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_tick = (ImageView) findViewById(R.id.iv_tick);
        et_field = (EditText) findViewById(R.id.et_name);
        tv_heading_edit_prof = (TextView) findViewById(R.id.tv_heading_edit_prof);
        tv_bio_char_count = (TextView) findViewById(R.id.tv_bio_char_count);
        ll_char_count = (LinearLayout) findViewById(R.id.ll_char_count);
        ll_tv = (LinearLayout) findViewById(R.id.ll_tv);
        layout_gender = findViewById(R.id.layout_gender);
        layout_income = findViewById(R.id.layout_income);
        rbIS1 = (RadioButton) findViewById(R.id.rb_slab_1);
        rbIS2 = (RadioButton) findViewById(R.id.rb_slab_2);
        rbIS3 = (RadioButton) findViewById(R.id.rb_slab_3);
        rbIS4 = (RadioButton) findViewById(R.id.rb_slab_4);
        rbMale = (RadioButton) findViewById(R.id.male);
        rbFemale = (RadioButton) findViewById(R.id.female);
        rbOther = (RadioButton) findViewById(R.id.other);
        rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
        rg_income=(RadioGroup)findViewById(R.id.rg_income);

        iv_back.setOnClickListener(this);
        iv_tick.setOnClickListener(this);
        if (getIntent() != null) {
            // The text field is filled even for Income and Gender, where its container is hidden,
            // so it holds the old code there.
            oldValue = getIntent().getStringExtra("field_value");
            et_field.setText(oldValue);
            fieldName = getIntent().getStringExtra("field_name");
            tv_heading_edit_prof.setText(fieldName);
            // Both extras are required: a null field_name throws here, and for Income or Gender a
            // null field_value throws in the inner switch.
            switch (fieldName) {
                case "Income":
                    ll_tv.setVisibility(View.INVISIBLE);
                    layout_income.setVisibility(View.VISIBLE);
                    switch (oldValue) {
                        case "1":
                            rbIS1.setChecked(true);
                            break;
                        case "2":
                            rbIS2.setChecked(true);
                            break;
                        case "3":
                            rbIS3.setChecked(true);
                            break;
                        case "4":
                            rbIS4.setChecked(true);
                            break;
                        // An unknown income code checks slab 4, while getIncome maps no selection
                        // to "1". With an old value of "7", back sees "4" differ from "7" and
                        // shows the dialog.
                        default:
                            rbIS4.setChecked(true);
                    }
                    break;
                case "Gender":
                    ll_tv.setVisibility(View.INVISIBLE);
                    layout_gender.setVisibility(View.VISIBLE);
                    switch (oldValue) {
                        case "1":
                            rbMale.setChecked(true);
                            break;
                        case "2":
                            rbFemale.setChecked(true);
                            break;
                        case "3":
                            rbOther.setChecked(true);
                            break;
                        default:
                            // An unknown gender code checks Male, which getGender reports as "1".
                            rbMale.setChecked(true);
                    }
                    break;
                case "Bio":
                    et_field.addTextChangedListener(mTextEditorWatcher);
                    ll_char_count.setVisibility(View.VISIBLE);
                    et_field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(160) });
                    break;
            }
            // Sets the Bio counter from the prefilled text, so a 42-character bio shows 42 before
            // any typing; every other field hides the counter.
            switch (fieldName) {
                case "Bio":
                    et_field.addTextChangedListener(mTextEditorWatcher);
                    ll_char_count.setVisibility(View.VISIBLE);
                    et_field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(160) });
                    tv_bio_char_count.setText("" + et_field.getText().toString().length());
                    break;
                default:
                    ll_char_count.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        // Focusing the field and forcing the soft keyboard open lets the user type straight away.
        if (et_field.requestFocus())
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        else
            Log.d(TAG, "onCreate: cant focus");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_tick:
                saveAndExit();
                break;
        }
    }

    /**
     * Choosing Yes saves as the tick button does, and choosing No finishes with RESULT_CANCELED.
     * Dismissing the dialog any other way leaves the screen open.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You have made some changes. Do you want to save them?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAndExit();
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The value's source is chosen by field name: the checked radio code for Income or Gender,
     * else the raw text, which may be empty.
     */
    public void saveAndExit() {
        Intent returnIntent = new Intent();
        if (fieldName.equals("Income"))
            returnIntent.putExtra("field_value_new", getIncome());
        else if (fieldName.equals("Gender"))
            returnIntent.putExtra("field_value_new", getGender());
        else
            returnIntent.putExtra("field_value_new", et_field.getText().toString());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Maps the checked income button to its code; slab 1 and no selection (id -1) both give "1".
     */
    private String getIncome() {
        switch (rg_income.getCheckedRadioButtonId()) {
            case R.id.rb_slab_2:
                return "2";
            case R.id.rb_slab_3:
                return "3";
            case R.id.rb_slab_4:
                return "4";
            case R.id.rb_slab_1:
            default:
                return "1";
        }
    }

    /**
     * Back does not call the default handler, so the screen closes only through finish here or
     * through a dialog choice. Without changes it finishes with no result set.
     */
    @Override
    public void onBackPressed() {
        if (fieldName.equals("Income")) {
            if (!oldValue.equals(getIncome()))
                showExitDialog();
            else
                finish();
        } else if (fieldName.equals("Gender")) {
            if (!oldValue.equals(getGender()))
                showExitDialog();
            else
                finish();
        } else {
            // With a null old value the text never matches, since getText().toString() is never
            // null, so the dialog always appears.
            if(!et_field.getText().toString().equals(oldValue)) {
                showExitDialog();
            } else {
                finish();
            }
        }
    }

    /**
     * Female gives "2" and Other gives "3"; Male or no selection falls through to "1".
     */
    public String getGender() {
        switch (rg_gender.getCheckedRadioButtonId()) {
            case R.id.female:
                return "2";
            case R.id.other:
                return "3";
        }
        return "1";
    }
}
