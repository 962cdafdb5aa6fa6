package jv.object;

import java.lang.reflect.Field;

/** Turns the dev archives on as -Darchive.dev does, and back to the state before for the next test. */
public class DevArchive {
	private static String m_property;
	private static boolean[] m_tested, m_has;

	private static boolean[] flags(String name) throws Exception {
		Field f = PsConfig.class.getDeclaredField(name);
		f.setAccessible(true);
		return (boolean[])f.get(null);
	}

	/** Set archive.dev and initialize the configuration; the archive flags before are kept. */
	public static void enable() throws Exception {
		m_property = System.getProperty("archive.dev");
		m_tested = flags("m_bIsArchiveTested").clone();
		m_has = flags("m_bHasArchive").clone();
		System.setProperty("archive.dev", "true");
		PsConfig.init(null, null);
	}

	/** Restore archive.dev and the archive flags kept by enable(). */
	public static void restore() throws Exception {
		if (m_property == null)
			System.clearProperty("archive.dev");
		else
			System.setProperty("archive.dev", m_property);
		System.arraycopy(m_tested, 0, flags("m_bIsArchiveTested"), 0, m_tested.length);
		System.arraycopy(m_has, 0, flags("m_bHasArchive"), 0, m_has.length);
	}
}
