/*
 * Signals a rejected collection name; the editor throws it for an empty trimmed name.
 */
package app.overlay.error;

/**
 * Checked exception that carries only a message; no cause is kept.
 */
public class CollectionNameException extends Exception {

    public CollectionNameException(String message) {
        super(message);
    }

}
