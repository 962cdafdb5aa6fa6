/*
 * Builds a modal dialog that shows license details. init lays out a header, a scrollable column
 * holding a notice, a title field, a grid of four license fields and an empty author slot, with a
 * button bar at the bottom. setParent must run before update can do anything: it stores the
 * license object and puts the licensee's info panel into the author slot. When update receives
 * that same license object, it copies the title from the instance, and the id, expiry, type and
 * usage from static PsLicense fields, into the text fields.
 */
package jv.rsrc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.velroLin.PsSlotLayout;

public final class PsLicense_IP extends PsDialog {

	// Parent (license info)
	protected PsLicense m_lic;

	// Resource main data fields
	protected TextField m_tLicenseExpire;
	protected TextField m_tLicenseId;
	protected TextField m_tLicenseType;
	protected TextField m_tLicenseUsage;
	protected TextField m_tTitle;

	// Author field
	protected Panel m_pAuthor;
	protected PsAuthorInfo_IP m_authorIP;

/**
 * Constructor without parameters.
 */
public PsLicense_IP() {
	super(PsConfig.getFrame(), true);
	setTitle(getDialogTitle());
	// init runs here only when the object is exactly this class, so a subclass constructor must
	// call init itself; otherwise init would run before the subclass constructor body had
	// finished.
	if(getClass() == PsLicense_IP.class)
		init();
}
/**
 * Initialize dialog.
 */
public void init() {
	super.init();
	Panel      panel;
	PsPanel    pMain, pBorder, pNotice;
	Label      lLabel, m_tHeader;
	setLayout(new BorderLayout());

	// Add title
	Panel pHeader = new Panel();
	m_tHeader = new Label(PsConfig.getMessage(24354), Label.LEFT);
	m_tHeader.setFont(PsConfig.getFont(3));
	pHeader.add(m_tHeader);
	this.add(pHeader, "North");

	// Create scrollable panel
	ScrollPane pane = new ScrollPane();
	// Blank labels on all four sides of this border panel give the main column a margin inside the
	// scroll pane.
	pBorder = new PsPanel(new BorderLayout());
	pBorder.add(new Label(" "), "North");
	pBorder.add(new Label(" "), "West");
	pBorder.add(new Label(" "), "East");
	pBorder.add(new Label(" "), "South");
	pMain   = new PsPanel(new PsStackLayout(1));
	pBorder.add(pMain, "Center");
	pane.add(pBorder);

	// Add notice info
	pNotice = new PsPanel();
	pNotice.setInsetSize(10);
	pNotice.setBorderType(3);
	pNotice.add(new PsMultiLineLabel(getNotice()));
	pMain.add(pNotice);

	// Add title field
	Panel pTitle = new Panel(new PsSlotLayout(5));
	pTitle.setEnabled(false);
	lLabel = new Label(PsConfig.getMessage(24332));
	lLabel.setFont(PsConfig.getFont(3));
	pTitle.add("1", lLabel);
	m_tTitle = new TextField();
	pTitle.add("4", m_tTitle);
	pMain.add(pTitle);
	
	// Add license info
	Panel pLicense = new Panel(new PsSlotLayout(5));
	pLicense.setEnabled(false);
	Panel pLeft = new Panel(new BorderLayout());	      
	lLabel = new Label(PsConfig.getMessage(24333));
	lLabel.setFont(PsConfig.getFont(3));
	pLeft.add(lLabel, "North");
	pLicense.add("1", pLeft);
	PsPanel pRight = new PsPanel(new PsStackLayout(3));
	// Four rows of label and field pairs, matching the four license fields added below.
	panel = new Panel(new GridLayout(4, 2));
	
	Label lLicenseId = new Label(PsConfig.getMessage(24334));
	panel.add(lLicenseId);
	m_tLicenseId = new TextField();
	panel.add(m_tLicenseId);
	
	Label lLicenseExpire = new Label(PsConfig.getMessage(24335));
	panel.add(lLicenseExpire);
	m_tLicenseExpire = new TextField();
	panel.add(m_tLicenseExpire);
	
	Label lLicenseType = new Label(PsConfig.getMessage(24298));
	panel.add(lLicenseType);
	m_tLicenseType = new TextField();
	panel.add(m_tLicenseType);
	
	Label lLicenseUsage = new Label(PsConfig.getMessage(24336));
	panel.add(lLicenseUsage);
	m_tLicenseUsage = new TextField();
	panel.add(m_tLicenseUsage);
	
	pRight.add(panel);
	pRight.addLine(1);	
	pLicense.add("4", pRight);
	pMain.add(pLicense);
	
	// Create author section
	m_pAuthor = new Panel(new BorderLayout());
	m_pAuthor.setEnabled(false);
	pMain.add(m_pAuthor);
	this.add(pane, "Center");
	// Create bottom bar with dialog buttons.
	Panel pBottomButtons = getBottomButtons(getDialogButtons());
	this.add(pBottomButtons, "South");
}
/**
 * Get notice string.
 */
public String getNotice() {
	return PsConfig.getMessage(28016);
}
/**
 * Get resource info dialog title.
 */
public String getDialogTitle() {
	return PsConfig.getMessage(28017);
}
/**
 * Get recommended dialog size.
 */
public Dimension getDialogSize() {
	return new Dimension(800, 600);
}
/**
 * Get dialog buttons.
 */
public int getDialogButtons() {
	return 4;
}
/**
* Set parent to interact with dialog.
* @param licInfo parent to interact with.
*/
public void setParent(PsUpdateIf licInfo) {
	super.setParent(licInfo);
	// A null parent passes this cast and triggers the warning, while any other non-PsLicense type
	// throws ClassCastException.
	m_lic = (PsLicense)licInfo;
	if(m_lic == null) {
		PsDebug.warning("missing resource");
		return;
	}

	// Find and add author info panel
	m_pAuthor.removeAll();
	// The licensee info comes from a static PsLicense call, not from the licInfo argument.
	PsAuthorInfo authorInfo = PsLicense.getLicenseeInfo();
	if(authorInfo != null) {
		m_authorIP = (PsAuthorInfo_IP)authorInfo.getInfoPanel();
		m_pAuthor.add(m_authorIP);
	}
	// validate re-lays out the author slot after its children change, because it is already part
	// of a visible layout.
	m_pAuthor.validate();
}

/**
 * Update panel.
 * @param event object causing the update.
 */
public boolean update(Object event) {
	// Until setParent has stored a license, every update is refused and returns false.
	if(m_lic == null) {
		PsDebug.warning("missing resource");
		return false;
	}
	// The match is by identity, so only the exact license object passed to setParent refreshes the
	// fields.
	if(event == m_lic) {
		PsPanel.setText(m_tTitle, m_lic.m_title);
		PsPanel.setText(m_tLicenseExpire, PsLicense.m_licenseExpire);
		PsPanel.setText(m_tLicenseId, PsLicense.m_licenseId);
		PsPanel.setText(m_tLicenseType, PsLicense.m_licenseType);
		PsPanel.setText(m_tLicenseUsage, PsLicense.m_licenseUsage);
		return true;
	}
	else return super.update(event);
}
}
