package brilaLio.modules.fieldGenerator;

import mineVik.PgCovering;
import mineVik.PgFrameField;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.project.PvDisplayIf;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.vector.PwVectorField;

/**
 * Field extender class. Wraps several extension methods. 
 * Angle smoother and covering can be disabled, for example,
 * if dynamic covering is used
 */

public class PmFieldExtender extends PnModule {
    /** Parallel transport method. */
    public static final int EXTENDER_PARALLEL=0;
    /** Angle-based extension method. */
    public final static int EXTENDER_ANGLE=1;
    /** Names of extension methods. */
    protected static final String[] NAMES =
    { "Parallel extender", "Angle-based externder" };

    /** Current extension method. */
    protected int m_method;

    // extension modules
    protected PwExtenderParallel m_parallelExtender;
    protected PmFrameAngleSmoother m_preSmoother;
    protected PmCoveringGenerator m_covGenerator;


    /** Constructor. */
    public PmFieldExtender() {
	setName("Field extender");
	setStatusMessage("Field extender");
	// The three sub-modules live for the whole life of this module. setGeometry, setDisplay and
	// setParameterizer forward to each of them, so all work on the same geometry.
	m_preSmoother=new PmFrameAngleSmoother(false);
	m_covGenerator=new PmCoveringGenerator();
	m_parallelExtender=new PwExtenderParallel();
	m_method=EXTENDER_PARALLEL;
	if (getClass() == PmFieldExtender.class) {
	    init();
	}

    }

    public boolean setGeometry(PgParamGeom geom) {
	if (!super.setGeometry(geom))
	    return false;
	m_preSmoother.setGeometry(geom);
	m_covGenerator.setGeometry(geom);
	m_parallelExtender.setGeometry(geom);
	// The layout is rebuilt only when a smoother exists, so that the smoother's panel gets added.
	if (getParameterizer().getSmoother()!=null)
	    ((PmFieldExtender_IP)getInfoPanel()).makeLayout();

	// The module is enabled only while the frame field or the covering is still missing.
	boolean activate=(m_geom.getFrameField()==null) || (m_geom.getCovering()==null);
	setEnabled(activate);
	return true;
    }

    public void setDisplay(PvDisplayIf display) {
	super.setDisplay(display);
	m_preSmoother.setDisplay(display);
	m_covGenerator.setDisplay(display);
	m_parallelExtender.setDisplay(display);
    }

    public void setParameterizer(PwParameterizerBase parameterizer) {
	super.setParameterizer(parameterizer);
	m_preSmoother.setParameterizer(parameterizer);
	m_covGenerator.setParameterizer(parameterizer);	
	m_parallelExtender.setParameterizer(parameterizer);
  }


    public boolean start() {
	if (!super.start())
	    return false;

	// The covering must be non-null here. A positive symmetry order is needed because
	// makeRefVectors divides 2*pi by it.
	if (m_geom.getCovering().getSymmetryOrder()<=0){
	    PsDebug.error("symmetry order non-positive.");
	    return false;
	}

	// input = sparsefield. 
	// output - fullfield + matching
	if (m_geom.getSparseField()==null){
	    PsDebug.error("missing sparse field.");
	    return false;
	}

	// A missing frame field is built from the current covering before any method runs.
	if (m_geom.getFrameField()==null){
	    m_geom.setFrameField(new PgFrameField(m_geom.getCovering()));
	    m_geom.getFrameField().setName("Frame Field");
	    m_geom.getFrameField().assureFields();
	}
	
	// The smoother is ensured before the switch because the parallel branch calls reset and start
	// on it.
	getParameterizer().assureSmoother();

	switch (m_method) {
	case EXTENDER_PARALLEL:
	    // With a fixed matching the frame field is replaced by a fresh one from the current
	    // covering. The previous field is dropped, and the pre-smoother and the covering generator
	    // are skipped.
	    if (m_geom.getFixMatching()){
		// only extend
		m_geom.setFrameField(new PgFrameField(m_geom.getCovering()));
		m_geom.getFrameField().setName("Frame Field");
		m_geom.getFrameField().assureFields();
	    }
	    m_parallelExtender.start();
	    // Order matters: the extender fills the frame field, then the pre-smoother works on it,
	    // then the covering generator derives a covering from the result.
	    if (!m_geom.getFixMatching()){
		m_preSmoother.start();
		m_covGenerator.start();
		m_geom.getFrameField().setCovering(m_geom.getCovering());
	    }

	    // build reference vectors if they are still missing
	    if (m_geom.getRefVectors() == null)
		makeRefVectors(m_geom.getFrameField().getField(0),m_geom.getFrameField().getCovering());

	    getParameterizer().getSmoother().reset();
	    getParameterizer().getSmoother().start();
		
	    break;
	case EXTENDER_ANGLE:
	    // An element is trusted when there are no trust weights or its weight is above 0; a weight
	    // of 0 or below makes it untrusted.
	    PbVector bTrusted=new PbVector(m_geom.getNumElements());
	    for (int i = 0; i < m_geom.getNumElements(); i++) {
		// check trust factor (vertices close to critical points might get low weights)
		// trust factor 0 turns into false/1 into true
		bTrusted.m_data[i]=(m_geom.getTrustWeights()==null) || (m_geom.getTrustWeights().getEntry(i)>0.0); 
	    }
	    PgCovering customCovering=null;
	    // With a fixed matching, the reference vectors come from the sparse field and the covering
	    // is passed as a custom covering. Otherwise they follow element edges and no custom
	    // covering is used.
	    if (m_geom.getFixMatching()){
		if (m_geom.getRefVectors() == null)
		    makeRefVectors(m_geom.getSparseField(),m_geom.getCovering());
	    customCovering=m_geom.getCovering();
	    }
	    else if (m_geom.getRefVectors() == null){
		makeRefVectors(null,null);
	    }

	    PwExtenderAngle.extend(m_geom.getSparseField(),m_geom.getCovering().getSymmetryOrder(),bTrusted,customCovering,m_geom.getRefVectors(),m_geom.getEdgeAngles(),m_geom.getFrameField());
	    m_geom.setUpdateField(true);
	    m_geom.getFrameField().setCovering(m_geom.getCovering());
	    
	    break;
	default:
	    PsDebug.warning("wrong method.");
	    break;
        }
	m_geom.update(m_geom);
	return true;
    }
	

    /**
     * Allocates one reference vector per element and three edge angles per element, one per local
     * edge. Reading the angle at [ne][nLocInd] gives the negation of [e][i].
     */
    private void makeRefVectors(PgVectorField field, PgCovering covering) {
	// reference vector has to be tangent to the element
	// edge angle is the difference between reference vector 
	// we don't care who is reference and who is neighbour
	// which ever of the two we process, we compute angle and negative angle to neighbour.

	int numE=m_geom.getNumElements();
	m_geom.setRefVectors(PdVector.realloc(null,numE,3));
	m_geom.setEdgeAngles(PdVector.realloc(null,numE,3));

	// The symmetry order comes from the geometry's covering, while the matching comes from the
	// covering argument.
	int symmOrder=m_geom.getCovering().getSymmetryOrder();

	if (field!=null && covering!=null){
	    // there is input field and covering
	    // set reference vectors to field i.e. directions are precomputed with matching already applied
	    for (int e = 0; e < numE; e++) {
		m_geom.getRefVectors()[e].copy(field.getVector(e));
		m_geom.getRefVectors()[e].normalize();
	    }
	    for (int e = 0; e < numE; e++) {
		for (int i = 0; i < 3; i++) {
		    int ne=m_geom.getNeighbour(e).m_data[i];	
		    // The test ne>e handles each interior edge once and skips border slots marked -1. The
		    // neighbour's slot gets the negated angle.
		    if (ne>e){
			// can be -1 too for borders
			// set angle formed by:
			// v0=refvector[e], n2=normal[e]::geom.getElementNormal(e), 
			// and 
			// v1=refvector[ne], n2=normal[ne]::geom.getElementNormal(ne), 
			// the angle is from range -pi to pi represnet how much to rotate from vector 0 to become vector1
			// angle has to account for the pertioation as well

			double angle=PwVectorField.angleWithNormals(m_geom.getRefVectors()[e],m_geom.getElementNormal(e),m_geom.getRefVectors()[ne],m_geom.getElementNormal(ne));
			int m = covering.getMatching(e, i);
			// The angle is shifted by the matching rotation, reduced below pi, then shifted back.
			// Example with order 4 and m=1: 3.0 becomes 4.571, wraps to -1.712, and ends at
			// -3.283. Only values at or above pi are reduced.
			angle+=(m)*2*Math.PI/symmOrder;
			// normalize the angle to be within range of +- pi
			while (angle>=Math.PI)
			    angle-=2*Math.PI;
			angle-=(m)*2.0*Math.PI/symmOrder;

			m_geom.getEdgeAngles()[e].m_data[i]=angle;
			// This is the slot in ne's own edge array that refers to the edge shared with e.
			int nLocInd=m_geom.getOppVertexLocInd(e,i);
			m_geom.getEdgeAngles()[ne].m_data[nLocInd]=-angle;
		    }
		}
	    }
	}
	else{
	    //set reference vectors to match an edge of the element, angle is simply the angle between derived surface normal
	    // this angle can now be modified to take into account the matching/quadbound case
 
	    for (int e = 0; e < numE; e++) {
		PiVector element = m_geom.getElement(e);
		// The reference vector runs along the edge from vertex 0 to vertex 1, so it is tangent to
		// the element.
		m_geom.getRefVectors()[e].sub(m_geom.getVertex(element.m_data[1]), m_geom.getVertex(element.m_data[0]));
		m_geom.getRefVectors()[e].normalize();
	    }
	    for (int e = 0; e < numE; e++) {
		for (int i = 0; i < 3; i++) {
		    int ne=m_geom.getNeighbour(e).m_data[i];	
		    if (ne>e){
			m_geom.getEdgeAngles()[e].m_data[i]=PwVectorField.angleWithNormals(m_geom.getRefVectors()[e],m_geom.getElementNormal(e),m_geom.getRefVectors()[ne],m_geom.getElementNormal(ne));
			// normalize the angle to be within range of +- pi
			if (m_geom.getEdgeAngles()[e].m_data[i]>=Math.PI)
			    m_geom.getEdgeAngles()[e].m_data[i]-=2.0*Math.PI;
			int nLocInd=m_geom.getOppVertexLocInd(e,i);
			m_geom.getEdgeAngles()[ne].m_data[nLocInd]=-m_geom.getEdgeAngles()[e].m_data[i];
		    }
		}
	    }
	}
    }

}
