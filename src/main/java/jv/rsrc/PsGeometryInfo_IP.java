package jv.rsrc;

import java.awt.Dimension;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.velroLin.PsSlotLayout;

/**
 * Info panel to show and edit the description of a geometry: abstract, detailed
 * description, keywords and software. Changes are taken over by accept().
 */
public class PsGeometryInfo_IP extends PsPanel {
	/** Tracked object of this panel. */
	protected PsGeometryInfo m_geometryInfo;
	/** Entry of abstract. */
	protected TextArea m_tAbstract;
	/** Entry of detailed description. */
	protected TextArea m_tDetail;
	/** Entry of keywords separated by commas. */
	protected TextField m_tKeywords;
	/** Entry of software. */
	protected TextField m_tSoftware;

	/** Constructor. */
	public PsGeometryInfo_IP() {
		super();
		m_tAbstract = new TextArea(3, 40);
		m_tDetail = new TextArea(8, 40);
		m_tKeywords = new TextField();
		m_tSoftware = new TextField();
		if (getClass() == PsGeometryInfo_IP.class)
			init();
	}

	/** Create info panel. */
	public void init() {
		super.init();
		setLayout(new PsStackLayout(1));
		addLine(PsConfig.getMessage(true, 24000, "Abstract:"), m_tAbstract);
		addLine(PsConfig.getMessage(true, 24000, "Description:"), m_tDetail);
		addLine(PsConfig.getMessage(true, 24000, "Keywords:"), m_tKeywords);
		addLine(PsConfig.getMessage(true, 24000, "Software:"), m_tSoftware);
	}

	/** Add a row with label and entry. */
	private void addLine(String label, java.awt.Component entry) {
		PsPanel panel = new PsPanel(new PsSlotLayout(5));
		panel.add("1", new Label(label));
		panel.add("4", entry);
		add(panel);
	}

	/** Get the notice for this panel. */
	public String getNotice() {
		return PsConfig.getMessage(true, 24000, "Change description of geometry");
	}

	/** Get the title of the dialog. */
	public String getDialogTitle() {
		return PsConfig.getMessage(true, 24000, "Description");
	}

	/** Get the size of the dialog. */
	public Dimension getDialogSize() {
		return new Dimension(600, 500);
	}

	/** Get accept and apply button behavior. */
	public int getDialogButtons() {
		return 5;
	}

	/** Set the tracked object. */
	public void setParent(PsUpdateIf geometryInfo) {
		super.setParent(geometryInfo);
		m_geometryInfo = (PsGeometryInfo)geometryInfo;
	}

	/** Update panel contents from geometry info. */
	public boolean update(Object object) {
		if (m_geometryInfo == null) {
			PsDebug.warning("missing geometry info");
			return false;
		}
		if (object == m_geometryInfo) {
			PsPanel.setText(m_tAbstract, m_geometryInfo.getAbstract());
			PsPanel.setText(m_tDetail, m_geometryInfo.getDetail());
			String[] keywords = m_geometryInfo.getKeywords();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; keywords != null && i < keywords.length; i++)
				buf.append(i == 0 ? "" : ", ").append(keywords[i]);
			PsPanel.setText(m_tKeywords, buf.toString());
			PsPanel.setText(m_tSoftware, m_geometryInfo.getSoftware());
			return true;
		}
		return super.update(object);
	}

	/** Accept changes in panel and store them in the geometry info. */
	public void accept() {
		if (m_geometryInfo == null)
			return;
		m_geometryInfo.setAbstract(m_tAbstract.getText());
		m_geometryInfo.setDetail(m_tDetail.getText());
		String keywords = m_tKeywords.getText();
		if (PuString.isEmpty(keywords)) {
			m_geometryInfo.setKeywords(null);
		} else {
			String[] key = PuString.splitString(keywords, ',');
			for (int i = 0; i < key.length; i++)
				key[i] = key[i].trim();
			m_geometryInfo.setKeywords(key);
		}
		m_geometryInfo.setSoftware(m_tSoftware.getText());
	}
}
