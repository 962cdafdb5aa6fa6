package dev.rsrc;

/** 
 * The resource class manages several resources for messages.
 * It is accessible via methods <i> getMessage(String) </i> 
 * and <i> setLocale(Locale) </i>. 
 * Since most mathods of the class are used by functions from PsConfig,
 * they are usually not called directly.
 * <p>
 * The methods of PiResource and PsResource are found in superclass
 * <a href=../../jv/object/PsResource.html> jv.object.PsResource</a>.
 */
public final class PsResource extends jv.object.PsResource {

	/**
	 * Get available messages for the currently installed locale.
	 * @return available messages
	 */
	public String[] getMessages() { return m_messages; }

	/** list of messages for the default locale*/
	private static final String[] m_messages= {

		/* 54000 */ 	"???",
						"",
	};
}
