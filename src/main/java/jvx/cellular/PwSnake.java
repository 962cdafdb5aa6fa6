/*
 * Runs a snake game on the faces of a PgElementSet. Each face is a cell, the snake is a chain of
 * faces linked from tail to head through m_nextEl, and the food is one randomly chosen free face.
 * setGeometry sizes the per-face arrays and must come before reset, which places a one-face snake
 * and the food. start then launches a thread whose run loop calls step every m_sleepTime
 * milliseconds until the snake dies. Arrow keys arrive on the event thread and are queued in a
 * small ring buffer guarded by m_key, which step drains one turn at a time.
 */
package jvx.cellular;

import java.awt.Color;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.project.PgGeometry;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

public class PwSnake extends PjWorkshop implements KeyListener, Runnable {

	/**Constructor for PwSnake. */
    public PwSnake() {
		super("Snake");
		m_random = new Random();
		m_tLength = new java.awt.TextField("0", 8);
		m_tLength.setEditable(false);
		// init runs here only for an exact PwSnake instance; for a subclass the constructor skips
		// it.
		if (getClass() == PwSnake.class)
			init();
    }
    
	/**
	 * Each PdColor starts with its matching Color field and reports changes to this workshop, so
	 * update can repaint the affected faces.
	 */
	public void init() {
		super.init();
		m_emptyPdColor.setName("Empty");
		m_emptyPdColor.setColor(m_emptyColor);
		m_emptyPdColor.addUpdateListener(this);
		m_snakeTailPdColor.setName("Tail");
		m_snakeTailPdColor.setColor(m_snakeTailColor);
		m_snakeTailPdColor.addUpdateListener(this);
		m_snakeHeadPdColor.setName("Head");
		m_snakeHeadPdColor.setColor(m_snakeHeadColor);
		m_snakeHeadPdColor.addUpdateListener(this);
		m_foodPdColor.setName("Food");
		m_foodPdColor.setColor(m_foodColor);
		m_foodPdColor.addUpdateListener(this);
	}

	/**
	 * Set new Geometry.
	 */
	public void setGeometry(PgGeometry geom) {

		super.setGeometry(geom);
		// Valence counts how many faces touch each vertex; step uses it on triangle meshes to
		// shift the alternating turn pattern near vertices with more or fewer than five faces.
		m_nov		   = ((PgElementSet)m_geom).getNumVertices();
		m_noe		   = ((PgElementSet)m_geom).getNumElements();
		m_vertexValence  = new int [m_nov];
		m_nextEl         = new int  [m_noe];

		for(int i = 0; i<m_noe; i++) {
			// Every face starts outside the snake: -1 in m_nextEl means no body face follows,
			// which also holds for the head.
			m_nextEl[i] = -1;
			m_neigh = ((PgElementSet)m_geom).getElement(i);
			m_neighSize = m_neigh.getSize();
			
			for(int j = 0; j < m_neighSize; j++) 
				m_vertexValence[m_neigh.m_data[j]]++;
		}

		m_faceColor = new Color[m_noe];
		m_smoothSnakeColor = new Color[m_noe];

		((PgElementSet)m_geom).showElementColors(true);
		((PgElementSet)m_geom).showTransparency(true);
	}
	/**
	 * Compute initial states.
	 */

	public void reset() {
		// stop clears m_thread, so a running game loop leaves after its current sleep, and
		// clearing m_bAlive ends it after a step in progress.
		stop();
		m_bAlive = false;
		while(m_thread != null){
		};
		// With length 1, the single face's smooth colour is the head colour.
		m_smoothSnakeColor[0] = m_snakeHeadColor;
		for(int i = 0; i<m_noe; i++) {
			m_faceColor[i] = m_emptyColor;
			m_nextEl[i] = -1;
		}
		((PgElementSet)m_geom).setElementColors(m_faceColor);
		// Random start face in 0..m_noe-1.
		int pos = java.lang.Math.abs(m_random.nextInt())%m_noe;
		m_faceColor[pos] = m_snakeHeadColor;
		m_headPosition = pos;
		m_oldPosition = pos;
		m_tailPosition = pos;
		m_oldTailPosition = pos;
		m_neigh = ((PgElementSet)m_geom).getNeighbour(m_headPosition);
		m_neighSize = m_neigh.getSize();
		setFood();
		m_length = 1;
		// The snake starts as one face and grows by one face per step while m_addLength is
		// positive, reaching m_startLength (12 faces) after 11 steps.
		m_addLength = m_startLength - 1;
		m_tLength.setText(m_length+"");
		// The initial direction is a random index into the head's neighbour list.
		pos = java.lang.Math.abs(m_random.nextInt())%m_neighSize;
		m_direction = pos;
		m_summand = 0;
		// Emptying the key queue drops turns pressed during an earlier game.
		m_currentKey = 0;
		m_numKeys = 0;
	}

	/**
	 * Update method called by an update event.
	 * Work method in a case of update.
	 */
	public boolean update(Object event) {
		// The empty colour is reapplied only to faces that are not body, head or food.
		if(event == m_emptyPdColor) {
			m_emptyColor = m_emptyPdColor.getColor();
			for(int i = 0; i < m_noe; i++) {
				if (m_nextEl[i] == -1 && i != m_headPosition && i != m_foodPosition) 
					((PgElementSet)m_geom).setElementColor(i,m_emptyColor);
			}
			m_geom.update(null);
		} else if(event == m_snakeTailPdColor) {
			m_snakeTailColor = m_snakeTailPdColor.getColor();
			// The repaint walks from the tail along m_nextEl for m_length faces, giving gradient
			// entry 0 to the tail and entry m_length-1 to the head.
			int snBody = m_tailPosition;
			makeSnakeColor();
			for(int i = 0; i < m_length; i++) {
				((PgElementSet)m_geom).setElementColor(snBody, m_smoothSnakeColor[i]);
				snBody = m_nextEl[snBody];
			}
			m_geom.update(null);
		} else if(event == m_snakeHeadPdColor) {
			m_snakeHeadColor = m_snakeHeadPdColor.getColor();
			int snBody = m_tailPosition;
			makeSnakeColor();
			for(int i = 0; i < m_length; i++) {
				((PgElementSet)m_geom).setElementColor(snBody, m_smoothSnakeColor[i]);
				snBody = m_nextEl[snBody];
			}
			m_geom.update(null);
		} else if(event == m_foodPdColor) {
			m_foodColor = m_foodPdColor.getColor();
			// m_foodPosition is -1 when no food is placed, for example after setFood found no
			// room.
			if(m_foodPosition != -1)
				((PgElementSet)m_geom).setElementColor(m_foodPosition, m_foodColor);
			m_geom.update(null);
		}
		return super.update(event);
	}

	/**
	 * setup a new display.
	 */
	public void setDisplay(PvDisplayIf display) {
		super.setDisplay(display);
		// Arrow keys are heard on the display, so the display needs focus for the snake to turn.
		display.addKeyListener(this);
	}


	/**
	 * Method called one single time when workshop is closed.
	 * Work method.
	 */
	public void close() {
		// Ends the game loop and waits until run has cleared m_thread, which run does once it sees
		// m_bAlive false; with no game running, m_thread is already null.
		m_bAlive = false;
		while(m_thread != null){
		};
		// Restores the geometry saved by the workshop base, if one is held, which undoes the face
		// colours.
		if(m_geomSave != null) {
			m_geom.copy(m_geomSave);
			m_geom.update(m_geom);
		}
		m_display.removeKeyListener(this);
		super.close();
	}

	/**
	 * Implemented methods from KeyListener Interface.
	 */
	public void keyPressed(KeyEvent e) {
		// Synchronized with step, which reads and consumes the same queue on the game thread.
		synchronized (m_key) {
		if(KeyEvent.VK_RIGHT == e.getKeyCode()) {
			// The pressed flag blocks key auto-repeat: only one turn is queued per press, until
			// keyReleased clears the flag.
			if (!m_bRPressed) {
				m_bRPressed = true;
				// The new turn goes into the slot after the newest entry. When all four slots are
				// full, the oldest turn is overwritten and the start index moves on. Example:
				// current 2 and num 4 write slot (2+4)%4 = 2 and move current to 3.
				m_key[(m_currentKey+m_numKeys)%m_maxNumKeys] = RIGHT;
				if (m_numKeys == m_maxNumKeys)
					m_currentKey = (m_currentKey +1)%m_maxNumKeys;
				else
					m_numKeys ++;
			}
		} else if(KeyEvent.VK_LEFT == e.getKeyCode()) {
			if (!m_bLPressed) {
				m_bLPressed = true;
				m_key[(m_currentKey+m_numKeys)%m_maxNumKeys] = LEFT;
				if (m_numKeys == m_maxNumKeys)
					m_currentKey = (m_currentKey +1)%m_maxNumKeys;
				else
					m_numKeys ++;
			}
		} 
		}
	}

	/**
	 * Only clears the flag, so the next press of the same arrow can queue a new turn.
	 */
	public void keyReleased(KeyEvent e) {
		if(KeyEvent.VK_RIGHT == e.getKeyCode()) 
			m_bRPressed = false;
		else if(KeyEvent.VK_LEFT == e.getKeyCode()) 
			m_bLPressed = false;
	}
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Scratch vectors reused by every camera update; m_oldEdgeMidPoint holds the crossed edge's
	 * midpoint from the previous move.
	 */
	private PdVector m_edgeMidPoint    = new PdVector(3);
	private PdVector m_oldEdgeMidPoint = new PdVector(3);
	private PdVector m_center	   = new PdVector(3);
	private PdVector m_viewDir	   = new PdVector(3);
	private PdVector m_upVector	   = new PdVector(3);
	
	/**
	 * Moves the head into the neighbour at m_direction modulo the neighbour count, or calls die
	 * when that neighbour is a boundary (-1) or a body face. It is also called from the
	 * inspector's action handler.
	 */
	protected void step() {
		// countdevision is first a halfstep, second a long step, third a halfstep and so on.  
		if(m_neighSize%2 == 1){
			m_direction = m_direction + m_summand;
			m_summand = (m_summand + 1)%2;
		}
		// geting direction from the keys beginning with the oldest
		synchronized (m_key) {
		if(m_numKeys > 0) {
			// A right turn lowers the index by one, adding size-1 to keep it non-negative. It is
			// refused, and the key stays queued, if that neighbour is the face the head just left.
			// Example: size 4, direction 6 becomes 9, and 9%4 = 1.
			if (m_key[m_currentKey] == RIGHT) {
				if (m_neigh.m_data[(m_direction+m_neighSize-1)%m_neighSize] != m_oldPosition) {
					m_direction = m_direction+ m_neighSize-1;
					m_numKeys --;
					m_currentKey = (m_currentKey +1)%m_maxNumKeys;
					// neue richtung also neuer <summand>
					if(m_neighSize == 3)
						m_summand = (m_summand + 1)%2;
				}
			} else {
				// A left turn raises the index by one, with the same rule against reversing into
				// the face just left.
				if (m_neigh.m_data[(m_direction+1)%m_neighSize] != m_oldPosition) {
					m_direction = m_direction + 1;
					m_numKeys --;
					m_currentKey = (m_currentKey +1)%m_maxNumKeys;
					// neue richtung also neuer <summand>
					if(m_neighSize == 3)
						m_summand = (m_summand + 1)%2;
				}
			}
		}
		}
		// Remember the face being left; after the move it is the entry face used above to block
		// reversing.
		m_oldPosition = m_headPosition;

		// use direction to go to new element
		if (
			(m_neigh.m_data[m_direction%m_neighSize] != -1) &&
			(
				m_nextEl[m_neigh.m_data[m_direction%m_neighSize]] == -1 ||
				(m_neigh.m_data[m_direction%m_neighSize] == m_tailPosition && m_addLength == 0)
			)
		   ) {
			// Move accepted: the target is not a boundary (-1) and is either free or the tail
			// face of a snake that is not growing. The edge index is kept for the camera.
			int oldEdgeIndex = m_direction%m_neighSize;
			m_headPosition = m_neigh.m_data[m_direction%m_neighSize];
			// Links the old head to the new head so the body list runs from tail to head.
			m_nextEl[m_oldPosition] = m_headPosition;
			m_neigh = ((PgElementSet)m_geom).getNeighbour(m_headPosition);
			m_neighSize = m_neigh.getSize();
			// Finds the entry edge: i is the neighbour index of the old head, and i + size/2
			// points across from it (i+2 on quads, i+1 on triangles).
			for(int i = 0; i < m_neighSize ; i++) {
				if (m_neigh.m_data[i] == m_oldPosition) {
					// On triangles, m_summand flips when the new face's vertices at positions i+1
					// and i+2 have more than five and fewer than five faces, in the order the
					// current m_summand requires.
					if (
						(
							m_neighSize == 3 &&
							m_vertexValence[(((PgElementSet)m_geom).getElement(m_headPosition)).m_data[(i+2)%3]] > 5 &&
							m_vertexValence[(((PgElementSet)m_geom).getElement(m_headPosition)).m_data[(i+1)%3]] < 5 &&
							m_summand == 1)
						||
							(
								m_neighSize == 3 &&
								m_vertexValence[(((PgElementSet)m_geom).getElement(m_headPosition)).m_data[(i+1)%3]] > 5 &&
								m_vertexValence[(((PgElementSet)m_geom).getElement(m_headPosition)).m_data[(i+2)%3]] < 5 &&
								m_summand == 0
							)
					   )
						m_summand = (m_summand + 1)%2;
					m_direction = i+m_neighSize/2;
					break;
				}
			}
			// Eating places new food and raises m_addLength, which the branch below uses at once,
			// so a meal adds one face in this same step. If setFood finds no room, the snake does
			// not grow.
			if(m_headPosition == m_foodPosition) 
				if(setFood())
				    m_addLength++;

			// Without pending growth the tail face is cleared and unlinked, keeping the length
			// constant. If the head just entered the old tail face, unlinking leaves it with -1,
			// as a head needs.
			if(m_addLength == 0) {
				((PgElementSet)m_geom).setElementColor(m_tailPosition,m_emptyColor);
				m_oldTailPosition = m_tailPosition;
				m_tailPosition = m_nextEl[m_oldTailPosition];
				m_nextEl[m_oldTailPosition] = -1;
			}
			else {
				m_addLength--;	
				m_length++;
				m_tLength.setText(m_length+"");
				// The gradient depends on m_length, so it is rebuilt whenever the snake grows.
				if(m_bSmoothColoring)
					makeSnakeColor();
			}
			// Smooth colouring repaints the whole body; otherwise only the new head and the face
			// just left change colour.
			if(m_bSmoothColoring) {
				int snBody = m_tailPosition;
				for(int i = 0; i < m_length; i++) {
					((PgElementSet)m_geom).setElementColor(snBody, m_smoothSnakeColor[i]);
					snBody = m_nextEl[snBody];
				}
			} else {
					((PgElementSet)m_geom).setElementColor(m_headPosition, m_snakeHeadColor);
					((PgElementSet)m_geom).setElementColor(m_oldPosition, m_snakeTailColor);
			}
			if(m_bUpdateCamera) {
		// The camera looks at the new face's centre, against its normal. Its up vector runs from
		// the previous crossed-edge midpoint to the current one, so screen-up follows the
		// direction of travel. The crossed edge is taken as the old face's vertices at
		// oldEdgeIndex+1 and +2.
		PiVector element = m_geom.getElement(m_oldPosition);
				int dim = element.getSize();
		PdVector v1 = m_geom.getVertex(element.m_data[(oldEdgeIndex + 1) % dim]);
		PdVector v2 = m_geom.getVertex(element.m_data[(oldEdgeIndex + 2) % dim]);
		m_edgeMidPoint.copy(v1);
		m_edgeMidPoint.add(v2);
		m_edgeMidPoint.multScalar(0.5);
		getCenterOfElement(m_headPosition, m_center);
		m_viewDir.copy(((PgElementSet)m_geom).getElementNormal(m_headPosition));
		m_viewDir.multScalar(-1);
		m_upVector.copy(m_edgeMidPoint);
		m_upVector.sub(m_oldEdgeMidPoint); 
		m_upVector.normalize();
		PvCameraIf camera = getDisplay().getCamera();
		camera.setInterest(m_center);
		camera.setViewDir(m_viewDir);
		camera.setUpVector(m_upVector); 
		// Kept for the next move's up vector.
		m_oldEdgeMidPoint.copy(m_edgeMidPoint);
			}

			// One geometry update per step shows all colour changes together.
			m_geom.update(null);

		} else { 
				die();
		}
	}

	/**
	 * Interpolates linearly in HSB from the tail colour at index 0 to the head colour at index
	 * m_length-1. Hue is blended as a plain number, not around the colour wheel. Example with
	 * length 3: index 1 gets the mean hue, saturation and brightness of head and tail.
	 */
	private void makeSnakeColor() {
		float [] hsbTail = Color.RGBtoHSB(m_snakeTailColor.getRed(), m_snakeTailColor.getGreen(), m_snakeTailColor.getBlue(), null);
		float [] hsbHead = Color.RGBtoHSB(m_snakeHeadColor.getRed(), m_snakeHeadColor.getGreen(), m_snakeHeadColor.getBlue(), null);
		for(int i = 0; i < m_length; i++) {
			m_smoothSnakeColor[i] = Color.getHSBColor((i*hsbHead[0]+ (m_length-i-1)*hsbTail[0]) / (m_length-1), (i*hsbHead[1]+ (m_length-i-1)*hsbTail[1]) / (m_length-1), (i*hsbHead[2]+ (m_length-i-1)*hsbTail[2]) / (m_length-1));
		}
	}

	/**
	 * Averages the face's vertices into center, or into a new vector when center is null.
	 */
	private PdVector getCenterOfElement(int elementIdx, PdVector center) {
		if(center == null)
			center = new PdVector(3);
		PiVector element = m_geom.getElement(elementIdx);
		int dim = element.getSize();
		center.setConstant(0.);
		for(int i=0; i<dim; i++) {
			center.add(m_geom.getVertex(element.m_data[i]));
		}
		center.multScalar(1.0/dim);

		return center;
	}

	/**
	 * Flashes the board five times: body and other faces swap colours and the head shows the food
	 * colour for 50 ms, then normal colours return for 50 ms, about half a second in all. It
	 * blocks the calling thread meanwhile. The head has m_nextEl -1, so it is coloured separately.
	 */
	private void die() {
		m_bAlive = false;

		for(int j = 0; j < 5; j++) {
			for( int i = 0; i < m_noe; i++) {
				if (m_nextEl[i] != -1) 
				((PgElementSet)m_geom).setElementColor(i,m_emptyColor);
				else
				((PgElementSet)m_geom).setElementColor(i,m_snakeTailColor);
			}
			((PgElementSet)m_geom).setElementColor(m_headPosition,m_foodColor);
			m_geom.update(null);
			try {
				Thread.sleep(50);
			}catch(InterruptedException e) {
			}

			for( int i = 0; i < m_noe; i++) {
				if (m_nextEl[i] != -1) 
					((PgElementSet)m_geom).setElementColor(i,m_snakeTailColor);
				else
					((PgElementSet)m_geom).setElementColor(i,m_emptyColor);
			}
			((PgElementSet)m_geom).setElementColor(m_headPosition,m_snakeHeadColor);
			if(m_bSmoothColoring) {
				int snBody = m_tailPosition;
				for(int i = 0; i < m_length; i++) {
					((PgElementSet)m_geom).setElementColor(snBody, m_smoothSnakeColor[i]);
					snBody = m_nextEl[snBody];
				}
			}
			m_geom.update(null);
			try {
				Thread.sleep(50);
			}catch(InterruptedException e) {
			}
		}
	}

	/**
	 * Picks a random face that is neither body nor head and clears the previous food face. When
	 * m_length+1 equals the face count, it places nothing and returns false instead of searching.
	 */
	private boolean setFood() {
		int pos = -1;
		if (m_length + 1 == m_noe) {
			m_foodPosition = -1;
			return false;
		}
		do {
			pos = java.lang.Math.abs(m_random.nextInt())%m_noe;
		} while(m_nextEl[pos] >= 0 || pos == m_headPosition);
		if(m_foodPosition > -1) {
			((PgElementSet)m_geom).setElementColor(m_foodPosition,m_emptyColor);
		}
		m_foodPosition = pos;
		((PgElementSet)m_geom).setElementColor(m_foodPosition, m_foodColor);

		return true;
	}
	
	/**
	 * m_bAlive is set before the thread starts so the first loop pass does not stop at once.
	 */
	public void start() {
		m_thread = new Thread(this,"JavaView: "+PsConfig.getMessage(48002));
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_bAlive = true;
		m_thread.start();
	}


	/**
	 * Clearing m_thread is the stop signal; run checks it after each sleep and never interrupts a
	 * step.
	 */
	public void stop() {
		m_thread = null;
	}


	public void pause() {
		m_bPause = true;
	}
	
	public void resume() {
		m_bPause = false;
	}
	
	/**
	 * The loop ends when stop has cleared m_thread or a step killed the snake; while paused it
	 * keeps sleeping without stepping.
	 */
	public void run() {

		// chech for stop operation after sleep.
		while(m_thread != null) {
			// do the job.
			if(!m_bPause)
				step();
			if(!m_bAlive) {
				stop();
				return;
			}

			// Go to sleep.
			try {
				Thread.sleep(m_sleepTime);
			}catch(InterruptedException e) {
			}
		}
	
	}


	/**
	 * Non-null while a game loop should run; run, reset and close poll it.
	 */
	private Thread m_thread;
	/**
	 * Milliseconds between steps, written by the inspector's text field.
	 */
	protected int    m_sleepTime   = 100;
	protected boolean m_bAlive;
	private int m_headPosition = 0;
	private int m_oldPosition;
	private int m_tailPosition = 0;
	private int m_oldTailPosition;
	private int m_foodPosition = -1;
	protected Random m_random;

	private int m_noe = 0;
	private int m_nov = 0;
	private Color m_faceColor [];
	protected boolean m_bSmoothColoring = true;
	private Color m_smoothSnakeColor [];
	private Color m_emptyColor = new Color( 255, 255, 255 );
	protected PdColor m_emptyPdColor = new PdColor();
	private Color m_snakeTailColor = new Color( 255, 255, 0 );
	protected PdColor m_snakeTailPdColor = new PdColor();
	private Color m_snakeHeadColor = new Color( 0, 0, 85);
	protected PdColor m_snakeHeadPdColor = new PdColor();
	private Color m_foodColor = new Color( 255, 0, 0);
	protected PdColor m_foodPdColor = new PdColor();
	private boolean m_bRPressed = false;
	private boolean m_bLPressed = false;
	/**
	 * Index into m_neigh, taken modulo m_neighSize when used.
	 */
	private int m_direction;
	/**
	 * 0 or 1: the extra index step added on the next move across an odd-sided face.
	 */
	private int m_summand;
	/**
	 * Neighbour faces of the head face, with -1 across a boundary edge.
	 */
	private PiVector m_neigh;
	private int m_neighSize = 3;
	private int m_vertexValence [];
	/**
	 * For each body face other than the head, the next face toward the head; -1 for every other
	 * face.
	 */
	private int m_nextEl	[];
	private int m_length		= 0;
	/**
	 * Faces still to be added; while it is positive, the tail stays in place on each move.
	 */
	private int m_addLength;
	private static int m_startLength = 12;
	protected TextField m_tLength; 
	/**
	 * m_currentKey indexes the oldest queued turn and m_numKeys counts turns, at most
	 * m_maxNumKeys.
	 */
	private int m_currentKey = 0;
	private int m_numKeys = 0;
	private static int m_maxNumKeys = 4 ;
	private static boolean RIGHT = true;
	private static boolean LEFT = false;
	private boolean [] m_key = new boolean[m_maxNumKeys];
	protected boolean m_bUpdateCamera;
	protected boolean m_bPause = false;
}
