package dev.geom;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

import jvx.gui.PuColorBar;

/**
 * Map float data to colorTable and set as vertex or element colors
 * use PuColorBar: instanceof PuColorBar(true)
 */
public class PuGeometryDyer extends PsObject{
    public static final int			BASED_ELEMENTS	= 1;
    public static final int			BASED_VERTICES 	= 2;

    protected PgPointSet	 		m_geom; 
    protected PuColorBar			m_colorTable;
    protected double	  			m_min, m_max;  					// May differ from values.min() and values.max().
    protected PdVector						m_values;
    protected int					m_basedOn; 

    /**
     * Marking defaults to on.
     */
    private boolean					m_automaticMark = true;

    /**
     *Standard construcotr
     */
    public PuGeometryDyer(){
		m_colorTable = new PuColorBar( true );
    }
    /**
     * Constructor initializing automatic coloring upon changes of the color bar
     * @param automaticColoring	registers this dyer as observer of the color bar
     */
    public PuGeometryDyer(boolean automaticColoring){
		this();
		// Without geometry yet, the makeColors call inside only returns.
		enableAutomaticColoring(automaticColoring);
    }
    /**
     * Constructor initializing automatic marking
     * @param automaticColoring
     * @param automaticMark	marks vertices if if their color is marked cmp. PuColorBar.isMarked
     */
    public PuGeometryDyer(boolean automaticColoring, boolean automaticMark){
        this();
        enableAutomaticColoring(automaticColoring);
        // Marking tags each node whose value the color bar reports as marked.
        enableAutomaticMatk(automaticMark);
    }
    /**
     * set geometry to modify and whether values belong to elements or vertices, resets values
     * @param geom
     * @param basedOn
     */
    public void setGeometry(PgPointSet geom, int basedOn){
        // Store geometry.
        m_geom = geom;
        m_basedOn = basedOn;
        // Set values to null;
        setValues(null);
    }
    /**
     * set whether values belong to elements or vertices
     * @param basedOn	value to set
     */
    public void setBasedOn(int basedOn){
        boolean change =false;
        if(basedOn != m_basedOn)
            change= true;
        m_basedOn = basedOn;
        // Set values to null if changed.
        if(change == true)
			setValues(null);
    }
    /**
     * get whether values belong to elements or vertices
     * @return BASED_ELEMENTS or BASED_VERTICES
     */
    public int getBasedOn(){
        return m_basedOn;
    } 
    /**
     * set minimum of values to map to first color
     * @param min
     */
    public void setMin( double min ) {
		m_min = min;	
		// The local bound is kept in step with the color bar.
		m_colorTable.setMinValue( min );
    }
    /**
     * set maximum of values to map to last color
     * @param max
     */
    public void setMax( double max ) {
		m_max = max;
		m_colorTable.setMaxValue( max );
    }
    /**
     * set bounds (min and max of values to map definitely to first/last color)
     * @param min
     * @param max
     */
    public void setBounds(double min, double max){
        m_min = min;
        m_max = max;
        m_colorTable.setBounds( min, max );
    }
    /**
     * get values to map to colorBar (and mark) in order to modify vertices/ element colors
     * @return values
     */
    public PdVector getValues(){
		return m_values;
    }
    /**
    * get number of values currently set. Number depends on basedOn
    * @return number of values
    */
    public int getNumValues(){
		return (m_values == null)? 0: m_values.getSize(); 
    }
    /**
     * set values to basedOn-nodes
     * @param values	store reference (no copy) of values s.t. new values are available without setting
     */
    public void setValues(PdVector values){
        // Because only the reference is kept, later changes to the caller's vector show up on the
        // next makeColors.
        m_values = values;
    }
    /**
     * set value at given index
     * @param idx	index of value to set
     * @param val	value to set
     */
    public void setValue(int idx, double val){
        // This writes into the shared vector, so the caller sees the change. Values must have been
        // set first.
        m_values.m_data[idx] = val;
    }
    /**
     * get value at given index
     * @param idx	index of value to get
     * @return values.data[idx]
     */
    public double getValue(int idx){
        return m_values.m_data[idx];
    }
    /**
     * set current values and minimum, maximum to values set
     * @param values
     */
    public void setValuesAndBounds(PdVector values){
        setValuesAndBounds(values, computeBounds(values));
    }
    /**
     * set curernt values and compute bounds (definite minimum, maxumum) symmetric or using quantiles
     * @param values
     * @param symmetric	set true if bounds symmetric around 0
     * @param p	if >0 the quantile p is used to cut of extrem values
     */
    public void setValuesAndBounds(PdVector values, boolean symmetric, double p){
		setValuesAndBounds(values, computeBounds(values, symmetric, p));
    } 
    /**
     * set values and bounds
     * @param values
     * @param bounds must have exactly 2 entries min and max
     */
    public void setValuesAndBounds(PdVector values, PdVector bounds){
        // Bounds are set before values; entry 0 is the minimum and entry 1 the maximum.
        setBounds(bounds.m_data[0], bounds.m_data[1]);
        setValues(values);
    }
    /*** Retrieve the range of values given as an array: minimum, maximum. */
    public static PdVector computeBounds( PdVector values){
        return computeBounds(values, false, 0);
    }
    /*** Retrieve the range of values given as an array: minimum, maximum. */
    public static PdVector computeBounds( PdVector values, boolean symmetric, double p){
		int len = values.getSize();
        // Sorting a copy leaves the caller's order intact.
        PdVector newValues = PdVector.copyNew(values);
        // Eventually the input array will have NaN values, these are
        // exchanged for Double.NEGATIVE_INFINITY for this computation.
        for(int i = 0; i < len; i++){
			if(Double.isNaN(newValues.m_data[i]))
				newValues.m_data[i] = Double.NEGATIVE_INFINITY;
        }
        newValues.sort();
				double min, max;
        // Find the number of NEGATIVE_INFINITY placeholders
        int numMinValue = 0;
        while(numMinValue < len && newValues.m_data[numMinValue] == Double.NEGATIVE_INFINITY)
            numMinValue++;
        // Use quantile to find bounds
        int cutOff = (int)(len * p / 2.0);
        min = newValues.m_data[Math.min(cutOff + numMinValue, len-1)];
        max = newValues.m_data[len-cutOff-1];
        // make bounds symmetric around 0
        if(symmetric){
			// For example, min -3 and max 5 become -5 and 5.
			double boundary = Math.max(-min,max);
			min = -boundary;
			max = boundary;
        }
        return new PdVector(min, max);
    }
    /**
    * Get colorTable, may be used to register auxilliary observers and for modifying 
    * colorTable-displaying 
    * @return  m_colorTable
    */
    public PuColorBar getColorBar(){
        return m_colorTable;
    }
    /** Turns on/off automatic coloring upon changes of the color bar. */
    public void enableAutomaticColoring(boolean automaticColoring){
        if(automaticColoring){
            // Register class as observer.
            m_colorTable.setParent(this);
            makeColors();
        } else {
            m_colorTable.setParent(null);
        }
    }

    
    public void enableAutomaticMatk(boolean automaticMark){
        m_automaticMark = automaticMark;
    }
    
    public double getColorIndex(int ind){
		return m_colorTable.transformAbsoluteValueToColorIndex( m_values.m_data[ind]);
    }
    /**
     * Return Color Value for vertex or element of incex idx
     * @param idx	vertex index if m_basedOn==BASED_VERTICES, else element index
     * @return color value
     */
    public Color getColor(int idx){ //TODO?idx muss nicht korrekt sein
    	return m_colorTable.getColor(m_values.m_data[idx]);
    }
    /**
     * Method to set colors using interpolation (does not set unnecessary colors)
     */
    public void makeColors(){
        // Only element sets carry element colors; other point sets are colored per vertex.
        PgElementSet es = (m_geom instanceof PgElementSet)? (PgElementSet)m_geom : null; 
        if(es != null)
            es.showElementColors(true);
        // Nothing to color without geometry or values.
        if(m_geom == null || m_values == null)
            return;
        // Set colors for elements.
        if(m_basedOn == BASED_ELEMENTS){
            if(es == null)
                return;
            int num = es.getNumElements();
            // On a size mismatch nothing is recolored.
            if( num != m_values.getSize()){
				PsDebug.warning("length of values array is not equals numElements"); 
				return;                
            }
            for(int e= 0; e < num; e++){
                es.setElementColor(e, getColor(e));
                if(m_automaticMark){
                    // The tag is also cleared when unmarked, so stale marks from earlier values
                    // disappear.
                    if(m_colorTable.isMarked(m_values.m_data[e]))
						es.setTagElement(e, 1);
                    else
						es.clearTagElement(e, 1);
                }
            }
            es.showSmoothElementColors(false);	//TODO warum?
            return;
        }
        // Set colors for vertices
        if(m_basedOn == BASED_VERTICES){
            if(m_geom != null)
				m_geom.showVertexColors(true);		//TODO warum?
            int num = m_geom.getNumVertices();
            if( num != m_values.getSize() ){
				PsDebug.warning( "length of values array is not equals numVertices" );
				return;
            }
            for (int v=0; v<num; v++){
                m_geom.setVertexColor(v,getColor(v));
                if(m_automaticMark){
                    if(m_colorTable.isMarked(m_values.m_data[v]))
						m_geom.setTagVertex(v, 1);
                    else 
						m_geom.clearTagVertex(v, 1);
				}      
			}
            return;
        }  // TODO else basedOn wrong Warning?
    }
    @Override
    public boolean update(Object event){
        // Only color bar events recolor; the geometry is then updated so its display refreshes.
        // Other events go to the superclass.
        if(event == m_colorTable) {
			makeColors();
			if(m_geom != null)
				m_geom.update( m_geom );
			return true;
        }
        return super.update(event);
    }
}
