package jv.viewer;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* An instance of this class provides a parametrized light source for the 
* 3D display.
*/
public final  class PvLight extends PgJvxSrc  implements PvLightIf 
{
	/** Types of shadings. */
	protected static final int SHADING_SKY_CG	 = 11;							// sky illuminated by solid color.
	protected static final int SHADING_SKY_CIE5	 = 12;							// sky illuminated by CIE composite.
	protected static final int SHADING_SKY_MOON	 = 13;							// sky illuminated by moon.
	protected static final int SHADING_SKY_BLEND = 14;							// Blend between surface shading and sky.

	protected PuDouble m_blend;												// Blend factor for directional shading.
	protected double m_defBlend;											// Global default value.

	protected boolean m_bSwitchedOn;										// Indicator whether light is on. 
	protected boolean m_bHighlight;											// Special display flag

	private PdColor m_color;												// Color of light source.
	protected int [] m_matCol;												// Light color as int's 0-255.
	protected PuDouble m_intensity;											// Intensity of light.
	protected double m_defIntensity;										// Global default value.
	protected PdVector m_position;											// Origin of spotlight.
	protected PdVector m_interest;											// Target point of spotlight.
	protected PdVector m_direction;										// Normalized direction from position to interest.
	protected PdVector m_positionView;										// Origin of light in viewing space.
	protected PdVector m_interestView;										// Target point of light in viewing space.
	protected PdVector m_directionView;									// Direction of light source in viewing space.
	
	protected PuDouble m_angle;												// Spot light angle in degrees from 0 to 90.
	protected double m_defAngle;											// Global default value.
	protected PuDouble m_corona;												// Central angle in which light intensity is constant..
	protected double m_defCorona;											// Global default value.
	protected PuDouble m_falloff;											// Range from corona to full falloff...
	protected double m_defFalloff;											// Global default value.
	protected PuDouble m_exponent;											// Exponent of light falloff function..
	protected double m_defExponent;										// Global default value.

	protected PvDisplayIf m_display;										// Display to which this light belongs.

	protected int m_lightType;												// Type of this light source.
	protected int m_reference;												// Reference for position and interest.
	protected int m_shading;												// Type of shading.

	/** Names of light types, indexed by light type. */
	protected static final String [] LIGHT_TYPE = {
												PsConfig.getMessage(24170),
												PsConfig.getMessage(24171),
												PsConfig.getMessage(24172),
												PsConfig.getMessage(24173),
												PsConfig.getMessage(24174),
												PsConfig.getMessage(24415),
												PsConfig.getMessage(24416),
												PsConfig.getMessage(24422),
												PsConfig.getMessage(24423),
												PsConfig.getMessage(24424),
												PsConfig.getMessage(24425),
												};

/** 
* Constructor specifying display and light type.
*/
public PvLight(PvDisplayIf disp, int type)
{
	this(disp);
	// The type indexes LIGHT_TYPE, so it must lie in 0..10; any other value throws before the type
	// is stored.
	setName(LIGHT_TYPE[type]+PsObject.getNumObjects());						// Name derived from light type.
	// Runs after this(disp) has finished init(), so for types 5 and 6 the position, interest,
	// reference and shading set here replace the init() defaults.
	setLightType(type);															// Define rest of parameters for that type.
}


/**
* Constructor creating an undefined instance of this class with a given 3D 
* view point.
*/
public PvLight(PvDisplayIf disp) 
{
        super(3);														// Create new object.

        setType(32);													// Define type of geometry.
		setState(151, true);											// Enable rendering of this light..
        m_display = disp;												// Set display for which this light is.
		m_reference		= 0;											// Default return world coordinates.
		m_lightType		= 1;											// Default light type.
		m_defIntensity	= 0.80;											// Default intensity. 
		m_defAngle		= 20;											// Angle of spotlight in degrees from 0 to 90.
		m_defCorona		= 15;											// Central angle in which light intensity is constant.
		m_defFalloff	= 10;											// Range from corona to full falloff.
		m_defExponent	= 10;											// Exponent of light falloff function.
		m_defBlend		= 5.0;											// Default blend factor. 
		m_shading		= 0;											// Default shading.
		m_bHighlight	= false; 										// Default not highlighted..;

		// Create component data.
        m_color			= new PdColor(PsConfig.getMessage(24290), this);		// Create color holder.
		// Holds the undimmed RGB of the light in 0-255; setColor fills it and intensity is never
		// applied to it.
		m_matCol		= new int[3];									// Create area to hold light parameter.
        m_position		= new PdVector(3);								// Create vector to hold position.
        m_interest		= new PdVector(3);								// Create vector to hold target point.
		m_direction		= new PdVector(3);								// Create vector to hold direction.
        m_positionView	= new PdVector(3);								// Create vector to hold position in viewing space.
        m_interestView	= new PdVector(3);								// Create vector to hold target point in viewing space.
		m_directionView	= new PdVector(3);								// Create vector to hold direction in viewing space.
		// All holders are created before init() below, which reads m_intensity and m_color through
		// setSwitchedOn and setColor.
		m_intensity		= new PuDouble(PsConfig.getMessage(24291), this);		// Create light intensity holder.
		m_angle			= new PuDouble(PsConfig.getMessage(24292), this);		// Create angle holder.
		m_corona		= new PuDouble(PsConfig.getMessage(24293), this);		// Create corona angle holder.
		m_falloff		= new PuDouble(PsConfig.getMessage(24294), this);		// Create falloff angle holder.
		m_exponent		= new PuDouble(PsConfig.getMessage(24295), this);		// Create exponent holder.
		m_blend			= new PuDouble(PsConfig.getMessage(24425), this);		// Create blend holder.
        
        // Perform initialization of data.
        init();
}


/**
* Initialize light data.
*/
public void init()
{
	super.init();														// Initialize parent classes.
	setVisible(false);													// Is not drawn visibly.
	// The null guard in setSwitchedOn checks only m_color; m_intensity is safe to read because
	// both are created together in the constructor.
	setSwitchedOn(true);												// Enable light source.
	// Must precede any access to m_vertex[0] and m_vertex[1] below.
	setNumVertices(2);													// Set two vertices for this light.
	// m_lightType is 1 here on first construction, since the constructor sets it before calling
	// init().
	m_vertex[0].setName(LIGHT_TYPE[m_lightType]);						// Vertex shows position..
	m_vertex[1].setName(PsConfig.getMessage(24227));					// Second vertex indicates interest.
	// The position is set before the interest, so the direction is only final after setInterest.
	// With position (0,-5,5) and interest (0,0,0) it is (0,5,-5)/7.07, about (0,0.707,-0.707).
	setPosition(0,-5,5);												// Default position.
	setInterest(0,0,0);													// Default interest point.
	showVertices(true);													// Show vertices.
	setGlobalVertexSize(6);												// Default size of vertex display.
	setNumPolygons(1);													// View as one line connecting the points.
	setDimOfPolygons(2);												// Each polygon is a line of two vertices.
	setPolygon(0,new PiVector(0, 1));									// Create line.
	showPolygons(true);													// Show polygons.
	showPolygonEndArrow(true);											// Show indicators of direction in polygon.
	setGlobalPolygonSize(4);											// Default size of line..

	// Set component defaults.
	m_intensity.setDefBounds(0.0, 1., 0.01, 0.1);	m_intensity.setDefValue(m_defIntensity);	m_intensity.init();
	m_angle.setDefBounds	(0.0, 90.,0.10, 1.0);	m_angle.setDefValue	 (m_defAngle);		m_angle.init();
	m_corona.setDefBounds	(0.0, 90.,0.10, 1.0);	m_corona.setDefValue (m_defCorona);		m_corona.init();
	m_falloff.setDefBounds	(0.0, 100,0.10, 1.0);	m_falloff.setDefValue(m_defFalloff);	m_falloff.init();
	m_exponent.setDefBounds	(0.0, 50.,0.10, 1.0);	m_exponent.setDefValue(m_defFalloff);	m_exponent.init();
	m_blend.setDefBounds	(0.0, 20.,0.10, 1.0);	m_blend.setDefValue	 (m_defBlend);		m_blend.init();

	// private variables of PvLight
	setColor(Color.white);												// Set default color.

}


/** 
* This method is called to receive messages from observed data objects.
*/
public boolean update(Object event)
{
	PsDebug.notify("called");
	// A color event stores the new color ints, applies the dimmed color to vertex and line, and
	// passes null on to the parent instead of the event.
	if (event == m_color)			// Update of light color.
	{
		Color color = m_color.getColor();
		m_matCol[0] = color.getRed();
		m_matCol[1] = color.getGreen();
		m_matCol[2] = color.getBlue();
		updateColor(color, m_intensity.getValue());					// Define color of light source.
		return super.update(null);
	}
	else
		return super.update(event);
}


/**
* Copy this light to another.
*/
public Object clone()
{
	// Fields of the copy still share the original's subobjects. Each holder is cloned and given
	// the clone as parent, so its events reach the copy and not the original. m_display stays
	// shared.
	PvLight clone = (PvLight)super.clone();
	if(clone == null)
		return null;

// Duplicate subobjects.
	clone.m_color = (PdColor)m_color.clone();
	clone.m_color.setParent(clone);
	if(m_matCol != null) clone.m_matCol = (int[])m_matCol.clone();
	clone.m_position = (PdVector)m_position.clone();
	clone.m_interest = (PdVector)m_interest.clone();
	clone.m_direction = (PdVector)m_direction.clone();
	clone.m_positionView = (PdVector)m_positionView.clone();
	clone.m_interestView = (PdVector)m_interestView.clone();
	clone.m_directionView = (PdVector)m_directionView.clone();
	clone.m_intensity = (PuDouble)m_intensity.clone();
	clone.m_intensity.setParent(clone);
	clone.m_angle = (PuDouble)m_angle.clone();
	clone.m_angle.setParent(clone);
	clone.m_corona = (PuDouble)m_corona.clone();
	clone.m_corona.setParent(clone);
	clone.m_falloff = (PuDouble)m_falloff.clone();
	clone.m_falloff.setParent(clone);
	clone.m_exponent = (PuDouble)m_exponent.clone();
	clone.m_exponent.setParent(clone);
	clone.m_blend = (PuDouble)m_blend.clone();
	clone.m_blend.setParent(clone);

	return clone;
}


/**
* Return display of this light.
*/
public PvDisplayIf getDisplay()
{ 
	return m_display;  
}


/**
* Return reference control flag.
*/
public int getReference()
{ 
	return m_reference;  
}

/**
* Set reference control flag.
*/
public void setReference(int reference)
{ 
	m_reference = reference;  
}


/**
* Return type of shading to be applied to this light.
*/
public int getShading()
{ 
	return m_shading;  
}


/**
* Set type of shading to be applied to this light.
*/
public void setShading(int shading)
{ 
	m_shading = shading;  
}

/**
* Return reference control flag for light type.
*/
public int getLightType()
{ 
	return m_lightType;  
}


/**
* Set reference control flag for light type..
*/
public void setLightType(int lightType)
{ 
	// Only types 5 and 6 reset the geometry, giving direction (0,0,-1). Other types keep the
	// current position, reference and shading.
	if(lightType == 5) {
		m_reference = 1;
		setPosition(0,0,10);
		setInterest(0,0,0);
		m_shading	= 1;
		m_bHighlight = false;
	}
	else if(lightType == 6) {
		m_reference = 0;
		setPosition(0,0,10);
		setInterest(0,0,0);
		m_shading	= 2;
		m_bHighlight = false;
	}

	// Assigned last, after the preset for the type has been applied.
	m_lightType = lightType;  
}


/**
* Return true if light source is switched on.
*/
public boolean isSwitchedOn()
{ 
	return m_bSwitchedOn;  
}


/**
* Set light source to on.
*/
public void setSwitchedOn(boolean flag)
{ 
	m_bSwitchedOn = flag;  

// During init the color holder may still be null.
	if (m_color == null)
		return;

	// The sizes when on match the defaults set in init(). When off, only the line turns black and
	// the vertex keeps its last color.
	if(flag) {
		updateColor(m_color.getColor(), m_intensity.getValue());
		setGlobalVertexSize(6.0);
		setGlobalPolygonSize(4.0);
	}
	else {
		setGlobalPolygonColor(Color.black);
		setGlobalVertexSize(3.0);
		setGlobalPolygonSize(1.0);
	}
}


/**
* Compute position and interest from the vertices, applying the model
* matrix if one is defined, and recompute the direction.
*/
protected void project()
{
	// m_position and m_interest hold the transformed points. The vertices themselves keep their
	// untransformed coordinates.
	if (hasModelMatrix()) {
		m_position.leftMultAffin(m_modelMatrix, m_vertex[0], true);
		m_interest.leftMultAffin(m_modelMatrix, m_vertex[1], true);
	} else {
		m_position.copyArray(m_vertex[0]);
		m_interest.copyArray(m_vertex[1]);
	}
		
// Compute direction.
	m_direction.sub(m_interest, m_position);
	// Unit length. For example, position (0,0,10) and interest (0,0,0) give (0,0,-1).
	m_direction.setLength(1.0);
}


/**
* Return direction of light ray, directly as normalized vector.
*/
public PdVector getDirection()
{
	return m_direction;  
}


/**
* Return position of this light source as vector.
*/
public PdVector getPosition()
{
	return m_position;  
}


/**
* Set current position of this light source from given vector.
*/
public void setPosition(PdVector position)
{
	// Reads only the first three entries, so the vector needs at least three.
	setPosition(position.m_data[0], position.m_data[1], position.m_data[2]);
}


/**
* Set new station of this light source.
* The values given to this function are taken as absolut values. If a model
* matrix is defined, the geometry is first transformed to its absolut position
* and the matrix is reset to identity.
* @param x x-value of new spot station.
* @param y y-value of new spot station.	
* @param z z-value of new spot station.	
*/
public void setPosition(double x, double y, double z)
{
	// If a model matrix is in effect, reset it.
	if (hasModelMatrix()) {
		// Projecting first makes m_interest hold the transformed point before the matrix is reset,
		// so the direction below uses it.
		project();
		m_vertex[1].copyArray(m_interest);
		m_modelMatrix.setIdentity();
	}
	
	// Set new absolute position, model matrix should still be identity.
	m_position.set(x,y,z);
	// Vertex 0 mirrors the position so the drawn line follows it.
	m_vertex[0].copyArray(m_position);
		
	
// Compute direction.
	m_direction.sub(m_interest, m_position);
	m_direction.setLength(1.0);
}


/**
* Return point of interest for this light source as vector.
*/
public PdVector getInterest()
{
	return m_interest;  
}


/**
* Set new interest of this light source. m_direction is also recomputed.
*/
public void setInterest(PdVector interest)
{
	setInterest(interest.m_data[0], interest.m_data[1], interest.m_data[2]);
}


/**
* Set current interest of this light source.
* The values given to this function are taken as absolut values. If a model
* matrix is defined, the geometry is first transformed to its absolut position
* and the matrix is reset to identity.
* @param x x-value of new spot interest.
* @param y y-value of new spot interest.	
* @param z z-value of new spot interest.	
*/
public void setInterest(double x, double y, double z)
{
	// If a model matrix is in effect, reset it.
	if (hasModelMatrix()) {
		project();
		m_vertex[0].copyArray(m_position);
		m_modelMatrix.setIdentity();
	}
	
	// Set new absolute position, model matrix should still be identity.
	m_interest.set(x,y,z);
	m_vertex[1].copyArray(m_interest);
	// The geometry center follows the interest point, not the position.
	setCenter(m_vertex[1]);						// Set geometry center to interest point.
		
// Compute direction.
	m_direction.sub(m_interest, m_position);
	m_direction.setLength(1.0);

// Here no update of model matrix will take place.
}

/**
* Return color of light source as int array.
*/
protected int [] getColorAsInt()
{
	// Returns the internal array itself, so a caller changing it alters this light's stored color
	// ints.
	return m_matCol;  
}


/**
* Return color of light source.
*/
public Color getColor()
{
	return m_color.getColor();
}


/**
* Set color of light source..
*/
public void setColor(Color color)
{
	m_color.setColor(color);
	m_matCol[0] = color.getRed();	
	m_matCol[1] = color.getGreen();	
	m_matCol[2] = color.getBlue();

	// Intensity is applied to the displayed color only, not to m_matCol.
	updateColor(color, m_intensity.getValue());			// Define color of light source.	
}


/**
* Return intensity of light source.
*/
public double getIntensity()
{
	return m_intensity.getValue();  
}


/**
* Set intensity of light source.
*/
public void setIntensity(double intensity)
{
	m_intensity.setValue(intensity);

	// Only color and intensity changes update the display colors here. Setting the angle, corona,
	// falloff or exponent has no visual effect in this class.
	updateColor(m_color.getColor(), intensity);			// Define color of light source.
}


/**
* Auxiliary method to update the color of the light.
*/
private void updateColor(Color color, double intensity)
{
// Dimmed color is color times intensity.
	Color dimColor = PdColor.getDimmedColor(color, intensity);	
	setGlobalVertexColor(dimColor);							// Vertex color is dimmed color.
	// When switched off, the vertex still gets the dimmed color and only the line turns black.
	if (m_bSwitchedOn)
		setGlobalPolygonColor(dimColor);						// Line color is dimmed color.
	else
		setGlobalPolygonColor(Color.black);						// Line color is black.
}


/**
* Return angle of light source.
*/
public double getAngle()
{
	return m_angle.getValue();  
}


/**
* Set angle of light source.
*/
public void setAngle(double angle)
{
	m_angle.setValue(angle); 
}


/**
* Return corona angle of lightsource, up to which intensity is constant.
*/
public double getCorona()
{
	return m_corona.getValue(); 
}


/**
* Set corona angle of lightsource, up to which intensity is constant.
*/
public void setCorona(double corona)
{
	m_corona.setValue(corona); 
}


/**
* Return falloff angle of lightsource, up to wich intensity decreases.
*/
public double getFalloff()
{
	return m_falloff.getValue(); 
}


/**
* Set falloff angle of lightsource.
*/
public void setFalloff(double falloff)
{
	m_falloff.setValue(falloff); 
}


/**
* Return exponent value of lightsource.
*/
public double getExponent()
{
	return m_exponent.getValue(); 
}


/**
* Set exponent value of lightsource.
*/
public void setExponent(double exp)
{
	m_exponent.setValue(exp); 
}


/**
* Return value of directional light vs. uniform shading.
*/
protected double getBlend()
{
	return m_blend.getValue(); 
}


/**
* Set blend value of directional light vs. uniform shading.
*/
protected void setBlend(double blend) 
{
	m_blend.setValue(blend); 
}


/**
* Return whether this light is highlighted.
*/
public boolean isHighlight()
{
	return m_bHighlight; 
}


/**
* Set whether this light is highlighted.
*/
public void setHighlight(boolean bHighlight) 
{
	m_bHighlight = bHighlight;
}

}
