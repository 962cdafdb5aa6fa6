package jalreTro.brushes;

import java.awt.Color;
import java.util.Timer;
import java.util.TimerTask;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

/**
 * Displays a sphere of a given radius in world coordinates, superimposed on the current geometry. A
 * unit-sphere is used as a template for the display.
 */
public class SphereVisualizer extends PsObject {

	private static final long serialVersionUID = 1L;

	protected PvDisplayIf display;
	protected Color color;
	protected double transparancy;
	protected double radius;
	protected PgElementSet sphere;
	
	public SphereVisualizer(PvDisplayIf display) {
		this.display = display;
		init();
	}
	
	@Override
	public void init() {
		sphere = new PgElementSet(3);
		sphere.setName("Sphere visualizer");
		// A unit sphere centered at the origin with 20 by 20 subdivisions.
		sphere.computeSphere(20, 20, 1.0);
		sphere.showTransparency(true);
		sphere.showEdges(false);
		sphere.setVisible(true);
		setColor(new Color(1,0,1));
		// Must lie in [0, 1], or setTransparancy throws.
		setTransparancy(0.6);
	}
	
	/**
	 * Displays the sphere at the given position for 0.5 seconds at the default radius
	 * @param position the center of the sphere
	 */
	public void flashAt(PdVector position) {
		flashAt(position, 500);
	}
	
	/**
	 * Displays the sphere at the given position for the given number of milli seconds
	 * @param position the center of the sphere
	 * @param milliseconds the number of milliseconds you want the sphere to be displayed
	 */
	public void flashAt(PdVector position, int milliseconds) {
		// Each flash gets its own copy, which the timer later removes, so the template stays a
		// unit sphere.
		final PgElementSet actualSphere = (PgElementSet)sphere.clone();
		// Scale before translating. With radius 2 and position (1,0,0), this order centers the
		// sphere at (1,0,0); the reverse order would also scale the offset.
		actualSphere.scale(radius);
		actualSphere.translate(position);
		display.addGeometry(actualSphere);
		display.update(actualSphere);
		final Timer timer = new Timer(true);
		TimerTask todo = new TimerTask() {
			public void run() {
				timer.cancel();
				display.removeGeometry(actualSphere);
				display.update(actualSphere);
			}
		};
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
		sphere.setGlobalElementColor(color);
		this.color = color;
	}
	
	public double getTransparancy() {
		return transparancy;
	}
	
	public void setTransparancy(double transparancy) {
		// Values outside [0, 1] are rejected before the sphere is changed.
		if (transparancy < 0 || transparancy > 1) throw new IllegalArgumentException();
		sphere.setTransparency(transparancy);
		this.transparancy = transparancy;
	}

	public double getRadius() {
		return radius;
	}
	
	public void setRadius(double radius) {
		// Read on the next flash only; radius is 0 until this is called.
		this.radius = radius;
	}	
}
