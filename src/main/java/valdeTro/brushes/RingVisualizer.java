package valdeTro.brushes;

import jalreTro.util.PuUtil;

import java.awt.Color;
import java.util.Timer;
import java.util.TimerTask;

import jv.geom.PgPolygon;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * RingVisualizer is a helper class to put a visual representation of a ring into
 * the scene to visualize the size of some circle.
 * There is just one instance of the ring PgPolygon, which is cloned everytime a new
 * ring shall be shown.
 */
public class RingVisualizer extends PsObject {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Number of segments used to approximate the circle.
	 */
	protected static final int numVertices = 30;
	
	protected PvDisplayIf display;
	protected Color color;
	protected double transparancy;
	protected double radius;
	
	/**
	 * One instance of the ring.
	 */
	protected PgPolygon ring;
	
	
	public RingVisualizer(PvDisplayIf display) {
		this.display = display;
		if (getClass() == RingVisualizer.class) {
			init();
		}
	}
	
	
	@Override
	public void init() {
		super.init();
	
		// Built with radius 1, so that scale(radius) in flashAt gives the final size directly.
		ring = new PgPolygon(3);
		ring.setName("Ring visualizer");
		ring.computeCircle(numVertices, 1);
		ring.showTransparency(false);
		ring.showEdges(true);
		ring.showVertices(false);
		ring.setGlobalEdgeSize(5);
		ring.setVisible(true);
		
		setColor( new Color(1f,0f,1f) );
		
	}
	
	
	/**
	 * Draws the ring at a given position for 500 ms
	 * @param position
	 */
	public void flashAt(PdVector position, PdVector normal) {
		flashAt(position, normal, 500);
	}
	
	
	/**
	 * Draws the ring at a given position for a given number of milliseconds
	 * @param position
	 * @param milliseconds
	 */
	public void flashAt(PdVector position, PdVector normal, int milliseconds) {
		
		// Each flash works on a clone, so the template stays at unit size and overlapping flashes
		// do not affect each other.
		final PgPolygon actualRing = (PgPolygon) ring.clone();
		
		actualRing.scale(radius);
		
		// setting orientation
		PdMatrix rotation = PuUtil.rotateVectorIntoVectorMatrix(new PdVector(0,0,1), normal);
		PdMatrix modellingMatrix = PuUtil.makeHomogeneousTransform(position, rotation);
		
		actualRing.setModelMatrix(modellingMatrix);
		actualRing.applyModelingMatrix();
		
		display.addGeometry(actualRing);
		display.update(actualRing);
		
		// A new Timer is created per flash. Removal runs on that timer's thread after the delay.
		final Timer timer = new Timer();
		
		TimerTask todo = new TimerTask() {
			@Override
			public void run() {
				display.removeGeometry(actualRing);
				display.update(actualRing);
				timer.cancel();
			}
		};
		timer.schedule(todo, milliseconds);
	}

	
	
	
	
	
	/////////// GETTER / SETTER
	
	
	public PvDisplayIf getDisplay() {
		return display;
	}


	public Color getColor() {
		return color;
	}


	public void setColor(Color color) {
		// The colour is set on the template, so only rings flashed afterwards use it.
		ring.setGlobalEdgeColor( color );
		this.color = color;
	}


	public double getRadius() {
		return radius;
	}


	public void setRadius(double radius) {
		// Read only at the next flash. Until set, the radius is 0.
		this.radius = radius;
	}
}
