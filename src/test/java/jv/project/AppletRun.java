package jv.project;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;

import jv.object.OpenWindows;
import jv.object.PsConfig;
import jv.viewer.PvViewer;

/**
 * Starts applets as the program does, through their main() or the applet host, with the code base
 * user.dir where models/ lies; restore() disposes the windows they opened and gives the
 * configuration back its code and user base, application flag and program name, and drops the
 * applet and viewer that the applets' viewers assigned to it if none was assigned before.
 * Test support, tests no job.
 */
public class AppletRun extends OpenWindows {
	/** Keep the configuration and set the code base to user.dir. */
	public AppletRun() {
		before();
		PsConfig.setCodeBase(System.getProperty("user.dir") + "/");
	}

	/** Start an applet without main() in the applet host, which calls init() and start(). */
	public <T extends Applet> T host(T applet) throws Exception {
		Class.forName("AppletHost").getConstructor(Applet.class, String[].class).newInstance(applet, new String[0]);
		return applet;
	}

	/**
	 * The applet of the given class in the last frame that its main() opened, once its project
	 * has started in the thread of PvApplet.init().
	 */
	public <T extends Applet> T opened(Class<T> c) throws InterruptedException {
		awaitStarts();
		T applet = null;
		for (Frame f : Frame.getFrames())
			if (!m_windows.contains(f))
				for (Component k : f.getComponents())
					if (c.isInstance(k))
						applet = c.cast(k);
		return applet;
	}

	/** The current project of the applet. */
	public static PjProject project(PvApplet applet) {
		return ((PvViewer)applet.getViewer()).getCurrentProject();
	}

	/** Dispose the windows opened since the constructor and restore the configuration. */
	public void restore() {
		after();
	}
}
