package dev.vector;

import java.awt.GridLayout;
import java.awt.Panel;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
* Interface for PwInterpolateVectorFields. 
*/

public class PwInterpolateVectorFields_IP extends PjWorkshop_IP {

	protected  PwInterpolateVectorFields		m_ws;
	protected  Panel							m_sliderPanel;

	/**
	* Interface of the PwInterpolateVectorFields workshop.
	*/
	public PwInterpolateVectorFields_IP() {
		// Only the exact class runs init() here. A subclass does not get it from this constructor.
		if (getClass() == PwInterpolateVectorFields_IP.class)
	   		init();
		
	}

	/**
	* Init routine to build default interface.
	*/
	public void init() {
		super.init();
		// This panel holds the single slider panel built in setParent.
		m_sliderPanel=new Panel(new GridLayout(1,1));
		add(m_sliderPanel);
	}
	
	/**
	* Information text of this workshop.
	*/
   public String getNotice() {
      return (PsConfig.getMessage(true, 54000,
		"This workshop will interpolate between vector fields of the geometry."+
		" There will be one interpolated vector field for vertex based fields,"+
		" if there is at least one verrtex based field, and similar for element based ones."));
   }

	/**
	* Set reference to parent and add a slider for each weight.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_ws=(PwInterpolateVectorFields)parent;
		// The count is read when the parent is set. If setGeometry has not run yet, m_dWeight is
		// empty and no sliders are built.
		int num=m_ws.m_numVectorFields;
		// One row per weight, in field order.
		Panel sp=new Panel(new GridLayout(num,1));
		for (int i=0; i<num; i++) {
			sp.add(m_ws.m_dWeight[i].newInspector("_IP"));
		}

		m_sliderPanel.add(sp);
	}
}
