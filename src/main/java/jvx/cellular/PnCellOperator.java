package jvx.cellular;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.project.PjWorkshop;

/**
 * A rather straightforward implementation of 
 * "Conway's Game of Life". 
 * For simplicity, the state of the cellular automaton is hold in 
 * the element tags or in the element color respectively.
 * In other terms, if it is necessary to display the element tags,
 * the geometry's element color has to be disabled and v.v.,
 */
public class PnCellOperator extends PjWorkshop 
	implements PvPickListenerIf, Runnable {
	
	public final static int LIFE = 0;
	public final static int MAJORITY = 1;
	protected int rule;

	public final static int NEIGHBOUR = 0;
	public final static int CORONA = 1;
	protected int influence;

	/**
	 * Sleep time in milliseconds between two steps of the animation.
	 */
	protected int m_sleepTime;

	/**
	 * The cellular automaton
	 */
	protected PgElementSet m_geom;

	/**
	 * The colors for the states (dead,alive)
	 */
	protected Color		m_color[];

	/**
	 * Determines where to show the state of the Cellular Automaton.
	 */
	protected static final int SET_ELEMENT_TAG = 0;
	protected static final int SET_COLOR = 1;
	
	/**
	 * Type of output: element tags or colors?
	 */
	protected int m_outputType;

	/**
	 * The state of the cellular automaton is stored in an integer vector: 
	 * 1 - alive
	 * 0 - dead
	 */
	protected PiVector m_markI;
	/**
	 * Number of states is two. Might be reset.
	 */
	protected int m_numStates = 2;

	/**
	 * The set of the Influence Cells contains for each 
	 * cell an Integer Vector a with following layout:
	 * a[0] = original cell index
	 * a[1] to a[size] = the indices of all influence cells
	 */
	protected PiVector[] m_infCell;

	/**
	 * The manifold underlying the Influence Cells
	 */
	protected PiVector[] m_geomElement;
	protected PiVector[] m_geomNeighbour;

	/**
	 * The Thread that generates the animation
	 */
	protected Thread m_thread;

	/**
	 * Number of loops to do.
	 */
	protected int m_numLoops;

	/**
	 * Number of current loop.
	 */
	protected int m_currLoop;
	
	/**
	 * Do we mark gliders or single cells?
	 */
	protected boolean m_bMarkGlider;

	/**
	 * Caching of fraction of element color?
	 */
	protected boolean m_bUseGlobalElementColor;
	protected boolean m_bHasElementColors;

	/**
	 * Maybe preserve former setting of showing tagged elements.
	 */
	protected boolean				m_bShowTaggedElements;

	/**
	 * If lots of element colors are stored they can be restored.
	 */
	protected Color[]				m_originalColors;

	/**
	 * Construct an empty CellOperator.
	 */
	public PnCellOperator() {
		super(PsConfig.getMessage(48000));
		m_outputType = SET_ELEMENT_TAG;
		// init() runs here only for this exact class. A subclass constructor gets no init() call
		// from this point.
		if (this.getClass() == PnCellOperator.class) {
			init();
		}
	}
	
	public PnCellOperator(PgElementSet geom) {
		// setGeometry must come before reset, which returns early without a geometry.
		this();
		setGeometry(geom);
		reset();
	}	

	public void init() {
		super.init();
		setNumLoops(1000);
		m_sleepTime = 50;
		m_bMarkGlider = false;
		rule = LIFE;
		influence = CORONA;
	}

	/**
	 * Reset the Cellular Automaton.
	 */
	public void reset() {
		super.reset();
		if (m_geom == null) {
			return;
		}
		if (m_markI == null) {
			m_markI = new PiVector();
		}
		// Every reset sizes the state to the current element count and makes all cells dead.
		m_markI.setSize(m_geom.getNumElements());
		m_markI.setConstant(0);
		// Each entry is replaced by makeInfluence, so only the array length matters here.
		m_infCell = PiVector.realloc(m_infCell, m_geom.getNumElements());
		makeInfluence();
	}

	/**
	 * Update events for PtWorkshops come from the affiliated geometry.
	 */
	public boolean update(Object event) {
		// ---- only geometry can trigger update here ----
		if (event == m_geom) {
			// The m_geom.update call below comes back here with event == m_geom. This flag stops
			// that recursion.
			if (isUpdateSender()) {
				return true;
			}
			if (isModal()) {
				return true;
			}
			// The geometry may have changed its elements, so elements and neighbours are fetched
			// again and the influence sets rebuilt. This also clears all states.
			setGeometry(m_geom);
			reset();
			evaluate();
			setUpdateSender(true);
			m_geom.update(m_geom);
			setUpdateSender(false);
			return true;
		} else {
			return super.update(event);
		}
	}

	/** 
	 * In addition to super ask PjWorkshop for all the displays it should
	 * respond to.
	 */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		// Detach from the previous geometry before the field is replaced.
		if (m_geom != null) {
			m_geom.removeUpdateListener(this);
		}
		m_geom = geom;
		// geom must be non-null.
		m_geom.addUpdateListener(this);
		requestPick(); // Ask all displays of this geometry for pick events.
		// Bookkeep geometry.
		setName(PsConfig.getMessage(48001) + " " + m_geom.getName());
		// The current tag display setting is stored before tags are forced on.
		m_bShowTaggedElements = m_geom.isShowingTaggedElements();
		m_geom.showTaggedElements(true);
		m_geomElement = m_geom.getElements();
		m_geomNeighbour = m_geom.getNeighbours();
	}

	/**
	 * Release pick focus, restore colors if needed and close the workshop.
	 */
	public void close() {
		stop();
		releasePick();
		if (m_geom != null) {
			m_geom.removeUpdateListener(this);
			if (m_outputType == SET_COLOR) {
				restoreColors();
			}
			m_geom.update(m_geom);
		}
		super.close();
	}

	/**
	 * Ask all displays of the selected geometry to forward us 
	 * pick events.
	 */
	public void requestPick() {
		Vector v = m_geom.getDisplayList();
		if (v != null) {
			int numDisp = v.size();
			for (int i = 0; i < numDisp; i++) {
				PvDisplayIf disp = (PvDisplayIf)v.elementAt(i);
				disp.addPickListener(this);
				disp.requestPickFocus(this);
			}
		}
	}

	/**
	 * Release pick focus at all displays.
	 */
	public void releasePick() {
		Vector v = m_geom.getDisplayList();
		if (v != null) {
			int numDisp = v.size();
			for (int i = 0; i < numDisp; i++) {
				PvDisplayIf disp = (PvDisplayIf)v.elementAt(i);
				disp.releasePickFocus();
				disp.removePickListener(this);
			}
		}
	}

	//--------------------------------------------------------------------------
	// Interaction Functionality
	//--------------------------------------------------------------------------

	/**
	 * Indicate and compute cell selected in interactive displays.
	 */
	public void pickInitial(PvPickEvent pos) {
		// Picks on other geometries shown in the same display are ignored.
		if (pos.getGeometry() != m_geom) {
			return;
		}

		markElement(pos.getElementInd()); 
		evaluate();
		// Since this is not m_geom, this goes to the superclass update.
		update(this);
	}

	/**
	 * Notification of double picks.
	 */
	public void selectGeometry(PgGeometryIf geom) {
	}


	/**
	 * This method is called when the cursor is pointing to something
	 * displayed, but not on a primitive.
	 */
	public void pickDisplay(PvPickEvent pos) {
	}

	/**
	 * Indicate vertex currently active in interactive displays.
	 */
	public void dragDisplay(PvPickEvent pos) {
		pickDisplay(pos);
	}

	/**
	 * Indicate and compute vertex selected in interactive displays.
	 */
	public void dragInitial(PvPickEvent pos) {
		pickInitial(pos);
	}

	/**
	 * This method gets called, when the cellular automaton is active.
	 */
	public void pickVertex(PgGeometryIf geom, int vertexIndex, PdVector vertex) {
	}

	/**
	 * This method gets called, when the cellular automaton is active.
	 */
	public void dragVertex(PgGeometryIf geom, int vertexIndex, PdVector vertex) {
		pickVertex(geom, vertexIndex, vertex);
	}

	/**
	 * Mark all vertices in selection box.
	 */
	public void markVertices(PvPickEvent markBox) {
	}

	/**
	 * Unmark or clear all vertices of a selection in old state.
	 */
	public void unmarkVertices(PvPickEvent markBox) {
	}

	//--------------------------------------------------------------------------
	// Simulation of Cellular Automaton
	//--------------------------------------------------------------------------

	/**
	 * Set number of states possible. Only works for number > 0.
	 */
	public void setNumStates(int anInt){
		// Values of zero or less are ignored.
		if (anInt > 0){
			m_numStates = anInt;
		}
	}

	/**
	 * Return number of states possible.
	 */
	public int getNumStates(){
		return m_numStates;
	}

	public void setRule(int aRule) {
		rule = aRule;
	}
	
	public void setRule(String aString) {
		// "Life" matches ignoring case, "Majority" only exactly.
		if (aString.equalsIgnoreCase("Life")) {
			rule = LIFE;
		} else if (aString.equals("Majority")) {
			rule = MAJORITY;
		}
	}

	public void setInfluence(int inf) {
		influence = inf;
	}
	
	public void setInfluence(String aString) {
		if (aString.equalsIgnoreCase("NEIGHBOUR")) {
			influence = NEIGHBOUR;
		} else if (aString.equalsIgnoreCase("CORONA")) {
			influence = CORONA;
		}
	}
	
	/**
	 * Access methods for the color of the different cells.
	 */
	public Color getColor(int i){
		return m_color[i];
	}

	public void setColor(int i, Color aColor){
		m_color[i] = aColor;
	}


	/**
	 * Acccess methods for Iterations.
	 */
	public int getNumLoops(){
		return m_numLoops;
	}

	public void setNumLoops(int numLoops){
		m_numLoops = numLoops;
	}

	public void setCurrLoop(int currLoop){
		m_currLoop = currLoop;
	}

	/**
	 * Mark one element as alive, that means increase its marker.
	 */
	public void markElement(int elemNr){
		if (m_bMarkGlider){
			// Direction 1 is used, which is a diagonal glider.
			markGlider(elemNr,1);
		}else{
			// Cycles through the states. With 2 states a pick toggles 0 and 1.
			m_markI.m_data[elemNr] = (m_markI.m_data[elemNr] + 1) % m_numStates;
		}
	}

	/**
	 * Mark elemNr with value as alive.
	 */
	public void markElement(int elemNr, int value){
		// Values outside 0..m_numStates-1 are ignored.
		if (value > -1 && value < m_numStates){
			m_markI.m_data[elemNr] = value;
		}
	}

	/**
	 * Mark a Glider at elemNr with direction dir.
	 * dir will be reduced modulo 8 to be a valid direction.
	 */
	public void markGlider(int elemNr, int dir){
		// Only a 9-entry corona has the two four-cell rings this pattern indexes.
		if (m_infCell[elemNr].getSize() != 9){
			PsDebug.warning("Can't generate glider at Cell " + elemNr +
							" - wrong number of Influence Cells");
			return;
		}
		/**
		 * We presume here that the influence cells are in
		 * counter clock wise order around elemNr, given as
		 * two groups of four cells.
		 */
		m_markI.m_data[m_infCell[elemNr].m_data[0]] = 0;
		// Slots (k+dir)%4+1 rotate the edge ring 1..4 and slots +5 rotate the corner ring 5..8, so
		// dir%4 picks the orientation and dir%8 < 4 picks diagonal over straight. Holes (-1) are
		// skipped.
		if(m_infCell[elemNr].m_data[(1+dir)%4 + 1] != -1){
			m_markI.m_data[m_infCell[elemNr].m_data[(1+dir)%4 + 1]] = 1;
		}
		if(m_infCell[elemNr].m_data[(2+dir)%4 + 1] != -1){
			m_markI.m_data[m_infCell[elemNr].m_data[(2+dir)%4 + 1]] = 1;
		}
		if(m_infCell[elemNr].m_data[(3+dir)%4 + 1] != -1){
			m_markI.m_data[m_infCell[elemNr].m_data[(3+dir)%4 + 1]] = 1;
		}
		if(m_infCell[elemNr].m_data[(4+dir)%4 + 1] != -1){
			m_markI.m_data[m_infCell[elemNr].m_data[(4+dir)%4 + 1]] = 0;
		}
		if(dir%8 < 4){ // moving diagonal
			if(m_infCell[elemNr].m_data[(1+dir)%4 + 5] != -1){
				m_markI.m_data[m_infCell[elemNr].m_data[(1+dir)%4 + 5]] = 1;
			}
			if(m_infCell[elemNr].m_data[(2+dir)%4 + 5] != -1){
				m_markI.m_data[m_infCell[elemNr].m_data[(2+dir)%4 + 5]] = 0;
			}
			if(m_infCell[elemNr].m_data[(3+dir)%4 + 5] != -1){
				m_markI.m_data[m_infCell[elemNr].m_data[(3+dir)%4 + 5]] = 0;
			}
			if(m_infCell[elemNr].m_data[(4+dir)%4 + 5] != -1){
				m_markI.m_data[m_infCell[elemNr].m_data[(4+dir)%4 + 5]] = 1;
			}		
		} else { // moving straight
			if(m_infCell[elemNr].m_data[(1+dir)%4 + 5] != -1){
				m_markI.m_data[m_infCell[elemNr].m_data[(1+dir)%4 + 5]] = 0;
			}
			if(m_infCell[elemNr].m_data[(2+dir)%4 + 5] != -1){
				m_markI.m_data[m_infCell[elemNr].m_data[(2+dir)%4 + 5]] = 1;
			}
			if(m_infCell[elemNr].m_data[(3+dir)%4 + 5] != -1){
				m_markI.m_data[m_infCell[elemNr].m_data[(3+dir)%4 + 5]] = 1;
			}
			if(m_infCell[elemNr].m_data[(4+dir)%4 + 5] != -1){
				m_markI.m_data[m_infCell[elemNr].m_data[(4+dir)%4 + 5]] = 0;
			}
		}
	}

	/**
	 * Clear all markers. 
	 */
	public void clear(){
		int len = m_markI.getSize();
		for (int i = 0; i < len; i++){
			m_markI.m_data[i] = 0;
		}
		evaluate();
	}

	/**
	 * Return the cellular automaton's value at elemNr.
	 */
	public int getState(int elemNr){
		// Negative indices are holes in the corona and read as -1.
		if (elemNr < 0){
			return -1;
		}
		return m_markI.m_data[elemNr];
	}

	/**
	 * Set up influence cell sets depending on influencing mode.
	 */
	public void makeInfluence(){
		if (influence == NEIGHBOUR){
			makeNeighbourInfluence();
		}
		if (influence == CORONA){
			makeCoronaInfluence();
		}
	}

	public void makeNeighbourInfluence(){
		int numEl = m_geom.getNumElements();
		for (int i = 0; i < numEl; i++){
			int neighLen = m_geomNeighbour[i].getSize();
			m_infCell[i] = new PiVector(neighLen + 1);
			m_infCell[i].m_data[0] = i;
			for (int j = 0; j < neighLen; j++){
				m_infCell[i].m_data[j + 1] =  m_geomNeighbour[i].m_data[j];
			}
		}
	}
	
	/**
	 * Compute influence cells from scratch.
	 * m_infCell[i][0] is the index of the cell Ci itself.
	 * And all other indices are the coronal cells of Ci.
	 * Concerning value -1 note that because of irregular 
	 * tesselation there may be no corresponding cell 
	 * (hole in a regular corona)
	 */
	public void makeCoronaInfluence() {
		PgVertexStar vertexStar = new PgVertexStar();
		int numEl = m_geom.getNumElements();
		for (int i = 0; i < numEl; i++) {
			int len = m_geomElement[i].getSize();
			// the +1 is for the cell containing the vStar
			m_infCell[i] = new PiVector(len + 1); 
			m_infCell[i].m_data[0] = i; // Set the centered cell
			// Start with neighbour len-2 so that at vertex j the excluded pair is neighbours
			// (j+len-2)%len and (j+len-1)%len. For a triangle at j=0 these are neighbours 1 and 2.
			// They already sit in slots 1..len, so they are not added again from the vertex star.
			int nextNeighbourIndex = m_geomNeighbour[i].m_data[len - 2];
			// Corner cells are written after the centre and the len edge neighbours.
			int index = len + 1;
			for (int j = 0; j < len; j++) {
				m_infCell[i].m_data[j+1] = m_geomNeighbour[i].m_data[j];
				vertexStar.makeVertexStar(m_geom, m_geomElement[i].m_data[j], i);
				PiVector vsElements = vertexStar.getElement();
				int prevNeighbourIndex = nextNeighbourIndex;
				// take next neighbour
				nextNeighbourIndex = m_geomNeighbour[i].m_data[(j+len-1)%len];
				int ll = vsElements.getSize();
				if (vertexStar.isClosed()){
					// the -3 is for the neighbours of the cell 
					// (center and prev + next)
					m_infCell[i].setSize(index + vsElements.getSize() - 3);
					for (int k = 0; k < ll; k++){
						if (vsElements.m_data[k] != i) {
							if (vsElements.m_data[k] != prevNeighbourIndex) {
								if (vsElements.m_data[k] != nextNeighbourIndex) {
									m_infCell[i].m_data[index] = vsElements.m_data[k]; 
									index++;
								}
							}
						}
					}
				} else {
					for (int k = 0; k < ll ; k++) {
						// skip boundary elements
						if (vsElements.m_data[k] != i) {
							if (vsElements.m_data[k] != prevNeighbourIndex) {
								if (vsElements.m_data[k] != nextNeighbourIndex) {
									// An open boundary star may hold fewer cells than a closed
									// one, so the vector grows one entry per accepted cell instead
									// of by a precomputed amount.
									m_infCell[i].setSize(index + 1);
									m_infCell[i].m_data[index] = vsElements.m_data[k]; 
									index++;
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Do a computational step of the Cellular Automaton.
	 */
	public void compute(){
		// New states go into a copy so every cell reads the previous generation. Writing into
		// m_markI directly would let earlier cells' new values leak into later cells' rules.
		PiVector markICopy = PiVector.copyNew(m_markI);
		int len = m_markI.getSize();
		for (int i = 0; i < len; i++) {
			markICopy.m_data[i] = cellOperator(i);
		}
		m_markI.copy(markICopy);
		evaluate();
	}

	/**
	 * Update tags and color attributes of (aocs of) geometry
	 * according to the states of the cells.
	 */
	public void evaluate() {
		if (m_outputType == SET_COLOR) {
			setColors();
		} else if (m_outputType == SET_ELEMENT_TAG) {
			setElementTags();
		}
	}
	
	/**
	 * Define if CA elements shall be indicated by element color
	 * or element tag.
	 */
	public void setOutputType(int aType) {
		m_outputType = aType;

		if (aType == SET_COLOR) {
			// These flags and the copied colors let restoreColors undo the change. A geometry must
			// be set before this call.
			m_bUseGlobalElementColor = !m_geom.isShowingElementColors();
			m_bHasElementColors = m_geom.hasElementColors();
			if (m_bHasElementColors) {
				m_originalColors = PdColor.copyNew(m_geom.getElementColors());
			}
			// m_color is created only here. setColors indexes it by state, so in color mode every
			// state must be 0 or 1, and SET_COLOR must be chosen through this method before
			// evaluate.
			m_color = new Color[2];
			if (m_bUseGlobalElementColor) {
				m_color[0] = m_geom.getGlobalElementColor();
			} else {
				m_color[0] = new Color(0, 95, 159);
			}
			m_color[1] = new Color(255, 0, 0);
			m_geom.assureElementColors();
	    	m_geom.showElementColors(true);
		} else if (aType == SET_ELEMENT_TAG) {
			m_geom.showTaggedElements(true);
		}
	}
	
	/**
	 * Update the Element Colors of the geometry
	 */
	public void setColors() {
		if (m_geom == null) {
			PsDebug.warning("Missing geometry");
			return;
		}
		int numEl = m_geom.getNumElements();
		for (int i = 0; i < numEl; i++) {
			m_geom.setElementColor(i, m_color[m_markI.m_data[i]]);
		}
	}

	/**
	 *  Restore colors and settings related to element colors.
	 */
	public void restoreColors() {
		if (m_geom == null) {
			PsDebug.warning("Missing geometry");
			return;
		}
		// Element colors stay shown only if they were shown when color output was chosen.
		m_geom.showElementColors(!m_bUseGlobalElementColor);
		if (m_bHasElementColors) {
			m_geom.setElementColors(m_originalColors);
		}
	}

	/**
	 * Update the Element Tags of the geometry
	 */
	public void setElementTags() {
		if (m_geom == null) {
			PsDebug.warning("Missing geometry");
			return;
		}
		int numEl = m_geom.getNumElements();
		for (int i = 0; i < numEl; i++) {
			// Any positive state counts as alive for tagging.
			if (m_markI.m_data[i] > 0) {
				m_geom.setTagElement(i, 1);
			} else {
				m_geom.clearTagElement(i, 1);
			}
		}
	}

	/**
	 * The cell operator. Depending on its neighobours this cell will be alive
	 * or dead in the next generation.
	 */
	public int cellOperator(int index){
		if (rule == LIFE){
			  return ruleOfLife(index);
		} else if (rule == MAJORITY){
			return ruleOfMajority(index);
		}
		return 0;
	}

	/**
	 * The default rule of Conway's Game of Life.
	 */
	public int ruleOfLife(int index) {
		int newMark = 0;
		int len = m_infCell[index].getSize();
		for (int i = 0; i < len; i++){
			// getState returns -1 for a hole index, so holes add nothing here.
			if (getState(m_infCell[index].m_data[i]) > 0) {
				newMark = newMark + getState(m_infCell[index].m_data[i]);
			}
		}
		// The sum includes the cell itself (slot 0), so a live cell with 2 or 3 live neighbours
		// totals 3 or 4 and survives. A dead cell is born on exactly 3. States above 1 add their
		// full value.
		if (m_markI.m_data[m_infCell[index].m_data[0]] == 1){
			if ((newMark > 2) && (newMark < 5)) {
				newMark = 1;
			} else {
				newMark = 0;
			}
		} else {	
			if (newMark == 3) {
				newMark = 1;
			} else {
				newMark = 0;
			}
		}
		return newMark;
	}

	/**
	 * Rule of Majority.
	 * Cell becomes alive if more than half of its influence cells are alive.
	 */
	public int ruleOfMajority(int index) {
		int newMark = 0;
		int n = 0;
		int len = m_infCell[index].getSize();
		for (int i = 0; i < len; i++){
			// The centre counts as a voter, and holes (-1) are left out of n. With 9 cells, 5
			// alive gives 10 > 9 and the cell lives. With 4 alive it dies, and a tie also dies.
			if (getState(m_infCell[index].m_data[i]) > -1){
				newMark = newMark + getState(m_infCell[index].m_data[i]);
				n = n + 1;
			}
		}
		if ((2*newMark) > n) { // majority of influence cells alive
			newMark = 1;
		} else {
			newMark = 0;
		}
		return newMark;
	}
	
	//--------------------------------------------------------------------------
	// Thread based computation of CA.
	//--------------------------------------------------------------------------

	/**
	 * Start animation
	 */
	public void start(){
		// Once the loop count is used up, start does nothing until setCurrLoop lowers m_currLoop.
		if (m_currLoop >= m_numLoops){
			return;
		}
		/* Create the thread that runs the simulation. */
		m_thread = new Thread(this, "JavaView: " + PsConfig.getMessage(48002));
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
	}

	public void stop(){
		// The run loop stops at its next check of m_thread, after finishing the current step.
		m_thread = null;
	}

	public void run(){
		while (m_thread == Thread.currentThread()) {
			m_currLoop += 1;
			// The pass in which m_currLoop exceeds m_numLoops still computes. Starting from 0 with
			// 1000 loops, this gives 1001 steps.
			if (m_currLoop > m_numLoops){
				stop();
			}
			compute();
			update(this); // post an update event
			try {
			     // sleep some 10's of milli seconds
				 Thread.sleep(m_sleepTime);  
			    } catch (InterruptedException e) {
				}
		}
	}
}
