package jv.rsrc;

/**
 * Resource class of the archive jv: its presence marks the archive as available, and its
 * messages are registered by jv.object.PsResource when a message is not found in the base table.
 * The English texts of the jv archive are held by jv.object.PsResource.
 */
public final class PsResource extends jv.object.PsResource {

	/**
	 * Get available messages for the currently installed locale.
	 * @return available messages as flat list of key and text pairs.
	 */
	public String[] getMessages() { return m_messages; }

	/** List of messages for the default locale. */
	private static final String[] m_messages= {
		"???", "",
	};
}
