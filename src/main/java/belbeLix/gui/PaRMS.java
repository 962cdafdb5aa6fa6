package belbeLix.gui;

import belbeLix.functions.Pu3Dmaps;
import belbeLix.functions.PuFtube;
import belbeLix.functions.PuPlanarMaps;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop;
import jvx.project.PjWorkshop_Dialog;

/**
 * Applet on regular maps: the workshops PwRMS, which computes the selected map, and PwShow,
 * which shows its lines and labels, on the planar map, its 3D map and its F-tube in one display.
 */
public class PaRMS extends PvApplet {

	public String getAppletInfo() {
		return "Name: " + getClass().getName() + "\r\n" +
			"Version: " + "2.00" + "\r\n" +
			"Applet on Regular Map." + "\r\n";
	}
	/**
	 * The frame stands right of the two workshop dialogs.
	 */
	public Rectangle getSizeOfFrame() {
		return new Rectangle(620, 5, 700, 700);
	}
	/**
	 * Join the producers and workshops, compute the default map of genus 0 and open the dialogs.
	 */
	public PjProject getProject() {
		PvDisplayIf disp = getDisplay();
		PuPlanarMaps planar = new PuPlanarMaps();
		Pu3Dmaps threeD = new Pu3Dmaps();
		PuFtube ftube = new PuFtube();
		PwRMS rms = new PwRMS(planar, threeD, ftube);
		PwShow show = new PwShow();
		planar.setDisplay(disp);
		threeD.setDisplay(disp);
		ftube.setDisplay(disp);
		planar.set3Dmap(threeD);
		planar.setFtube(ftube);
		planar.setShow(show);
		threeD.setPlanarMap(planar);
		ftube.setPlanar(planar);
		show.setPlanarMap(planar);
		show.m_pu3Dmap = threeD;
		rms.setShow(show);
		rms.defaultRM();
		PjWorkshop[] ws = {rms, show};
		for (int i=0; i<ws.length; i++) {
			PjWorkshop_Dialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(ws[i]);
			dialog.update(ws[i]);
			dialog.setLocation(310*i, 0);
			dialog.setVisible(true);
		}
		return new PjProject("Regular Map");
	}
	public static void main(String[] args) {
		main(new PaRMS(), args);
	}
}
