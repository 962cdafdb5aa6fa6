package jv.viewer;

import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import jv.object.PsConfig;

/**
 * Menu bar of the frames of the viewer. Its entries call the dialogs, panels and key actions
 * of the viewer. Entries are enabled and disabled by the viewer through their menu id:
 * 3 method menu, 15 saving, 21 project, 22 geometry, 23 display panel, 24 camera panel,
 * 25 new display, 26 image export, 40 animation, 100 new project, 220 to 226 the geometry
 * panels info, material, boundary, texture, vector, label and configuration.
 * The window menu lists all frames of the viewer.
 */
public class PvControlMenu extends MenuBar implements ActionListener {
	/** Viewer of this menu. */
	protected PvViewer m_viewer;
	/** Frame of this menu. */
	protected Frame m_frame;
	/** Menus of the menu bar. */
	protected Menu m_mFile, m_mMethod, m_mInspector, m_mWindow, m_mHelp;
	/** Entry closing the frame, removed in the main frame. */
	protected MenuItem m_mFile_Close;
	/** Entries by menu id, for enabling: the list of entries of each id. */
	protected Hashtable m_menuId = new Hashtable();
	/** Action of each entry: negative values are dialog ids, positive values are key codes, panels are 1000+id. */
	protected Hashtable m_action = new Hashtable();
	/** Entries of the frames in the window menu. */
	protected Hashtable m_frameItem = new Hashtable();

	/** Action codes of entries without dialog, key or panel. */
	private static final int CLOSE = 2000, EXIT = 2001, SUBMIT = 2002, NEW_DISPLAY = 2003, RESET = 2004;

	/** Create menu bar of the viewer for the given frame. */
	public PvControlMenu(PvViewer viewer, Frame frame) {
		m_viewer = viewer;
		m_frame = frame;

		m_mFile = new Menu(PsConfig.getMessage(true, 24000, "File"));
		addItem(m_mFile, "New Geometry...", -39, -1);
		addItem(m_mFile, "New Project...", -37, 100);
		addItem(m_mFile, "Open...", KeyEvent.VK_O, -1);
		addItem(m_mFile, "Import Model...", -41, -1);
		addItem(m_mFile, "Reload", KeyEvent.VK_R, -1);
		m_mFile.addSeparator();
		addItem(m_mFile, "Save...", KeyEvent.VK_S, 15);
		addItem(m_mFile, "Save Geometry as JVX...", -47, 22);
		addItem(m_mFile, "Save Geometry as POV...", -54, 22);
		addItem(m_mFile, "Save Geometry as PLY...", -55, 22);
		addItem(m_mFile, "Save Geometry as PDF...", -71, 22);
		addItem(m_mFile, "Save Display as JVD...", -60, 22);
		addItem(m_mFile, "Save Geometry as HTML...", -72, 22);
		addItem(m_mFile, "Export Image as PNG...", -67, 26);
		addItem(m_mFile, "Print...", KeyEvent.VK_P, 26);
		addItem(m_mFile, "Submit Model...", SUBMIT, -1);
		m_mFile.addSeparator();
		addItem(m_mFile, "Reset", RESET, -1);
		m_mFile_Close = addItem(m_mFile, "Close", CLOSE, -1);
		addItem(m_mFile, "Exit", EXIT, -1);
		add(m_mFile);

		m_mMethod = new Menu(PsConfig.getMessage(true, 24000, "Method"));
		putMenuId(3, m_mMethod);
		add(m_mMethod);

		m_mInspector = new Menu(PsConfig.getMessage(true, 24000, "Inspector"));
		addItem(m_mInspector, "Project", 1010, 21);
		m_mInspector.addSeparator();
		addItem(m_mInspector, "Geometry Info", 1012, 220);
		addItem(m_mInspector, "Material", 1013, 221);
		addItem(m_mInspector, "Boundary", 1014, 222);
		addItem(m_mInspector, "Texture", 1015, 223);
		addItem(m_mInspector, "Vector", 1016, 224);
		addItem(m_mInspector, "Label", 1018, 225);
		addItem(m_mInspector, "Configuration", 1017, 226);
		m_mInspector.addSeparator();
		addItem(m_mInspector, "Display", 1022, 23);
		addItem(m_mInspector, "Camera", 1021, 24);
		addItem(m_mInspector, "Animation", -33, 40);
		m_mInspector.addSeparator();
		addItem(m_mInspector, "Control Panel", -34, -1);
		addItem(m_mInspector, "Console", -35, -1);
		add(m_mInspector);

		m_mWindow = new Menu(PsConfig.getMessage(true, 24000, "Window"));
		addItem(m_mWindow, "New Display", NEW_DISPLAY, 25);
		m_mWindow.addSeparator();
		add(m_mWindow);

		m_mHelp = new Menu(PsConfig.getMessage(true, 24000, "Help"));
		addItem(m_mHelp, "Help", -36, -1);
		addItem(m_mHelp, "About", -31, -1);
		addItem(m_mHelp, "License", -29, -1);
		addItem(m_mHelp, "Resource File", -30, -1);
		add(m_mHelp);
		setHelpMenu(m_mHelp);
	}

	/** Add entry with given action and menu id (or -1). */
	private MenuItem addItem(Menu menu, String label, int action, int menuId) {
		MenuItem item = new MenuItem(PsConfig.getMessage(true, 24000, label));
		item.addActionListener(this);
		menu.add(item);
		m_action.put(item, Integer.valueOf(action));
		if (menuId != -1)
			putMenuId(menuId, item);
		return item;
	}

	/** Add entry to the entries of the given menu id. */
	private void putMenuId(int menuId, MenuItem item) {
		Vector items = (Vector)m_menuId.get(Integer.valueOf(menuId));
		if (items == null)
			m_menuId.put(Integer.valueOf(menuId), items = new Vector());
		items.addElement(item);
	}

	/** Enable or disable the entries with the given menu id. */
	public void setEnabledMenu(int menuId, boolean cond) {
		Vector items = (Vector)m_menuId.get(Integer.valueOf(menuId));
		for (int i = 0; items != null && i < items.size(); i++)
			((MenuItem)items.elementAt(i)).setEnabled(cond);
	}

	/** Inquire whether the entry with the given menu id is enabled. */
	public boolean isMenuEnabled(int menuId) {
		Vector items = (Vector)m_menuId.get(Integer.valueOf(menuId));
		return items != null && ((MenuItem)items.elementAt(0)).isEnabled();
	}

	/** Add an entry for a frame to the given menu, which brings the frame to front. */
	public MenuItem newMenuFrame(Menu menu, String title, Frame frame) {
		MenuItem item = new MenuItem(title);
		item.addActionListener(this);
		menu.add(item);
		m_frameItem.put(frame, item);
		return item;
	}

	/** Get the entry of a frame. */
	public MenuItem getMenuFrame(Frame frame) {
		return (MenuItem)m_frameItem.get(frame);
	}

	/** Remove the entry of a frame from the given menu. */
	public void removeMenuFrame(Menu menu, Frame frame) {
		MenuItem item = (MenuItem)m_frameItem.remove(frame);
		if (item != null)
			menu.remove(item);
	}

	/** Perform the action of the selected entry. */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (m_frameItem.contains(source)) {
			java.util.Enumeration e = m_frameItem.keys();
			while (e.hasMoreElements()) {
				Frame frame = (Frame)e.nextElement();
				if (m_frameItem.get(frame) == source) {
					frame.setVisible(true);
					frame.toFront();
					m_viewer.selectFrame(frame);
				}
			}
			return;
		}
		Integer code = (Integer)m_action.get(source);
		if (code == null)
			return;
		int action = code.intValue();
		if (action < 0) {
			m_viewer.showDialog(-action);
		} else if (action >= 1000 && action < 2000) {
			m_viewer.showPanel(action-1000);
			m_viewer.showDialog(34);
		} else if (action == CLOSE) {
			m_viewer.windowClosing(new java.awt.event.WindowEvent(m_frame, java.awt.event.WindowEvent.WINDOW_CLOSING));
		} else if (action == EXIT) {
			pressKey(KeyEvent.VK_X, InputEvent.SHIFT_DOWN_MASK);
		} else if (action == SUBMIT) {
			m_viewer.submit();
		} else if (action == NEW_DISPLAY) {
			m_viewer.newDisplay();
		} else if (action == RESET) {
			m_viewer.reset();
		} else {
			pressKey(action, 0);
		}
	}

	/** Send a key with control modifier to the viewer. */
	private void pressKey(int key, int modifiers) {
		m_viewer.keyPressed(new KeyEvent(m_frame != null ? m_frame : new Frame(), KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK | modifiers, key, KeyEvent.CHAR_UNDEFINED));
	}
}
