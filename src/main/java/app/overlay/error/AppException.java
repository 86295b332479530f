package app.overlay.error;

/**
 * Checked exception that carries only a message; no cause is kept.
 */
public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

}
