package models;

/**
 * One row of the search list: the text and its kind, 1 for a search from the user's history (it
 * gets the history icon and a delete button) and 0 for a suggestion.
 */
public class SearchItem {

    public String text;
    public int type;

    public SearchItem(String text, int type) {
        this.text = text;
        this.type = type;
    }

    /**
     * Equal texts are the same search, so a history holds each text once.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SearchItem)) {
            return false;
        }
        String otherText = ((SearchItem) other).text;
        return text == null ? otherText == null : text.equals(otherText);
    }

    @Override
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }
}
