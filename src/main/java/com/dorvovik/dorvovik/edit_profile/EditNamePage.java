/*
 * Edits a single profile field named by the "field_name" extra and returns the new value to the
 * caller as the "field_value_new" result extra. Gender is chosen with radio buttons and encoded as
 * "1", "2" or "3". Bio is limited to 160 characters, with a live character counter. Username and
 * Name are checked against regular expressions and StorageUtils.isAllowedText before the page
 * finishes. Any other field is returned as typed. Pressing back when the value differs from the
 * original opens a dialog, and the dialog's callbacks either save or cancel.
 */
package com.dorvovik.dorvovik.edit_profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvovik.dorvovik.R;

import io.paperdb.Paper;

import java.util.regex.Pattern;

import helpers.DialogHelper;
import utils.StorageUtils;

import timber.log.Timber;

public class EditNamePage extends AppCompatActivity implements View.OnClickListener, DialogHelper.PasscodeListener {
    public ImageView backButton;
    public ImageView saveButton;
    public EditText nameInput;
    public TextView charCountText;
    public TextView titleText;
    public LinearLayout charCountLayout;
    public LinearLayout textLayout;
    /**
     * Mode switch for the whole page: onCreate, saveAndExit and onBackPressed all branch on this
     * exact text, such as "Gender", "Bio", "Username" or "Name".
     */
    public String fieldName;
    /**
     * Starting value from the intent. For Gender it holds a code rather than a label, and
     * onBackPressed compares against it to detect unsaved changes.
     */
    public String originalValue;
    public View genderLayout;
    public RadioGroup genderGroup;
    public RadioButton maleButton;
    public RadioButton femaleButton;
    public RadioButton otherButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.LightTheme2020);
        // Paper must be initialised with a context before any book is read or written.
        Paper.init(this);
        try {
            // requestWindowFeature has to run before setContentView, which is called a few lines
            // below; otherwise Android throws. The exception is only logged.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Timber.tag("EditNameAct").e("onCreate:  %s", e.toString());
        }
        setContentView(R.layout.activity_edit_name);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        backButton = findViewById(R.id.back);
        saveButton = findViewById(R.id.iv_save);
        nameInput = findViewById(R.id.et_field);
        titleText = findViewById(R.id.tv_title);
        charCountText = findViewById(R.id.tv_bio_char_count);
        charCountLayout = findViewById(R.id.ll_char_count);
        textLayout = findViewById(R.id.ll_tv);
        genderLayout = findViewById(R.id.layout_gender);

        RadioButton tabSlab1 = (RadioButton) findViewById(R.id.rb_slab_1);
        RadioButton tabSlab2 = (RadioButton) findViewById(R.id.rb_slab_2);
        RadioButton tabSlab3 = (RadioButton) findViewById(R.id.rb_slab_3);
        RadioButton tabSlab4 = (RadioButton) findViewById(R.id.rb_slab_4);
        maleButton = findViewById(R.id.male);
        femaleButton = findViewById(R.id.female);
        otherButton = findViewById(R.id.other);
        genderGroup = findViewById(R.id.radio_group);


        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        if (getIntent() != null){

            originalValue = getIntent().getStringExtra("field_value");
            nameInput.setText(originalValue);

            fieldName = getIntent().getStringExtra("field_name");
            titleText.setText(fieldName);

            switch (fieldName){
                case "Gender":
                    textLayout.setVisibility(View.INVISIBLE);
                    genderLayout.setVisibility(View.VISIBLE);
                    // Maps stored codes to buttons: "2" is female and "3" is other. Any other
                    // value, including "1", selects male, matching the codes getSelectedGender
                    // returns.
                    switch (originalValue){
                        case "2":
                            femaleButton.setChecked(true);
                            break;
                        case "3":
                            otherButton.setChecked(true);
                            break;
                        default:
                            maleButton.setChecked(true);
                            break;
                    }
                    break;

                case "Bio":
                    nameInput.addTextChangedListener(charCountWatcher);
                    charCountLayout.setVisibility(View.VISIBLE);
                    nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(160)});
                    break;
            }

            // The counter starts from the current text length, because the watcher only fires on
            // later edits; for any field other than Bio the counter is hidden.
            if(fieldName.equals("Bio")) {
                nameInput.addTextChangedListener(charCountWatcher);
                charCountLayout.setVisibility(View.VISIBLE);
                nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(160)});
                charCountText.setText(""+nameInput.getText().toString().length());
            }else{
                charCountLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Opens the soft keyboard only when the input field actually received focus; otherwise it
        // just logs.
        if (nameInput.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            Timber.tag("EditNameAct").d("onCreate: cant focus");
        }
    }

    /**
     * Created as a field initializer, so it already exists when onCreate attaches it to the Bio
     * input.
     */
    public final TextWatcher charCountWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Shows the full text length after every change. Example: typing the fifth character
            // shows "5", and the 160-character filter stops the count at 160.
            charCountText.setText(""+s.length());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_save:
                saveAndExit();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the result for the current field and finishes only when save becomes true. When
     * validation fails, a toast is shown and the page stays open, so the user can correct the
     * value.
     */
    public void saveAndExit(){
        Intent data = new Intent();
        String str = "";
        Boolean save = false;

        if(fieldName.equals("Gender")) {
            Timber.tag("EditNameAct").d("saveAndExit: Sending gender = %s", getSelectedGender());
            str = getSelectedGender();
            save = true;
        } else if(!fieldName.equals("Username") && !fieldName.equals("Name")) {
            str = nameInput.getText().toString();
            save = true;
        } else if(fieldName.equals("Username")) {
            Timber.tag("EditNameAct").d("saveAndExit: Sending username = %s", getSelectedGender());
            str = nameInput.getText().toString();
            // The pattern allows only ASCII letters, digits, dot and underscore. Example:
            // "john.doe_1" passes and goes on to isAllowedText, while "john doe" fails because of
            // the space.
            if (validateUsername(str)) {
                if (StorageUtils.isAllowedText(nameInput.getText().toString())) {
                    save = true;
                } else {
                    save = false;
                    Toast.makeText(this, "Invalid Username", Toast.LENGTH_SHORT).show();
                }
            } else {
                save = false;
                Toast.makeText(this, "Username can only contain letters, numbers, dot and underscore", Toast.LENGTH_SHORT).show();
            }
        } else if(fieldName.equals("Name")) {
            str = nameInput.getText().toString();
            boolean isMatching = validateName(str);
            Timber.tag("EditNameAct").d("saveAndExit: Sending name = %s %s", str.trim().isEmpty(), isMatching);
            // The regex alone would accept a value made only of spaces, such as "   ", so the
            // trimmed-empty check rejects it. "Anna Marie" passes both checks.
            if (str.trim().isEmpty() || !isMatching) {
                save = false;
                Toast.makeText(this, "Name can only contain letters and space", Toast.LENGTH_SHORT).show();
            } else if (StorageUtils.isAllowedText(nameInput.getText().toString())) {
                save = true;
            } else {
                save = false;
                Toast.makeText(this, "Invalid Name", Toast.LENGTH_SHORT).show();
            }
        }

        data.putExtra("field_value_new", str);
        if(save) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private boolean validateName(String str) {
        String pattern = "[A-Za-z ]+";
        Pattern compiledPattern = Pattern.compile(pattern);
        return compiledPattern.matcher(str).matches();
    }

    private boolean validateUsername(String str) {
        String pattern = "[A-Za-z0-9._]+";
        Pattern compiledPattern = Pattern.compile(pattern);
        return compiledPattern.matcher(str).matches();
    }

    public String getSelectedGender(){
        String gender;
        // Returns "1" when male or no button is checked (getCheckedRadioButtonId gives -1 when
        // none is), "2" for female and "3" for other.
        switch (genderGroup.getCheckedRadioButtonId()){
            case R.id.female:
                gender =  "2";
                break;
            case R.id.other:
                gender =  "3";
                break;
            case R.id.male:
            default:
                gender =  "1";
                break;
        }
        return gender;
    }

    /**
     * Dialog id 1234 is what onDialogPositive and onDialogNegative match on to tell this dialog's
     * answers apart.
     */
    public void showUnsavedDialog() {
        DialogHelper.showDialog(
                1234,EditNamePage.this,
                EditNamePage.this,
                "",
                "You have made some changes. Do you want to save them?",
                "No",
                "Yes",
                true,
                null,
                false,
                null);
    }

    @Override
    public void onDialogPositive(int dialogId) {
        // Saving from the dialog runs the same validation, so an invalid Username or Name leaves
        // the page open with a toast instead of finishing.
        if (dialogId == 1234)
            saveAndExit();
    }

    @Override
    public void onDialogNegative(int dialogId) {
        // Returns RESULT_CANCELED, so the caller receives no new value.
        if(dialogId == 1234) {
            Intent i = new Intent();
            setResult(RESULT_CANCELED, i);
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        // For Gender, the selected code is compared with the original code. Example: original "2"
        // with female still checked gives "2", so the page finishes without a dialog. Other fields
        // compare the typed text with originalValue.
        Boolean _inEditMode = false;
        if(fieldName.equals("Gender")) {
            _inEditMode = !originalValue.equals(getSelectedGender());
        } else {
            _inEditMode = !nameInput.getText().toString().equals(originalValue);
        }

        if(_inEditMode) {
            showUnsavedDialog();
        } else {
            finish();
        }
    }

}
