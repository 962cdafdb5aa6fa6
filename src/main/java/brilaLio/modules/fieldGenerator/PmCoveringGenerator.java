/*
 * Builds an edge matching (covering) for the geometry's frame field using the selected matching
 * method, then stores it on the geometry and triggers an update. start refuses to run without a
 * frame field or when the matching is fixed. enableControls records a disabled flag that the info
 * panel reads when it receives this module as an update event.
 */
package brilaLio.modules.fieldGenerator;

import mineVik.PnFrameField;

import brilaLio.modules.PnModule;

import jv.object.PsDebug;

/**
 * Generator for covering, i.e. matching over edges.
 */

public class PmCoveringGenerator extends PnModule {
    protected int m_matchingMethod;
    /**
     * Set by enableControls and read by the info panel to grey out its matching choice.
     */
    protected boolean m_disabled; 

    /** Constructor. */
    public PmCoveringGenerator() {
	setName("Covering generator");
	setStatusMessage("Make covering");
	if (getClass() == PmCoveringGenerator.class)
	    init();
    }

    /** Initialization. */
    public void init() {
	super.init();
    }

    /** Sets matching method. */
    public void setMatchingMethod(int matchingMethod) {
	m_matchingMethod = matchingMethod;
    }

    /** Gets matching method. */
    public int getMatchingMethod() {
	return m_matchingMethod;
    }

    public boolean start() {
	if (!super.start())
	    return false;
	if (m_geom.getFrameField() == null){
	    PsDebug.warning("missing frame field");
	    return false;
	}
	if (m_geom.getFixMatching()){
	    // matching is fixed, nothing to generate
	    return false;
	}
	PnFrameField.makeCovering(m_geom.getFrameField(), null,m_matchingMethod);
	m_geom.setUpdateField(true);
	m_geom.setCovering(m_geom.getFrameField().getCovering());
	m_geom.update(m_geom);
	return true;
    }

    public void enableControls(boolean b) {
	m_disabled=!b;
	update(this);
    }

}
