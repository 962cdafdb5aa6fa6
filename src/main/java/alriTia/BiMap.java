package alriTia;

import java.util.HashMap;

/**
 * Map of keys to values which is one-to-one, so that a key may also be looked up by its value.
 * Putting a key or a value that is already present replaces its old pair.
 */
public class BiMap<K, V> {
	/** Mapping from keys to values. */
	private HashMap<K, V> m_keyToValue = new HashMap<K, V>();
	/** Mapping from values to keys. */
	private HashMap<V, K> m_valueToKey = new HashMap<V, K>();

	/**
	 * Get the value of a key.
	 * @param key key to look up.
	 * @return value of the key, or null if the key is not present.
	 */
	public V get(K key) {
		return m_keyToValue.get(key);
	}

	/**
	 * Get the key of a value.
	 * @param value value to look up.
	 * @return key of the value, or null if the value is not present.
	 */
	public K getKey(V value) {
		return m_valueToKey.get(value);
	}

	/**
	 * Put a pair of key and value, removing earlier pairs with the same key or value.
	 * @param key key of the pair.
	 * @param value value of the pair.
	 */
	public void put(K key, V value) {
		removeByKey(key);
		removeByValue(value);
		m_keyToValue.put(key, value);
		m_valueToKey.put(value, key);
	}

	/**
	 * Remove the pair of a key.
	 * @param key key of the pair to remove.
	 * @return value of the removed pair, or null if the key was not present.
	 */
	public V removeByKey(K key) {
		V value = m_keyToValue.remove(key);
		if (value != null)
			m_valueToKey.remove(value);
		return value;
	}

	/**
	 * Remove the pair of a value.
	 * @param value value of the pair to remove.
	 * @return key of the removed pair, or null if the value was not present.
	 */
	public K removeByValue(V value) {
		K key = m_valueToKey.remove(value);
		if (key != null)
			m_keyToValue.remove(key);
		return key;
	}
}
