package models;

/** A category a video can be posted in: the backend's id and the title in the app language. */
public class CategoryItem {
    public String id;
    public String name;

    public CategoryItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
