package models;

/**
 * The install's attribution, read from the install referrer ("utm_source=...&utm_medium=...").
 * Fields start empty and are set one by one while the referrer is parsed; clickId falls back to
 * the content value. toString is sent with the referral report ("referral_dump").
 */
public class UtmParams {

    public String source;
    public String medium;
    public String campaign;
    public String content;
    public String term;
    public String clickId;
    public String pid;
    public String cValue;

    public UtmParams(String source, String medium, String campaign, String content, String term,
                     String clickId, String pid, String cValue) {
        this.source = source;
        this.medium = medium;
        this.campaign = campaign;
        this.content = content;
        this.term = term;
        this.clickId = clickId;
        this.pid = pid;
        this.cValue = cValue;
    }

    @Override
    public String toString() {
        return "UtmParams{source='" + source + "', medium='" + medium + "', campaign='" + campaign
                + "', content='" + content + "', term='" + term + "', clickId='" + clickId
                + "', pid='" + pid + "', cValue='" + cValue + "'}";
    }
}
