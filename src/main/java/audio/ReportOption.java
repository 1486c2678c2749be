package audio;

/** A reason a sound can be reported for: the backend's id and the text shown. */
public class ReportOption {
    public final int id;
    public final String text;

    public ReportOption(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
