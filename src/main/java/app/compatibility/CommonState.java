package app.compatibility;

import kotlin.jvm.internal.Intrinsics;

/**
 * A class representing the state of an application screen.
 * Utilizes an error state mechanism to handle error handling within the app.
 *
 * @property errorState The error state of the screen, defaulting to [ErrorState.Default].
 */
public final class CommonState {

    private final ErrorState errorState;

    /**
     * Starts with no error: Default is the state the activity ignores.
     */
    public CommonState() {
        this(ErrorState.Default.INSTANCE);
    }

    public CommonState(ErrorState errorState) {
        this.errorState = errorState;
    }

    /**
     * CommonState is immutable, so every change builds a new instance through copy.
     */
    public final CommonState copy(ErrorState errorState) {
        return new CommonState(errorState);
    }

    public final ErrorState getErrorState() {
        return errorState;
    }

    /**
     * Equality depends only on errorState. Two Error states with the same message id compare
     * equal, and so do two Default states.
     */
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommonState) {
                CommonState other = (CommonState) obj;
                if (Intrinsics.areEqual(this.errorState, other.errorState)) {
                    return true;
                }
            }

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        ErrorState state = this.errorState;
        return state != null ? state.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "CommonState(errorState=" + this.errorState + ")";
    }
}
