/*
 * Builds an inspector panel for a PgPointSet with fields for its name, vertex count, vertex
 * coordinates and center, plus buttons that open dialogs for author and description info.
 * setParent binds the point set, which must happen before update or actionPerformed can do any
 * work; until then update only warns. update refreshes every field when the point set itself is
 * the event and forwards edits from the vertex and center panels back into it. actionPerformed
 * handles the text fields and buttons, changing the point set directly and then notifying it.
 */
package jv.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.number.PdArray_IP;
import jv.number.PdVector_IP;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsAuthorInfo_IP;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsGeometryInfo_IP;
import jv.vecmath.PdVector;

public class PgPointSet_IP extends PsPanel implements ActionListener {
	
	protected PgPointSet m_pointSet;
	
	protected TextField	m_tName;
	protected TextField	m_tNumVertices;
	protected PdArray_IP m_vertexPanel;
	/**
	 * The five entries of m_header give one column label per coordinate, matching the five columns
	 * passed to the vertex table as m_maxVisibleDim.
	 */
	private int m_maxVisibleVectors = 5;
	private int m_maxVisibleDim = 5;
	protected static String[] m_header = {"X", "Y", "Z", "W", "V"};
	protected Panel m_pAuthor;
	protected Panel m_pDescription;
	protected Button m_bAuthor;
	protected Button m_bDescription;
	/**
	 * Working copy of the point set's center shown in m_pCenter; update resizes it to the vertex
	 * dimension whenever that changes.
	 */
	protected PdVector m_center;
	protected PdVector_IP m_pCenter;
	
	
	public PgPointSet_IP() {
		// Subclasses call init() themselves.
		if (getClass() == PgPointSet_IP.class) {
			init();
		}
	}
	
	public void init() {
		super.init();
		this.setInsetSize(4);
		this.setBorderType(1);
		
		PsPanel pName = new PsPanel(new GridLayout(1,2));
		pName.add(getTitle(PsConfig.getMessage(24051), PsConfig.getFont(3)));
		m_tName = new TextField(String.valueOf(""), 7);
		m_tName.addActionListener(this);
		pName.add(m_tName);
		this.add(pName);

		Panel pMeta = new Panel(new GridLayout(1, 2));
		Label lMeta = new Label(PsConfig.getMessage(true, 24000 ,"Meta-Tags"));
		pMeta.add(lMeta);
		Panel pButton = new Panel(new FlowLayout());
		m_bAuthor 		= new Button(PsConfig.getMessage(24181));
		m_bAuthor.addActionListener(this);
		pButton.add(m_bAuthor);
		m_bDescription 	= new Button(PsConfig.getMessage(24186));
		m_bDescription.addActionListener(this);
		pButton.add(m_bDescription);
		pMeta.add(pButton);
		this.add(pMeta);

		addLine(1);

		Panel pNumVertices = new Panel(new GridLayout(1,2));
		this.add(pNumVertices);
		Label lNumVertices = new Label(PsConfig.getMessage(24053));
		pNumVertices.add(lNumVertices);
		m_tNumVertices = new TextField("0", 7);
		m_tNumVertices.addActionListener(this);
		pNumVertices.add(m_tNumVertices);
		
		m_vertexPanel = new PdArray_IP(m_maxVisibleVectors,m_maxVisibleDim);	
		m_vertexPanel.setParent(this);
		this.add(m_vertexPanel);
		
		Panel pOrient = new PsPanel();
		this.add(pOrient);
		m_pCenter = new PdVector_IP();
		m_pCenter.setTitle(PsConfig.getMessage(true, 24000, "Center"));
		m_pCenter.setParent(this);
		m_center = new PdVector(3);
		m_pCenter.setVector(m_center);
		pOrient.add(m_pCenter);
	}
	
	/**
	 * The parent must be a PgPointSet, since it is cast here and then used as the data source by
	 * update and actionPerformed.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pointSet = (PgPointSet) parent;
	}

	public boolean update(Object event) {
		PsDebug.notify("called");
		if (m_pointSet == null) {
			PsDebug.warning("missing pointSet");
			return true;
		}
		// The point set itself as event means its data changed, so every field is reloaded from
		// it; events from the child panels instead push their edits into the point set.
		if (event == m_pointSet) { 
			PsPanel.setText(m_tName, m_pointSet.getName());
			int dim = m_pointSet.getDimOfVertices();
			// When the dimension changed, the vector is resized and handed to the panel again
			// through setVector; otherwise copying and a plain update are enough.
			if (m_center.getSize() != dim) {
				m_center.setSize(dim);
				m_center.copy(m_pointSet.getCenter());
				m_pCenter.setVector(m_center);
			} else {
				m_center.copy(m_pointSet.getCenter());
				m_pCenter.update(m_center);
			}

			PsPanel.setText(m_tNumVertices, String.valueOf(m_pointSet.getNumVertices()));
			m_vertexPanel.setVector(m_pointSet.getVertices(), m_header, m_pointSet.getNumVertices(), dim);
		} else if(event == m_pCenter) {
			m_pointSet.setCenter(m_pCenter.getVector());
			return m_pointSet.update(null);
		} else if(event == m_vertexPanel) {
			// Vertex edits are reported to the point set with this panel as the event source.
			m_pointSet.update(this);
		} else {
			return super.update(event);
		}
		return true;
	}

	public void actionPerformed(ActionEvent event) {
		PsDebug.notify("entered");
		Object object = event.getSource();

		// Blank text is ignored, negative or non-integer text only logs a warning, and an
		// unchanged count does nothing.
		if (object == m_tNumVertices) {
			String str = m_tNumVertices.getText();
			if (PuString.isEmpty(str)) {
				return;
			} else {
				try {
					int num = Integer.parseInt(str);
					if (num < 0) {
						PsDebug.warning("no negative numbers = "+str, this);
						return;
					}
					
					int oldNum = m_pointSet.getNumVertices();
					if (num != oldNum) {
						PsDebug.notify("setNumVertices=" + str);
						// Shrinking drops vertices from the end: going from 10 to 6 tags indices 6
						// to 9 with 2 and removeMarkedVertices removes them; growing goes through
						// setNumVertices instead.
						if (num < oldNum) {
							// Tag surplus vertices for removal.
							PdVector vertex[] = m_pointSet.getVertices();
							for (int i = num; i< oldNum; i++) vertex[i].setTag(2);
							m_pointSet.removeMarkedVertices();
						} else m_pointSet.setNumVertices(num);
						// The table is rebuilt for the new count before the point set is told it
						// changed.
						m_vertexPanel.setVector(m_pointSet.getVertices(), m_header, num, m_pointSet.getDimOfVertices());
						m_pointSet.update(m_pointSet);
					}
				} catch (NumberFormatException e) {
					PsDebug.warning("wrong format = "+str, this);
				}
				return;
			}
		} else if(object == m_tName) {
			String name = m_tName.getText();
			// An empty name is rejected and the field reset to the current name, so the geometry
			// keeps a non-empty name.
			if (name == null || name.equals("")) {
				m_tName.setText(m_pointSet.getName());
				PsDebug.warning("missing name, geometry must have a non-empty name.");
			} else {
				m_pointSet.setName(name);
				m_pointSet.update(this);
			}

		} else if (object == m_bAuthor){
			// Uses the stored author info or a fresh one, and shows its info panel in a dialog
			// with a notice above and the panel's buttons below.
			PsAuthorInfo authors = m_pointSet.getAuthorInfo();
			if (authors == null) authors = new PsAuthorInfo();
			authors.setEnabledLoading(true);
			authors.setProfession(PsConfig.getMessage(24218));
			PsAuthorInfo_IP authorIP = (PsAuthorInfo_IP) authors.getInfoPanel();
			
			PsDialog dialog	= new PsDialog(PsConfig.getFrame(), authorIP.getDialogTitle(), true);
			dialog.setLayout(new BorderLayout());
			PsPanel pNotice = new PsPanel();
			pNotice.setInsetSize(10);
			pNotice.setBorderType(3);
			pNotice.add(new PsMultiLineLabel(authorIP.getNotice()));
			dialog.add(pNotice,BorderLayout.NORTH);
			dialog.add(authorIP,BorderLayout.CENTER);
			dialog.add(dialog.getBottomButtons(authorIP.getDialogButtons()),BorderLayout.SOUTH);
			dialog.addActionListener(authorIP);
			dialog.setLocation(50,50);
			dialog.setSize(authorIP.getDialogSize());
			dialog.setVisible(true);
			
			// The result is read once setVisible returns; only user action 4 stores the info back
			// into the point set, after its "Info" inspector is removed.
			if (dialog.getUserAction() == 4) {
				authors.removeInspector("Info");
				m_pointSet.setAuthorInfo(authors);
			}

		} else if (object == m_bDescription){
			PsGeometryInfo description = m_pointSet.getGeometryInfo();
			if (description == null) description	= new PsGeometryInfo();
			description.setDetailTextOnly(true);
			PsGeometryInfo_IP descriptionIP = (PsGeometryInfo_IP) description.getInfoPanel();
			
			PsDialog dialog	= new PsDialog(PsConfig.getFrame(), descriptionIP.getDialogTitle(), true);
			dialog.setLayout(new BorderLayout());
			PsPanel pNotice = new PsPanel();
			pNotice.setInsetSize(10);
			pNotice.setBorderType(3);
			pNotice.add(new PsMultiLineLabel(descriptionIP.getNotice()));
			dialog.add(pNotice,BorderLayout.NORTH);
			dialog.add(descriptionIP,BorderLayout.CENTER);
			dialog.add(dialog.getBottomButtons(descriptionIP.getDialogButtons()),BorderLayout.SOUTH);
			dialog.setLocation(50,50);
			dialog.setSize(descriptionIP.getDialogSize());
			dialog.setVisible(true);

			// As with the authors, only user action 4 keeps the edit, but here the panel's
			// accept() runs before the info is stored.
			if (dialog.getUserAction() == 4) {
				descriptionIP.accept();
				description.removeInspector("Info");
				m_pointSet.setGeometryInfo(description);
			}
		}
	}
}
