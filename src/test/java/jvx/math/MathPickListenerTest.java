/*
 * Checks that MathPickListener sends an evaluation for a picked vertex only after a handler is set
 * for it. A RecordingLink is installed as the standard link, and the test inspects the order in
 * which heads, strings, objects and packet ends are put on it.
 */
package jvx.math;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.wolfram.jlink.KernelLink;
import com.wolfram.jlink.StdLink;

import jv.vecmath.PdVector;

public class MathPickListenerTest {

	/** Link which records what is put on it. */
	static class RecordingLink implements KernelLink {
		List<Object> m_put = new ArrayList<Object>();
		public void putFunction(String head, int argCount) { m_put.add(head); }
		public void putNext(int type) { }
		public void putArgCount(int argCount) { }
		public void put(String s) { m_put.add(s); }
		public void put(Object obj) { m_put.add(obj); }
		public void endPacket() { m_put.add("END"); }
		public void discardAnswer() { }
		public boolean clearError() { return true; }
		public void newPacket() { }
	}

	@Test
	public void pickVertexSendsHandlerWithPosition() {
		RecordingLink link = new RecordingLink();
		// The link is global state, so the finally block sets it back to null for later tests.
		StdLink.setLink(link);
		try {
			MathPickListener listener = new MathPickListener();
			PdVector p = new PdVector(1., 2., 3.);
			listener.pickVertex(null, 0, p);		// no handler: nothing is sent
			assertEquals(0, link.m_put.size());
			listener.setHandler("pickVertex", "Print");
			listener.pickVertex(null, 0, p);
			// Expected order: the packet head at index 0, the handler name at index 2 and the
			// picked position at index 3; index 1 is not checked.
			assertEquals("EvaluatePacket", link.m_put.get(0));
			assertEquals("Print", link.m_put.get(2));
			assertEquals(p, link.m_put.get(3));
			assertEquals("END", link.m_put.get(link.m_put.size()-1));
		} finally {
			StdLink.setLink(null);
		}
	}
}
