/*
 * Builds and keeps up to date a 3D mesh, held in this element set itself, around one of three
 * sources: a round tube along a polygon or a polygon set, or thick rounded edges along every
 * element boundary of an element set. Setting a source registers the tube as an update listener on
 * it and derives thickness bounds from the source's diameter, and init then recomputes for that
 * source. update routes source events through frame generation (polygon or polygon set) and then
 * computeTube, while parameter events rebuild the mesh from the frames already stored. The frame
 * array m_frame and its count m_numFrames are shared state: a frame generator must fill them
 * before generateTube reads them. generateTube places a ring of profile vertices in each frame's
 * e2/e3 plane, connects the rings, and then adds optional arrow cones and colours taken from the
 * source.
 */
package jvx.curve;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;
import jv.vecmath.PuMath;

import jvx.geom.PgFrame;

/**
*  A tube around a polygon or polygon set, or thick edges around the elements
*  of an element set. The tube is recomputed whenever the source geometry is updated.
*/
public class PgTube extends PgElementSet {

	  // Fields:
	/**
	* Flag whether the tube parameters are enabled.
	*/
	protected boolean  m_bEnabled;
	/**
	* Optional alternative source: element set.
	*/
	protected PgElementSet	m_elementSet;
	/**
	* Optional alternative source: polygon.
	*/
	protected PgPolygon	m_polygon;
	/**
	* Optional alternative source: polygon set.
	*/
	protected PgPolygonSet	m_polygonSet;
	/**
	* Determines which polygons are not degenerated.
	*/
	protected boolean[]	m_bNotDegenerated;
	/**
	* The number of frames.
	*/
	protected int   m_numFrames;
	/**
	* Frames along curve.
	*/
	protected PgFrame m_frame[];
	/**
	* Number of vertices on the tube profile.
	*/
	protected PuInteger	m_discr;
		/**
		 * Default for m_discr, applied only when init runs.
		 */
		private int	m_defDiscr = 5;
		/**
		 * Order is {min, max, lineIncr, pageIncr}; setDefDiscrBounds overwrites these entries in
		 * place, and init hands them to setDefBounds.
		 */
		private int[]	m_defDiscrBounds = {1, 20,  1, 2};
	/**
	* Radius of the tube.
	*/
	protected PuDouble m_thickness;
		/**
		 * Default radius, applied only when init runs; guessThicknessFromDiameter replaces it to
		 * suit the source's size.
		 */
		private double	m_defThick = .5;
		/**
		 * Order is {min, max, lineIncr, pageIncr}, written in place by setDefThicknessBounds.
		 */
		private double[] m_defThickBounds = {0., 5.,  .1, 1.};
	/**
	* Thickness of arrow-cone at ends in percent of tube thickness.
	*/
	protected PuDouble m_arrowThickness;
		/**
		 * Default arrow radius as a percentage of the tube radius, so 180 makes the cone 1.8 times
		 * as wide as the tube.
		 */
		private double	m_defArrThick = 180.;
		/**
		 * Order is {min, max, lineIncr, pageIncr}, written in place by setDefArrowThicknessBounds.
		 */
		private double[] m_defArrThickBounds = {100., 300.,  5., 10.};
	/**
	* Length of arrow-cone at ends in percent of its diameter.
	*/
	protected PuDouble m_arrowLength;
		/**
		 * Default cone length as a percentage of the cone's diameter.
		 */
		private double	m_defArrLen = 125.;
		/**
		 * Order is {min, max, lineIncr, pageIncr}, written in place by setDefArrowLengthBounds.
		 */
		private double[] m_defArrLenBounds = {50., 300.,  5., 10.};
	/**
	* switch on start arrow.
	*/
	protected boolean m_bShowStartArrow;
	/**
	* switch on End arrow.
	*/
	protected boolean m_bShowEndArrow;
	/**
	* Use colors from rail as long as they are present.
	*/
	protected boolean m_bInduceColors;
	/**
	* Flag whether the panel for arrow values is shown.
	*/
	protected boolean m_bEnabledArrowPanel;
		
	// Methods:
    /**
    * Constructor for PgTube.
    */
    public PgTube(int dim) {
      super(dim);
      // Only a warning is given; construction goes on for other dimensions.
      if(dim != 3) PsDebug.warning("dimension of tube must be 3.");
      setTag(10);
      // Each parameter object is created with this tube as its parent, and update recognises
      // changes to it by object identity.
      m_discr			= new PuInteger   (PsConfig.getMessage(54003), this);
      m_thickness		= new PuDouble	  (PsConfig.getMessage(54004), this);
      m_arrowThickness	= new PuDouble	  (PsConfig.getMessage(54196), this);
      m_arrowLength		= new PuDouble	  (PsConfig.getMessage(54221), this);
      m_bEnabled		= true;
 	  m_bEnabledArrowPanel  = true;
      m_bShowStartArrow	= false;
      m_bShowEndArrow	= false;
      m_bInduceColors	= false;
      // For a subclass, init is not run here, so the subclass's construction has to call it.
      if(getClass() == PgTube.class) init();
    }
    
    /**
    * Initialize all fields.
    */
    public void init() {
        super.init();

		// Each parameter takes the current default bounds and value held in the m_def fields, so
		// values changed through the setDef methods take effect only when init runs.
		m_discr.setDefBounds(m_defDiscrBounds[0],m_defDiscrBounds[1],m_defDiscrBounds[2],m_defDiscrBounds[3]);
		m_discr.setDefValue(m_defDiscr);
		m_discr.init();
		m_thickness.setDefBounds(m_defThickBounds[0],m_defThickBounds[1],m_defThickBounds[2],m_defThickBounds[3]);
		m_thickness.setDefValue(m_defThick);
		m_thickness.init();
		m_arrowThickness.setDefBounds(m_defArrThickBounds[0],m_defArrThickBounds[1],m_defArrThickBounds[2],m_defArrThickBounds[3]);
		m_arrowThickness.setDefValue(m_defArrThick);
		m_arrowThickness.init();
		m_arrowLength.setDefBounds(m_defArrLenBounds[0],m_defArrLenBounds[1],m_defArrLenBounds[2],m_defArrLenBounds[3]);
		m_arrowLength.setDefValue(m_defArrLen);
		m_arrowLength.init();
		// Degeneracy flags are rebuilt by generatePolygonSetFrames; an empty array means no
		// polygon set has been processed yet.
		m_bNotDegenerated	= new boolean[0];
        // Only the first source present is rebuilt, in the order polygon, element set, polygon
        // set.
        if(m_polygon != null) {
           update(m_polygon);
        } else if(m_elementSet != null) {
           update(m_elementSet);
        } else if(m_polygonSet != null) {
           update(m_polygonSet);
        } else {
    		// With no source there are no frames, and generateTube would have nothing to place
    		// rings on.
    		m_frame       = null;	
            m_numFrames  = 0;
        }
    }
	/** 
	 * Query whether gui panel for arrow values is desired.
	 */
	public boolean isEnabledArrowPanel() {
		return m_bEnabledArrowPanel;
	}
	/** 
	 * Set/unset gui panel for arrow values.
	 */
	public void setEnabledArrowPanel(boolean bEnabledArrowPanel) {
		m_bEnabledArrowPanel = bEnabledArrowPanel;
	}

// Control Panel settings:

    /**
    * Query whether the tube parameters are enabled.
    */
    public boolean isEnabled() {
    	return m_bEnabled;
    }
    /**
    * Enable or disable the tube parameters.
    */
    public void setEnabled(boolean flag) {
    	PsDebug.notify("setEnabled("+flag+")");
    	// Unchanged flags return at once, so the parameter objects are not touched again.
    	if(m_bEnabled == flag) return;
	    m_bEnabled = flag;
    	m_discr.setEnabled(flag);
		m_thickness.setEnabled(flag);
		m_arrowThickness.setEnabled(flag);
		m_arrowLength.setEnabled(flag);
    }
    
    /**
    * Discretisation level of tube profile.
    */
    public PuInteger getDiscr() {
    	return m_discr;
    }
    /**
    * Set discretisation level of tube profile.
    */
    public void setDiscr(int discr) {
    	m_discr.setValue(discr);
    }
    /**
    * Set default discretization of tube.
    */
    public void setDefDiscr(int defDiscr) {
    	m_defDiscr = defDiscr;
    }
    /**
    * Set default discretization bounds.
    */
    public void setDefDiscrBounds(int min, int max, int lineIncr, int pageIncr) {
    	m_defDiscrBounds[0] = min;
    	m_defDiscrBounds[1] = max;
    	m_defDiscrBounds[2] = lineIncr;
    	m_defDiscrBounds[3] = pageIncr;
    }
    /**
     * Try to calculate thickness from given diameter.
     */
	public boolean guessThicknessFromDiameter(double diam) {
		// Diameters below 1e-10, for example that of empty or point-like geometry, leave every
		// parameter unchanged and return false.
		if (diam < 1.e-10) return false;

		// The exponent is log10(diam)+0.5, rounded; for diam 3, log10 gives 0.477, plus 0.5 gives
		// 0.977, which rounds to 1.
		double exp = Math.round(Math.log(diam) / Math.log(10) + .5);
		double diamRnd = PuMath.exp(10, exp);
		diamRnd = PuMath.precision(diamRnd, .001);

		// Slider steps are fixed fractions of diamRnd: a page step is 1/500 of it and a line step
		// 1/2000.
		double pageIncr	 = diamRnd / 500;
		double lineIncr	 = diamRnd / 2000;

		// The tube radius may range from 0 to a tenth of diamRnd and starts at a hundredth of it.
		setDefThicknessBounds(0., diamRnd / 10, lineIncr, pageIncr);
		setDefThickness(diamRnd / 100);
		setThickness(diamRnd / 100);
		// init reapplies the new defaults and, if a source is set, rebuilds the mesh at once.
		init();
		return true;
	}
    /**
    * Radius of the tube.
    */
    public PuDouble getThickness() {
    	return m_thickness;
    }
    /**
    * Set radius of the tube.
    */
    public void setThickness(double thickness) {
    	m_thickness.setValue(thickness);
    }
    /**
    * Set default thickness of tube.
    */
    public void setDefThickness(double defThickness) {
    	m_defThick = defThickness;
    }
    /**
    * Set default thickness bounds.
    */
    public void setDefThicknessBounds(double min, double max, double lineIncr, double pageIncr) {
    	m_defThickBounds[0] = min;
    	m_defThickBounds[1] = max;
    	m_defThickBounds[2] = lineIncr;
    	m_defThickBounds[3] = pageIncr;
    }
    /**
     * Thickness of arrow-cone at ends in percent of tube thickness.
     */
    public PuDouble getArrowThickness() {
    	return m_arrowThickness;
    }
    /**
     * Thickness of arrow-cone at ends in percent of tube thickness.
     */
    public void setArrowThickness(double percent) {
    	m_arrowThickness.setValue(percent);
    }
    /**
     * Set default thickness of arrow in percent of tube thickness.
     */
    public void setDefArrowThickness(double defArrThick) {
    	m_defArrThick = defArrThick;
    }
    /**
     * Set default arrowThickness bounds.
     */
    public void setDefArrowThicknessBounds(double min, double max, double lineIncr, double pageIncr) {
    	m_defArrThickBounds[0] = min;
    	m_defArrThickBounds[1] = max;
    	m_defArrThickBounds[2] = lineIncr;
    	m_defArrThickBounds[3] = pageIncr;
    }
    /**
     * Length of arrow-cone at ends in percent of its diameter.
     */
    public PuDouble getArrowLength() {
    	return m_arrowLength;
    }
    /**
     * Length of arrow-cone at ends in percent of its diameter.
     */
    public void setArrowLength(double percent) {
    	m_arrowLength.setValue(percent);
    }
    /**
     * Set default arrowLength.
     */
    public void setDefArrowLength(double defArrLen) {
    	m_defArrLen = defArrLen;
    }
    /**
     * Set default arrowLength bounds.
     */
    public void setDefArrowLengthBounds(double min, double max, double lineIncr, double pageIncr) {
    	m_defArrLenBounds[0] = min;
    	m_defArrLenBounds[1] = max;
    	m_defArrLenBounds[2] = lineIncr;
    	m_defArrLenBounds[3] = pageIncr;
    }
    /**
     * Query if start arrow attached.
     */
    public boolean isEnabledStartArrow() {
    	return m_bShowStartArrow;
    }
    /**
     * Switch on start arrow.
     */
    public void setEnabledStartArrow(boolean flag) {
    	m_bShowStartArrow = flag;
    }
    /**
     * Query if end arrow attached.
     */
    public boolean isEnabledEndArrow() {
    	return m_bShowEndArrow;
    }
    /**
     * Switch on End arrow.
     */
    public void setEnabledEndArrow(boolean flag) {
    	m_bShowEndArrow = flag;
    }
    /**
     * Query if colors are derived from colored rail.
     */
    public boolean isEnabledInduceColors() {
    	return m_bInduceColors;
    }	
    /**
     * Switch on taking colors from rail; works  only if rail has elementColors
     */
    public void setEnabledInduceColors(boolean flag) {
    	// Unchanged flags return at once, so existing colours stay as they are.
    	if(m_bInduceColors == flag) return;
    	m_bInduceColors = flag;
    	// Switching off removes the colours that were copied from the source; the mesh itself is
    	// not recomputed here.
    	if(!flag) {
    		this.removeVertexColors();
    		this.removeElementColors();
    	}
		this.showElementColors(flag);
    }	

// -----------------------------------

    /**
    * Duplicate this tube.
    */
    public Object clone() {
        PgTube clone = (PgTube)super.clone();
        if(clone == null) return null;
		// The clone is handed the same source objects; the sources are not duplicated.
		if(m_elementSet != null) clone.setElementSet(m_elementSet);
		if(m_polygon != null) clone.setPolygon(m_polygon);
		if(m_polygonSet != null) clone.setPolygonSet(m_polygonSet);
		// Frames are not copied; the clone regenerates them on its next source update.
		clone.m_numFrames   = 0;
        clone.m_frame        	  	 		= null;	// Frames along curve.
  		clone.m_bNotDegenerated	 		= PuData.copy(null, m_bNotDegenerated);
        // The bounds arrays are written in place by the setDef methods, so each clone needs its
        // own arrays.
        clone.m_defDiscrBounds    = m_defDiscrBounds.clone();
        clone.m_defThickBounds    = m_defThickBounds.clone();
        clone.m_defArrThickBounds = m_defArrThickBounds.clone();
        clone.m_defArrLenBounds   = m_defArrLenBounds.clone();
        // Parameter objects are duplicated and reparented to the clone, so that update on the
        // clone compares events against its own parameters.
        clone.m_discr 			= (PuInteger)m_discr.clone();
        clone.m_discr.setParent(clone);
        clone.m_thickness 		= (PuDouble)m_thickness.clone();
        clone.m_thickness.setParent(clone);
        clone.m_arrowLength 	= (PuDouble)m_arrowLength.clone();
        clone.m_arrowLength.setParent(clone);
        clone.m_arrowThickness 	= (PuDouble)m_arrowThickness.clone();
        clone.m_arrowThickness.setParent(clone);
        return clone;
    }

    /**
    * Copy all fields from given object.
    */
    public void copy(PsObject source) {
        super.copy(source);
        // For a source that is not a PgTube, only the base-class copy takes effect.
        if(source == null) return;
        if(!(source instanceof PgTube)) return;
        PgTube geom = (PgTube)source;
        m_bEnabled        			= geom.m_bEnabled;
        m_defDiscr		 			= geom.m_defDiscr;
        m_defThick 					= geom.m_defThick;
        m_defArrThick 				= geom.m_defArrThick;
        m_defArrLen 				= geom.m_defArrLen;
		m_bShowStartArrow			= geom.m_bShowStartArrow;
		m_bShowEndArrow				= geom.m_bShowEndArrow;
       	m_bInduceColors 			= geom.m_bInduceColors;
       	m_bEnabledArrowPanel 		= geom.m_bEnabledArrowPanel;
		// Frames are not copied; the source references stay those of this tube, and frames are
		// rebuilt on the next source update.
		m_numFrames 				= 0;
        m_frame		  				= null;	
        PuData.copy(m_bNotDegenerated,	geom.m_bNotDegenerated);
        PuData.copy(m_defDiscrBounds, 	geom.m_defDiscrBounds);
        PuData.copy(m_defThickBounds, 	geom.m_defThickBounds);
        PuData.copy(m_defArrThickBounds,geom.m_defArrThickBounds);
        PuData.copy(m_defArrLenBounds,	geom.m_defArrLenBounds);
  		m_discr.copy(geom.m_discr);
        m_thickness.copy(geom.m_thickness);
        m_arrowLength.copy(geom.m_arrowLength);
        m_arrowThickness.copy(geom.m_arrowThickness);
    }

    /**
    * Set simple elementSet to generate thick edges from it.
    */
    public void setElementSet(PgElementSet elementSet) {
	   if(elementSet == null) {
		   PsDebug.warning("missing elementSet");
		   return;
       }
 	   // Passing the current element set again returns early, so the listener is not registered
 	   // twice.
 	   if(m_elementSet == elementSet) return;
       // Only a previous element set is detached; any polygon or polygon set stays attached.
       removeElementSet();         // Remove old element set.
 	   m_elementSet = elementSet;
 	   m_elementSet.addUpdateListener(this);
       // The thickness guess ends in init, which rebuilds the mesh, preferring a polygon source
       // over the element set when both are set.
       guessThicknessFromDiameter(m_elementSet.getDiameter());
    }

    /**
    * Remove elementSet. Does not update elementSet.
    */
    public void removeElementSet() {
        // The tube stops listening, but the mesh built so far stays in place.
        if(m_elementSet == null) return;
        m_elementSet.removeUpdateListener(this);
        m_elementSet = null;
    }
    
    /**
    * Set simple polygon to generate tube from it.
    */
    public void setPolygon(PgPolygon polygon) {
	   if(polygon == null) {
		   PsDebug.warning("missing polygon");
		   return;
       }
 	   // Passing the current polygon again returns early, so the listener is not registered twice.
 	   if(m_polygon == polygon) return;
       removePolygon();         // Remove old polygon.
 	   m_polygon = polygon;
 	   m_polygon.addUpdateListener(this);
       // The thickness guess ends in init, which generates frames and the tube for this polygon.
       guessThicknessFromDiameter(m_polygon.getDiameter());
    }

    /**
    * Remove polygon. Does not update polygon.
    */
    public void removePolygon() {
        if(m_polygon == null) return;
        m_polygon.removeUpdateListener(this);
        m_polygon = null;
    }
    
    /**
    * Set simple polygonSet to generate tube from it.
    */
    public void setPolygonSet(PgPolygonSet polygonSet) {
	   if(polygonSet == null) {
		   PsDebug.warning("missing polygonSet");
		   return;
       }
 	   // Passing the current polygon set again returns early, so the listener is not registered
 	   // twice.
 	   if(m_polygonSet == polygonSet) return;
       removePolygonSet();         // Remove old polygon set.
 	   m_polygonSet = polygonSet;
 	   m_polygonSet.addUpdateListener(this);
       // The thickness guess ends in init; the polygon set is rebuilt there only if no polygon or
       // element set is attached.
       guessThicknessFromDiameter(m_polygonSet.getDiameter());
    }

    /**
    * Remove polygonSet. Does not update polygonSet.
    */
    public void removePolygonSet() {
        if(m_polygonSet == null) return;
        m_polygonSet.removeUpdateListener(this);
        m_polygonSet = null;
    }

    // Recompute tube on updates of the source geometry or of the parameters.
    public boolean update(Object event) {
     	PsDebug.notify("called");
     	// Events are matched by object identity; an element-set event needs no frames, because
     	// thick edges are built directly from its vertices.
     	if(event != null && event == m_elementSet) {
     	    PsDebug.notify("event=m_elementSet");
    		computeTube();
 	   	    // super.update is passed the tube itself rather than the source, so the base class
 	   	    // treats the tube as the changed object.
 	   	    return super.update(this);
       	} else if(event != null && event == m_polygon) {
       	    PsDebug.notify("event=m_polygon");
     		// Frames have to be regenerated before computeTube, since generateTube reads m_frame.
     		generateFrames();
     		computeTube();
 	   	    return super.update(this);
        } else if(event != null && event == m_polygonSet) {
       	    PsDebug.notify("event=m_polygonSet");
     		generatePolygonSetFrames();
     		computeTube();
 	   	    return super.update(this);
        } else if(event == m_discr) {
            PsDebug.notify("event=m_discr");
            computeTube();
     	    return super.update(this);
        } else if(event == m_thickness) {
      	   	PsDebug.notify("called with event=m_thickness");
            computeTube();
     	    return super.update(this);
        } else if(event == m_arrowThickness) {
      	   	PsDebug.notify("called with event=m_arrowThickness");
            computeTube();
      	    return super.update(this);
        } else if(event == m_arrowLength) {
      	   	PsDebug.notify("called with event=m_arrowLength");
            computeTube();
      	    return super.update(this);
        }
        // Events that do not concern the tube go to the base class unchanged.
        return super.update(event);
    }
     
    /**
    * Compute tube or thick edges from the current source geometry.
    */
    public void computeTube() {
    	// With both a polygon and a polygon set attached, generateTube runs twice.
    	if(m_polygon != null) {
    		generateTube();
    	}
        // The else pairs with the polygon-set test, so the element set is processed whenever no
        // polygon set is attached, even after a polygon tube was built.
        if(m_polygonSet != null) {
    		generateTube();
        }
        else if(m_elementSet != null)
    		generateThickEdges();
    }

    /**
    * Generate rotation free frames along given curve (polygon).
    */
    public PgFrame[] generateFrames() {
        if(m_polygon == null) {
	      PsDebug.warning("missing polygon");
     	  return null;
        }
        if(m_polygon.getDimOfVertices() != 3) {
	      PsDebug.warning("dimension of polygon must be 3, no tube computed.");
     	  return null;
        }
        // A closed polygon gets one extra frame, which closes the ring back at vertex 0; for
        // example, 4 closed vertices give 5 frames.
        int      nov   = m_polygon.getNumVertices();
        m_numFrames	= nov;
        if (m_polygon.isClosed()) m_numFrames += 1;
        m_frame     	= PgFrame.realloc(m_frame, m_numFrames, m_dim);
        PdVector newEdge = new PdVector(m_dim);
        PgFrame  prevFrame = new PgFrame(m_dim);
        PgFrame  nextFrame = new PgFrame(m_dim);
        PdVector polVertex[] = m_polygon.getVertices();
		// The loop searches for the first edge of non-zero length; if every vertex coincides, the
		// method returns null without building frames.
		int i=1;
		double len =0.;
		while (i<nov) {
			newEdge.sub(polVertex[i],polVertex[i-1]);
			len = newEdge.length();
			if (len >0) break;
			i++;
		}
		if (len ==0) return null;
        // The first frame points e1 along that edge, e2 along some normal to e1, and e3 = e1 x e2,
        // with its base at vertex 0.
        prevFrame.e1.copy(newEdge);
        prevFrame.e1.normalize(); 
        prevFrame.e2.normalToVector(prevFrame.e1); 
        prevFrame.e3.cross(prevFrame.e1, prevFrame.e2);
        prevFrame.base.copy(polVertex[0]);
        m_frame[0].copy(prevFrame);
        
        i = 1;
        // Each frame i is made by parallelTranslate from the previous frame at vertex i along the
        // outgoing edge i to i+1; nextFrame then becomes the previous frame for the next step.
        while(i < (m_numFrames-1)) {
          // The modulo matters only for closed polygons: at i = nov-1, in becomes 0, so the last
          // edge runs back to vertex 0.
          int in = (i + 1) % nov;
          newEdge.sub(polVertex[in], polVertex[i]);
          nextFrame.parallelTranslate(prevFrame, m_frame[i], polVertex[i], newEdge);
          prevFrame.copy(nextFrame);
          i++;
        }
        if (m_polygon.isClosed()) {
			// The closing frame at vertex 0 is transported so that it turns toward the first
			// frame's direction.
			nextFrame.parallelTranslate(prevFrame, m_frame[m_numFrames - 1], polVertex[0],m_frame[0].e1);
			prevFrame.copy(m_frame[0]);
			// The loop searches backwards from the closing edge (vertex nov-1 to vertex 0) for the
			// last edge of non-zero length.
			i = nov;
			while (i>0) {
				newEdge.sub(polVertex[i%nov],polVertex[i-1]);
				len = newEdge.length();
				if (len >0) break;
				i--;
			}
			nextFrame.parallelTranslate(prevFrame, m_frame[0], polVertex[0], newEdge);
			// v0 and v1 are first and last frames' e2 turned into the plane that newEdge is normal
			// to, so the angle between them is the twist that builds up around the loop.
			PdVector v0 = PdVector.crossNew(m_frame[0].e2,newEdge); // is in plane perp newEdge
			PdVector v1 = PdVector.crossNew(m_frame[m_numFrames-1].e2,newEdge); //  is in plane perp newEdge
			// normalize fails when e2 is parallel to newEdge; e3 gives a usable direction in that
			// case.
			if (!v0.normalize()) { // e2 degenerated
				v0 = PdVector.crossNew(m_frame[0].e3,newEdge); // is in plane perp newEdge
				v1 = PdVector.crossNew(m_frame[m_numFrames-1].e3,newEdge); //  is in plane perp newEdge

			}
			// The twist is spread evenly; for example, a twist of 0.4 rad over 5 frames gives a =
			// 0.1, and frame i turns by i*a, so the last frame turns by the full 0.4 and frame 0
			// stays fixed.
			double a = PdVector.angleWithOrientation(v0,v1,newEdge)/(m_numFrames-1);  
			for (i=1; i<m_numFrames; i++) {
				double c = Math.cos(i*a); double s = Math.sin(i*a);
				// Each frame turns by angle i*a within its own e2/e3 plane, so e1 and the base are
				// unchanged.
				PdVector e2 = PdVector.blendNew( c, m_frame[i].e2, - s, m_frame[i].e3);
				PdVector e3 = PdVector.blendNew( s, m_frame[i].e2, c, m_frame[i].e3);
				m_frame[i].e2 = e2;
				m_frame[i].e3 = e3;
			}
			
		} else {// last frame 
			// The last frame of an open polygon keeps the previous frame's orientation and only
			// moves its base onto the last vertex.
			prevFrame.base.copy(polVertex[(m_numFrames-1)%nov]);
			m_frame[m_numFrames-1].copy(prevFrame);
		}
        return m_frame;
    }
    /**
     * Generate rotation free frames along given curve (polygonSet).
     */
    public PgFrame[] generatePolygonSetFrames() {
    	if(m_polygonSet == null) {
    		PsDebug.warning("missing polygonSet");
    		return null;
    	}
    	int numPolygons = m_polygonSet.getNumPolygons();
    	int firstFrameIndex = 0;
    	
    	
    	// The total is the sum of the polygons' index counts; a closed polygon repeats its first
    	// index as its last, so unlike generateFrames it gets no extra frame.
    	m_numFrames = 0;
    	for (int p=0; p<numPolygons; p++) {
    		PiVector poly = m_polygonSet.getPolygon(p);
    		int polyLength = poly.getSize();
			m_numFrames += polyLength;
    	}
    	
    	m_frame 						= PgFrame.realloc(m_frame, m_numFrames, m_dim ); 	// Frames along curve.
	    // One flag per polygon; generateTube uses these flags to skip polygons that have no
	    // frames.
	    m_bNotDegenerated = new boolean[numPolygons];
    	
    	for (int p=0; p<numPolygons; p++) {
    		PiVector poly = m_polygonSet.getPolygon(p);
    		int polyLength = poly.getSize();
    		int numFrames = polyLength;  
    		//check if polygon is closed
    		boolean isClosed = (poly.m_data[0]==poly.m_data[polyLength-1]);

    		PdVector newEdge = new PdVector(m_dim);
    		PgFrame  prevFrame = new PgFrame(m_dim);
    		PgFrame  nextFrame = new PgFrame(m_dim);
    		PdVector polVertex[] = m_polygonSet.getVertices();
    		//find first non-degenerated edge
    		int i=1;
    		double len =0.;
    		while (i<polyLength) {
    			newEdge.sub(polVertex[poly.m_data[i]], polVertex[poly.m_data[i-1]]);
    			len = newEdge.length();
    			if (len >0) break;
    			i++;
    		}
    		// A polygon whose edges all have zero length gets no frames: its count is removed, the
    		// array shrinks, and firstFrameIndex does not advance.
    		if (len ==0) {
    			m_bNotDegenerated[p] = false ; //polygon degenerated
    			m_numFrames -= numFrames; //realloc
    			m_frame = PgFrame.realloc(m_frame, m_numFrames, m_dim );
    		} else {
    			m_bNotDegenerated[p] = true ; 
    			
    			//generate first frame on first non-degenerated edge
    			prevFrame.e1.copy(newEdge);
    			prevFrame.e1.normalize(); 
    			prevFrame.e2.normalToVector(prevFrame.e1); 
    			prevFrame.e3.cross(prevFrame.e1, prevFrame.e2);
    			// The frames of polygon p are stored from firstFrameIndex onward, one per index,
    			// so the frames of all polygons lie end to end in m_frame.
    			prevFrame.base.copy(polVertex[poly.m_data[0]]);
    			m_frame[firstFrameIndex].copy(prevFrame);

    			//generate frames along whole curve
    			i = 1;
    			// Since i stays at most numFrames-2, i+1 never reaches polyLength and the modulo
    			// never wraps; closed polygons are closed through their repeated vertex.
    			while(i < (numFrames-1)) {

    				int in = (i + 1) % polyLength;
    				newEdge.sub(polVertex[poly.m_data[in]], polVertex[poly.m_data[i]]);
    				nextFrame.parallelTranslate(prevFrame, m_frame[firstFrameIndex+i], polVertex[poly.m_data[i]], newEdge);
    				prevFrame.copy(nextFrame);
    				i++;
    			}
    			if (isClosed) {
    				nextFrame.parallelTranslate(prevFrame, m_frame[firstFrameIndex+numFrames - 1], polVertex[poly.m_data[0]],m_frame[firstFrameIndex].e1);
    				prevFrame.copy(m_frame[firstFrameIndex]);
    				// The loop searches backwards from the polygon's last edge for the last edge
    				// of non-zero length, which is used to measure the twist.
    				i = numFrames-1;
    				while (i>0) {
    					newEdge.sub(polVertex[poly.m_data[i]],polVertex[poly.m_data[i-1]]);
    					len = newEdge.length();
    					if (len >0) break;
    					i--;
    				}
    				nextFrame.parallelTranslate(prevFrame, m_frame[firstFrameIndex], polVertex[poly.m_data[0]], newEdge);
    				PdVector v0 = PdVector.crossNew(m_frame[firstFrameIndex].e2,newEdge); // is in plane perp newEdge
    				PdVector v1 = PdVector.crossNew(m_frame[firstFrameIndex+numFrames-1].e2,newEdge); //  is in plane perp newEdge
    				if (!v0.normalize()) { // e2 degenerated
    					v0 = PdVector.crossNew(m_frame[firstFrameIndex].e3,newEdge); // is in plane perp newEdge
    					v1 = PdVector.crossNew(m_frame[firstFrameIndex+numFrames-1].e3,newEdge); //  is in plane perp newEdge

    				}
    				// As in generateFrames, the twist is divided evenly over the frames after the
    				// first.
    				double a = PdVector.angleWithOrientation(v0,v1,newEdge)/(numFrames-1);  
    				for (i=1; i<numFrames; i++) {
    					double c = Math.cos(i*a); double s = Math.sin(i*a);
    					PdVector e2 = PdVector.blendNew( c, m_frame[firstFrameIndex+i].e2, - s, m_frame[firstFrameIndex+i].e3);
    					PdVector e3 = PdVector.blendNew( s, m_frame[firstFrameIndex+i].e2, c, m_frame[firstFrameIndex+i].e3);
    					m_frame[firstFrameIndex+i].e2 = e2;
    					m_frame[firstFrameIndex+i].e3 = e3;
    				}

    			} else {// last frame 
    				prevFrame.base.copy(polVertex[poly.m_data[(numFrames-1)%polyLength]]);
    				m_frame[firstFrameIndex+numFrames-1].copy(prevFrame);
    			}
    			// The next polygon's frames start right after this polygon's frames.
    			firstFrameIndex += numFrames;
    		}

    	}
    	return m_frame;
    }

    /**
    * Generate tube along polygon.
    */
    public void generateTube() {
    	if(m_polygon == null && m_polygonSet == null) {
    		PsDebug.warning("missing polygon resp. polygonSet");
    		return;
    	}
    	if(m_polygon != null && m_polygon.getDimOfVertices() != 3) {
    		PsDebug.warning("dimension of polygon must be 3, no tube computed.");
    		return;
    	}
    	
    	if(m_polygonSet != null && m_polygonSet.getDimOfVertices() != 3) {
    		PsDebug.warning("dimension of polygonSet must be 3, no tube computed.");
    		return;
    	}

    	// Radius and profile count are read fresh on every call, which is why parameter events
    	// only need computeTube.
    	double radius = m_thickness.getValue();
    	int discr = m_discr.getValue();

    	int i, j, ind;   
    	// Each frame owns discr consecutive vertices, so ring i starts at index i*discr; addArrow
    	// relies on this layout.
    	setNumVertices(m_numFrames*discr);
    	assureVertexNormals();

    	double[]	vcos	= new double[discr];				// Profile angle.
    	double[]	vsin	= new double[discr];
    	// Profile angles are 2*pi*j/discr; for discr 5 that is a step of 72 degrees.
    	double v, vFac=2*Math.PI/(discr);					// Angle step size.

    	for(j=0; j<discr; j++) {	// Sinus and cosinus table for profile.
    		v = vFac*j;
    		vcos[j] = Math.cos(v); 
    		vsin[j] = Math.sin(v);	
    	}
    	// Compute all vertices.
    	ind = 0;
    	for(i=0; i<m_numFrames; i++) {
    		for(j=0; j<discr; j++) {
    			// The normal is a direction in the frame's e2/e3 plane, and the vertex lies radius
    			// away from the base along it.
    			m_vertexNormal[ind].blend(vcos[j], m_frame[i].e2, vsin[j], m_frame[i].e3);
    			m_vertex[ind].blend(1., m_frame[i].base, radius, m_vertexNormal[ind]);
    			ind++;
    		}
    	}
    	// All rings form one cylinder, so for a polygon set the consecutive polygons are also
    	// joined; those joining elements are removed further down.
    	makeCylinderConn(m_numFrames, discr);  // Compute connectivity and neighbours.
    	
		// For a polygon set, the start arrow needs a first polygon that has frames, since frame 0
		// must belong to it.
		if(m_bShowStartArrow && (m_polygonSet == null || (m_polygonSet.getNumPolygons()>0 && m_bNotDegenerated[0])))
			addArrow(0,-1,0);
		// The last argument picks the colour: for a polygon it is the last edge (m_numFrames-2, as
		// there is one edge fewer than frames), and for a polygon set it is the last polygon.
		if(m_bShowEndArrow && (m_polygonSet == null || (m_polygonSet.getNumPolygons()>0 && m_bNotDegenerated[m_polygonSet.getNumPolygons()-1])))
			addArrow(m_numFrames-1,1,m_polygonSet == null ? (m_numFrames-2) : (m_polygonSet.getNumPolygons()-1));
		// Neighbours are rebuilt because addArrow appended elements; the polygon-set case does
		// this after its own arrows further down.
		if(m_polygon != null && (m_bShowStartArrow || m_bShowEndArrow))
			makeNeighbour();
    	
    	if(m_polygon != null && m_bInduceColors) {
   			setGlobalElementColor(m_polygon.getGlobalEdgeColor());
   			if(m_polygon.hasEdgeColors()) {
   				assureElementColors();
   				Color[] edgeColors	= m_polygon.getEdgeColors();
   				ind = 0;
   				// Colours are assigned assuming the cylinder elements come in groups of discr per
   				// edge, so edge i colours elements i*discr to i*discr+discr-1.
   				for(i=0; i<m_numFrames-1; i++) {
   					for(j=0; j<discr; j++) {
   						setElementColor(ind, edgeColors[i]);
   						ind++;
   					}
   				}
   			}
   			showElementColors(m_polygon.isShowingEdgeColors());
   			showSmoothElementColors(m_polygon.isShowingSmoothEdgeColors());
   		}
    	
    	if(m_polygonSet != null) { 
    		int numPolygons = m_polygonSet.getNumPolygons();
    		int startElem = 0;
    		int startFrame = 0;
    		if(m_polygonSet.hasPolygonColors()&& m_bInduceColors) {
    			assureElementColors();
   				if(m_polygonSet.isShowingPolygonColors()) showElementColors(true);
       			else showElementColors(false);
    		}
    		int k;
			// The last polygon is left out because no joining elements follow it; its colours are
			// set after the loop.
			for(i=0; i<numPolygons-1; i++) {
    			PiVector poly = m_polygonSet.getPolygon(i);
    			int len = poly.getSize();
    			// Degenerate polygons have no rings, so startElem and startFrame do not advance
    			// for them.
    			if(m_bNotDegenerated[i]) {
    				// Mark the elements joining consecutive polygons.
    				for(j = 0; j < discr; j++){
    					// For example, with discr 5 and a first polygon of 4 indices, its rings
    					// are 0 to 3 and elements 15 to 19 join ring 3 to the next polygon.
    					setTagElement(startElem+(len-1)*discr+j, 2);
    				}
    				startFrame+=len;

    				// The end arrow of each polygon except the last is added here; the last one
    				// was added above.
    				if(m_bShowEndArrow) addArrow(startFrame-1, 1, i);


					// The start arrow of the next polygon is added here; the first polygon's start
					// arrow was added above.
					if(m_bNotDegenerated[i+1] && m_bShowStartArrow) {
						addArrow(startFrame, -1, i+1);
    				}
    				if(m_polygonSet.hasPolygonColors()&& m_bInduceColors) {
    					for(j = 0; j < discr; j++){
    						// Only the len-1 element groups between this polygon's rings take its
    						// colour; the joining group is removed anyway.
    						for(k=0; k<len-1; k++) {
    							setElementColor(startElem+k*discr+j, m_polygonSet.getPolygonColor(i));
    						}
    					}
    				}
    				// len*discr counts the polygon's own groups together with its joining group.
    				startElem += len*discr;
    			}
    		}
    		if(m_polygonSet.hasPolygonColors() && m_bInduceColors) {
    			PiVector poly = m_polygonSet.getPolygon(numPolygons-1);
    			int len = poly.getSize();
    			for(j = 0; j < discr; j++){
    				for(k=0; k<len-1; k++) {
    					setElementColor(startElem+k*discr+j, m_polygonSet.getPolygonColor(numPolygons-1));
    				}
    			}
    		}
			if(m_bShowStartArrow || m_bShowEndArrow) {
				makeNeighbour();
			}
    		// Removal comes after all arrows and colours, because the index arithmetic above
    		// assumes the uncut element layout.
    		removeMarkedElements();
    	}
    	makeElementNormals();
    }

    /**
     * Add single arrow at end of cylinder.
     * @param index frame index
     * @param dir direction of arrow (-1=first, 1=last)
     * @param polygon index of polygon resp. edge for color lookup
     */
    private void addArrow(int index, int dir, int polygon) {
    	// The element dimension is reset because the arrow appends both four-vertex and
    	// three-vertex elements.
    	if(this.getDimOfElements() != -1) setDimOfElements(-1);
    	
    	int numv	 = getNumVertices();
    	int discr    = m_discr.getValue(); 
    	double radius = m_thickness.getValue();
    	// For example, radius 0.5 with arrow thickness 180 gives a cone radius of 0.9.
    	double arrRad = radius*m_arrowThickness.getValue()/100.;
    	// The arrow adds a ring of discr vertices and one tip vertex after all existing vertices.
    	setNumVertices(numv+discr+1);
    	assureVertexNormals();
    	int ind = numv;
    	// Ring index*discr is the tube ring at this frame; the cone ring reuses its normals at the
    	// larger radius.
    	int tubev = index*discr;
    	for(int i=0; i<discr; i++){
            m_vertex[ind].blend(1., m_frame[index].base, arrRad, m_vertexNormal[tubev+i]);
            m_vertexNormal[ind].copy(m_vertexNormal[tubev+i]);
        	ind++;
    	}
        // The tip lies on e1 at 2*arrRad*length/100 from the base; with arrRad 0.9 and length 125
        // that is 2.25, ahead for dir 1 and behind for dir -1.
        m_vertex[ind].blend(1., m_frame[index].base, 2*arrRad*dir*m_arrowLength.getValue()/100., m_frame[index].e1);
        m_vertexNormal[ind].copy(m_frame[index].e1);
        m_vertexNormal[ind].multScalar(dir);
        int nume = getNumElements();
    	// discr quads join the tube ring to the cone ring, and discr triangles join the cone ring
    	// to the tip.
    	setNumElements(nume+2*discr);
    	ind = nume;
		for(int i=0; i<discr; i++){
			m_element[ind].setSize(4);
			m_element[ind].set(tubev+i, tubev + (i+1)%discr, numv + (i+1)%discr, numv+i);
			m_element[ind+discr].setSize(3);
			m_element[ind+discr].set(numv+i, numv+(i+1)%discr, numv+discr);
			// End arrows get their vertex order reversed, mirroring the start arrow.
			if(dir>0) {
				m_element[ind].invert();
				m_element[ind+discr].invert();
			}
			ind++;
		}
		// All 2*discr new elements take the colour of the given polygon or edge index.
		if(m_polygonSet != null && m_polygonSet.hasPolygonColors() && m_bInduceColors) {
			for(int i=nume+2*discr-1; i>=nume; i--) {
				setElementColor(i, m_polygonSet.getPolygonColor(polygon));
			}
		}
		if(m_polygon != null && m_polygon.hasEdgeColors() && m_bInduceColors) {
			for(int i=nume+2*discr-1; i>=nume; i--) {
				setElementColor(i, m_polygon.getEdgeColors()[polygon]);
			}
		}
    }
    /**
    * Generate thick edges around the elements of the element set.
    * Vertex offset v = h1*cos(fi)+h2*sin(fi).
    */
    public void generateThickEdges() { 
    	if(m_elementSet == null) {
    		PsDebug.warning("missing elementSet");
    		return;
    	}
    	PgElementSet es = m_elementSet;
    	if(es.getDimOfVertices() != 3) {
    		PsDebug.warning("dimension of surface must be 3, no thick edges computed.");
    		return;
    	}
    	int noe = es.getNumElements();
    	if(noe == 0) {
    		PsDebug.warning("missing elements in surface, no thick edges computed.");
    		return;
    	}

    	int nov = es.getNumVertices();
    	PdVector[]   esVertex = es.getVertices();
    	PiVector[] 	 esElement = es.getElements();
    	PdVector[] esNormal = null;

    	// If the source has no vertex normals, they are computed only for this use and removed
    	// again from the source.
    	if(es.hasVertexNormals()) esNormal = es.getVertexNormals();
    	else {
    		es.makeVertexNormals();
    		esNormal = es.getVertexNormals();
    		es.removeVertexNormals();
    	}

    	double radius = m_thickness.getValue();
    	int discr = m_discr.getValue();
    	PdVector v			 = new PdVector(3);
    	PdVector e1			 = new PdVector(3);
    	PdVector e2			 = new PdVector(3);
    	PdVector h1			 = new PdVector(3);
    	PdVector h2			 = new PdVector(3);
    	double	 angle, fi;
    	int     i, j, ind;   

    	// Two vertices per source vertex (offset to both sides along its normal) plus discr arc
    	// vertices per element corner; for example, 2 triangles on 4 vertices with discr 5 give 8
    	// + 2*3*5 = 38.
    	i=0; ind = 2*nov;
    	while(i<noe) {
    		ind += discr*esElement[i].getSize();
    		i++;
    	}
    	setNumVertices(ind);

    	assureVertexNormals();
    	double[]	vcos	= new double[discr];				// Profile angle.
    	double[]	vsin	= new double[discr];
    	// A half circle is split into discr+1 steps, so the discr arc points leave out both ends;
    	// with discr 5 a step is 30 degrees.
    	double vFac=Math.PI/(discr+1);					// Angle step size.

    	for(i=0; i<nov; i++) {
    		PdVector esNor = esNormal[i];
    		PdVector esVer = esVertex[i];
    		m_vertexNormal[i].copyArray(esNor);
    		m_vertexNormal[i+nov].copyArray(esNor);
    		m_vertexNormal[i+nov].multScalar(-1);
    		// Vertex i lies radius along the normal and vertex i+nov radius against it; both are
    		// overwritten per corner further down.
    		m_vertex[i].blendBase(esVer, radius, esNor);
    		m_vertex[i+nov].blendBase(esVer, -radius, esNor);
    	}

    	// Compute all vertices.
    	for(j=0; j<discr; j++) {	// Sinus and cosinus table for profile.
    		double v1 = vFac*(j+1);
    		vcos[j] = Math.cos(v1); 
    		vsin[j] = Math.sin(v1);	
    	}
    	ind = 2*nov;
    	i = 0;
    	int k=0;
   		while(i<noe) {		 	// At every element.
        	int k1 = esElement[i].getSize();
    		k=0;
    		while(k<k1) {				// At every angle of the polygon.

           		// Corner pk sits between k0 before it and qk after it; e1 points to the next
           		// vertex and e2 to the previous one.
           		int k0 = esElement[i].m_data[k];
    			int pk = esElement[i].m_data[(k+1)%k1];
    			int qk = esElement[i].m_data[(k+2)%k1];

    			e1.sub(esVertex[qk], esVertex[pk]);
    			e1.normalize();
    			e2.sub(esVertex[k0], esVertex[pk]);
    			e2.normalize();
    			h1.cross(e2, e1);
    			h1.setLength(1.);
    			
    			// h1 is the unit normal of the corner's plane, flipped so that it agrees with the
    			// source vertex normal, which makes cosFi non-negative.
    			double cosFi = PdVector.dot(esNormal[pk], h1);
    			if (cosFi <0) {
    				h1.multScalar(-1);
    				cosFi =-cosFi;
    			}

    			// h2 is the bisector of the corner; it gets length 1/sin(half the angle), because
    			// PdVector.angle gives degrees, converted here to radians.
    			h2.add(e1,e2);
    			
    			angle = PdVector.angle(e1, e2);
    			// Above 179.999 degrees the loop over this element's corners ends.
    			if ( Math.abs(angle) > 179.999) break; //avoid infinity
    			if ( Math.abs(angle) > 1.e-10) {
    				h2.setLength(1./Math.sin(angle/2*Math.PI/180.));
    			} else {
    				h2.setLength(1);
    			}
    			// fi turns the start of the arc in the h1/h2 plane according to how the source
    			// vertex normal leans toward h2 compared with h1.
    			fi = Math.atan( PdVector.dot(esNormal[pk], h2)/cosFi/h2.sqrLength());
    			for(j=0; j<discr; j++) {	// Sinus and cosinus table for profile.
    				double v1 = vFac*(j+1);
    				vcos[j] = Math.cos(fi+v1); 
    				vsin[j] = Math.sin(fi+v1);	
    				// Arc point j lies at angle fi + pi*(j+1)/(discr+1), so the arc runs strictly
    				// between fi and fi+pi.
    				v.blend(vcos[j], h1, vsin[j], h2);
    				m_vertex[ind].blendBase(esVertex[pk], radius, v);
    				ind++;
    			}
    			v.blend(Math.cos(fi), h1, Math.sin(fi), h2);
    			// The arc ends at fi and fi+pi are the shared vertices pk and pk+nov; each element
    			// that has pk as a corner overwrites them, and the last one processed wins.
    			m_vertex[pk].blendBase(esVertex[pk], radius, v);
    			m_vertex[pk+nov].blendBase(esVertex[pk], -radius, v);

    			k++;
    		} // next angle
    		i++;
    	} // next element
    		
    	// Each corner contributes a strip of discr+1 quads from the upper vertex through its arc
    	// to the lower vertex.
    	ind = 0;
    	i=0;
    	while(i<noe) {
    		ind += (discr+1)*esElement[i].getSize();
    		i++;
    	}
    	setNumElements(ind);
    	setDimOfElements(4);
    	if(m_bInduceColors) {
    		setGlobalElementBackColor(es.getGlobalElementBackColor());
    		setGlobalElementColor(es.getGlobalElementColor());
    		if(es.hasVertexColors()) {
    			// The strip of edge pk to qk takes the average of the two end vertices' colours.
    			Color[] elColor = new Color[ind];
    			ind=0;
    	    	i=0;
    	    	while(i<noe) {
    	    		k=0;
    	    		int k1 = esElement[i].getSize();
    	    		while(k<k1) {
    	    			j=0;
    	    			while(j<discr+1) {
    	    				elColor[ind] = PdColor.blend(0.5, es.getVertexColor(esElement[i].m_data[(k+1)%k1]), 0.5, es.getVertexColor(esElement[i].m_data[(k+2)%k1]));
    	    				ind++;
    	    				j++;
    	    			}
    	    			k++;
    	    		}
    	    		i++;
    	    	}
   				setElementColors(elColor);
   				showElementColors(true);
    		}
    		else if(es.hasElementColors()) {
    			// Without vertex colours, every strip of an element takes that element's colour.
    			Color[] elColor = new Color[ind];
    			ind=0;
    	    	i=0;
    	    	while(i<noe) {
    	    		k=0;
    	    		int k1 = esElement[i].getSize();
    	    		while(k<k1) {
    	    			j=0;
    	    			while(j<discr+1) {
    	    				elColor[ind]  = es.getElementColor(i);
    	    				ind++;
    	    				j++;
    	    			}
    	    			k++;
    	    		}
    	    		i++;
    	    	}
   				setElementColors(elColor);
   				showElementColors(true);
    		}
    	}
    	// The strip for edge pk to qk joins the arc of corner k (starting at vInd) to the arc of
    	// corner k+1 (starting at vInd+discr), from the upper pair pk, qk down to the lower pair
    	// pk+nov, qk+nov.
    	ind = 0;
    	int vInd = 2*nov;
    	int pInd, qInd, vIndSave;
    	i = 0;
    	while(i<noe) {
    		int k1 = esElement[i].getSize();
    		vIndSave =vInd;
    		k=0; 
    		while(k<(k1-1)){
    			pInd = esElement[i].m_data[(k+1)%k1];
    			qInd = esElement[i].m_data[(k+2)%k1];
    			m_element[ind].m_data[0] = pInd;
    			m_element[ind].m_data[1] = qInd;
    			m_element[ind].m_data[2] = vInd + discr;
    			m_element[ind].m_data[3] = vInd;
    			ind++;
    			vInd++;
    			j=0;
    			while(j<(discr-1)) {

    				m_element[ind].m_data[0] = vInd-1;
    				m_element[ind].m_data[1] = vInd+discr-1;
    				m_element[ind].m_data[2] = vInd+discr;
    				m_element[ind].m_data[3] = vInd;
    				ind++;
    				vInd++;
    				j++;
    			}
    			m_element[ind].m_data[0] = vInd-1;
    			m_element[ind].m_data[1] = vInd+discr-1;
    			m_element[ind].m_data[2] = qInd + nov;
    			m_element[ind].m_data[3] = pInd + nov;
    			ind++;
    			k++;
    		}
    		// The last edge of an element closes the loop: its second arc is the element's first
    		// arc, whose start was saved in vIndSave.
    		pInd = esElement[i].m_data[(k+1)%k1];
    		qInd = esElement[i].m_data[(k+2)%k1];
    		m_element[ind].m_data[0] = pInd;
    		m_element[ind].m_data[1] = qInd;
    		m_element[ind].m_data[2] = vIndSave;
    		m_element[ind].m_data[3] = vInd;
    		ind++;
    		vInd++;
    		vIndSave++;
    		j=0;
    		while(j<(discr-1)) {

    			m_element[ind].m_data[0] = vInd-1;
    			m_element[ind].m_data[1] = vIndSave-1;
    			m_element[ind].m_data[2] = vIndSave;
    			m_element[ind].m_data[3] = vInd;
    			ind++;
    			vInd++;
    			vIndSave++;
    			j++;
    		}
    		m_element[ind].m_data[0] = vInd-1;
    		m_element[ind].m_data[1] = vIndSave-1;
    		m_element[ind].m_data[2] = qInd + nov;
    		m_element[ind].m_data[3] = pInd + nov;
    		ind++;
    		i++;
    	}
    	// Vertex normals are computed again from the new mesh, replacing those copied from the
    	// source at the start.
    	makeNeighbour();
    	makeElementNormals();
    	makeVertexNormals();

    }
}
