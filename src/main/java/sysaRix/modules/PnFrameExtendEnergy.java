package sysaRix.modules;

import sysaRix.PgParamGeom3D;
import sysaRix.PnParamData3D;
import sysaRix.covering.PgCovering3D;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnFunction;

/**
 * Energy component determining the extension of a frame field to the volume.
 */
public class PnFrameExtendEnergy extends PnFunction {
	
	private PgParamGeom3D m_geom;
	private PnParamData3D m_data;
	private PgCovering3D m_covering;
	
	/**
	 * @return number of variables; this is equal to number of tetras times three
	 */
	public int getNumOfVariables() {
		// Three variables per tetra, stored at 3*t, 3*t+1 and 3*t+2; for example, 10 tetras give
		// 30 variables.
		return 3* m_geom.getNumTetras();
	}
	
	/**
	 * Computes the energy as the sum of squared differences between the
	 * variables of neighbouring tetras.
	 * 
	 *  @param x 	Variables on which the function is evaluated
	 *  @return 	energy
	 */
	public double eval( PdVector x) {
		double energy= 0.0;
		int numT= m_geom.getNumTetras();
		PdVector nx= new PdVector( 3);
		
		// Every face of every tetra is visited, and each contributes one squared distance between
		// the tetra's variables and its neighbour's.
		for( int t=0; t<numT; t++){
			for( int i=0; i<4; i++){
				// Entry i holds the tetra across face i of tetra t.
				int nt = m_geom.getNeighbour( t).m_data[i];
				// A negative index marks a face without a neighbouring tetra, so that face adds no
				// term.
				if (nt<0) continue;
				PiVector m= m_covering.getMatching( t, i);
				if( m==null){
					// Without a matching, the neighbour's three variables are compared directly
					// with those of t.
					double a= x.m_data[3*t]- x.m_data[3*nt];
					double b= x.m_data[3*t+1]- x.m_data[3*nt+1];
					double c= x.m_data[3*t+2]- x.m_data[3*nt+2];
					energy+= a*a+b*b+c*c;
				}else{
					applyMatching( x.m_data[3*nt], x.m_data[3*nt+1], x.m_data[3*nt+2]);
					nx.set( m_v.m_data[0], m_v.m_data[1], m_v.m_data[2]);
					double a= x.m_data[3*t]- nx.m_data[0];
					double b= x.m_data[3*t+1]- nx.m_data[1];
					double c= x.m_data[3*t+2]- nx.m_data[2];
					energy+= a*a+b*b+c*c;
				}
			}
		}
		
		return energy;
	}
	
	/** 
	 * evaluates the derivative of the energy term
	 * @param x  vector at the point at which one wants to evaluate.
	 * @param aGradient	the gradient as a vector; may be null, then a new vector is allocated.
	 * @return computed gradient
	 */
	public PdVector evalGradient( PdVector x, PdVector aGradient){
		int numT= m_geom.getNumTetras();
		PdVector gradient= aGradient;
		// A new vector has the required size 3*numT.
		if( gradient==null) gradient= new PdVector( 3*numT);
		else gradient.setSize( 3*numT);
		for( int k=0; k<3*numT; k++) gradient.m_data[k]= 0.0;

		PdVector nx= new PdVector( 3);
		for( int t=0; t<numT; t++){
			for( int i=0; i<4; i++){
				int nt = m_geom.getNeighbour( t).m_data[i];
				if (nt<0) continue;
				PiVector m= m_covering.getMatching( t, i);
				if( m==null){
					gradient.m_data[3*t]+= x.m_data[3*t]- x.m_data[3*nt];
					gradient.m_data[3*t+1]+= x.m_data[3*t+1]- x.m_data[3*nt+1];
					gradient.m_data[3*t+2]+= x.m_data[3*t+2]- x.m_data[3*nt+2];
				}else{
					applyMatching( x.m_data[3*nt], x.m_data[3*nt+1], x.m_data[3*nt+2]);
					nx.set( m_v.m_data[0], m_v.m_data[1], m_v.m_data[2]);
					gradient.m_data[3*t]+= x.m_data[3*t]- nx.m_data[0];
					gradient.m_data[3*t+1]+= x.m_data[3*t+1]- nx.m_data[1];
					gradient.m_data[3*t+2]+= x.m_data[3*t+2]- nx.m_data[2];
				}
			}
		}
		// The factor 4 comes from differentiating each squared difference (d(a*a)/da = 2a), and
		// each neighbour pair appearing twice in the energy.
		gradient.multScalar(4.0);
		
		return gradient;
	}
	
	/** 
	 * @param aHessian the hessian as a matrix; may be null, then a new matrix is allocated.
	 * @return computed hessian
	 */
	public PdMatrix evalHessian( PdMatrix aHessian){
		return null;
	}
	
	/**
	 * Set geometry to be used. 
	 * 
	 * @param geom
	 */
	public void setGeometry( PgParamGeom3D geom) {
		// This must be called before eval or evalGradient. The geometry's data must carry a
		// covering, because both methods query it for every face that has a neighbour.
		m_geom= geom;
		m_data= m_geom.m_data;
		m_covering= m_data.m_covering;
	}
	
	PdVector	m_v= new PdVector( 3);
	PdVector	m_w= new PdVector( 3);
	
	/**
	 * Stores in m_v the rotation vector (x, y, z) scaled by sin(angle/2)/angle,
	 * where angle is its length.
	 */
	private void applyMatching( double x, double y, double z) {
		double angle= Math.sqrt( x*x+y*y+z*z);
		double f= angle==0.0 ? 0.5 : Math.sin( angle/2)/angle;
		m_v.set( f*x, f*y, f*z);
	}

}
