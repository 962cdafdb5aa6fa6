/*
 * Keeps face, edge and vertex weights summing to one and rebuilds a truncated mesh from them.
 * Changing one parameter through update rescales the other two in proportion to fill the
 * remainder, and a guard flag ignores updates that arrive while the values are being written. Both
 * update and setParameters pass the face value and an edge ratio to computeModeling. That method
 * restores the saved geometry, applies a snub or rhombi truncation and optionally colours, welds
 * and projects the result.
 */
package jvx.geom;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.vecmath.PdVector;

/**
* Two Parameter Modeling: generates object and talks for the RhoTruncate
* modeling workshop.
* <p>
* Modeling applies a rhombi or snub truncation controlled by face,
* edge and vertex parameters which are kept summing up to one.
*/
public class PwModelTwoParm extends PwModel {
	
    //	Instance Variables
	/* Parameters */
	protected PuDouble	m_faceParameter;
	protected PuDouble	m_edgeParameter;
	protected PuDouble	m_vertexParameter;
	/**
	 * While true, update returns at once, so any update reaching this object while values are
	 * written is ignored.
	 */
	private boolean	m_bUpdateSender = false;
	protected boolean		m_bSnubMode = false;
	protected boolean		m_bProjectToSphere = false;
	protected boolean		m_bIdentify = true;
	protected boolean m_bSetColors = false;
	protected Color m_vColor = Color.red;
	protected Color m_eColor = Color.yellow;
	protected Color m_fColor = Color.blue;
	
	//	Construction or To Do on Startup.
	public PwModelTwoParm() {
		super();
		// create parameters
		m_faceParameter	= new PuDouble( PsConfig.getMessage(true,54000,"Face"), this);
		m_edgeParameter	= new PuDouble( PsConfig.getMessage(true,54000,"Edge"), this);
		m_vertexParameter= new PuDouble( PsConfig.getMessage(true,54000,"Vertex"), this);

	    // Distinguishes the class which is instantiated from subclasses,
	    // so that init() runs only once.
		Class myClass = getClass();
		// Provide the static field by loading this class.
		if(ownClass == null) {
			try {
				ownClass = Class.forName("jvx.geom.PwModelTwoParm");
			} catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if(myClass == ownClass)
			init();
	}
	/** Cached class object of this class. */
	static Class ownClass;
	
	public void init() {
		// set bounds of parameters
		m_faceParameter.setDefBounds( 0, 1, 0.01, 0.05);
		m_faceParameter.setDefValue( 0.0);
		m_faceParameter.init();
		m_edgeParameter.setDefBounds( 0, 1, 0.01, 0.05);
		m_edgeParameter.setDefValue( 0.0);
		m_edgeParameter.init();
		m_vertexParameter.setDefBounds( 0, 1, 0.01, 0.05);
		m_vertexParameter.setDefValue( 1.0);
		m_vertexParameter.init();

	}
  
	/**
	 * Set modeling parameters vertex, face and edge.
	 */
	public void setParameters( double v, double f, double e) {
		m_bUpdateSender = true;
		m_vertexParameter.setValue( v);
		m_faceParameter.setValue( f);
		m_edgeParameter.setValue( e);
		m_bUpdateSender = false;
		double s;
		// Edge ratio = e/(2(e+v)), which lies in [0, 0.5]. For example, e=0.15 and v=0.45 give
		// 0.15/1.2 = 0.125. If e+v is 0, both count as 0.5, giving a ratio of 0.25.
		if( e+v == 0.) {v=e=0.5;} s=e+v;
		computeModeling( f,e/(2*s));
		update( null);
	}
  
	public boolean update( Object event) {
	    if( m_bUpdateSender)
	    	return true;
	    else if( event == m_faceParameter
	    	  ||event == m_edgeParameter
	    	  ||event == m_vertexParameter) {
			m_bUpdateSender = true;
			double f,e,v,s;
			f = m_faceParameter.getValue();
			e = m_edgeParameter.getValue();
			v = m_vertexParameter.getValue();
			if( event == m_faceParameter) {
				// Rescales the other two to share 1-f in their old proportion. For example, with
				// e=0.2, v=0.6 and f moved to 0.4, s=0.8 and the new values are e=0.15 and v=0.45,
				// which sum to 1 with f. If both were 0, they split the rest equally.
				if( e+v == 0.) {v=e=0.5;} s=e+v;
				e*=(1-f)/s;
				v*=(1-f)/s;
				m_edgeParameter.setValue( e);
				m_vertexParameter.setValue( v);
			} else if( event == m_edgeParameter) {
				if( f+v == 0.) {v=f=0.5;} s=f+v;
				f*=(1-e)/s;
				v*=(1-e)/s;
				m_faceParameter.setValue( f);
				m_vertexParameter.setValue( v); 
			} else {
				if( e+f == 0.) {e=f=0.5;} s=e+f;
				e*=(1-v)/s;
				f*=(1-v)/s;
				m_edgeParameter.setValue( e);
				m_faceParameter.setValue( f); 
			}
			update( this);
			m_bUpdateSender = false;
			if( e+v == 0.) {v=e=0.5;} s=e+v;
			computeModeling( f, e/(2*s));
			update( null);
			return true;
	    } else
			return super.update( event);
	}

	protected void computeModeling() {
		double v = m_vertexParameter.getValue();
		double f = m_faceParameter.getValue();
		double e = m_edgeParameter.getValue();
		double s;
		if( e+v == 0.) {v=e=0.5;} s=e+v;
		computeModeling( f,e/(2*s));
	}
	
  	protected void computeModeling( double faceValue, double edgeValue) {
		// The truncation always restarts from the saved geometry, so repeated calls never
		// compound.
		m_elementSet.copy( m_geomSave);
	    int noe = 0;
	    int nov = 0;
		if( m_bSetColors) {
			// Counts are read from the saved geometry before truncation. The colouring below gives
			// the first noe elements the face colour, the next nov the vertex colour and all
			// remaining elements the edge colour.
			noe = ((PgElementSet)m_geomSave).getNumElements();
			nov = ((PgElementSet)m_geomSave).getNumVertices();
		}
		if( m_bSnubMode)
    		PwModel.snubTruncate( m_elementSet, faceValue, edgeValue);
		else
    		PwModel.rhombiTruncate( m_elementSet, faceValue, edgeValue);
  		if( m_bSetColors) {
			m_elementSet.assureElementColors();
			m_elementSet.showElementColors( true);
			for( int j=0; j<noe; j++)
				m_elementSet.setElementColor( j, m_fColor);
	    	for( int j=noe; j<noe+nov; j++)
	    		m_elementSet.setElementColor( j, m_vColor);
			for( int j=noe+nov; j<m_elementSet.getNumElements(); j++)
				m_elementSet.setElementColor( j, m_eColor);
	    }
		if( m_bIdentify)
			PuCleanMesh.identifyVertices( m_elementSet, 1e-10);
	    if( m_bProjectToSphere)
	    	m_elementSet.projectToSphere( new PdVector(0,0,0), 1.);
		m_elementSet.update( m_elementSet);
	}
}
