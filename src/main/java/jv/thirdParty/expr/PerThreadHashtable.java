package jv.thirdParty.expr;

import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tables of named variables, one for the threads of each thread group. The
 * threads of one program, e.g. its main thread, the event thread of the window
 * system and its worker threads, share a table, so a formula typed in a panel
 * sees the variables made by the program; programs in other thread groups,
 * e.g. other applets in the same virtual machine, have their own table.
 */
class PerThreadHashtable {

	/** Tables of variables by thread group, weakly referenced. */
	private static final Map m_tables = new WeakHashMap();

	/** Get the table of variables of the current thread. */
	static synchronized Hashtable getHashtable() {
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		Hashtable table = (Hashtable) m_tables.get(group);
		if (table == null) {
			table = new Hashtable();
			m_tables.put(group, table);
		}
		return table;
	}
}
