package jalreTro.retargeting;

/**
 * Thrown when a retargeting module or a brush can not be registered with its dock,
 * or unregistered from it.
 */
public class RegistrationException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Create an exception with a message describing the failed registration. */
	public RegistrationException(String message) {
		super(message);
	}
}
