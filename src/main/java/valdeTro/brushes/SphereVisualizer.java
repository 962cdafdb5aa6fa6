package valdeTro.brushes;

import java.awt.Color;
import java.util.Timer;
import java.util.TimerTask;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

/**
 * SphereVisualizer is a helper class to put a visual representation of a sphere into
 * the scene to visualize the size of some sphere.
 * There is just one instance of the sphere PgElementSet, which is cloned everytime a new
 * sphere shall be shown.
 */
public class SphereVisualizer extends PsObject {

	private static final long serialVersionUID = 1L;
	
	protected PvDisplayIf display;
	protected Color color;
	protected double transparancy;
	protected double radius;
	
	/**
	 * One instance of the sphere.
	 */
	protected PgElementSet sphere;
	
	
	public SphereVisualizer(PvDisplayIf display) {
		this.display = display;
		if (getClass() == SphereVisualizer.class) {
			init();
		}
	}
	
	
	@Override
	public void init() {
		super.init();
	
		sphere = new PgElementSet(3);
		sphere.setName("Sphere visualizer");
		// Unit sphere, so that scale(radius) in flashAt gives the final size directly.
		sphere.computeSphere(20, 20, 1);
		sphere.showTransparency(true);
		sphere.showEdges(false);
		sphere.setVisible(true);
		
		setColor( new Color(1f,0f,1f) );
		setTransparancy(.6);
		
	}
	
	
	/**
	 * Draws the sphere at a given position for 500 ms
	 * @param position
	 */
	public void flashAt(PdVector position) {
		flashAt(position, 500);
	}
	
	
	/**
	 * Draws the sphere at a given position for a given number of milliseconds
	 * @param position
	 * @param milliseconds
	 */
	public void flashAt(PdVector position, int milliseconds) {
		
		// Each flash works on a clone, so the template keeps its unit size and centre.
		final PgElementSet actualSphere = (PgElementSet) sphere.clone();
		
		// Scaling comes before translating. In the reverse order, the offset would be scaled too:
		// radius 2 at position (1,0,0) would land at (2,0,0).
		actualSphere.scale(radius);
		actualSphere.translate(position);
		
		display.addGeometry(actualSphere);
		display.update(actualSphere);
		
		// A new Timer is created per flash. Removal runs on that timer's thread after the delay.
		final Timer timer = new Timer(true);
		TimerTask todo = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				display.removeGeometry(actualSphere);
				display.update(actualSphere);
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
		// The colour is set on the template, so only spheres flashed afterwards use it.
		sphere.setGlobalElementColor( color );
		this.color = color;
	}


	public double getTransparancy() {
		return transparancy;
	}


	public void setTransparancy(double transparancy) {
		// Values outside [0, 1] throw before the template or the field is touched.
		if (transparancy < 0 || transparancy > 1) {
			throw new IllegalArgumentException();
		}
		sphere.setTransparency(transparancy);
		this.transparancy = transparancy;
	}


	public double getRadius() {
		return radius;
	}


	public void setRadius(double radius) {
		// Read only at the next flash. Until set, the radius is 0.
		this.radius = radius;
	}
}
