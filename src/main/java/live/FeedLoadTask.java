package live;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that loads the next page of the home feed into the view model's feed LiveData;
 * firstPage starts the feed over. The request itself is asynchronous, so the coroutine ends at
 * once.
 */
public class FeedLoadTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final HomeViewModel viewModel;
    private final boolean firstPage;

    public FeedLoadTask(HomeViewModel viewModel, boolean firstPage, Continuation<?> completion) {
        this.viewModel = viewModel;
        this.firstPage = firstPage;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        viewModel.loadFeed(firstPage);
        return Unit.INSTANCE;
    }
}
