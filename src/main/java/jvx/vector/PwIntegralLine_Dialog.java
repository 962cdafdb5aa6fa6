/*
 * Shows a dialog with two tabs, one holding the inspector of a single integral-line workshop and
 * one the inspector of the integral-line-set workshop, each placed below its notice panel. After
 * packing, it shows each tab in turn to measure it, then sizes the dialog to the taller tab plus
 * the bottom buttons and window insets. Closing by the close button or the window closes both
 * workshops before the dialog's own close handling.
 */
package jvx.vector;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.velroLin.PsTabPanel;

import jvx.project.PjWorkshop_Dialog;
import jvx.project.PjWorkshop_IP;

/**
* PwIntegralLine_Dialog a simple tabbed dialog panel showing a PwIntegralLine_IP
* plus extras for the PwIntegralLineSet_IP
*/

public class PwIntegralLine_Dialog extends PsDialog {
	protected PwIntegralLine m_pwILSingle;
	protected PwIntegralLineSet m_pwIL;
	protected PsTabPanel m_tabPanel;

public PwIntegralLine_Dialog(PwIntegralLine pwILSingle, PwIntegralLineSet pwIL) {
	super(PsConfig.getFrame(), PsConfig.getMessage(51046), false);
		
	String singleTitle= PsConfig.getMessage(54396);
	String multiTitle= PsConfig.getMessage(54397);
	
	// sub ip's
	m_pwILSingle = pwILSingle;
	m_pwIL= pwIL;
	
	setLayout(new BorderLayout());
	
	m_tabPanel = new PsTabPanel();
	m_tabPanel.init();

	// The cast gives access to removeTitle and getNotice; the tab title replaces the inspector's
	// own title.
	PjWorkshop_IP ip = (PjWorkshop_IP)m_pwILSingle.newInspector("_IP");
	ip.removeTitle();
	PsPanel  ip_notice= PjWorkshop_Dialog.createNotice(ip.getNotice());
	PsPanel ipPanelSingle = new PsPanel();
	ipPanelSingle.add(ip_notice);
	ipPanelSingle.add(ip);
	m_tabPanel.addPanel(singleTitle, ipPanelSingle);

	ip = (PjWorkshop_IP)m_pwIL.newInspector("_IP");
	ip.removeTitle();
	PsPanel ip_noticeMulti= PjWorkshop_Dialog.createNotice(ip.getNotice());
	PsPanel ipPanelMulti = new PsPanel();
	ipPanelMulti.add(ip_noticeMulti);
	ipPanelMulti.add(ip);
	m_tabPanel.addPanel(multiTitle, ipPanelMulti);
	add(m_tabPanel, "Center");
	
	Panel pBottom = getBottomButtons(16);
	add(pBottom, "South");

	// subclasses call init() themselves
	if (getClass() == PwIntegralLine_Dialog.class)
		init();
	pack();
	setSize(400, 400);
	validate();
	// Each tab is made visible before its panel height is read; the single-line tab is shown last,
	// so the dialog opens on it.
	m_tabPanel.setVisible(multiTitle);
	int multiHeight = ipPanelMulti.getSize().height + ip_noticeMulti.getSize().height;
	m_tabPanel.setVisible(singleTitle);
	int singleHeight = ipPanelSingle.getSize().height + ip_notice.getSize().height;
	// Width stays as set above; height is, for example, max(single 250, multi 300) plus buttons 40
	// plus insets 30, giving 370.
	setSize(getSize().width, Math.max(singleHeight, multiHeight) + pBottom.getSize().height + getInsets().top+getInsets().bottom);
}

	public void actionPerformed(ActionEvent event) {
		// unregister dialog & ip from associated project
		if (event.getSource() == m_bClose) {
			// Both workshops are closed so they drop their links to this dialog and its
			// inspectors.
			m_pwILSingle.close();
			m_pwIL.close();
		}
		super.actionPerformed(event);
	}
	public void windowClosing(WindowEvent event) {
		m_pwILSingle.close();
		m_pwIL.close();
		super.windowClosing(event);
	}
}
