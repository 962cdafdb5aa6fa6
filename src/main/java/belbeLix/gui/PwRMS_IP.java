package belbeLix.gui;

import belbeLix.vecmath.PuRMDatabase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwRMS_IP extends PjWorkshop_IP implements ActionListener,ItemListener {
	
	//	Fields.
	protected JPanel      m_pRegularmap;// panel for regular map
	protected JPanel      m_pSpaceModel;//panel for space model
	protected List        m_regularMap;// list of regular maps
	protected PsPanel     m_pSlidGenus;// slide bar for genus
	protected PwRMS       m_tRM;
	protected PwShow      m_tShow;

	//	Constructor.
	public PwRMS_IP() {
		// Only the exact class calls init, so subclasses can call it after their own setup.
		if(getClass()==PwRMS_IP.class)
		init();
	}

	public void init() {
		super.init();
		
		m_pRegularmap=new JPanel();
		m_pRegularmap.setLayout(new GridLayout(1,1));
		m_pRegularmap.setBorder(BorderFactory.createTitledBorder("Regular Map"));
		m_pRegularmap.setBackground(Color.white);
		add(m_pRegularmap);

		m_regularMap=new List(5,false);
		m_regularMap.addItemListener(this);
		m_pRegularmap.add(m_regularMap);

		m_pSlidGenus=new PsPanel();
		m_pSlidGenus.setLayout(new GridLayout(1,3));
		add(m_pSlidGenus);
		
	}

	//	Size of the dialog.
	public Dimension getDialogSize() {
		return new Dimension(300,800);
	}

	//	Called to set parent `parent`.
	public void setParent(PsUpdateIf parent) {
		
		super.setParent(parent);
		
		// RMS workshop.	
		m_tRM=(PwRMS)parent;
		
		// Adjust a list of regular map.
		m_regularMap.removeAll();
		for(int i=0;i<m_tRM.m_rmName.length;i++) m_regularMap.add(m_tRM.m_rmName[i]);
		// Row 0 matches PwRMS, which starts with m_index 0.
		m_regularMap.select(0);
		
		//genus 
		m_pSlidGenus.add(m_tRM.m_genus.newInspector("_IP"));
		// Without this listener, genus changes would never reach update below.
		m_tRM.m_genus.addUpdateListener(this);// to update with selected genus
		validate();
	}

	public boolean update(Object event) {
		
		// When genus is changed.
		if(event==m_tRM.m_genus){
			m_regularMap.removeAll();
			// PwRMS resets its own m_index to 0 on the same genus event, so selecting row 0 keeps
			// the two in step.
			m_tRM.m_rmName= PuRMDatabase.getList(m_tRM.m_genus.getValue());
			for(int i=0;i<m_tRM.m_rmName.length;i++) m_regularMap.add(m_tRM.m_rmName[i]);
			m_regularMap.select(0);// initialize a selected regular map as 0
			return true;
		}
		
		if(event==m_regularMap){
			int type=0;
			m_regularMap.select(type);
			if(type!=m_regularMap.getSelectedIndex()){
				m_regularMap.select(type);
			}
			return true;
		}
		return super.update(event);
	}

	//	Called when an item state changes.
	public void itemStateChanged(ItemEvent event) {
		Object source=event.getSource();

		if(source==m_regularMap){
			PsDebug.notify("m_regularMap");
			int type=m_regularMap.getSelectedIndex();
			// The index is stored before compute, which reads it. update then shows the computed
			// result.
			m_tRM.setSelectedRM(type);
			m_tRM.compute();
			m_tRM.update();
		}
	}
}
