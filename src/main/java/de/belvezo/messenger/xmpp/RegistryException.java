package de.belvezo.messenger.xmpp;

/**
 * Exception thrown in case of registry errors.
 */
public class RegistryException extends Exception {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -5845727441905215391L;

    /**
     * Creates a new instance of the {@link RegistryException}.
     *
     * @param message The description text describing the exception.
     */
    public RegistryException(String message) {
        super(message);
    }
}
