package splash;

import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.google.firebase.messaging.FirebaseMessaging;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import timber.log.Timber;

/**
 * Block SplashPage launches in the view model's scope when a language is stored: the device is
 * subscribed to the push topic of that language ("dorvovik_language_" + language id). It
 * finishes without suspending.
 */
public class SplashBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final SplashViewModel viewModel;

    public SplashBlock(SplashViewModel viewModel, Continuation<? super Unit> completion) {
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        String language = DeviceUtils.getStoredValue(viewModel.appContext);
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_" + HelperMethods.getLanguageId(language));
        } catch (Exception e) {
            Timber.tag("MainActivity").e("language topic: %s", e.toString());
        }
        return Unit.INSTANCE;
    }
}
