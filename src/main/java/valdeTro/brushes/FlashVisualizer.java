/*
 * Temporarily paints chosen elements of a geometry in a flash color, then restores the colors
 * recorded at construction. flashAt recolors at once and sets justFlashed. A single repeating
 * timer task, started only when none is active, either clears that flag or, on a tick with no new
 * flash since the previous tick, restores every flashed element and stops. Both sides lock the
 * instance, so the flags and the element set change together.
 */
package valdeTro.brushes;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.vecmath.PiVector;

/**
 * 
 * Flash polygons to visualize the currently affected polygons.
 * 
 *
 */
public class FlashVisualizer extends PsObject {

	private static final long serialVersionUID = 1L;

	protected PgElementSet geometry;

	protected Color[] originalColors;

	protected Color color;

	protected Timer timer;
	protected boolean timerIsActive;

	protected boolean justFlashed;

	protected HashSet flashedElements;

	public FlashVisualizer(PgElementSet geometry) {
		this.geometry = geometry;
		// Backup the original colors
		originalColors = new Color[geometry.getNumElements()];
		for (int e = 0; e < geometry.getNumElements(); e++)
			originalColors[e] = geometry.getElementColor(e);
		timer = new Timer();
		timerIsActive = false;
		flashedElements = new HashSet();
		justFlashed = false;
		if (getClass() == FlashVisualizer.class)
			init();
	}

	public void init() {
		super.init();
		// Default flash color
		setColor(new Color(1.f, 0.f, 1.f));
	}

	public void flashAt(PiVector elements) {
		flashAt(elements, 500);
	}

	public synchronized void flashAt(PiVector elements, int milliseconds) {
		for (int i = 0; i < elements.getSize(); i++) {
			int e = elements.getEntry(i);
			geometry.setElementColor(e, color);
			// The set drops duplicates when an element is flashed again before it is restored.
			flashedElements.add(new Integer(e));
		}
		justFlashed = true;
		geometry.update(geometry);

		// With 500 milliseconds and a flash at time 0, the tick at 250 clears the flag and the
		// tick at 500 restores the colors; a later call's duration is ignored while the timer
		// runs.
		if (!timerIsActive) {
			TimerTask todo = new TimerTask() {
				@Override
				public void run() {
					synchronized (FlashVisualizer.this) {
					if (!justFlashed) {
						Iterator i = flashedElements.iterator();
						while (i.hasNext()) {
							int element = ((Integer) i.next()).intValue();
							geometry.setElementColor(element,
									originalColors[element]);
						}
						geometry.update(geometry);
						flashedElements.clear();
						timerIsActive = false;
						cancel();
					} else
						justFlashed = false;
					}
				}
			};
			// Check every half of the given duration
			timer.scheduleAtFixedRate(todo, milliseconds / 2, milliseconds / 2);
			timerIsActive = true;
		}
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

}
