package jvx.cellular;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.Random;

import jv.anim.PsAnimation;
import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.vecmath.PiVector;

import jvx.geom.PwExplode;
import jvx.thirdParty.acmeGui.GuiUtils;
import jvx.thirdParty.acmeGui.OkDialog;

/**
* Derivation of PnCellOperator which implements the famous Minesweeper game.
*/
public class PnMinesweeper extends PnCellOperator
										implements KeyListener {

	/** The number of all mines.*/
	protected int				m_numMines;
	/** The number of all open elements.*/
	protected int				m_numOpen;
	/** Number of mined neighbours of each element.*/
	protected PiVector			m_minedNeighbours;
	/** Flag whether shift key was pressed.*/
	protected boolean			m_bShift;
	/** Array of flags to mark the elements with mines.*/
	protected boolean[]			m_bMines;
	/** Instance of random number generator.*/
	protected Random			m_random = new Random();
	/** Flag indicating that first pick is not done .*/
	protected boolean			m_bFirstPick;
	/** Flag indicating that explosion is running.*/
	protected boolean			m_bExploding;
	/** Start time of game in milliseconds.*/
	protected long				m_startTime;
	/** End time of game in milliseconds.*/
	protected long				m_endTime;
	/** Array of original element names.*/
	protected String[]			m_origElNames;
	/** Flag indicating whether indices where shown.*/
	protected boolean			m_bShowIndices;
	/** Original major mode of display.*/
	private int 				m_origDisplayMode;
	
	/** Flag for indicating whether still in explosion.*/
	protected boolean	m_bRunning = false;

	/**
	  * Constructor for PnMinesweeper.
	  */
	public PnMinesweeper() {
		super();
		m_bShift = false;
		// init() runs only for this exact class, so a subclass constructor can initialize itself
		// after its own fields are set.
		if (getClass() == PnMinesweeper.class) {
			init();
		}
	}

	/**
	  * Constructor for PnMinesweeper.
	  * @param	geom geometry to manipulate
	  */
	public PnMinesweeper( PgElementSet geom) {
		this();
		// Geometry first, then reset, because reset() returns early while m_geom is null.
		setGeometry( geom);
		reset();
	}
	
	/**
	 * Initialize Rule.
	 */
	public void init() {
		super.init();
		m_bFirstPick = true;
		m_bExploding = false;
	}
	
	/**
	 * Update method, if input comes from an Update_IF child object.
	 * Method calls update of its super class.
	 * @param event		object causing the update (or null)
	 */
	public boolean update( Object event) {
		// A new or changed geometry discards the running game. Updates this module sent itself, or
		// any received while it is modal, are ignored.
		if( event == m_geom) {
			// if this module sent geometry update return immediately.
			if( isUpdateSender()) return true;
			// if this module is single working ignore update.
			if( isModal()) return true;
			setGeometry( m_geom);
			reset();
			return true;
		}
		return super.update( event);
	}
	
	/**
	  * Set geometry to work on and register same.
	  * @param	geom geometry to manipulate
	  */
	public void setGeometry( PgElementSet geom) {
		super.setGeometry( geom);
		// Saved before reset() blanks the names and turns on indices; restoreColors() puts these
		// values back.
		m_bShowIndices = m_geom.isShowingIndices();
		int noe = m_geom.getNumElements();
		m_origElNames = new String[noe];
		for( int i=0; i<noe; i++) {
			m_origElNames[i] = m_geom.getElement( i).getName();
		}
		setOutputType( 1);
	}

	/**
	* Method called when the work is being closed, probably because the
	* application will close or a new geometry is loaded.
	* It causes the current display to release the references to
	* this object.
	*/
	public void close() {
		// Undoes setDisplay(): detaches the shift listener and restores the saved major mode.
		m_display.removeKeyListener( this);		
		// restore original mode.
		m_display.setMajorMode( m_origDisplayMode);
		super.close();
	}

	/**
	* Reset the module.
	*/
	public void reset() {
		super.reset();
		if( m_geom == null)
			return;
		m_geom.assureElementColors();
		m_geom.showElementColors( true);
		// Names are blanked so that only the neighbour counts written on opened elements are shown
		// as labels.
		m_geom.showIndices( true);
		int noe = m_geom.getNumElements();
		for( int i=0; i<noe; i++) {
			m_geom.getElement( i).setName( "");
		}
		// No mines are placed yet; setMines() places them on the first pick, so the first element
		// opened is never mined.
		m_bMines = new boolean[noe];
		for( int i=0; i<noe; i++) {
			m_bMines[i] = false;
		}
		// initialize states:
		// state 0: not picked.
		// state 1: marked as mined.
		// state 2: picked.
		m_numStates = 3;
		// initialize colors:
		m_color = new Color[3];
		// Colors are indexed by state: not picked, marked, open.
		m_color[0] = new Color( 255, 255, 255);
		m_color[1] = new Color( 255, 0, 0);
		m_color[2] = new Color( 107, 157, 255);
		setColors();
		// update flags.
		update( this);
	}
	
	/**
	 * Set display for explosion.
	 * @param disp jv.project.PvDisplayIf
	 */
	public void setExplodeDisplay( PvDisplayIf disp) {
		setDisplay( disp);
	}
	
	/**
	  * Set the display and add this as a listener.
	  * @param	display jv.project.PvDisplayIf
	  */
	public void setDisplay(PvDisplayIf display) {
		super.setDisplay(display);
		display.addKeyListener( this);
		// The mode is saved before switching to 6, so close() can restore it.
		m_origDisplayMode = display.getMajorMode();
		display.setMajorMode( 6);
	}
	
	/**
	 * Assureness that one element is free, does not have any mine and 
	 * set randomly the given number of mines in the rest of the elements
	 * of the element set.
	 * @param noMine no element has mine to give the first guess.
	 */
	public void setMines( int noMine) {
		int nn = 0;
		boolean dont = false;
		int noe = m_geom.getNumElements();
		// For example, 100 elements give 20 mines. 2 to 4 elements give 1 mine, and a single
		// element gets none.
		if( noe >= 5)							// 20 % of elements has mines.
			m_numMines = noe/5;
		else if( noe > 1) 			// at least one element has mine.
			m_numMines = 1;
		else
			m_numMines = 0;
		m_numOpen = 0;
		// Size of the first pick's influence cell. Its neighbours are kept free of mines, so the
		// first opening can spread.
		int ss = m_infCell[noMine].getSize();
		// make elements with mines.
		while( nn < m_numMines) {
			int i = Math.abs( m_random.nextInt()) % noe;
			dont = m_infCell[noMine].contains( i);
			// Once the free cell plus the mines already placed cover every element, neighbours may
			// take mines too. Only the picked element stays excluded, which lets the loop finish.
			if( (ss+nn >= noe) && (i != noMine))
				dont = false;
			// Rejection sampling: a mined or excluded index is simply drawn again.
			if( !m_bMines[i] && !dont) {
				m_bMines[i] = true;
				nn++;
			} 
		}
		// set number of mines around for each element.
		m_minedNeighbours = new PiVector( noe);
		for( int i=0; i<noe; i++) {
			m_minedNeighbours.m_data[i] = 0;
			ss = m_infCell[i].getSize();
			// Entry 0 of an influence cell is skipped, and entries of -1 mean no neighbour.
			for( int j=1; j<ss; j++) {
				int neighElem = m_infCell[i].m_data[j];
				if( (neighElem > -1)&& (m_bMines[neighElem]))
					m_minedNeighbours.m_data[i]++;
			}
		}
		// start measuring time
		m_startTime = new Date().getTime();
	}

	/**
	 * Method called if a key is pressed.
	 * @param e	 Key event describing the current event.
	 */
	public void keyPressed( KeyEvent e) {
		// Holding shift turns a pick into setting or removing a mark.
		if (KeyEvent.VK_SHIFT == e.getKeyCode())
			m_bShift = true;
	}

	/**
	 * Method called if a key is released.
	 * @param e	 Key event describing the current event.
	 */
	public void keyReleased(KeyEvent e) {
		if (KeyEvent.VK_SHIFT == e.getKeyCode())
			m_bShift = false;
	}

	/**
	 * Method called if a key is typed.
	 * @param e	 Key event describing the current event.
	 */
	public void keyTyped(KeyEvent e) {
	}
	
	/**
	 * Override this function to perform actions when something is picked in
	 * the display.
	 * @param pos jv.project.PvPickEvent
	 */
	public void pickInitial( PvPickEvent pos) {
		// Picks are ignored while the explosion animation runs.
		if (m_bExploding)
			return;
		int elementInd = pos.getElementInd();
		if (elementInd != -1) {
			if (m_bShift) { // set or cancel mark.
				// Marks are refused before the first pick, because no mines have been placed yet.
				if (m_bFirstPick)
					;
				else if (m_markI.m_data[elementInd] == 0) {// set new mine.
					markElement( elementInd, 1);
					setColors();
					update( this);
				} else if (m_markI.m_data[elementInd] == 1) {// remove mark.
					markElement( elementInd, 0);
					setColors();
					update( this);
				}
			} else if (m_markI.m_data[elementInd] == 0) {
				// opening an unmarked element.
				if (!m_bMines[elementInd]) {// element is not mined.
					markElement( elementInd, 2);				// element is open.
					if (m_bFirstPick) {
						setMines( elementInd);
						m_bFirstPick = false;
					}
					// Counted after setMines(), which resets m_numOpen to 0, so the first opened
					// element is included.
					m_numOpen++;
					m_geom.getElement( elementInd).setName( String.valueOf( m_minedNeighbours.m_data[elementInd]));
					if (m_minedNeighbours.m_data[elementInd] == 0)
						// open all neighbours which have no mines.
						openNeighbours( elementInd);
					setColors();
					update( this);
				} else { // mined
					explode();
				}
			} else if (m_markI.m_data[elementInd] == 2) {
				// count marks in neighbourhood.
				int i;
				boolean isMarked;
				// Clicking an open element: when the marks around it equal its mine count, all
				// other neighbours are opened. A mined neighbour left unmarked loses the game.
				int numMarks = 0;
				boolean hitMine = false;
				int inSize = m_infCell[elementInd].getSize();
				// count number of marked elements in neighbourhood.
				for (i = 1; i < inSize; i++) {
					isMarked = false;
					if (m_infCell[elementInd].m_data[i] > -1) {// elements exist.
						if (m_markI.m_data[m_infCell[elementInd].m_data[i]] == 1) {
							numMarks++;							// neighbour is marked.
							isMarked = true;
						}
						// test whether a mined element will be hit.
						if (	m_bMines[m_infCell[elementInd].m_data[i]] && !isMarked)
							hitMine = true;						// neighbour is mined.
					}
				}
				// count marks and check if mine is hit.
				if (numMarks == m_minedNeighbours.m_data[elementInd]) {
					if (!hitMine) {// open neighbours.
						openNeighbours( elementInd);
					} else { // mine is hit, game lost.
						explode();
					}
				}
				setColors();
				update( this);
			}
		}
		// test game end.
		if (m_numOpen + m_numMines == m_geom.getNumElements()) {
			// game over, stop time measuring.
			m_endTime = new Date().getTime();
			// Whole seconds, truncated: 61500 ms gives 61.
			int t = (int) ((m_endTime - m_startTime) / 1000);
			Frame frame = PsConfig.getFrame();
			OkDialog winDialog =
				new OkDialog(
					frame,
					GuiUtils.noticeIcon(frame),
					PsConfig.getMessage( 58019) + 
						" " + m_numMines + 
						" " + PsConfig.getMessage( 58020) + 
						" " + m_geom.getNumElements() + 
						" " + PsConfig.getMessage( 58021) + 
						" " + t + 
						" " + PsConfig.getMessage( 58022) );
			winDialog.setVisible(true);
			winDialog.toFront();
			// After the win dialog, the board is reset for a new game.
			reset();
		}
	}
	
	/**
	 * Open all unmarked and no mine neighbours of given element with
	 * given number of mines.
	 * If any neighbour has no mine, continue to open its neighbours.
	 * Note that there can not be a not numbered element between two numbered.
	 */
	protected void openNeighbours( int elementInd) {
		// Only neighbours in state 0 are opened. Each is set to state 2 before recursing, so no
		// element is opened twice. Recursion depth can reach the size of a connected zero region.
		int ss = m_infCell[elementInd].getSize();
		// loop through neighbours of center element.
		for( int i=1; i<ss; i++) {
			// element exist and is not marked (so still closed).
			if( (m_infCell[elementInd].m_data[i] > -1)
				&& (m_markI.m_data[m_infCell[elementInd].m_data[i]] == 0)) {
				// mark element as open and set naming.
				markElement( m_infCell[elementInd].m_data[i], 2);
				m_geom.getElement( m_infCell[elementInd].m_data[i]).setName(
					String.valueOf( m_minedNeighbours.m_data[m_infCell[elementInd].m_data[i]]));
				m_numOpen++;
				// open its neighbours too.
				if (m_minedNeighbours.m_data[m_infCell[elementInd].m_data[i]]
					== 0) {
					openNeighbours( m_infCell[elementInd].m_data[i]);
				}
			}
		}
	}
	
	/**
	 * Run explosion.
	 */
	protected void explode() {
		// Guards against a second explosion thread while one is running; stop() and run() clear
		// the flag.
		if( m_bRunning)
			return;
		Thread thread = new Thread( this, "JavaView: Explode");
		m_bRunning = true;
		// start Thread run.
		thread.start();
	}
	
	/**
	 * Run explosion.
	 */
	public void run() {
		PwExplode expl = new PwExplode();
			expl.setGeometry( m_geom);
			expl.setDisplay( getDisplay());
			expl.reset();
			PsAnimation anim = expl.getAnimation();
			anim.setModal( true);
			// Blocks picks while the animation runs.
			m_bExploding = true;
			anim.start();
			m_bExploding = false;
			// copy back to source geometry.
			m_geom.copy( m_geomSave);
			reset();
			m_bRunning = false;
	}
	
	/**
	 * Restore original colors for sub-version.
	 */
	public void restoreColors() {
		super.restoreColors();
		// reset element names.
		int noe = m_geom.getNumElements();
		// Names are restored only if the element count still matches the saved array.
		if( noe == m_origElNames.length) {
			for( int i=0; i<noe; i++) {
				m_geom.getElement( i).setName( m_origElNames[i]);
			}
		}
		// reset indices showing option.
		m_geom.showIndices( m_bShowIndices);
	}
	
	/**
	  * Does nothing, the game runs no continuous operation.
	  */
	public void start() {
	}
	
	/**
	  * Clear the running flag.
	  */
	public void stop() {
		m_bRunning = false;
	}
}
