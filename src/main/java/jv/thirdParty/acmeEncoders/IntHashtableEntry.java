package jv.thirdParty.acmeEncoders;

/**
 * Entry of a hashtable with int keys, chained with the next entry of the same bucket.
 */
class IntHashtableEntry {
	/** Key of entry. */
	int m_key;
	/** Value of entry. */
	Object m_value;
	/** Next entry in the same bucket. */
	IntHashtableEntry m_next;
}
