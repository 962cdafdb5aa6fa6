import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jv.object.PsMainFrame;

/**
 * Plain stand-in for an applet host (a browser is not rebuilt): starts an Applet class which has
 * no main(). It puts the named Applet in a jv.object.PsMainFrame and calls init() and start().
 * Usage: java AppletHost &lt;AppletClass&gt; [name=value ...]; the name=value arguments are the
 * applet parameters, the current directory is code and document base.
 */
public class AppletHost implements AppletStub, AppletContext {
	/** Applet parameters with lower case names. */
	protected Hashtable m_parm = new Hashtable();
	/** The hosted applet. */
	protected Applet m_applet;
	/** Code base, the current directory. */
	protected URL m_base;

	/** Start the named applet with the given parameters. */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("usage: java AppletHost <AppletClass> [name=value ...]");
			return;
		}
		Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		String[] parm = new String[args.length-1];
		System.arraycopy(args, 1, parm, 0, parm.length);
		new AppletHost(applet, parm);
	}

	/** Host the applet in a frame with the given name=value parameters, then init and start it. */
	public AppletHost(Applet applet, String[] parm) throws MalformedURLException {
		m_applet = applet;
		m_base = new File(System.getProperty("user.dir")).toURI().toURL();
		for (int i = 0; i < parm.length; i++) {
			int ind = parm[i].indexOf('=');
			if (ind > 0)
				m_parm.put(parm[i].substring(0, ind).toLowerCase(), parm[i].substring(ind+1));
		}
		applet.setStub(this);
		PsMainFrame frame = new PsMainFrame(applet, applet.getClass().getName(), null);
		frame.setSize(800, 500);
		frame.setVisible(true);
		applet.init();
		applet.start();
		frame.validate();
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return m_base; }
	public URL getCodeBase() { return m_base; }
	public String getParameter(String name) { return (String)m_parm.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { m_applet.setSize(width, height); }

	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration getApplets() {
		Vector v = new Vector();
		v.addElement(m_applet);
		return v.elements();
	}
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void showStatus(String status) { System.out.println(status); }
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator getStreamKeys() { return null; }
}
