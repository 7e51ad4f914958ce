package app.compatibility.base;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.compatibility.CommonState;
import app.compatibility.ErrorState;
import app.compatibility.SingleLiveEvent;

/**
 * Base ViewModel class providing state, error, and event handling.
 *
 * This class implements common functionality for ViewModels, including managing the state,
 * error states, and event queue. It provides methods for handling errors and sending events.
 *
 * @param State The type of state that this ViewModel manages.
 * @param Event The type of event that this ViewModel can handle.
 */
public class BaseViewModel<State, Event> extends ViewModel {

    private final MutableLiveData<State> stateLiveData = new MutableLiveData<>();
    private final SingleLiveEvent<Event> eventQueue = new SingleLiveEvent<>();
    private final MutableLiveData<CommonState> errorLiveData = new MutableLiveData<>();

    private final void setError(CommonState state) {
        errorLiveData.setValue(state);
    }

    private final CommonState currentError() {
        // Falls back to a new CommonState holding Default when nothing is stored yet, so showError
        // and clearError work before the first error.
        CommonState state = errorLiveData.getValue();
        return state == null ? new CommonState() : state;
    }

    /**
     * error is a string resource id, not text; the activity resolves it with getString.
     */
    protected final void showError(int error) {
        setError(currentError().copy(new ErrorState.Error(error)));
    }

    protected final void setState(State state) {
        stateLiveData.setValue(state);
    }

    protected final void sendEvent(Event event) {
        eventQueue.setValue(event);
    }

    @Override
    protected void onCleared() {
    }

    public final LiveData<CommonState> getError() {
        return errorLiveData;
    }

    public final void clearError() {
        // Stores Default even when no error was ever set.
        setError(currentError().copy(ErrorState.Default.INSTANCE));
    }

    public final LiveData<Event> getEvents() {
        return eventQueue;
    }

    public final LiveData<State> getState() {
        return stateLiveData;
    }
}
