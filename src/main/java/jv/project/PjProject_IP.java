package jv.project;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.TextArea;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;

/**
 * Control panel for projects.<BR>
 *
 */
public class PjProject_IP extends PsPanel {

	/**
	 * Selected project (associated with this panel).
	 */
	protected PjProject		m_project;

	// Label for Notice when no control panel is present.
	protected PsMultiLineLabel	m_lNotice;
	protected PsPanel			m_pNotice;
	protected Canvas			m_pNoticeLine;


/*
 *	Constructors, inits, setups, updates
 */
	/**
	 * PjProject_IP Constructor.
	 */
	public PjProject_IP() {
		// Only the exact class initialises itself; subclasses must call init() once their own
		// fields are ready.
		if(getClass()==PjProject_IP.class)	init();
	}

	/**
	 * Initialize panel.
	 *
	 */
	public void init() {
		super.init();

		setInsetSize(4);
		// Output title only, if parent class is base class.
		if(getClass()==PjProject_IP.class) {

			// Title and explanation are added only for the base panel, so subclasses build their
			// own content in init().
			addTitle(PsConfig.getMessage(24159));

			TextArea pExplain= new TextArea(9,20);
			pExplain.setEditable(false);
			pExplain.setText(PsConfig.getMessage(24160)+
							 PsConfig.getMessage(21118)+"->"+
							 PsConfig.getMessage(21119)+"->"+
							 PsConfig.getMessage(21120)
							 );
			add(pExplain);
		}
	}


	/**	Retrieve notice of this control panel.
	 * @return notice.
	 */
	public String getNotice() {
		return null;
	}

	/**	Setup notice of this control panel.
	 * @param text notice to set.
	 */
	public void setNotice(String text) {
		if(m_lNotice==null)	return;
		// An empty text keeps the current label, and without a prior addNotice the call does
		// nothing.
		if(PuString.isEmpty(text)) {
			return;
		}
		m_lNotice.setText(text);
	}

	/**	Add notice to this control panel.
	 * @param text notice to set.
	 * @return label of notice.
	 */
	public PsMultiLineLabel addNotice(String text) {

		// Each call adds a new panel and separator line; an earlier notice stays until
		// removeNotice and removeNoticeLine are called.
		m_pNotice= new PsPanel();
		m_pNotice.setInsetSizeHorizontal(2);
		// Add warning that no description of project is available.
		if(PuString.isEmpty(text))
			text= "Warning: Missing description of project.";
		m_lNotice= new PsMultiLineLabel(text);
		m_pNotice.add(m_lNotice);
		add(m_pNotice);
		m_pNoticeLine= addLine(1);
		return m_lNotice;
	}

	/** Remove existing notice from control panel, if available.
	 */
	public void removeNotice() {
		if(m_pNotice==null)	return;
		// The separator line is left in place; removeNoticeLine removes it separately.
		remove(m_pNotice);
		m_lNotice= null;
		m_pNotice= null;
	}

	/** Remove line below notice from control panel, if available.
	 */
	public void removeNoticeLine() {
		if(m_pNoticeLine==null)	return;
		remove(m_pNoticeLine);
		m_pNoticeLine= null;
	}


	/** Set reference to parent project.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);

		// The parent must be a PjProject; its border type is read right after the cast.
		m_project= (PjProject) parent;

		setBorderType(m_project.m_borderType);

		if(getClass()==PjProject_IP.class) {
			setTitle( PsConfig.getMessage( 24161)+" "+
				  m_project.getName());
		}
	}

	/**
	 * Update panel.
	 * @param event update event.
	 * @return <B>true</B> update originated from parent
	 *                     (it might then be processed by subclasses) <BR>
	 *         <B>false</B> update originated from panel, for example by content change.
	 */
	public boolean update(Object event) {
		if(m_project == null) {
			PsDebug.warning("missing project, setParent not called");
			// Without setParent the first update event is adopted as the project and reported as
			// not handled.
			m_project= (PjProject) event;
			return false;
		} else if(m_project == event) {
			PsDebug.notify("event is project = "+m_project.getName());
			// Only updates from the project apply its background color, and they return true so
			// subclasses can continue processing.
			if(m_project.m_backCol !=null)
				setBackColor(m_project.m_backCol);
			return true;
		}
		return super.update(event);
	}

	/** Compute preferred size of panel.
	 */
	public Dimension getPreferredSize() {
		Dimension dim= super.getPreferredSize();
		// Only the width is fixed, scaled by the monitor factor, e.g. 600 at scale 2; the height
		// comes from the superclass.
		dim.width= 300*PsConfig.getMonitorScale();
		return dim;
	}
}
