package jv.object;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.rules.ExternalResource;

/**
 * Disposes the windows a test opens and gives back the system properties, into which main()
 * parses its arguments, as they were before the test.
 */
public class OpenWindows extends ExternalResource {
	private List<Window> m_windows;
	private Properties m_props;

	@Override
	protected void before() {
		m_windows = Arrays.asList(Window.getWindows());
		m_props = (Properties)System.getProperties().clone();
	}

	@Override
	protected void after() {
		for (Window w : Window.getWindows())
			if (!m_windows.contains(w))
				w.dispose();
		System.setProperties(m_props);
	}
}
