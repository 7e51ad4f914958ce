/*
 * Models a screen's error as either the shared Default instance, meaning no error, or an Error
 * carrying an int message that callers resolve as a string resource. The private constructor
 * limits subclasses to these nested ones.
 */
package app.compatibility;

/**
 * A sealed class representing various states of an error.
 */
public abstract class ErrorState {

    private ErrorState() { }

    public static final class Default extends ErrorState {
        public static final Default INSTANCE = new Default();

        private Default() {
            super();
        }
    }

    public static final class Error extends ErrorState {
        /**
         * Compared by value in equals and hashCode, so two Error objects with the same resource id
         * are equal.
         */
        private final int message;

        public Error(final int message) {
            super();
            this.message = message;
        }

        public final int getMessage() {
            return message;
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof Error) {
                    Error other = (Error) obj;
                    if (this.message == other.message) {
                        return true;
                    }
                }

                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(this.message);
        }

        @Override
        public String toString() {
            return "Error(message=" + this.message + ")";
        }
    }
}
