package live;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import resource.Resource;

/**
 * Coroutine body that loads the user's referral link into the given LiveData (SUCCESS with the
 * link, or ERROR). The request itself is asynchronous, so the coroutine ends at once.
 */
public class ReferralDataTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final HomeViewModel viewModel;
    private final MutableLiveData<Resource<String>> target;

    public ReferralDataTask(HomeViewModel viewModel, MutableLiveData<Resource<String>> target, Continuation<?> completion) {
        this.viewModel = viewModel;
        this.target = target;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        viewModel.loadReferral(target);
        return Unit.INSTANCE;
    }
}
