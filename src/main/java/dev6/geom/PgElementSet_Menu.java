package dev6.geom;

import dev6.script.PwScript;
import dev6.thirdParty.tetgen.PwTetgen;
import dev6.vector.PwHMF;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PgGeometry_Menu;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop;
import jvx.project.PjWorkshop_Dialog;

/**
 * Menu of the archive dev6 for element sets: its "Develop" menu opens the workshops
 * of dev6 on the element set.
 */
public class PgElementSet_Menu extends PgGeometry_Menu {

	/** Index of the entries in m_elementSetMethod. */
	public static final int MTHD_HODGE_DECOMPOSITION	= 0;
	public static final int MTHD_TETRAHEDRALIZE			= 1;
	public static final int MTHD_SCRIPT						= 2;

	/** Menu entries, indexed by the method constants above, labels must be distinct. */
	public String[] m_elementSetMethod = {
		PsConfig.getMessage(true, 54000, "Hodge-Type Decompositions..."),
		PsConfig.getMessage(true, 54000, "Tetrahedralize (Tetgen)..."),
		PsConfig.getMessage(true, 54000, "Script..."),
	};

	/** Referenced geometry. */
	protected PgElementSet m_elementSet;

	/**
	 * Adds the entries to the "Develop" menu.
	 * @param object an element set.
	 */
	public void init(PsObject object) {
		super.init(object);
		m_elementSet = (PgElementSet)object;
		String menuDev = "Develop";
		addMenu(menuDev);
		getMenu(menuDev).addSeparator();
		for (int i=0; i<m_elementSetMethod.length; i++)
			addMenuItem(menuDev, m_elementSetMethod[i]);
	}

	/**
	 * Opens the workshop of the given entry in a dialog.
	 * @return false if the entry is not one of this menu.
	 */
	public boolean applyMethod(String aMethod) {
		if (super.applyMethod(aMethod))
			return true;
		PvDisplayIf currDisp = null;
		if (getViewer() == null)
			PsDebug.warning("missing viewer");
		else
			currDisp = getViewer().getDisplay();
		PjWorkshop ws;
		switch (getIndexOfMethod(m_elementSetMethod, aMethod)) {
		case MTHD_HODGE_DECOMPOSITION:
			ws = new PwHMF();
			break;
		case MTHD_TETRAHEDRALIZE:
			ws = new PwTetgen();
			break;
		case MTHD_SCRIPT:
			ws = new PwScript(PsConfig.getMessage(true, 54000, "Script"));
			break;
		default:
			return false;
		}
		ws.setGeometry(m_elementSet);
		ws.setDisplay(currDisp);
		PsDialog dialog = new PjWorkshop_Dialog(false);
		dialog.setParent(ws);
		dialog.update(ws);
		dialog.setVisible(true);
		return true;
	}
}
