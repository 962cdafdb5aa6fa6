package dev6.rsrc;

/**
* Descriptive text of my package.
*/


public final class PsResource extends jv.object.PsResource {
	
	public	String[]	getMessages     ()	{
		return m_messages;
	}

	/**
	 * getMessages returns this same shared array on every call.
	 */
	private static final String[] m_messages= {
	"???",  
	""
    };
}
