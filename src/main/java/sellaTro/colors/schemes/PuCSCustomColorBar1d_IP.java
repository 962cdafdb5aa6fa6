/*
 * Builds an AWT inspector panel for a key-based 1D color bar scheme and keeps the panel and the
 * scheme in step. A pixel buffer in memory draws a preview pad with three bands: key states, key
 * colors and the resulting color bar. Clicks or drags on the pad, the text fields, the checkbox,
 * the buttons and the inspectors write to the scheme. Each change then repaints the buffer and
 * signals the scheme through its update method. setParent must attach the scheme before any
 * control is used, because the handlers use m_colorScheme without a null check; only the
 * constructor and paintBar tolerate it being null.
 */
package sellaTro.colors.schemes;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.vecmath.PiVector;

public class PuCSCustomColorBar1d_IP
	extends PsPanel
	implements MouseListener, MouseMotionListener, ItemListener, ActionListener
{
// Members
	protected PuCSCustomColorBar1d	m_colorScheme;
	private TextField		m_tNumKeys;
	private TextField		m_tCurrentKey;
	private Checkbox		m_cSplit;
	private Checkbox		m_cActive;
	private PdColor			m_cUpperColor;
	private PdColor			m_cLowerColor;
	private PuDouble		m_minValue;
	private PuDouble		m_maxValue;
	private PuInteger		m_numTeeth;
	private PuDouble		m_slope;
	private TextField		m_tFileName;
	private Button			m_bLoad;
	private Button			m_bSave;
	private Button			m_bResample;
	private Button			m_bRefine;
	private Button			m_bRemoveInactive;
	private Button			m_bPrintColDiff;

	/**
	 * Inner pad size in pixels, not counting the m_sp border on each side.
	 */
	protected final int	m_padWidth	= 640;
	protected final int	m_padHeight	= 120;
	/**
	 * Fractions of pad height measured from the top: rows below 0.8 form the key state band, rows
	 * between 0.6 and 0.8 form the key color band, and the rest is the color bar.
	 */
	private final double	stateLevel	= 0.8;
	private final double	colorPadLevel	= 0.6;

	/**
	 * Packed RGB pixels, row-major, (640+4)*(124) = 79856 entries including the border; shared
	 * between paintBar and m_mis.
	 */
	protected PiVector	m_pix;
	protected MemoryImageSource	m_mis;
	protected PsPanel		m_padPanel;	// Needed to have always white image bkg.
	
	/**
	 * Static and read in the constructor, so changing it resizes the pad, the buffer and the mouse
	 * offset together.
	 */
	private static int		m_sp 		= 2;	// border size for colorpad
	/**
	 * Key selected for editing; the Active, Split and color widgets always show this key.
	 */
	private int				m_currentIndex = 0;

/**
 * Config panel for a color scheme.
 */
public PuCSCustomColorBar1d_IP() {
	super();
	setLayout(new BorderLayout());
	setInsetSize(8);

// The color pad panel
	Panel pPadCont = new Panel(new FlowLayout());	// Container.
	m_padPanel	= new PsPanel();	// Needed to have always white image bkg.
	m_padPanel.setInsetSize(m_sp);
	m_padPanel.setPreferredSize(m_padWidth+2*m_sp, m_padHeight+2*m_sp);
	m_padPanel.setBorderType(2);
	
	// The buffer is filled before the image source is made so the first frame is already painted;
	// with no scheme yet the interior is white.
	m_pix = new PiVector((m_padWidth+2*m_sp)*(m_padHeight+2*m_sp));
	paintBar();
	m_mis = new MemoryImageSource(m_padWidth+2*m_sp, m_padHeight+2*m_sp, m_pix.m_data, 0, m_padWidth+2*m_sp);
	// Animated mode lets later newPixels calls push changes in m_pix to the displayed image
	// without building a new one.
	m_mis.setAnimated(true);
	// Uses the application frame to create the image, so a frame must exist when the panel is
	// built.
	m_padPanel.setImage(PsConfig.getFrame().createImage(m_mis));
	m_padPanel.addMouseListener(this);
	m_padPanel.addMouseMotionListener(this);
	m_padPanel.validate();
	pPadCont.add(m_padPanel);
	add(pPadCont, "South");

// Center panel: The controls.	
	PsPanel pControl = new PsPanel(new PsStackLayout(5));
	pControl.setInsetSize(5);
	
	pControl.addTitle(PsConfig.getMessage(true, 54000, "Key Colors"));
	PsPanel pTF = new PsPanel(new GridLayout(2,2));
	pTF.add(new Label("Number of keys"));
	m_tNumKeys	= new TextField(8);
	m_tNumKeys.addActionListener(this);
	pTF.add(m_tNumKeys);
	pTF.add(new Label("Current key"));
	m_tCurrentKey = new TextField(8);
	m_tCurrentKey.addActionListener(this);
	pTF.add(m_tCurrentKey);
	pControl.add(pTF);

	PsPanel pColor = new PsPanel(new GridLayout(5,1));
	PsPanel pCheck = new PsPanel(new GridLayout(1,2));
	m_cActive = new Checkbox("Active",false);
	m_cActive.addItemListener(this);
	pCheck.add(m_cActive);
	m_cSplit	= new Checkbox("Split colors",false);
	pCheck.add(m_cSplit);
	pColor.add(pCheck);
	m_cUpperColor	= new PdColor("Upper Color", this);
	pColor.add(m_cUpperColor.newInspector("_IP"));
	m_cLowerColor	= new PdColor("Lower Color", this);
	pColor.add(m_cLowerColor.newInspector("_IP"));
	m_minValue  = new PuDouble("Minimum", this);
	m_minValue.setDefValue(0.0);
	// Both bounds use 0..1, so minimum and maximum are edited as normalized values.
	m_minValue.setDefBounds(0.0, 1.0, 0.1, 1.0);
	m_minValue.setValue(0.0);
	m_minValue.init();
	pColor.add(m_minValue.newInspector("_IP"));
	m_maxValue  = new PuDouble("Maximum", this);
	m_maxValue.setDefValue(0.0);
	m_maxValue.setDefBounds(0.0, 1.0, 0.1, 1.0);
	m_maxValue.setValue(1.0);
	m_maxValue.init();
	pColor.add(m_maxValue.newInspector("_IP"));
	pControl.add(pColor);
	pControl.addLine(1);

// Teethy color transition function sliders.
	Panel sliderPanel = new Panel(new GridLayout(2,1));
	m_numTeeth = new PuInteger("Number of Levels", this);
	m_numTeeth.setDefValue(48);
	// Allows 1 to 256 levels; update ignores anything below 1.
	m_numTeeth.setDefBounds(1, 256, 1, 12);
	m_numTeeth.setValue(48);
	m_numTeeth.init();
	sliderPanel.add(m_numTeeth.newInspector("_IP"));

	m_slope = new PuDouble("Slope in intervals", this);
	m_slope.setDefValue(-1.0);
	m_slope.setDefBounds(-3, 3, 0.1, 1.0);
	m_slope.setValue(-1.0);
	m_slope.init();
	sliderPanel.add(m_slope.newInspector("_IP"));
	pControl.add(sliderPanel);
	pControl.addLine(1);

	Panel buttonPanel = new Panel(new FlowLayout());
	m_bRemoveInactive	= new Button("Remove Inactive");
	m_bRemoveInactive.addActionListener(this);
	buttonPanel.add(m_bRemoveInactive);
	m_bRefine			= new Button("Refine");
	m_bRefine.addActionListener(this);
	buttonPanel.add(m_bRefine);
	m_bResample			= new Button("Resample in CIE-L*a*b*");
	m_bResample.addActionListener(this);
	buttonPanel.add(m_bResample);
	m_bRemoveInactive.addActionListener(this);
	m_bPrintColDiff		= new Button("Print diff");
	m_bPrintColDiff.addActionListener(this);
	buttonPanel.add(m_bPrintColDiff);
	pControl.add(buttonPanel);
	pControl.addLine(1);
	
	Panel filePanel = new Panel(new GridLayout(2,1));
	m_tFileName = new TextField(40);
	m_tFileName.setText("---");
	filePanel.add(m_tFileName);
	Panel bp = new Panel( new FlowLayout());
	m_bSave = new Button("Save");
	m_bSave.addActionListener(this);
	bp.add(m_bSave);
	m_bLoad = new Button("Load");
	m_bLoad.addActionListener(this);
	bp.add(m_bLoad);
	filePanel.add(bp);
	pControl.add(filePanel);

	add(pControl, "Center");

	validate();	
	// Calls init only for this exact class, so a subclass has to call init itself after its own
	// setup.
	if (getClass() == PuCSCustomColorBar1d_IP.class)
		init();
}	
/////////////////////////////////////////////////////////////////////////
//	Paint the pad image: key state row, key color row and color bar.
/////////////////////////////////////////////////////////////////////////
private void paintBar() {
	// Key count for painting before a scheme is attached; unused in that case, since every
	// interior pixel is then white.
	int 	numKeys = 6;
	
	if (m_colorScheme != null) {
		numKeys	= m_colorScheme.getNumKeys();
	}

	for (int i = 0; i < m_padWidth; i++) {
		// Divides by width-2, so x slightly exceeds 1 at the right edge (639/638 ≈ 1.0016); the
		// index clamps below deal with that.
		double x = (i * 1.0) / (m_padWidth - 2);
		for (int j = 0; j < m_padHeight; j++) {
			double y = (j * 1.0) / (m_padHeight - 2);
			if (m_colorScheme == null) {
				// Interior pixel (i, j) sits at row j+m_sp and column i+m_sp of the bordered
				// buffer.
				m_pix.m_data[(j+m_sp)*(m_padWidth+2*m_sp)+i+m_sp] = Color.white.getRGB();
			} else if (y > stateLevel) {
				// Key cell under column i; with 6 keys, i=639 gives 6.009 → 6, which the next line
				// clamps to 5.
				int index = (int) (numKeys * x);
				if (index == numKeys) index--;
				// State band legend: active keys are red (current) or white, turning orange or
				// yellow when split; inactive keys are dark red (current) or black.
				if (m_colorScheme.keyIsActive(index)) {
					if (index == m_currentIndex) {
						if (m_colorScheme.keyIsSplit(index)) {
							m_pix.m_data[(j+m_sp)*(m_padWidth+2*m_sp)+i+m_sp] = Color.orange.getRGB();
						} else {
							m_pix.m_data[(j+m_sp)*(m_padWidth+2*m_sp)+i+m_sp] = Color.red.getRGB();
						}
					} else {
						if (m_colorScheme.keyIsSplit(index)) {
							m_pix.m_data[(j+m_sp)*(m_padWidth+2*m_sp)+i+m_sp] = Color.yellow.getRGB();
						} else {
							m_pix.m_data[(j+m_sp)*(m_padWidth+2*m_sp)+i+m_sp] = Color.white.getRGB();
						}
					}
				} else {
					if (index == m_currentIndex) {
						m_pix.m_data[(j+m_sp)*(m_padWidth+2*m_sp)+i+m_sp] = (new Color(63,0,0)).getRGB();
					} else {
						m_pix.m_data[(j+m_sp)*(m_padWidth+2*m_sp)+i+m_sp] = Color.black.getRGB();
					}
				}
			} else if (y > colorPadLevel) {
				int index = (int) (numKeys * x);
				// Splits each key cell in halves: the left half shows the lower key color and the
				// right half the upper one.
				int subIndex = ((int) (2 * numKeys * x)) % 2; 
				// Only the overshooting right edge reaches numKeys; it is drawn as the right half
				// of the last key.
				if (index == numKeys) {
					index--;
					subIndex = 1;
				}
				if (subIndex == 0) {
					m_pix.m_data[(j+m_sp)*(m_padWidth+2*m_sp)+i+m_sp] = m_colorScheme.getLowerKeyColor(index).getRGB();
				} else {
					m_pix.m_data[(j+m_sp)*(m_padWidth+2*m_sp)+i+m_sp] = m_colorScheme.getUpperKeyColor(index).getRGB();
				}
			} else {
// Color bar
				int index = (int) (numKeys * x);
				int subIndex = ((int) (2 * numKeys * x)) % 2; 
				if (index == numKeys) {
					index--;
					subIndex = 1;
				}
				// The outer half-cells hold the end colors flat, because the mapping below would
				// give values outside 0..1 there.
				if (index == 0 && subIndex == 0) {
					m_pix.m_data[(j+m_sp)*(m_padWidth+2*m_sp)+i+m_sp] = m_colorScheme.getLowerKeyColor(0).getRGB();
				} else if (index == numKeys-1 && subIndex == 1) {
					m_pix.m_data[(j+m_sp)*(m_padWidth+2*m_sp)+i+m_sp] = m_colorScheme.getUpperKeyColor(numKeys-1).getRGB();
				} else {
					// Maps key centers to 0 and 1: with 6 keys, x=1/12 gives (1/12-1/12)*6/5 = 0
					// and x=11/12 gives (10/12)*(6/5) = 1, so each key's color sits under the
					// middle of its cell.
					m_pix.m_data[(j+m_sp)*(m_padWidth+2*m_sp)+i+m_sp] = m_colorScheme.colorFromNormalizedValue((x - 1.0 / (2 *numKeys)) * (numKeys / (numKeys - 1.0)));
				}
			}
		}
	}

	// overdraw border
	for (int i = 0; i < m_padWidth+2*m_sp; i++) {
		// Top rows are green and bottom rows yellow; the column loop below runs afterwards and
		// sets the corners.
		for (int j = 0; j < m_sp; j++) {		// Upper and Lower Rows.
			m_pix.m_data[j*(m_padWidth+2*m_sp)+i] 						= Color.green.getRGB();
			m_pix.m_data[(m_padHeight+2*m_sp-1-j)*(m_padWidth+2*m_sp)+i] = Color.yellow.getRGB();
		}
	}
	for (int i = 0; i < m_sp; i++) {
		for (int j = 0; j < m_padHeight+2*m_sp; j++) {		// Left and Right columns.
			m_pix.m_data[j*(m_padWidth+2*m_sp)+i] 								= Color.green.getRGB();
			m_pix.m_data[j*(m_padWidth+2*m_sp)+m_padWidth+2*m_sp-1-i] 			= Color.yellow.getRGB();
		}
	}
}
/////////////////////////////////////////////////////////////////////////
//	setParent
//	Set reference to the color scheme and show its settings.
/////////////////////////////////////////////////////////////////////////
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// Throws ClassCastException if the parent is not a PuCSCustomColorBar1d.
	m_colorScheme = (PuCSCustomColorBar1d) parent;
	m_tNumKeys.setText(""+m_colorScheme.getNumKeys());
	// Shows key 0 in every key widget.
	m_tCurrentKey.setText("0");
	m_cActive.setState(m_colorScheme.keyIsActive(0));
	m_cSplit.setState(m_colorScheme.keyIsSplit(0));
	m_cUpperColor.setColor(m_colorScheme.getUpperKeyColor(0));
	m_cLowerColor.setColor(m_colorScheme.getLowerKeyColor(0));
	double min = m_colorScheme.getMinimum();
	double max = m_colorScheme.getMaximum();
	m_minValue.setValue(min);
	m_maxValue.setValue(max);
	m_numTeeth.setValue(m_colorScheme.getNumTeeth());
	m_slope.setValue(m_colorScheme.getToothSlope());
	
	m_tFileName.setText(m_colorScheme.m_fullKeyColorFileName);
	
	// Fills the buffer again; the displayed image only shows it after a later newPixels call.
	paintBar();
	validate();
}
/////////////////////////////////////////////////////////////////////////
//	mousePressed
//	Selects the key under the mouse on the color pad.
/////////////////////////////////////////////////////////////////////////
public void mousePressed(MouseEvent e) {
	Object o1 = e.getSource();
	if (o1 == m_padPanel) {	// Mouse on color pad.
		// Removes the border offset before using the same width-2 scale as paintBar, so a click
		// lands on the key drawn under it.
		double x = ((double) (e.getX()-m_sp)) / (m_padWidth - 2);
		int numKeys = 2;
		if (m_colorScheme != null) {
			numKeys	= m_colorScheme.getNumKeys();
		}
		// Clamps to 0..numKeys-1, so presses or drags left of or past the pad pick the first or
		// last key; with 6 keys, pixel 322 gives 320/638*6 ≈ 3.01 → key 3.
		m_currentIndex = Math.max(0, Math.min((int) (numKeys * x),numKeys-1));
		m_tCurrentKey.setText(""+m_currentIndex);
		m_cActive.setState(m_colorScheme.keyIsActive(m_currentIndex));
		m_cSplit.setState(m_colorScheme.keyIsSplit(m_currentIndex));
		m_cUpperColor.setColor(m_colorScheme.getUpperKeyColor(m_currentIndex));
		m_cLowerColor.setColor(m_colorScheme.getLowerKeyColor(m_currentIndex));

		paintBar();
		// paintBar only writes m_pix; newPixels sends the changed buffer to the image, and the
		// repaints show it.
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
	}
}
/////////////////////////////////////////////////////////////////////////
//	mouseEntered
/////////////////////////////////////////////////////////////////////////
public void mouseEntered(MouseEvent e) {
}
/////////////////////////////////////////////////////////////////////////
//	mouseExited
/////////////////////////////////////////////////////////////////////////
public void mouseExited(MouseEvent e) {
}
/////////////////////////////////////////////////////////////////////////
//	mouseClicked
/////////////////////////////////////////////////////////////////////////
public void mouseClicked(MouseEvent e) {
}
/////////////////////////////////////////////////////////////////////////
//	mouseDragged
/////////////////////////////////////////////////////////////////////////
public void mouseDragged (MouseEvent e) {
	// Dragging keeps selecting keys as the pointer moves, since each drag event goes through the
	// press logic.
	mousePressed(e);	// We don't respond differently to drag and press events
}
/////////////////////////////////////////////////////////////////////////
//	mouseMoved
/////////////////////////////////////////////////////////////////////////
public void mouseMoved (MouseEvent e) {
}
/////////////////////////////////////////////////////////////////////////
//	mouseReleased
/////////////////////////////////////////////////////////////////////////
public void mouseReleased(MouseEvent e) {
}
//////////////////////////////////////////////////////////////////////////////
//	update.
//	Manages update events and passes them up to GUI parent.
//	input:		source and info object
//	output:		--
//////////////////////////////////////////////////////////////////////////////
public boolean update(Object event) {
	// Editing a color marks an inactive key active first, so the new color shows in the bar.
	if (event == m_cUpperColor) {
		if (!m_cActive.getState()) {
			m_colorScheme.setKeyActive(m_currentIndex, true);
			m_cActive.setState(true);
		}
		m_colorScheme.setUpperKeyColor(m_currentIndex, m_cUpperColor.getColor());
		// If the key is not split, the lower color follows the upper one, in the scheme and in the
		// lower inspector.
		if (!m_cSplit.getState()) {
			m_colorScheme.setLowerKeyColor(m_currentIndex, m_cUpperColor.getColor());
			if (m_cLowerColor.getColor() != m_cUpperColor.getColor())
				m_cLowerColor.setColor(m_cUpperColor.getColor());

		}
		paintBar();
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
		// Passes the scheme to its own update so whatever listens to the scheme sees the change.
		m_colorScheme.update(m_colorScheme);

		return true;
	} else if (event == m_cLowerColor) {
		if (!m_cActive.getState()) {
			m_colorScheme.setKeyActive(m_currentIndex, true);
			m_cActive.setState(true);
		}
		m_colorScheme.setLowerKeyColor(m_currentIndex, m_cLowerColor.getColor());
		// Mirror of the upper branch: if the key is not split, the upper color follows the lower
		// one.
		if (!m_cSplit.getState()) {
			m_colorScheme.setUpperKeyColor(m_currentIndex, m_cLowerColor.getColor());
			if (m_cUpperColor.getColor() != m_cLowerColor.getColor())
				m_cUpperColor.setColor(m_cLowerColor.getColor());
		}
		paintBar();
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
		m_colorScheme.update(m_colorScheme);

		return true;
	} else if(event == m_numTeeth) {
		int numTeeth = m_numTeeth.getValue();
		// Values below 1 are consumed (return true) without touching the scheme.
		if (numTeeth < 1)
			return true;
		m_colorScheme.setNumTeeth(numTeeth);
		paintBar();
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
		m_colorScheme.update(m_colorScheme);

		return true;
	} else if(event == m_slope) {
		m_colorScheme.setToothSlope(m_slope.getValue());
		paintBar();
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
		m_colorScheme.update(m_colorScheme);

		return true;
	} else if (event == m_minValue) {
		m_colorScheme.setMinimum(m_minValue.getValue());
		paintBar();
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
		m_colorScheme.update(m_colorScheme);

		return true;
	} else if (event == m_maxValue) {
		m_colorScheme.setMaximum(m_maxValue.getValue());
		paintBar();
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
		m_colorScheme.update(m_colorScheme);

		return true;
	} else {
// Default case
		return super.update(event);
	}
}
//////////////////////////////////////////////////////////////////////////////
//	itemStateChanged.
//	Manages item events and reduce them to update calls.
//	input:		source and event
//	output:		--
//////////////////////////////////////////////////////////////////////////////
public void itemStateChanged(ItemEvent e) {
	Object o = e.getSource();
	// Only the Active checkbox is handled here; the Split box is read when a color is edited.
	if (o == m_cActive) {
		m_colorScheme.setKeyActive(m_currentIndex, m_cActive.getState());
		paintBar();
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
		m_colorScheme.update(m_colorScheme);
	}
}
//////////////////////////////////////////////////////////////////////////////
//	actionPerformed.
//	Manages action events and reduce them to update calls.
//	input:		source and event
//	output:		--
//////////////////////////////////////////////////////////////////////////////
public void actionPerformed(ActionEvent e) {
	Object o = e.getSource();
	
	if (o == m_tNumKeys) {
		// The field must parse as an integer; Integer.valueOf throws NumberFormatException on
		// other text and nothing here catches it.
		int num = Integer.valueOf(m_tNumKeys.getText()).intValue();
		// Resets the selection before the key count changes, so it never points past the last key.
		if (m_currentIndex > num-1) {
			m_currentIndex = 0;
			m_tCurrentKey.setText("0");
		}
		// Counts of 1 or less are ignored, but the pad is still repainted and the scheme still
		// notified.
		if (num > 1)
			m_colorScheme.setNumKeys(num);
		paintBar();
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
		m_colorScheme.update(m_colorScheme);
		
	} else if (o == m_tCurrentKey) {
		int index = Integer.valueOf(m_tCurrentKey.getText()).intValue();
		// Indices outside 0..numKeys-1 are silently ignored and the field keeps the typed text.
		if (index < 0 || index > m_colorScheme.getNumKeys()-1)
			return;
		m_currentIndex = index;
		
		m_cSplit.setState(m_colorScheme.keyIsSplit(index));
		m_cActive.setState(m_colorScheme.keyIsActive(index));
		m_cUpperColor.setColor(m_colorScheme.getUpperKeyColor(index));
		m_cLowerColor.setColor(m_colorScheme.getLowerKeyColor(index));

		paintBar();
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
		
	} else if(o == m_bSave) {
		// The scheme reads its file name from this field on every save and load, so edits to the
		// field take effect only here.
		m_colorScheme.m_fullKeyColorFileName = m_tFileName.getText();
		m_colorScheme.storeKeyColors();
	} else if(o == m_bLoad) {
		m_colorScheme.m_fullKeyColorFileName = m_tFileName.getText();
		m_colorScheme.loadKeyColors();
		// Loading may change the key count, so the count field is refreshed from the scheme.
		m_tNumKeys.setText(""+m_colorScheme.getNumKeys());
		paintBar();
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
		m_colorScheme.update(m_colorScheme);

	} else if(o == m_bRefine) {
		m_colorScheme.refine();

		// The scheme is notified before the pad is repainted here, in the opposite order to the
		// color handlers.
		m_colorScheme.update(m_colorScheme);
		m_tNumKeys.setText(""+m_colorScheme.getNumKeys());
		paintBar();
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
	} else if(o == m_bResample) {
		m_colorScheme.resample();
		m_colorScheme.update(m_colorScheme);
		paintBar();
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
	} else if(o == m_bRemoveInactive) {
		m_colorScheme.removeInactiveKeys();
		m_colorScheme.update(m_colorScheme);
		m_tNumKeys.setText(""+m_colorScheme.getNumKeys());
		// After removal the selection is clamped to the last remaining key, or 0 if none remain,
		// and the key widgets reload from that key.
		if (m_currentIndex > m_colorScheme.getNumKeys()-1) {
			m_currentIndex = Math.max(0, m_colorScheme.getNumKeys()-1);
			m_tCurrentKey.setText(""+m_currentIndex);
			m_cActive.setState(m_colorScheme.keyIsActive(m_currentIndex));
			m_cSplit.setState(m_colorScheme.keyIsSplit(m_currentIndex));
			m_cUpperColor.setColor(m_colorScheme.getUpperKeyColor(m_currentIndex));
			m_cLowerColor.setColor(m_colorScheme.getLowerKeyColor(m_currentIndex));
		}
		paintBar();
		m_mis.newPixels();
		this.m_padPanel.repaint();
		this.repaint();
	} else if (o == m_bPrintColDiff) {
		m_colorScheme.printColorDistances();
	}
}
}
