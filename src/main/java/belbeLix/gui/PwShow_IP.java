/*
 * Builds the inspector panel for the PwShow workshop: a Triangle Lines row with OM, MN, NO and
 * Triangle checkboxes, and a Labelling row with a String/Number choice plus a Label switch. Each
 * item event is routed by its source to the matching show call on the parent PwShow, so setParent
 * must run before any checkbox is clicked.
 */
package belbeLix.gui;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwShow_IP extends PjWorkshop_IP implements ActionListener, ItemListener {
	//	Fields.
	protected JPanel       m_pTileLines;
	protected Checkbox     m_cOM;
	protected Checkbox     m_cMN;
	protected Checkbox     m_cNO;
	protected Checkbox     m_cTriangle;
	protected JPanel       m_pLabel;
	protected CheckboxGroup m_cLabel;
	protected Checkbox     m_cString;
	protected Checkbox     m_cNumber;
	protected Checkbox     m_cShowLabel;
	
	protected PwShow m_show;

	//	Constructor.
	public PwShow_IP() {
		if(getClass()==PwShow_IP.class)
		init();
	}

	public void init() {
		
		super.init();
		// Triangle Lines.
		m_pTileLines=new JPanel();
		m_pTileLines.setLayout(new GridLayout(1,4));
		m_pTileLines.setBorder(BorderFactory.createTitledBorder("Triangle Lines"));
		m_pTileLines.setBackground(Color.white);
		add(m_pTileLines);
		
		m_cOM=new Checkbox("OM",false);
		m_cOM.addItemListener(this);
		m_pTileLines.add(m_cOM);
		
		m_cMN=new Checkbox("MN",false);
		m_cMN.addItemListener(this);
		m_pTileLines.add(m_cMN);
		
		m_cNO=new Checkbox("NO",false);
		m_cTriangle=new Checkbox("Triangle",false);
		m_cTriangle.addItemListener(this);
		// NO starts checked because PwShow starts with m_isEnabledNO true, and the other boxes
		// start unchecked like their PwShow flags, so the panel and the workshop agree before any
		// click.
		m_cNO.setState(true);
		m_cNO.addItemListener(this);
		m_pTileLines.add(m_cNO);
		m_pTileLines.add(m_cTriangle);
		
		// Labels.
		m_pLabel=new JPanel();
		m_pLabel.setLayout(new GridLayout(1,3));
		m_pLabel.setBorder(BorderFactory.createTitledBorder("Labelling"));
		m_pLabel.setBackground(Color.white);
		add(m_pLabel);
		
		m_cLabel=new CheckboxGroup();
		m_cString=new Checkbox("String",m_cLabel,false);
		// Number is preselected to match PwShow's initial m_isString of false, which shows numeric
		// labels.
		m_cNumber=new Checkbox("Number",m_cLabel,true);
		// Both label kinds stay disabled until Label is ticked, and the Label checkbox branch in
		// itemStateChanged turns them on and off.
		m_cString.setEnabled(false);
		m_cNumber.setEnabled(false);
		m_cShowLabel=new Checkbox("Label",false);
		m_cString.addItemListener(this);
		m_cNumber.addItemListener(this);
		m_cShowLabel.addItemListener(this);
		
		m_pLabel.add(m_cString);
		m_pLabel.add(m_cNumber);
		m_pLabel.add(m_cShowLabel);
	
	}

	public Dimension getDialogSize() {
		return new Dimension(300,800);
	}

	//	Called to set parent `parent`.
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast throws ClassCastException if the parent is not a PwShow.
		m_show=(PwShow)parent;
		validate();        
	}

	//	Called when an item state changes.
	public void itemStateChanged(ItemEvent event) {
		Object source=event.getSource();

		if(source==m_cOM)			m_show.showOM(m_cOM.getState());
		else if(source==m_cMN)		m_show.showMN(m_cMN.getState());
		else if(source==m_cNO)		m_show.showNO(m_cNO.getState());
		else if(source==m_cTriangle)m_show.showEdge(m_cTriangle.getState());
				
		if(source==m_cShowLabel)	{
			m_cString.setEnabled(m_cShowLabel.getState());
			m_cNumber.setEnabled(m_cShowLabel.getState());
			m_show.showFaceLabel(m_cShowLabel.getState());
		}
		// String and Number share a CheckboxGroup, so only one is selected at a time, and the show
		// calls record the choice in PwShow so its update method reapplies it.
		if(source==m_cString)			m_show.showStringLabel();
		else if(source==m_cNumber)		m_show.showNumLabel();
	}

}
