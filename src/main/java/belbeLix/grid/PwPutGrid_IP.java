/*
 * Builds an inspector panel holding one "Make Grid" button that reports to the panel itself.
 * Clicks from that button stop here, and every other action event goes on to the workshop panel's
 * default handling.
 */
package belbeLix.grid;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwPutGrid_IP extends PjWorkshop_IP {
	
	private Button m_refineGrid;
	
	public PwPutGrid_IP() {
		setTitle("Put Grid on triangle");
		// Runs init only for this exact class, so a subclass constructor controls when the button
		// gets added.
		if(getClass()==PwPutGrid_IP.class)
			init();
	}
	public void init() {
		m_refineGrid=new Button("Make Grid");
		add(m_refineGrid);
		m_refineGrid.addActionListener(this);
	}
	public Dimension getDialogSize(){
		return new Dimension(300,350);
	}
	public String getNotice(){
		return "For a given Geometry, make a smoothing scheme induced by subdivision scheme";
	}
	public void setParent(PsUpdateIf parent){
		super.setParent(parent);
	}
	public void actionPerformed(ActionEvent event){
		Object source=event.getSource();
		if(source!=m_refineGrid)
			super.actionPerformed(event);
	}
}
