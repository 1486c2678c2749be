package textinput;

import android.view.View;
import android.widget.TextView;

import com.dorvovik.dorvovik.video_edit.EditImagePage;
import com.dorvovik.dorvovik.video_edit.TextEditorDialog;

/**
 * Result of editing a text that is already on the editor's layer: the text view that still shows
 * the original text gets the new text and colour; if none does any more, the text is added anew.
 * Either way the layer counts as drawn on.
 */
public class TextDoneListener implements TextEditorDialog.Listener {

    public final EditImagePage page;

    public TextDoneListener(EditImagePage page) {
        this.page = page;
    }

    @Override
    public void onDone(String originalText, String inputText, int colorCode, int backgroundColor) {
        View edited = findTextView(originalText);
        if (edited != null) {
            page.photoEditor.editText(edited, inputText, colorCode);
        } else {
            page.photoEditor.addText(inputText, colorCode);
        }
        page.hasDrawing = true;
    }

    /** The added view (the editor view's child) whose text view shows the given text, or null. */
    public View findTextView(String text) {
        if (page.photoEditorView == null || text == null) {
            return null;
        }
        for (int i = 0; i < page.photoEditorView.getChildCount(); i++) {
            View child = page.photoEditorView.getChildAt(i);
            TextView textView = child.findViewById(ja.burhanrashid52.photoeditor.R.id.tvPhotoEditorText);
            if (textView != null && text.equals(textView.getText().toString().trim())) {
                return child;
            }
        }
        return null;
    }
}
