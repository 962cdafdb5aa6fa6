package jvx.primitive;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * A class for displaying the user interface to a PgPointF object.
 */

public class PgPointF_CP	extends PsPanel
										implements ActionListener {

	/** user interface parent object */
	  protected PgPointF		m_point;

	/** panel containing the configuration panel */
	  protected PsPanel				m_pConfig;

	/** reset button */
	  protected Button				m_bReset;

	/** panel containing the bottom buttons */
	  protected Panel					m_pBottomButtons;

//_____________________________________________________________________
// constructors

	/** 
	 * Constructs a configuration panel for a point.
	 */
	 public PgPointF_CP() {
		 // subclasses call init() themselves
		 if (getClass() == PgPointF_CP.class)
			 init();
	 }

//_____________________________________________________________________
// methods

	 /** Initialize the panel.
	  */
	 public void init() {
		 super.init();
		 setBorderType(3);
		 // The title stays empty until the point sends an update, which sets it to a message plus
		 // the point's name.
		 addTitle("");
		 m_pConfig = new PsPanel();
		 add(m_pConfig);
		 // The button row is not added here; setParent() appends it after the function panels so
		 // it stays last.
		 m_pBottomButtons	= new Panel(new FlowLayout(FlowLayout.CENTER));
		 m_bReset = new Button(PsConfig.getMessage(54015));
		 m_bReset.addActionListener(this);
		 m_pBottomButtons.add(m_bReset);
	 }

	 /** 
	  * Define parent which receives changes from this panel.
	  */
	 public void setParent(PsUpdateIf parent) {
		 super.setParent(parent);
		 // The parent must be a PgPointF; any other type fails this cast.
		 m_point = (PgPointF)parent;		
		 // Clearing first keeps repeated setParent() calls from stacking duplicate panels.
		 m_pConfig.removeAll();
		 // add panels for configuration of point.
		 PsPanel pBaseF = m_point.m_baseF.getInfoPanel();
		 m_pConfig.add(pBaseF);
		 Enumeration sliderEnum = m_point.m_baseF.getParameters();
		 // A null enumeration means the function has no global parameters, and no subtitle is
		 // shown.
		 if (sliderEnum != null) {
			 m_pConfig.addSubTitle("Global Parameter");
			 PsObject n;
			 while (sliderEnum.hasMoreElements()) {
				 n = (PsObject)sliderEnum.nextElement();
				 m_pConfig.add(n.newInspector("_IP"));
			 }
		 }
		 m_pConfig.add(m_pBottomButtons);
		 m_pConfig.validate();
	 }

	 /** 
	  * Gets notified about changes in observed objects.
	  * It is the central communication method, which other objects 
	  * notify about their changes. By default the update() method
	  * only has the choice to accept changes of observed objects and
	  * than correspondingly update itself or to throw the event further.
	  * @param event the object which got changed.
	  * @return true if submitted change is accepted.
	  */
	 public boolean update(Object event) {
		 PsDebug.notify("called");
		 // Without a point there is nothing to show, so the event is reported as accepted and not
		 // forwarded.
		 if (m_point == null) {
			 PsDebug.warning("missing point");
			 return true;
		 }
		 if (event == m_point) {
			 setTitle(PsConfig.getMessage(51054)+" "+m_point.getName());
			 return true;
		 } else
			 // dispatch to parent for further broadcast action.
		 return super.update(event);
	 }

	 /**
	  * Called if one of the buttons of this control panel is pressed.
	  */
	 public void actionPerformed(ActionEvent e) {
		 if (m_point == null) 
			 return;
		 Object source		= e.getSource();
		 if (source == m_bReset) {
			 // init() resets the geometry to one vertex but leaves the function expressions as
			 // they are. The update then recomputes the vertex from them.
			 m_point.init();
			 m_point.update(m_point);	
		 }
	 }
	 
}
