package hu.jalmetra.EContentViewer;

/**
 * Exception holder of the framework.
 */
public class Exceptions {

    /**
     * Error of a server call or download. getError() is the message shown to the user.
     */
    public static class ApplicationException extends Exception {

        private static final long serialVersionUID = 1L;

        public ApplicationException(String message, Exception cause) {
            super(message, cause);
        }

        /**
         * The message, followed by the cause's message when there is one.
         */
        public String getError() {
            if (getCause() != null && getCause().getLocalizedMessage() != null) {
                return getMessage() + "\r\n" + getCause().getLocalizedMessage();
            }
            return getMessage();
        }
    }
}
