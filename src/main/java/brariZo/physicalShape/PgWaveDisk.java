/*
 * Builds a disk mesh for physical simulation: a 15-triangle fan is refined twice, then an extra
 * vertex above the centre is linked to it by one element and one edge engine, and simulation
 * settings are attached.
 */
package brariZo.physicalShape;

import brariZo.engine.PnEdgeEngine;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;

import jv.vecmath.PiVector;

import jvx.geom.PwRefineElementSet;

public class PgWaveDisk extends PgPhysicalElementSet {

	public PgWaveDisk(){
		super();
		// Only the exact class runs init here, so a subclass constructor must call init itself.
		if (this.getClass() == PgWaveDisk.class) this.init();
	}

	public void init(){
		super.init();
		this.setName("Wave Disk");
		int n=15;
		this.setNumVertices(n+1);
		this.setVertex(0, 0, 0, 0);
		for(int i=0;i<n;i++)
			this.setVertex(i+1, Math.sin(Math.PI*2.0*i/n), Math.cos(Math.PI*2.0*i/n), 0.0);
		
		m_elementSet.setNumElements(n);
		for (int i=1;i<n+1;i++){
			// For i=15, (15 % 15)+1 gives 1, so the last triangle closes the fan back to the first
			// rim vertex.
			PiVector piv = new PiVector(0, i, (i % n)+1);
			setElement(i-1, piv);
		}
		PwRefineElementSet refine = new PwRefineElementSet();
		refine.setGeometry(m_elementSet);
		refine.refineGlobalIntoFour();
		refine.refineSqrt3();
		
		// The vertex count is read after refinement because both refinement calls change it.
		int num = m_elementSet.getNumVertices();
		setNumVertices(num+1);
		this.setVertex(num, 0.0, 0.0, 1.0);
		m_elementSet.setTagVertex(num,1);
		
		int enm = m_elementSet.getNumElements();
		setNumElements(enm+1);
		setElement(enm, new PiVector(0, num, 0));
		
		this.setNumEngines(1);
		PnEdgeEngine en = new PnEdgeEngine(0,num,0.5,0.0);
		en.setMin(0.9);
		en.setMax(1.0);
		setEngine(0,en);
		
		m_elementSet.showEdges(true);
		m_elementSet.showVertices(true);
		m_elementSet.showElements(false);
		
		PgPhysicalGeometryDescriptor d =new PgPhysicalGeometryDescriptor();
		d.setIterationsPerFrame(10);
		d.setStepSize(0.001);
		d.setAirFriction(1.0);
		d.setElementFriction(0.0);
		d.setPotential(50);
		d.setSpring(1000);
		d.setRestrictGradient(0);
		d.setConstrainCenter(0);
		d.setFitPotential(0);
		this.setGeometryDescriptor(d);
	}

}
