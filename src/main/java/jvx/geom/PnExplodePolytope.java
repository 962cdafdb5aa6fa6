package jvx.geom;

import java.util.Enumeration;

import jv.anim.PsAnimation;
import jv.anim.PsAnimation_IP;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

/**
 * The class PnExplodePolytope explodes polytopes (collection of point sets) to win more space to
 * recognize new details which are shown when the polytopes explode towards infinity.
 */ 
public class PnExplodePolytope extends PsObject implements PsTimeListenerIf {
	/** Animator object. */
	PsAnimation								m_anim;
	/** Geometry to be exploded. */
	PgPointSet								m_geomList[];
	/** Copy of geometry to be exploded. */
	PgPointSet								m_geomListOriginal[];
	/** center of geometry to be exploded. */
	PdVector m_center[];
	/** center to explode away from */
	PdVector m_center0;
	/** number of geometries to explode */
	int m_numGeom;
	/**
	 * PsDialog class, looked up once in update and cached here.
	 */
	static Class dialogClass;

	
	/**
	 * Constructs the object PnExplodePolytope.
	 * 
	 * @param aGeomList
	 *          geometries to explode.
	 * @param center
	 *          center to explode away from.
	 */
	public PnExplodePolytope(PgPointSet[] aGeomList, PdVector center) {
		// With an empty list no field is set and no animation is created, so hasAnimation returns
		// false.
		if (aGeomList.length < 1)
			return;		
		m_numGeom = aGeomList.length;
		m_geomList = aGeomList;
		m_center0 = center;
		m_geomListOriginal = new PgPointSet[m_numGeom];
		m_center = new PdVector[m_numGeom];
		for (int i = 0; i < m_numGeom; i++){
			m_geomListOriginal[i] = new PgPointSet(m_geomList[i].getDimOfVertices());
			// Originals are kept so each frame starts from the unmoved geometry instead of adding
			// up translations.
			m_geomListOriginal[i].copy(m_geomList[i]);
			m_center[i] = new PdVector();
			m_center[i] = PdVector.copyNew(m_geomList[i].getCenterOfGravity());
		}
		m_anim = new PsAnimation();
		m_anim.setName(this.getName());
		m_anim.addTimeListener(this);
	}

	/**
	 * Get name of animation.
	 * 
	 * @return name of animation.
	 */
	public String getName() {
		return PsConfig.getMessage(48005);
	}

	public void setCenter(PdVector aVector) {
		m_center0 = aVector;
	}

	public PdVector getCenter() {
		return m_center0;
	}

	/**
	 * Returns a dialog object PsDialog with options specific to this tool
	 * 
	 * @param aPointSetList
	 *          geometries to explode.
	 * @param center
	 * 					center to explode away from.
	 * @return animation dialog.
	 */
	public static PsDialog getDialog(PgPointSet[] aPointSetList, PdVector center) {
		PnExplodePolytope ep = new PnExplodePolytope(aPointSetList, center);
		PsDialog pan = ep.getAnimation().getAnimationPanel();
		pan.setParent(ep);
		pan.setVisible(true);
		return pan;
	}

	/** 
	 * Update message received.
	 */
	public boolean update(Object event) {
		Class eventClass = event.getClass();
		Class dialogCls = dialogClass;
		if (dialogCls == null) {
			try {
				dialogCls = Class.forName("jv.object.PsDialog");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			dialogClass = dialogCls;
		}
		// Only an event whose class is exactly PsDialog stops the animation; time 0 restores the
		// original positions before the listener is removed.
		if (eventClass == dialogCls) {
			m_anim.stop();
			setTime(new PsTimeEvent(0.));
			m_anim.removeTimeListener(this);
			return true;
		} else
			return true;
	}

	/** 
	 * Set time for animation.
	 */
	public boolean setTime(PsTimeEvent te) {
		double time = te.getTime();
		// At time 50 each geometry has moved once the vector from m_center0 to its own center.
		time = time/50.;
		// Painting is switched off on the displays of the first geometry while all geometries
		// move, and switched back on afterwards.
		Enumeration displays = m_geomList[0].getDisplays();
    while ( displays.hasMoreElements() ) {        
      ((PvDisplay) displays.nextElement()).setPaintTag(1L, false);
    }		
		for (int i = 0; i < m_numGeom; i++){
			// m_center0 is the center given to the constructor, or a later one from setCenter.
			PdVector dir = PdVector.subNew(m_center[i],m_center0);
			dir.multScalar(time);
			m_geomList[i].copy(m_geomListOriginal[i]);
			m_geomList[i].translate(dir);
			m_geomList[i].update(null);
		}	
		displays = m_geomList[0].getDisplays();
    while ( displays.hasMoreElements() ) {
      ((PvDisplay) displays.nextElement()).setPaintTag(1L, true);
    }
		return true;
	}

	/** Returns assigned animation. */
	public PsAnimation getAnimation() {
		return m_anim;
	}

	/** Has object an animator assigned? */
	public boolean hasAnimation() {
		return (m_anim != null);
	}

	/** Sets assigned animation. */
	public void setAnimation(PsAnimation anAnimation) {
		m_anim = anAnimation;
	}

	/**
	 * Creates a dialog for Explode.
	 * @param aGeom the geometry to explode.
	 */
	public static void getDialog(PgPointSet aGeom) {
		Enumeration displays = aGeom.getDisplays();
		// Uses the first display of aGeom; with no display, nextElement throws.
		PvDisplay disp = (PvDisplay)displays.nextElement();
		PgGeometryIf geomIfList[] = disp.getGeometries();
		int len = geomIfList.length;
		int nn = 0;
		// Counts the 3D point sets first, then fills an array of exactly that size; at least one
		// is needed for an animation to exist.
		for (int i = 0; i < len; i++) {
			if (geomIfList[i] instanceof PgPointSet) {
				if (((PgPointSet)geomIfList[i]).getDimOfVertices() == 3) {
					nn++;
				}
			}
		}
		PgPointSet geomList[] = new PgPointSet[nn];		
		nn = 0;
		for (int i = 0; i < len; i++) {
			if (geomIfList[i] instanceof PgPointSet) {
				if (((PgPointSet)geomIfList[i]).getDimOfVertices() == 3) {
					geomList[nn] = (PgPointSet)geomIfList[i];
					nn++;
				}
			}
		}
		PnExplodePolytope exp = new PnExplodePolytope(geomList, aGeom.getCenter());
		if (!exp.hasAnimation())
			return;
		PnExplode_Dialog dialog = new PnExplode_Dialog(exp.getName());
		// The explosion center is aGeom's center of gravity, set after construction.
		exp.setCenter(aGeom.getCenterOfGravity());
		dialog.setCenter(exp.getCenter());
		dialog.setAnimPanel((PsAnimation_IP)exp.getAnimation().getInfoPanel());
		dialog.explodePolytope(true);
		dialog.init();
		dialog.setExpPolytope(exp);
		dialog.setVisible(true);
	}
}
