package utils;

/**
 * Joins a base URL and an API path into the given builder: base, then the API prefix, then the
 * path. A path that already starts with the prefix is appended as it is, so
 * build(sb, "https://host/", "api/v1/", "api/v1/invite-code/update/") gives
 * "https://host/api/v1/invite-code/update/".
 */
public final class UrlHelper {

    private UrlHelper() {
    }

    public static String build(StringBuilder builder, String baseUrl, String apiPrefix, String path) {
        builder.append(baseUrl);
        if (!path.startsWith(apiPrefix)) {
            builder.append(apiPrefix);
        }
        builder.append(path);
        return builder.toString();
    }
}
