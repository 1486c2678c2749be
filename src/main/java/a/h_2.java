package a;

import java.util.ArrayList;

/**
 * One input clip of a join: the file path (a) and the images drawn over it (b).
 */
public class h_2 {
    public String a;
    public ArrayList<b_2> b = new ArrayList<>();

    public h_2(String path) {
        this.a = path;
    }
}
