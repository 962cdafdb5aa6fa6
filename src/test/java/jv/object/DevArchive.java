package jv.object;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/** Turns the dev archives on as -Darchive.dev does, and back to the state before for the next test. */
public class DevArchive {
	private static String m_property;
	/** Non-final static fields of PsConfig with their values before enable(), arrays also as copies. */
	private static Map<Field, Object> m_value, m_copy;

	/** Set archive.dev and initialize the configuration; the configuration before is kept. */
	public static void enable() throws Exception {
		m_property = System.getProperty("archive.dev");
		m_value = new HashMap<Field, Object>();
		m_copy = new HashMap<Field, Object>();
		for (Field f : PsConfig.class.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
				continue;
			f.setAccessible(true);
			Object value = f.get(null);
			m_value.put(f, value);
			if (value != null && value.getClass().isArray()) {
				Object copy = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
				System.arraycopy(value, 0, copy, 0, Array.getLength(value));
				m_copy.put(f, copy);
			}
		}
		System.setProperty("archive.dev", "true");
		PsConfig.init(null, null);
	}

	/** Restore archive.dev and all that PsConfig.init changed: the static fields kept by enable(). */
	public static void restore() throws Exception {
		if (m_property == null)
			System.clearProperty("archive.dev");
		else
			System.setProperty("archive.dev", m_property);
		for (Map.Entry<Field, Object> e : m_value.entrySet()) {
			e.getKey().set(null, e.getValue());
			Object copy = m_copy.get(e.getKey());
			if (copy != null)
				System.arraycopy(copy, 0, e.getValue(), 0, Array.getLength(copy));
		}
	}
}
