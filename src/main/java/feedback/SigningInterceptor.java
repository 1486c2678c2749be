package feedback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import config.AppConfig;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor of FeedbackPage's image upload (number 0): stamps each request with the
 * request time in UTC ("x-amz-date", yyyyMMdd'T'HHmmss'Z', as the storage's signed form expects)
 * and the app's user agent.
 */
public class SigningInterceptor implements Interceptor {

    private final AppConfig config;
    private final int action;

    public SigningInterceptor(AppConfig config, int action) {
        this.config = config;
        this.action = action;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (action != 0) {
            return chain.proceed(request);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Request signed = request.newBuilder()
                .header("x-amz-date", format.format(new Date()))
                .header("User-Agent", config.getUserAgent())
                .build();
        return chain.proceed(signed);
    }
}
