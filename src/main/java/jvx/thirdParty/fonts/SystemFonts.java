/*
 * Provides an applet, also runnable as a standalone frame through main, that previews system fonts
 * at a chosen size and can apply that size to the viewer. Pressing Enter in the size field redraws
 * the font canvas. The Apply button passes the typed size to the viewer from PsConfig. The Quit
 * button is added only by main; it disposes the frame and exits.
 */
package jvx.thirdParty.fonts;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.viewer.PvViewer;

/*
  Displays all the fonts in the system and their variations and
  sizes.
 */

public class SystemFonts extends Applet implements ActionListener {


	protected Frame m_frame;
	protected Button m_bQuit;
	protected Button m_bApply;
	protected FontsCanvas m_canvas;
	protected TextField m_tSize;
	protected int m_size;
	public SystemFonts() {
		super();
		setLayout(new BorderLayout());
		Panel pSize = new Panel();
		pSize.setLayout(new GridLayout(1, 2));
		pSize.add(new Label("Font Size"));
		m_tSize = new TextField(5);
		m_tSize.addActionListener(this);
		pSize.add(m_tSize);
		add(pSize, "North");
		m_canvas = new FontsCanvas();
		add(m_canvas , "Center");
		m_bApply = new Button("Apply");
		m_bApply.addActionListener(this);
		add(m_bApply, "South");
		// The constructor calls init itself, so the field text, the canvas size and the visibility
		// are set even outside an applet container.
		init();
	}


	public void init() {
		m_size = 16;
		m_tSize.setText(""+m_size);
		m_canvas.setSize(m_size);
		setVisible(true);
	}


	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// m_bQuit exists only when started through main, which also sets the m_frame disposed
		// below.
		if (m_bQuit != null && source == m_bQuit) {
			m_frame.dispose();
			System.exit(0);
		} else if (m_bApply != null && source == m_bApply) {
			try {
				// On a bad number the previous m_size is kept and still applied; for example,
				// typing abc after 16 logs the text and applies 16 again.
				m_size = Integer.parseInt(m_tSize.getText());
			} catch (NumberFormatException e) {
				System.out.println("SystemFonts.actionPerformed():  wrong format = "+m_tSize.getText());
			}
			// Casts the configured viewer to PvViewer, so any other viewer type throws
			// ClassCastException here.
			PvViewer viewer = (PvViewer)(PsConfig.getViewer());
			viewer.updateFonts(m_size);
		} else if (source == m_tSize) {
			try {
				m_size = Integer.parseInt(m_tSize.getText());
			} catch (NumberFormatException e) {
				System.out.println("SystemFonts.actionPerformed():  wrong format = "+m_tSize.getText());
			}
			// Enter in the text field only redraws the local preview and leaves the viewer
			// unchanged.
			m_canvas.setSize(m_size);
		}
	}

	public void setFrame(Frame frame) {
		m_frame = frame;
	}

	public static void main (String args[]) {
		Frame frame = new Frame("Font Example");
		SystemFonts sf = new SystemFonts();
		sf.m_bQuit = new Button("Quit");
		sf.m_bQuit.addActionListener(sf);
		sf.add(sf.m_bQuit, "South");
		sf.m_frame = frame;
		// The window is 400 by 700 times the monitor scale, for example 800 by 1400 at scale 2.
		frame.setSize(400*PsConfig.getMonitorScale(), 700*PsConfig.getMonitorScale());
		frame.add(sf, "Center");
		frame.setVisible(true);
	}


}
