/*
 * Enumerates the entries in an array of hash buckets, walking bucket indices downward and
 * following each bucket's chain through m_next. Depending on the flag given at construction, it
 * yields either keys boxed as Integer or values.
 */
package jv.thirdParty.acmeEncoders;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A hashtable enumerator class. This class should remain opaque to the client.
 * It will use the Enumeration interface.
 */

class IntHashtableEnumerator implements Enumeration {

	boolean m_keys;

	int m_index;

	IntHashtableEntry[] m_table;

	IntHashtableEntry m_entry;

	IntHashtableEnumerator(IntHashtableEntry[] table, boolean keys) {
		m_table = table;
		m_keys = keys;
		m_index = table.length;
	}

	public boolean hasMoreElements() {
		if (m_entry != null) {
			return true;
		}
		// The post-decrement starts the scan at table.length-1. The found bucket head is kept in
		// m_entry, so the next nextElement returns it instead of skipping it.
		while (m_index-- > 0) {
			if ((m_entry = m_table[m_index]) != null) {
				return true;
			}
		}
		return false;
	}

	public Object nextElement() {
		if (m_entry == null) {
			while ((m_index-- > 0) && ((m_entry = m_table[m_index]) == null)) {
			}
		}
		if (m_entry != null) {
			IntHashtableEntry e = m_entry;
			// The chain's next entry stays pending, so the rest of this bucket comes before lower
			// indices.
			m_entry = e.m_next;
			return m_keys ? new Integer(e.m_key) : e.m_value;
		}
		throw new NoSuchElementException("IntHashtableEnumerator");
	}
}
