package upload;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import com.dorvovik.dorvovik.upload_video.activities.UploadNewPage;

/**
 * Counts the upload title's characters under the field: "12/100" when the field has a length
 * limit, otherwise just the count.
 */
public class TitleTextWatcher implements TextWatcher {

    public final UploadNewPage page;

    public TitleTextWatcher(UploadNewPage page) {
        this.page = page;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (page.tv_char_count == null) {
            return;
        }
        int max = maxLength();
        page.tv_char_count.setText(max > 0 ? s.length() + "/" + max : String.valueOf(s.length()));
    }

    /** The title field's length limit, or 0 when it has none. */
    public int maxLength() {
        if (page.titleEdit == null) {
            return 0;
        }
        for (InputFilter filter : page.titleEdit.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return 0;
    }
}
