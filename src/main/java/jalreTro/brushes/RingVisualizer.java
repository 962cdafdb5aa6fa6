package jalreTro.brushes;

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
 * Displays a ring of a given radius in world coordinates, superimposed on the current geometry. A
 * unit-ring is used as a template for the display.
 */
public class RingVisualizer extends PsObject {

	private static final long serialVersionUID = 1L;
	
	protected static final int numVertices = 30;

	protected PvDisplayIf display;
	protected Color color;
	protected double transparancy;
	protected double radius;
	protected PgPolygon ring;
	
	public RingVisualizer(PvDisplayIf display) {
		this.display = display;
		init();
	}
	
	@Override
	public void init() {
		ring = new PgPolygon(3);
		ring.setName("Ring visualizer");
		// Unit radius so that scale(radius) gives the ring's world radius.
		ring.computeCircle(numVertices, 1.);
		ring.showTransparency(false);
		ring.showEdges(true);
		ring.showVertices(false);
		ring.setGlobalEdgeSize(5);
		ring.setVisible(true);
		setColor(new Color(1,0,1));
	}
	
	/**
	 * Displays the ring at the given position for 0.5 seconds at the default radius
	 * @param position the center of the ring
	 */
	public void flashAt(PdVector position, PdVector normal) {
		flashAt(position, normal, 500);
	}
	
	/**
	 * Displays the ring at the given position for the given number of milli seconds
	 * @param position the center of the ring
	 * @param milliseconds the number of milliseconds you want the ring to be displayed
	 */
	public void flashAt(PdVector position, PdVector normal, int milliseconds) {
		// Each flash gets its own copy, which the timer later removes, so the template stays a
		// unit ring.
		final PgPolygon actualRing = (PgPolygon)ring.clone();
		// radius is 0 until setRadius is called, which shrinks the ring to a point.
		actualRing.scale(radius);
		
		// Maps the z axis onto normal so the ring's plane faces normal; the transform then moves
		// it to position.
		PdMatrix rotation = PuUtil.rotateVectorIntoVectorMatrix(new PdVector(0,0,1), normal);
		PdMatrix modellingMatrix = PuUtil.makeHomogeneousTransform(position, rotation);
		
		actualRing.setModelMatrix(modellingMatrix);
		actualRing.applyModelingMatrix();
		display.addGeometry(actualRing);
		display.update(actualRing);
		final Timer timer = new Timer();
		TimerTask todo = new TimerTask() {
			public void run() {
				display.removeGeometry(actualRing);
				display.update(actualRing);
				timer.cancel();
			}
		};
		// A one-shot task; removal runs on the timer thread after the given delay.
		timer.schedule(todo, milliseconds);
	}
	
	
	/* Getters/Setters
	 * ******************************************************/
	public PvDisplayIf getDisplay() {
		return display;
	}
	
	public Color getColor() {
		return color;
	}
	
	public void setColor(Color color) {
		// Only the template is recoloured; it takes effect on the next flash.
		ring.setGlobalEdgeColor(color);
		this.color = color;
	}
	

	public double getRadius() {
		return radius;
	}
	
	public void setRadius(double radius) {
		// Read on the next flash only; rings already shown keep their size.
		this.radius = radius;
	}	
	
}
