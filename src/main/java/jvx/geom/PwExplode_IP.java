package jvx.geom;

import java.awt.Dimension;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwExplode_IP extends PjWorkshop_IP {

	// ****************************************************************
	// Constructors and Initializers
	// ****************************************************************

	/**
	 * Constructor for PwExplode_IP.
	 */
	public PwExplode_IP() {
		addTitle(PsConfig.getMessage(48003));
		// initialize only for this exact class, not for subclasses
		if (getClass() == PwExplode_IP.class) {
			init();
		}
	}

	/**
	 * Initialize the inspector.
	 */
	public void init() {
		super.init();

	}
	/**
	 * Get a notice for this workshop.
	 * @return String
	 */
	public String getNotice() {
		return PsConfig.getMessage(58115);
	}

	/**
	 * Get the global initial size for this inspector.
	 * @return Dimension
	 */
	public Dimension getDialogSize() {
		return new Dimension(400, 350);
	}

	/**
	 * Derived from PsUpdateIf.
	 * Connect this inspector to a dynamic source of type PwExplode.
	 * Take all parameters from the source for this inspector.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);

		// Add in correct order at correct position.
		PwExplode exp= (PwExplode) parent;

		// Local and global inspectors.
		init();
		PsPanel animPanel= exp.getAnimation().getInfoPanel();
		add(animPanel);
	}

}
