package network;

import com.android.volley.DefaultRetryPolicy;

/**
 * Volley retry policy: the first attempt waits timeoutMs, each retry multiplies the wait by
 * backoffMultiplier, up to maxRetries retries.
 */
public class RetryBackoff extends DefaultRetryPolicy {

    public RetryBackoff(int timeoutMs, int maxRetries, float backoffMultiplier) {
        super(timeoutMs, maxRetries, backoffMultiplier);
    }
}
