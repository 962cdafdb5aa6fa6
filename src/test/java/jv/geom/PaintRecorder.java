package jv.geom;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import jv.project.PgGeometry;
import jv.project.PvGeometryIf;

/** Records what a geometry hands to a display in paint: last arguments per method and the states. */
class PaintRecorder {
	final Map<String, Object[]> m_calls = new HashMap<String, Object[]>();
	final Map<Object, Object> m_states = new HashMap<Object, Object>();

	PaintRecorder(PgGeometry geom) {
		PvGeometryIf dc = (PvGeometryIf) Proxy.newProxyInstance(PvGeometryIf.class.getClassLoader(),
				new Class[] {PvGeometryIf.class}, (proxy, method, args) -> {
					if (method.getName().equals("setState"))
						m_states.put(args[0], args[1]);
					else
						m_calls.put(method.getName(), args);
					return null;
				});
		geom.paint(dc);
	}

	Object arg(String method) {
		return m_calls.get(method)[0];
	}
}
