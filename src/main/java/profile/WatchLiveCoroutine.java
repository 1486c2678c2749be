package profile;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import resource.Resource;

/**
 * Coroutine body launched in the profile view model's scope for a "watch live" link: asks the
 * backend for the user's running live and posts the answer into liveEvent.
 */
public class WatchLiveCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final ProfileViewModel viewModel;
    private final String userId;
    private final MutableLiveData<Resource<String>> liveEvent;

    @SuppressWarnings("unchecked")
    public WatchLiveCoroutine(ProfileViewModel viewModel, String userId, MutableLiveData liveEvent,
               Continuation<?> completion) {
        this.viewModel = viewModel;
        this.userId = userId;
        this.liveEvent = (MutableLiveData<Resource<String>>) liveEvent;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        viewModel.fetchLiveEvent(userId, liveEvent);
        return Unit.INSTANCE;
    }
}
