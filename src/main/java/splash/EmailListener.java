package splash;

import com.android.volley.Response;

import io.paperdb.Paper;

/**
 * Answer of SplashPage.sendUserEmail (number 0, the only one): once the server has the email it
 * is stored under "email", so later starts do not send it again.
 */
public class EmailListener implements Response.Listener<String> {

    private final String email;
    private final int action;

    public EmailListener(String email, int action) {
        this.email = email;
        this.action = action;
    }

    @Override
    public void onResponse(String response) {
        if (action == 0) {
            Paper.book().write("email", email);
        }
    }
}
