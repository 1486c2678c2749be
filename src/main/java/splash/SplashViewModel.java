package splash;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;

/**
 * SplashPage's view model; it keeps the application context for work that outlives the page
 * (SplashBlock).
 */
public class SplashViewModel extends AndroidViewModel {

    public final Context appContext;

    public SplashViewModel(Application application) {
        super(application);
        appContext = application.getApplicationContext();
    }
}
