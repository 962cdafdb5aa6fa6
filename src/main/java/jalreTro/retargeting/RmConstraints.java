/*
 * Turns a chosen per-element surface measure into weights, colors the output geometry to show
 * them, and retargets by integrating the input's coordinate gradients with those weights while the
 * fixed vertices keep their current output positions. The weights are built in stages:
 * currentMeasureValues picks the raw measure, effectiveMeasureValues shapes it, and
 * effectiveImpacts blends it with measureImpact. retarget then applies stencil and importance
 * overrides. The fixedVertices array is shared by the stencil, the coloring and the integration.
 * Most setters validate their input and call update(this) so the coloring follows the new
 * settings.
 */
package jalreTro.retargeting;

import jalreTro.util.PuArrays;
import jalreTro.util.PuGeometry;

import java.awt.Color;
import java.util.Arrays;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Defines module for retargeting to add arbitrary constraints
 * with associated spatially varying weight.
 * Module also supports to map surface by colors using auxiliary measures.
 */
public class RmConstraints extends RetargetingModule {
	
	private static final long					serialVersionUID = 1L;
	
	//***********************
	// Constants
	//***********************
	public static final int						MODE_WEIGHTS=0,
												MODE_DIRECT=1,
												MODE_BOTH=2;
	
	/**
	 * The values are not contiguous, so setMeasure and currentMeasureValues accept only the listed
	 * constants and throw on any other value.
	 */
	public static final int						MEASURE_MEAN=1,
												MEASURE_LPC=2,
												MEASURE_SPC=3,
												
												MEASURE_SHAPE_X=10,
												MEASURE_SHAPE_Y=11,
												MEASURE_SHAPE_Z=12,
												
												MEASURE_UNIFORM0=4,
												MEASURE_UNIFORM05=5;
	/**
	 * Selects which array update paints onto the output elements.
	 */
	public static final int						ECOLOR_NONE=0,
												ECOLOR_MEASURE=1,
												ECOLOR_EFFECTIVE=2,
												ECOLOR_IMPACT=3,
												ECOLOR_STENCIL=4;
	
	//***********************
	// Fields
	//***********************
	
	/**
	 * Mode Retargeting. Either direct, using weights or both.
	 */
	protected	int								mode;
	
	/**
	 * Measure to use
	 */
	protected	int								measure;
	
	/**
	 * Coloring strategy
	 */
	protected	int								eColor;
	
	/**
	 * When set, update paints the elements from importantElements yellow after the main coloring,
	 * so they stay visible in every mode.
	 */
	protected	boolean							showImportant;
	
	protected	boolean							showFixedVertices;
	
	/**
	 * Vertices to hold fixed.
	 */
	protected	int[]							fixedVertices;
	
	/**
	 * The stencil is the set of elements around the fixed vertices. effectiveMeasureValues sets
	 * them to 1, and retarget gives them the weight stencilPower.
	 */
	protected	boolean							useStencil;	
	protected	int								stencilSize;
	protected	double							stencilPower;
	
	/**
	 * Only has an effect for the MEASURE_SHAPE_X/Y/Z measures, where the value is blended toward 1
	 * by the projection length.
	 */
	protected	boolean							respectOrientation;
	
	/**
	 * Kept in [0,1] by its setter. An impact is (1-m)+m*value, so m=0.5 and a value of 0.2 give
	 * 0.6.
	 */
	protected	double							measureImpact;
	
	protected	double							distExponent;
	
	/**
	 * Kept at or below 0.5 by its setter, while distUpperBound is kept at or above 0.6, so the
	 * lower bound always stays below the upper one.
	 */
	protected	double							distLowerBound;
	
	protected	double							distUpperBound;
	

	//***********************
	// Methods
	//***********************
		
	@Override
	public void init() { // (re-)initialize
		super.init();
		setName("RM Constraints");
		
		mode=MODE_WEIGHTS;
		measure=MEASURE_MEAN;
		eColor=ECOLOR_EFFECTIVE;
		
		showImportant=true;
		
		showFixedVertices=false;
		fixedVertices=new int[0];
		
		useStencil=true;
		stencilSize=2;
		stencilPower=10;
		
		respectOrientation=true;
		
		measureImpact=1;
		
		distExponent=2;
		distLowerBound=0.2;
		distUpperBound=0.9;
		
		// The info panel may not exist yet on the first init, so it is only refreshed when
		// present.
		if(getInfoPanel()!=null) {
			getInfoPanel().init(); // Now do re-initialize.
		}
	}
	
	protected void enable() {
		update(this);
	}
	
	/**
	 * Removes every color and size decoration that update may have added to the output.
	 */
	protected void disable() {
		outputGeometry.showElementColors(false);
		outputGeometry.removeVertexColors();
		outputGeometry.removeVertexSizes();
		outputGeometry.showVertices(false);
	}
	
	
    /**
     * Return Type of this object
     */
    public int getType() {
        return 5; 
    }
	
	/**
	 * For its own source, update repaints only while enabled: it applies the eColor mode, then the
	 * important overlay, then the fixed-vertex markers, and finally notifies the output. Any other
	 * source is handed to the superclass.
	 */
	public boolean update(Object source) {
		if (source==this) {
			if (enabled) {
				switch (eColor) {
				case ECOLOR_NONE:
					// The default color is stored, but element colors are hidden, so the geometry
					// shows its plain look.
					Color defaultColor=new Color(150,220,255);
					for(int e=0; e<numElements; ++e) {
						outputGeometry.setElementColor(e, defaultColor);
					}
					outputGeometry.showElementColors(false); //TODO obsolete?
					break;
				case ECOLOR_MEASURE:  // Show color map
					outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(currentMeasureValues(), false));
					outputGeometry.showElementColors(true);
					break;
				case ECOLOR_EFFECTIVE:
					outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveMeasureValues(), false));
					outputGeometry.showElementColors(true);
					break;
				case ECOLOR_IMPACT:
					double effectiveImpacts[]=effectiveImpacts();
					outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveImpacts,false));
					outputGeometry.showElementColors(true);
					break;
				case ECOLOR_STENCIL:
					Color notStencil=new Color(0f,1f,0f);
					for(int e=0; e<numElements; ++e) {
						outputGeometry.setElementColor(e, notStencil);
					}
					Color stencil=new Color(1f,0f,0f);
					// Stencil elements are painted red over a green base that was first applied to
					// every element.
					for(int e: currentStencilElements()) {
						outputGeometry.setElementColor(e,stencil);
					}
					outputGeometry.showElementColors(true);
					break;
				default: 
					throw new IllegalStateException();
				}
				if(showImportant) {
					int[] importantElements=measureGeometry.importantElements();
					Color importantColor=new Color(1f,1f,0f);
					for(int e=0; e<importantElements.length; ++e) {
						outputGeometry.setElementColor(importantElements[e], importantColor);
					}
					outputGeometry.showElementColors(true); //TODO obsolete?
				}
				
				// Vertex decorations are reset on every repaint, so turning showFixedVertices off
				// or clearing the fixed set also removes the old markers.
				outputGeometry.removeVertexColors();
				outputGeometry.removeVertexSizes();
				outputGeometry.showVertices(false);
				// Every vertex is drawn small at 0.8, and fixed vertices are drawn red at 2.5 so
				// they stand out.
				if(showFixedVertices && (fixedVertices!=null)) {
					for(int i=0; i<outputGeometry.getNumVertices(); ++i) {
						outputGeometry.setVertexSize(i, 0.8);
					}
					Color colorOfFixed=new Color(1f,0f,0f);
					for(int i=0; i<fixedVertices.length; ++i) {
						outputGeometry.setVertexColor(fixedVertices[i], colorOfFixed);
						outputGeometry.setVertexSize(fixedVertices[i], 2.5);
					}
					outputGeometry.showVertexColors(true);
					outputGeometry.showVertexSizes(true);
					outputGeometry.showVertices(true);
				}
				outputGeometry.update(outputGeometry);
			}
			return true;
		} else {
			return super.update(source);
		}
	}
	
	/**
	 * Perform Retargeting. 
	 */
	public void retarget() {
		PsDebug.pushStatus("Retargeting. Please wait...");
		
		// Collect fixed vertices and their current output positions.
		boolean[] fixed=new boolean[inputGeometry.getNumVertices()];
		for(int i=0; i<fixedVertices.length; ++i) {
			fixed[fixedVertices[i]]=true;
		}
		// Each of the three coordinate vectors spans all vertices, but only the fixed entries are
		// filled. They take the current output position, so fixed vertices stay where they are
		// now.
		PdVector fixedValues[]=new PdVector[3];
		for(int i=0; i<3; ++i) {
			fixedValues[i]=new PdVector(inputGeometry.getNumVertices());
			for(int j=0; j<fixedVertices.length; ++j) {
				fixedValues[i].setEntry(fixedVertices[j],outputGeometry.getVertex(fixedVertices[j]).getEntry(i));
			}
		}
		// Weights are written in order: base impacts, then stencilPower on stencil elements, then
		// importance. Because importance is written last, it wins where an important element is
		// also in the stencil.
		PdVector weights=new PdVector(effectiveImpacts());
		if(useStencil) {
			for(int e: currentStencilElements()) {
				weights.m_data[e]=stencilPower;
			}
		} 
		int importantElements[]=measureGeometry.importantElements();
		double importance=measureGeometry.getImportance();
		for(int e: importantElements) {
			weights.m_data[e]=importance;
		}
		PdVector[] vertices=PnRetargeting.integrate(inputGeometry.geometry(), inputGeometry.coordinateGradients(), weights, fixed, fixedValues);
		
		outputGeometry.setVertices(vertices);
		outputGeometry.update(outputGeometry);
		PsDebug.pushStatus("Retargeting finished.");
	}
	
	
	/**
	 * Blends the shaped measure toward 1 by measureImpact. With m=0 every weight is 1, and with
	 * m=1 the weights equal the effective measure values.
	 */
	protected double[] effectiveImpacts() {
		double effectiveImpacts[]= new double[numElements];
		double effectiveMeasureValues[]=effectiveMeasureValues();
		for(int i=0; i<effectiveImpacts.length; ++i) {
			effectiveImpacts[i]=(1-measureImpact)+measureImpact*effectiveMeasureValues[i];
		}
		return effectiveImpacts;
	}
	
	
	/**
	 * Shapes the raw measure in this order: outlier adjustment, normalization and lower cut, then
	 * the exponent, the orientation blend, user overrides, and finally stencil overrides. Later
	 * steps override earlier ones.
	 */
	protected double[] effectiveMeasureValues() {
		double values[]=currentMeasureValues();
		// Works on a copy sized to numElements, so the arrays returned by measureGeometry are not
		// changed here.
		double effectiveMeasureValues[]=Arrays.copyOf(values, numElements);
		// The uniform measures skip outlier adjustment, normalization and cutting, so their values
		// stay the same everywhere.
		if((measure!=MEASURE_UNIFORM0)&&(measure!=MEASURE_UNIFORM05)) {
			PuArrays.adjustOutliers(effectiveMeasureValues,0,distUpperBound);
			PuArrays.normalize(effectiveMeasureValues, false);
			PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues,distLowerBound, true, false);
		}
		// With the default exponent 2, a value of 0.5 becomes 0.25, which pushes low values
		// further down.
		for(int i=0; i<effectiveMeasureValues.length; ++i) {
			effectiveMeasureValues[i]=Math.pow(effectiveMeasureValues[i], distExponent);
		}
		
		if(respectOrientation) {
			double projectionLength[] = null;
			switch(measure) {
			case MEASURE_SHAPE_X:
				projectionLength=measureGeometry.stdBasisProjectionLengths()[0];
				break;
			case MEASURE_SHAPE_Y:
				projectionLength=measureGeometry.stdBasisProjectionLengths()[1];
				break;
			case MEASURE_SHAPE_Z:
				projectionLength=measureGeometry.stdBasisProjectionLengths()[2];
				break;
			}
			if(projectionLength!=null) {
				for(int e=0; e<numElements; ++e) {
					// The square root raises small projection lengths. For a length of 0.25, p is
					// 0.5, and a value of 0.2 becomes 0.5+0.5*0.2=0.6.
					double projectionImpact=Math.pow(projectionLength[e], 0.5);
					effectiveMeasureValues[e]=(1-projectionImpact)+projectionImpact*effectiveMeasureValues[e];
				}
			}
		}
		
		double[] userValues=measureGeometry.userValues();
		for(int e=0; e<numElements; ++e) {
			// User values replace everything computed above, except stencil elements, which are
			// set afterwards.
			if(!(userValues[e]<0)) { // negative user values mean unset
				effectiveMeasureValues[e]=userValues[e];
			}
		}
		
		// Stencil elements always end up at 1, even over user values.
		if(useStencil) {
			for(int e: currentStencilElements()) {
				effectiveMeasureValues[e]=1;
			}
			return effectiveMeasureValues;
		} else {
			return effectiveMeasureValues;
		}
	}
	
	// Values of the currently selected measure.
	protected double[] currentMeasureValues() {
		switch(measure) {
		case MEASURE_MEAN:
			return measureGeometry.meanCurvatures();
		case MEASURE_LPC:
			return measureGeometry.largerPrincipalCurvatureValues();
		case MEASURE_SPC:
			return measureGeometry.smallerPrincipalCurvatureValues();
		case MEASURE_UNIFORM0:
			return measureGeometry.uniform0Values();
		case MEASURE_UNIFORM05:
			return measureGeometry.uniform05Values();
		case MEASURE_SHAPE_X:
			return measureGeometry.stdDirsShapeOpValues()[0];
		case MEASURE_SHAPE_Y:
			return measureGeometry.stdDirsShapeOpValues()[1];
		case MEASURE_SHAPE_Z:
			return measureGeometry.stdDirsShapeOpValues()[2];			
		default:
			throw new IllegalStateException();
		}
	}
	
	/**
	 * Uses stencilSize-1 as the neighbourhood radius, so size 1 passes radius 0 and keeps only the
	 * fixed vertices. getStencil then collects the elements around the chosen vertices.
	 */
	protected int[] currentStencilElements() {
		int[] stencilVertices=PuGeometry.getNeighbourhood(outputGeometry, fixedVertices, stencilSize-1);
		int stencilElements[]=PuGeometry.getStencil(outputGeometry, stencilVertices);
		return stencilElements;
	}
	
	public int getMeasure() {
		return measure;
	}
	
	public void setMeasure(int measure) {
		switch(measure) {
		  case MEASURE_MEAN:
		  case MEASURE_LPC:
		  case MEASURE_SPC:
		  case MEASURE_UNIFORM0:
		  case MEASURE_UNIFORM05:
		  case MEASURE_SHAPE_X:
		  case MEASURE_SHAPE_Y:
		  case MEASURE_SHAPE_Z:
			this.measure=measure;
			update(this);
			return;
		  default:
			throw new IllegalArgumentException();
		}
	}
	
	public double getMeasureImpact() {
		return measureImpact;
	}
	
	/**
	 * Only the impact coloring depends on measureImpact, so other modes are not repainted.
	 */
	public void setMeasureImpact(double measureImpact) {
		if((measureImpact<0)||(measureImpact>1)) {
			throw new IllegalArgumentException();
		}
		this.measureImpact=measureImpact;
		if(eColor==ECOLOR_IMPACT) {
			update(this);
		}
	}
	
	public double getDistExponent() {
		return distExponent;
	}
	
	/**
	 * Effective values and impacts both use the exponent, so only those two color modes need a
	 * repaint.
	 */
	public void setDistExponent(double distExponent) {
		if(distExponent<0) {
			throw new IllegalArgumentException();
		}
		this.distExponent=distExponent;
		if((eColor==ECOLOR_EFFECTIVE)||(eColor==ECOLOR_IMPACT)) {
			update(this);
		}
	}
	
	public double getDistLowerBound() {
		return distLowerBound;
	}
	
	public void setDistLowerBound(double distLowerBound) {
		if(distLowerBound>0.5) {
			throw new IllegalArgumentException();
		}
		this.distLowerBound=distLowerBound;
		if((eColor==ECOLOR_EFFECTIVE)||(eColor==ECOLOR_IMPACT)) {
			update(this);
		}
	}
	
	public double getDistUpperBound() {
		return distUpperBound;
	}
	
	public void setDistUpperBound(double distUpperBound) {
		// The 0.6 minimum keeps the upper bound above the lower bound's 0.5 maximum.
		if(distUpperBound<0.6) {
			throw new IllegalArgumentException();
		}
		this.distUpperBound=distUpperBound;
		if((eColor==ECOLOR_EFFECTIVE)||(eColor==ECOLOR_IMPACT)) {
			update(this);
		}
	}
	
	public int getEColor() {
		return eColor;
	}
	
	public void setEColor(int eColor) {
		switch(eColor) {
		case ECOLOR_NONE:
		case ECOLOR_MEASURE:
		case ECOLOR_EFFECTIVE:
		case ECOLOR_IMPACT:
		case ECOLOR_STENCIL:
			this.eColor=eColor;
			update(this);
			return;
		  default:
			throw new IllegalArgumentException();
			
		}
	}
	
	/**
	 * Adds the marked output vertices to the fixed set and removes duplicates with uniqueValuesOf.
	 * It then clears the marks so the same selection is not applied twice.
	 */
	public void addToFixed() {
		int marked[]=outputGeometry.getMarkedVertices();
		int numPrevious=fixedVertices.length;
		int numMarked=marked.length;
		int merged[]=Arrays.copyOf(fixedVertices, numPrevious+numMarked);
		for(int e=0; e<numMarked; ++e) {
			merged[numPrevious+e]=marked[e];
		}
		fixedVertices=PuArrays.uniqueValuesOf(merged);
		PuGeometry.setMarkedVertices(outputGeometry, null);
		update(this);
	}
	
	public void removeFromFixed() {
		int marked[]=outputGeometry.getMarkedVertices();
		int difference[]=new int[fixedVertices.length];
		int differenceLength=0;
		// Sorting is required for binarySearch. The kept fixed vertices stay in their previous
		// order.
		Arrays.sort(marked);
		for(int e=0; e<fixedVertices.length; ++e) {
			if(Arrays.binarySearch(marked, fixedVertices[e])<0) {
				difference[differenceLength++]=fixedVertices[e];
			}
		}
		fixedVertices=Arrays.copyOf(difference,differenceLength);
		PuGeometry.setMarkedVertices(outputGeometry, null);
		update(this);
	}
	
	public void clearFixed() {
		fixedVertices=new int[0];
		update(this);
	}

	/**
	 * Mark all vertices currently set to be fixed as marked vertices of output geometry.
	 */
	public void selectFixed() {
		// Shows the fixed set as the output's marked vertices, which lets addToFixed and
		// removeFromFixed edit it through marking.
		PuGeometry.setMarkedVertices(outputGeometry, fixedVertices);
		outputGeometry.update(outputGeometry);
	}
	public int getMode() {
		return mode;
	}
	
	/**
	 * Adjust mode: weights (0), direct (1) or both (2).
	 * @param mode 	Either 0, 1 or 2
	 */
	public void setMode(int mode) {
		// Validates and stores the mode without a repaint.
		switch(mode) {
		case MODE_WEIGHTS:
		case MODE_DIRECT:
		case MODE_BOTH:			
			this.mode=mode;
			break;
		default: 
			throw new IllegalArgumentException();
		}
	}
	
	public boolean isUseStencil() {
		return useStencil;
	}
	
	/**
	 * Determine if a stencil around fixed vertices shall be used. In this
	 * stencil region the effective measure is set to one.
	 * @param useStencil
	 */
	public void setUseStencil(boolean useStencil) {
		this.useStencil=useStencil; //TODO Check if necessary.
		// Only the effective, impact and stencil colorings depend on the stencil, so only they are
		// repainted.
		if((!(eColor==ECOLOR_NONE))&&(!(eColor==ECOLOR_MEASURE))) {
			update(this); 
		}
	}
	
	/**
	 * Set radius of stencil region around fixed vertices.
	 * Measured in edges. Thus size 1 is simply set of elements adjacent to the
	 * fixed vertices.
	 * @param stencilSize Radius of stencil region. Must be above zero.
	 */
	public void setStencilSize(int stencilSize) {
		// A size of at least 1 keeps the radius passed to getNeighbourhood non-negative.
		if(stencilSize<1) {
			throw new IllegalArgumentException();
		}
		this.stencilSize=stencilSize;
		if((!(eColor==ECOLOR_NONE))&&(!(eColor==ECOLOR_MEASURE))) {
			update(this);
		}		
	}
	
	public int getStencilSize() {
		return stencilSize;
	}
	
	public boolean isShowFixedVertices() {
		return showFixedVertices;
	}
	public void setShowFixedVertices(boolean showFixedVertices) {
		this.showFixedVertices=showFixedVertices;
		update(this);
	}
	
	public double getStencilPower() {
		return stencilPower;
	}
	
	/**
	 * There is no repaint, because stencilPower is only read in retarget and not by any coloring.
	 */
	public void setStencilPower(double stencilPower) {
		if(stencilPower<0.1) {
			throw new IllegalArgumentException();
		} 
		this.stencilPower=stencilPower;
	}
	
	public boolean isRespectOrientation() {
		return respectOrientation;
	}
	
	public void setRespectOrientation(boolean respectOrientation) {
		this.respectOrientation=respectOrientation;
		// The none and stencil colorings do not use orientation, so they are not repainted.
		if((eColor!=ECOLOR_NONE)&&(eColor!=ECOLOR_STENCIL)) {
			update(this);
		}
	}
	public boolean isShowImportant() {
		return showImportant;
	}
	
	public void setShowImportant(boolean showImportant) {
		this.showImportant=showImportant;
		update(this);
	}	
}
