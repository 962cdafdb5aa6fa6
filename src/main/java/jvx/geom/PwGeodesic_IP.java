package jvx.geom;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.Locale;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Inspector panel for a geodesic workshop: its checkboxes and choice push the user's settings into
 * the workshop and trigger recomputation, while an update carrying the workshop refreshes the
 * widgets from the workshop's method, pick mode, length and shortest mode.
 */
public class PwGeodesic_IP extends PjWorkshop_IP implements ItemListener{

	/**	 Reference to geodesic workshop.  */
	protected PwGeodesic m_pwGeodesic;

	// GUI components
	/** Geodesic connection panel. */
	protected PsPanel    m_pConn;
	/** Parent inspector.*/
	protected PsPanel    m_pParent;

	/** Choice of start/end picking mode and of geodesic method. */
	protected Checkbox 	 m_cFirst, m_cLast, m_cShortest, m_cStraightest;
    /**
     * m_gGroup2 holds the shortest/straightest method pair and m_gGroup the first/last picking
     * pair, so within each group one box is selected at a time.
     */
    protected CheckboxGroup m_gGroup, m_gGroup2;
	protected Label 	 		m_lLen,m_lShortestMode;
	/**
	 * Entries are indexed 0 to 4 in the order they are added, and that index is passed unchanged
	 * to setShortestMode.
	 */
	protected Choice		 	m_shortestMode;

	/** Construct new geodesic inspector. */
	public PwGeodesic_IP() {
		super();
		setTitle(PsConfig.getMessage(51020));
		m_pConn = new PsPanel();
		add(m_pConn);
        // Shortest starts checked, matching method 0, while the shortest-mode choice and its label
        // start disabled until updateFromParent sees method 0.
        m_gGroup2 = new CheckboxGroup();
        m_cShortest = new Checkbox(PsConfig.getMessage(54071),m_gGroup2,true);
        m_cShortest.addItemListener(this);
        m_cStraightest = new Checkbox(PsConfig.getMessage(54072),m_gGroup2,false);
        m_cStraightest.addItemListener(this);
        Panel pan2 = new Panel();
        pan2.setLayout(new GridLayout(2,2));
        pan2.add(new Label(PsConfig.getMessage(54073)));
        pan2.add(m_cShortest);
        pan2.add(new Label());
        pan2.add(m_cStraightest);
        m_pConn.add(pan2);
        // for shortest path search
        pan2 = new Panel(new GridLayout(1,2));
        m_shortestMode = new Choice();
        m_shortestMode.add(PsConfig.getMessage(54414));
        m_shortestMode.add(PsConfig.getMessage(54415));
        m_shortestMode.add(PsConfig.getMessage(54416));
        m_shortestMode.add(PsConfig.getMessage(54417));
        m_shortestMode.add("Dijkstra Homotopic");
        m_shortestMode.setEnabled(false);
        m_shortestMode.addItemListener(this);
        m_lShortestMode = new Label(PsConfig.getMessage(54418));
        m_lShortestMode.setEnabled(false);
        pan2.add(m_lShortestMode);
        pan2.add(m_shortestMode);
        m_pConn.add(pan2);
        m_pConn.addLine(1);
        m_gGroup = new CheckboxGroup();
        m_cFirst = new Checkbox(PsConfig.getMessage(54074),m_gGroup,true);
        m_cFirst.addItemListener(this);
        m_cLast = new Checkbox(PsConfig.getMessage(54075),m_gGroup,false);
        m_cLast.addItemListener(this);
        Panel pan = new Panel();
        pan.setLayout(new GridLayout(1,2));
        pan.add(m_cFirst);
        pan.add(m_cLast);
        m_pConn.add(pan);
        m_pParent = new PsPanel();
        m_pConn.add(m_pParent);
        m_lLen = new Label();
        // init runs only when exactly this class is constructed, so a subclass constructor can
        // finish its own setup before initialising.
        if (getClass() == PwGeodesic_IP.class)
            init();
    }

	/** get a usage notice. */
    public String getNotice() {
		return PsConfig.getMessage(54076);
	}

    /** Get size of dialog panel. */
    public Dimension getDialogSize() {
    	return new Dimension(400,400);
    }

	/** Set parent object. */
    public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwGeodesic = (PwGeodesic) parent;
		// Clearing first keeps repeated setParent calls from stacking inspectors; only non-null
		// elements get an Info inspector, and the length label always goes last.
		m_pParent.removeAll();
		if (m_pwGeodesic.m_startElem != null)
			m_pParent.add(m_pwGeodesic.m_startElem.assureInspector("Info","_IP"));
		if (m_pwGeodesic.m_endElem != null)
			m_pParent.add(m_pwGeodesic.m_endElem.assureInspector("Info","_IP"));
		if (m_pwGeodesic.m_maxLen != null)
			m_pParent.add(m_pwGeodesic.m_maxLen.assureInspector("Info","_IP"));
		if (m_pwGeodesic.m_angle != null)
			m_pParent.add(m_pwGeodesic.m_angle.assureInspector("Info","_IP"));
		m_pParent.add(m_lLen);
		// Revalidates so the panel lays out the children that were just replaced.
		m_pParent.validate();
	}

	/**  Update of GUI components requested. */
    public boolean update(Object event) {
    	if (event == null)
    		return super.update(event);
		// Only an event that is the workshop itself refreshes the widgets; anything else,
		// including null, is left to the superclass.
		if (event == m_pwGeodesic) {
    		updateFromParent();
    		return true;
    	}
    	return super.update(event);
    }

	/**
	Update inspector from parent workshop: set mode, update labels.
	 */
	private void updateFromParent() {
		// Guards against an update that arrives before setParent has assigned the workshop.
		if (m_pwGeodesic == null)
			return;
		// method 0 is the shortest geodesic
		if (m_pwGeodesic.getMethod() == 0) {
			m_cLast.setEnabled(true);
			m_shortestMode.setEnabled(true);
			m_lShortestMode.setEnabled(true);
		} else {
			m_cLast.setEnabled(false);
			m_shortestMode.setEnabled(false);
			m_lShortestMode.setEnabled(false);
		}
		if (m_pwGeodesic.getPickFirst()) {
			m_cFirst.setState(true);
		} else {
			m_cLast.setState(true);
		}
		// A length of exactly -1.0 shows a dash; otherwise 2 to 5 fraction digits are used in the
		// configured language, so with a decimal point 2 shows as 2.00 and 3.14159265 as 3.14159.
		if (m_pwGeodesic.getActualLength() == -1.0) {
			m_lLen.setText(PsConfig.getMessage(54077) + ": -");
		} else {
	        NumberFormat fmt = NumberFormat.getNumberInstance(new Locale(PsConfig.getLanguage(),""));
            fmt.setMinimumFractionDigits(2);
            fmt.setMaximumFractionDigits(5);
			m_lLen.setText(PsConfig.getMessage(54077) + ": " +
						   fmt.format(m_pwGeodesic.getActualLength()));
		}
        // The choice is reselected only when its index differs from the workshop's shortest mode.
        if(m_pwGeodesic.getShortestMode() != m_shortestMode.getSelectedIndex())
            	m_shortestMode.select(m_pwGeodesic.getShortestMode());
	}

	/** Interface to catch user clicks in checkboxes and Choice. */
    public void itemStateChanged(ItemEvent ev) {
    	// Clicks made before a workshop is attached are ignored.
    	if (m_pwGeodesic == null)
    		return;
    	Object source = ev.getSource();
    	// The getState checks act only on the box that became selected, so a deselection event
    	// does nothing; pick-mode changes do not recompute the path.
    	if (source == m_cFirst && m_cFirst.getState())
			m_pwGeodesic.setPickFirst();
    	else if (source == m_cLast && m_cLast.getState())
			m_pwGeodesic.setPickLast();
    	else if (source == m_cShortest && m_cShortest.getState()) {
			// After a method change the path is recomputed, and update is called on the workshop
			// with itself as event, the same event this inspector's update treats as a refresh.
			m_pwGeodesic.setMethod(0);
            m_pwGeodesic.computeWay();
            m_pwGeodesic.update(m_pwGeodesic);
	    } else if (source == m_cStraightest && m_cStraightest.getState()) {
			m_pwGeodesic.setMethod(1);
            m_pwGeodesic.computeWay();
            m_pwGeodesic.update(m_pwGeodesic);
	    } else if(source == m_shortestMode) {
    		// A new shortest mode also recomputes the path and updates the workshop.
    		m_pwGeodesic.setShortestMode(m_shortestMode.getSelectedIndex());
            m_pwGeodesic.computeWay();
            m_pwGeodesic.update(m_pwGeodesic);        
        }
    }
}
