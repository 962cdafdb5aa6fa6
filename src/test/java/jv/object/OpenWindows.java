package jv.object;

import static org.junit.Assert.assertFalse;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.rules.ExternalResource;

import jv.loader.PjImportModel;

/**
 * Disposes the windows a test opens and gives back the system properties, into which main()
 * parses its arguments, as they were before the test. It gives the configuration back its code
 * and user base, application flag and program name, and drops the applet and viewer that the
 * applets' viewers assigned to it if none was assigned before. Its find and press reach the
 * components of the windows a test opens, its menu the menus of their menu bars, its choose the
 * entries of the Method menu's submenus, its load the text field of an import panel.
 */
public class OpenWindows extends ExternalResource {
	/** The windows open before the test. */
	protected List<Window> m_windows;
	private Properties m_props;
	private String m_codeBase, m_userBase, m_program;
	private boolean m_bApplication, m_bNoViewer;

	@Override
	protected void before() {
		m_windows = Arrays.asList(Window.getWindows());
		m_props = (Properties)System.getProperties().clone();
		m_codeBase = PsConfig.getCodeBase();
		m_userBase = PsConfig.getUserBase();
		m_program = PsConfig.getProgram();
		m_bApplication = PsConfig.isApplication();
		m_bNoViewer = PsConfig.getApplet() == null && PsConfig.getViewer() == null;
	}

	@Override
	protected void after() {
		for (Window w : Window.getWindows())
			if (!m_windows.contains(w))
				w.dispose();
		if (m_bNoViewer)
			PsConfig.reset();
		PsConfig.setApplication(m_bApplication);
		int ext = m_program.indexOf('\'');
		PsConfig.setProgramExtension(ext < 0 ? "" : m_program.substring(ext+1));
		PsConfig.setUserBase(m_userBase);
		PsConfig.setCodeBase(m_codeBase);
		System.setProperties(m_props);
	}

	/**
	 * Wait until the threads that start the program and its applets, in which they load their
	 * models and fill their menus, have ended; fail if one runs longer than a minute.
	 */
	public static void awaitStarts() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().endsWith("initializing applet ...") || t.getName().contains(": initialize applet [")) {
				t.join(60000);
				assertFalse(t.getName() + " has not ended within a minute", t.isAlive());
			}
	}

	/**
	 * The first component of the class in the container, depth first, with the given label if it
	 * is not null: the label of a button or checkbox, the text of a label.
	 */
	public static <T extends Component> T find(Container c, Class<T> type, String label) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (label == null || label.equals(label(k))))
				return type.cast(k);
			T f = k instanceof Container ? find((Container)k, type, label) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	/** The label of a button or checkbox, the text of a label, else null. */
	private static String label(Component k) {
		if (k instanceof Button)
			return ((Button)k).getLabel();
		if (k instanceof Checkbox)
			return ((Checkbox)k).getLabel();
		return k instanceof Label ? ((Label)k).getText() : null;
	}

	/** Press every button of the label in the component and the components inside it. */
	public static void press(Component c, String label) {
		if (c instanceof Button && label.equals(((Button)c).getLabel()))
			for (ActionListener l : ((Button)c).getActionListeners())
				l.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label));
		if (c instanceof Container)
			for (Component k : ((Container)c).getComponents())
				press(k, label);
	}

	/** The menu of the label in the menu bar of a visible frame, the one of the last such frame. */
	public static Menu menu(String label) {
		Menu menu = null;
		for (Frame f : Frame.getFrames()) {
			MenuBar bar = f.getMenuBar();
			for (int i=0; f.isVisible() && bar != null && i<bar.getMenuCount(); i++)
				if (label.equals(bar.getMenu(i).getLabel()))
					menu = bar.getMenu(i);
		}
		return menu;
	}

	/**
	 * Choose the entry of the label in the submenu of the Method menu of the program's frame, return
	 * the workshop of the dialog it opens, if any.
	 */
	public static Object choose(String submenu, String label) {
		Menu sub = null, method = menu("Method");
		for (int i=0; i<method.getItemCount(); i++)
			if (submenu.equals(method.getItem(i).getLabel()))
				sub = (Menu)method.getItem(i);
		for (int i=0; i<sub.getItemCount(); i++) {
			MenuItem item = sub.getItem(i);
			if (label.equals(item.getLabel()))
				for (ActionListener l : item.getActionListeners())
					l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
		}
		for (Window w : Window.getWindows())
			if (w.isVisible() && w instanceof PsDialog)
				return ((PsDialog)w).getFather();
		return null;
	}

	/** Type the file name into the import panel and confirm it with Enter. */
	public static void load(PjImportModel imp, String file) {
		TextField t = find(imp.getInfoPanel(), TextField.class, null);
		t.setText(file);
		for (ActionListener l : t.getActionListeners())
			l.actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, file));
	}
}
