package models;

/**
 * One entry of the gallery's folder list: the display name and how many videos it holds.
 */
public class Folder {
    public String name;
    public int videoCount;
}
