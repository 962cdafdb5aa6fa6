package melriRel;

import jv.object.PsDialog;
import jv.project.PjProject;
import jv.project.PvApplet;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop_Dialog;

/**
 * Applet editing a Zome structure: it shows a Zome set of the root vertex in the display and
 * opens the Zome editor workshop on it.
 */
public class PaZomeEditor extends PvApplet {

	/**
	 * Returns name, version and a short description of the applet.
	 */
	public String getAppletInfo() {
		return "Name: " + this.getClass().getName() + "\r\n"
				+ "Version: " + "1.00" + "\r\n"
				+ "Editor of Zome structures." + "\r\n";
	}

	/**
	 * The editor works on the display directly and has no project.
	 */
	public PjProject getProject() {
		return null;
	}

	/**
	 * Lay out the viewer, then show the Zome set and open the editor.
	 */
	public void run() {
		super.run();
		PvDisplayIf disp = getDisplay();
		PgZomeSet zome = new PgZomeSet();
		disp.addGeometry(zome);
		disp.selectGeometry(zome);
		PwZomeEditor editor = new PwZomeEditor("Zome Editor");
		editor.setGeometry(zome);
		editor.setDisplay(disp);
		PsDialog dialog = new PjWorkshop_Dialog(false);
		dialog.setParent(editor);
		dialog.update(editor);
		dialog.setVisible(true);
	}

	/**
	 * Standalone start of the applet.
	 */
	public static void main(String[] args) {
		main(new PaZomeEditor(), args);
	}
}
