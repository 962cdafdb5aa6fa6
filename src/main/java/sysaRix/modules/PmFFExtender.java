package sysaRix.modules;

import sysaRix.PnModule3D;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

import jvx.numeric.PnConjugateGradient;

/**
 * This module extends a frame field by minimizing a frame extension energy.
 */
public class PmFFExtender extends PnModule3D {

	public PmFFExtender() {
		setName("FF Extender");
		if (getClass() == PmFFExtender.class)
			init();
	}

	/** 
	 * Start extension.
	 */
	public void start() {
		// Extension requires a covering, so the module stops here without one.
		if (m_data.m_covering==null) {
			PsDebug.warning("No covering set.");
			return;
		}
		PnFrameExtendEnergy energy = new PnFrameExtendEnergy();
		energy.setGeometry(m_geom);
		PnConjugateGradient solver = new PnConjugateGradient();
		// The search starts from a zero vector with one entry per energy variable.
		PdVector coord = new PdVector(energy.getNumOfVariables());
		// The value 0.01 is passed as the tolerance. The returned energy value is only printed.
		double val=solver.dfrprmn(coord, 0.01, energy);
		System.err.println("Value: "+val); 
	}

	/** 
	 * @return String name of module.
	 */
	public String getStatusString() {
		return "Extend FF";
	}
}
