package vgp.rsrc;

/**
 * Resource class of the archive vgp: its presence marks the archive as available, so that
 * the viewer lists the example projects of vgp, and its messages are registered by
 * jv.object.PsResource when a message is not found in the base table.
 */
public final class PsResource extends jv.object.PsResource {

	/**
	 * Get available messages for the currently installed locale.
	 * @return available messages as flat list of key and text pairs.
	 */
	public String[] getMessages() { return m_messages; }

	/** List of messages for the default locale. */
	private static final String[] m_messages= {
		"28003", "Surface",
	};
}
