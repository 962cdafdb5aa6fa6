package jvx.geom;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

import jv.anim.PsAnimation_IP;
import jv.anim.PsTimeEvent;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.vecmath.PdVector;

public class PnExplode_Dialog extends PsDialog {

/**
 * Vertex of the explosion center.
 */
	protected PdVector m_center;

/**
 * Flag to tell if we have to explode a polytope.
 */
	protected boolean m_bExplodePolytope;

/**
 * Number user interface items. */
	protected PuDouble m_centerX;
	protected PuDouble m_centerY;
	protected PuDouble m_centerZ;

/**
 * Polytope we are exploding. */
	 protected PnExplodePolytope m_expPolytope;

/**
 * Animation panel for controlling the animation. */
	protected PsAnimation_IP m_animPanel;

/**
 * Initial bounding box diameter for adjusting dialog items.
 */
	protected double m_diam = 1.0;
			
/**
 * Constructor
 */
	public PnExplode_Dialog(String title) {
		super(PsConfig.getFrame(), title, false);
		this.setSize(350, 300);
	}

/**
 * Initialize the dialog; center controls are only added in the case of a polytope.
 */
	public void init() {
		super.init();
		// The center fields read m_center and m_diam, so explodePolytope(true) and setCenter must
		// come before init, and m_center needs at least three components.
		if (m_bExplodePolytope) {
			Panel pConfiguration = new Panel(new GridLayout(4,1));
			pConfiguration.add(new Label(PsConfig.getMessage(54037)));

			m_centerX = new PuDouble(PsConfig.getMessage(54038), this);
			// Each field's range is the current coordinate plus or minus m_diam. With m_diam 1.0
			// and x = 2 the range is 1 to 3.
			m_centerX.setBounds(m_center.m_data[0]-m_diam, m_center.m_data[0]+m_diam);
			m_centerX.setDefValue(m_center.m_data[0]);
			m_centerX.init();
			pConfiguration.add(m_centerX.getInfoPanel());

			m_centerY = new PuDouble(PsConfig.getMessage(54039),  this);
			m_centerY.setBounds(m_center.m_data[1]-m_diam, m_center.m_data[1]+m_diam);
			m_centerY.setDefValue(m_center.m_data[1]);
			m_centerY.init();
			pConfiguration.add(m_centerY.getInfoPanel());

			m_centerZ = new PuDouble(PsConfig.getMessage(54040), this);
			m_centerZ.setBounds(m_center.m_data[2]-m_diam, m_center.m_data[2]+m_diam);
			m_centerZ.setDefValue(m_center.m_data[2]);
			m_centerZ.init();
			pConfiguration.add(m_centerZ.getInfoPanel());
			this.add(pConfiguration);
		}
		// The animation panel is added in both cases, so setAnimPanel must be called before init.
		this.add(m_animPanel);
		validate();
	}

/**
 * Set an animation panel for this exploder
 */
	public void setAnimPanel(PsAnimation_IP aPanel)	{m_animPanel=aPanel;}

/**
 * Set the center of explosion in case of a polyhedron
 */
	public void setCenter(PdVector aCenter) {m_center = aCenter;}

/**
 * Set a link to the polytope we are exploding
 */
	public void setExpPolytope(PnExplodePolytope exp) {m_expPolytope = exp;}

/**
 * Set the configuration flag
 */
	public void explodePolytope(boolean flag) {m_bExplodePolytope = flag;}

/**
 * Notify change in the interface.
 */
	public boolean update (Object event) {
		// Center fields write straight into the vector given to setCenter, then the polytope is
		// redrawn at the current animation time. All other events go to the superclass.
		if (event == m_centerX)
			m_center.m_data[0]= m_centerX.getValue();
		else if (event == m_centerY)
			m_center.m_data[1]= m_centerY.getValue();
		else if (event == m_centerZ)
			m_center.m_data[2]= m_centerZ.getValue();
		else
			return super.update(event);			

	// update the displayed object.
		m_expPolytope.setTime(new PsTimeEvent(m_expPolytope.getAnimation().getTime()));
		return true;
	}

/**
 * Stop the animation on dispose in case of a polytope
 */
	public void dispose() {
		// Before the dialog is released, the animation is stopped and rewound to time 0.
		if(m_bExplodePolytope)	{
			m_expPolytope.getAnimation().stop();
			m_expPolytope.getAnimation().setTime(0.);
		}
		super.dispose();
	}

}
