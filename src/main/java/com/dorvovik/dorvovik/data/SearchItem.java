package com.dorvovik.dorvovik.data;

/**
 * One row of the search list. type 1 is a search-history entry and type 0 a server suggestion.
 * There is no equals override, so lists find an item only as the same instance; duplicate texts
 * are checked by comparing getText.
 */
public class SearchItem {
    private String text;
    private int type;

    public SearchItem(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
