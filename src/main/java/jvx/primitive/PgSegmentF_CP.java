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
 * A class for displaying the user interface to a PgSegmentF object.
 */

public class PgSegmentF_CP	extends PsPanel
										implements ActionListener {

	/** user interface parent object */
	 protected PgSegmentF		m_segment;

	/** panel containing the configuration panel */
	 protected PsPanel				m_pConfig;

	/** reset button */
	 protected Button				m_bReset;

	/** panel containing the bottom buttons */
	 protected Panel					m_pBottomButtons;

//_____________________________________________________________________
// constructors

	 /** 
	  * Constructs a configuration panel for a segment.
	  */
	 public PgSegmentF_CP() {
		 // subclasses call init() themselves
		 if (getClass() == PgSegmentF_CP.class)
			 init();
	 }

//_____________________________________________________________________
// methods

	 /** Initialize the panel.
	  */
	 public void init() {
		 super.init();
		 setBorderType(3);
		 addTitle("");
		 m_pConfig = new PsPanel();
		 add(m_pConfig);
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
		 // The parent must be a PgSegmentF; other types fail this cast.
		 m_segment = (PgSegmentF)parent;		
		 // Clearing first keeps repeated setParent() calls from stacking panels.
		 m_pConfig.removeAll();
		 PsPanel pBaseF = m_segment.m_baseF.getInfoPanel();
		 m_pConfig.add(pBaseF);
		 // The start panel comes first and the end panel second, matching vertex order 0 and 1.
		 PsPanel pTipF = m_segment.m_tipF.getInfoPanel();
		 m_pConfig.add(pTipF);

		 // Parameter inspectors are built from the start function only. A null enumeration means
		 // no parameters and no subtitle.
		 Enumeration sliderEnum = m_segment.m_baseF.getParameters();
		 if (sliderEnum != null) {
			 m_pConfig.addSubTitle("Global Parameter");
			 PsObject n;
			 while (sliderEnum.hasMoreElements()) {
				 n = (PsObject)sliderEnum.nextElement();
				 m_pConfig.add(n.newInspector("_IP"));
			 }
		 }

		 // Added last so the reset button sits below all function and parameter panels.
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
		 // Without a segment the event is reported as accepted and not forwarded.
		 if (m_segment == null) {
			 PsDebug.warning("missing segment");
			 return true;
		 }
		 if (event == m_segment) {
			 setTitle(PsConfig.getMessage(51054)+" "+m_segment.getName());
			 return true;
		 } else
			 // dispatch to parent for further broadcast action.
		 return super.update(event);
	 }

	 /**
	  * Called if one of the buttons of this control panel is pressed.
	  */
	 public void actionPerformed(ActionEvent e) {
		 if (m_segment == null) 
			 return;
		 Object source		= e.getSource();
		 if (source == m_bReset) {
			 // init() resets the vertex count to two but keeps both function expressions. The
			 // update then recomputes the ends from them.
			 m_segment.init();
			 m_segment.update(m_segment);	
		 }
	 }
	 
}
