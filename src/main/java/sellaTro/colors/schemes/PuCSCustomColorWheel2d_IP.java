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
import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.vecmath.PiVector;

/**
 * Enables interactive modification of color scheme.
 */
public class PuCSCustomColorWheel2d_IP extends PsPanel 
	implements MouseListener, MouseMotionListener, ItemListener, ActionListener {

    /** * Color scheme of application. */
    protected PuCSCustomColorWheel2d m_colorScheme;

    /**	UI for number of key colors. */
    private TextField 	m_tNumKeys;

    /** 	UI for index of the current color key. */
    private TextField 	m_tCurrentKey;

    /** 	UI for key split status (same or different upper/lower colors) */
    private Checkbox 	m_cSplit;

    /** 	UI for key active status. */
    private Checkbox 	m_cActive;

    /**	UI for selecting upper key colors */
    private PdColor 	m_cUpperColor;

    /**	UI for selecting lower key colors */
    private PdColor 	m_cLowerColor;

    /**	UI for offseting the color key locations */
    private PuDouble 	m_angleOffset;

    /** 	UI for number of "teeth" in the ring. */
    private PuInteger 	m_numTeeth;

    /**	UI for slope of colors. */
    private PuDouble 	m_slope;

    /** 	UI for offset within color ring. */
    private PuDouble 	m_intervalOffset;

    /**	UI to input file name for keycolors. */
    private TextField	m_tFileName;

    /**	UI to load key colors. */
    private Button		m_bLoad;

    /**	UI to save key colors. */
    private Button		m_bSave;

    // display parameters
    
    /**	Width of color image in pixels.*/
    protected final int 	m_padWidth = 640;
    
    /**	Height of color image in pixels.*/
    protected final int 	m_padHeight = 640;

    /** Inner radius of the key state ring, relative to the disc radius. */
    private final double stateRadius = 0.90;

    /**	Inner radius of the key color ring, relative to the disc radius. */
    private final double colorPadRadius = 0.80;

    /**	Radius of inner gray circle. */
    private final double centerRadius = 0.25;

    /** 	Array of pixels defining image of color pad. */
    protected PiVector			m_pix;
    
    /**	MemoryImageSource corresponding to m_pix. */
    protected MemoryImageSource m_mis;

    /** Panel which displays the m_mis image. */
    protected PsPanel 			m_padPanel;

    /**
     * Width in pixels of the border drawn on each side of the disc; the image is 640 + 2*2 = 644
     * pixels square.
     */
    private static int m_sp = 2;// space.

    /**	Index of color currently selected for editing. */
    private int m_currentIndex = 0;

    /**
     * Construct an object for modifying the interior colors
     */
    public PuCSCustomColorWheel2d_IP() {
        // Initialize the basic components of the panel
        setLayout(new BorderLayout());
        setInsetSize(8);
        // Add it to parent.
        Panel pPadCont = new Panel(new FlowLayout());
        // Image containing disc.
        m_padPanel = new PsPanel();
        m_padPanel.setInsetSize(2);
        m_padPanel.setPreferredSize(m_padWidth + 2 * m_sp, m_padHeight + 2 * m_sp);
        m_padPanel.setBorderType(2);
        // One int per pixel of the padded 644 x 644 image, 414736 entries, row by row.
        m_pix = new PiVector((m_padWidth + 2 * m_sp) * (m_padHeight + 2 * m_sp));
        // Runs before m_colorScheme is set, so this fills the initial white square and border.
        paintWheel();
        // The image reads m_pix.m_data directly, with a scanline length equal to the padded width,
        // so later writes to the array reach the image once newPixels is called.
        m_mis = new MemoryImageSource(m_padWidth + 2 * m_sp, m_padHeight + 2 * m_sp, m_pix.m_data, 0,
        		m_padWidth + 2 * m_sp);
        // Animated mode is what makes later newPixels calls resend the array; without it the panel
        // would keep showing the first picture.
        m_mis.setAnimated(true);
        m_padPanel.setImage(PsConfig.getFrame().createImage(m_mis));
        m_padPanel.addMouseListener(this);
        m_padPanel.addMouseMotionListener(this);
        m_padPanel.validate();
        pPadCont.add(m_padPanel);
        add(pPadCont, BorderLayout.WEST);

        PsPanel pControl = new PsPanel(new PsStackLayout(5));
        pControl.setInsetSize(5);

        //TextField inputs.
        pControl.addTitle(PsConfig.getMessage(true, 54000, "Key Colors"));
        // Two rows of label and text field.
        PsPanel pTF = new PsPanel(new GridLayout(2, 2));
        pTF.add(new Label("Number of keys"));
        m_tNumKeys = new TextField(8);
        m_tNumKeys.addActionListener(this);
        pTF.add(m_tNumKeys);
        pTF.add(new Label("Current key"));
        m_tCurrentKey = new TextField(8);
        m_tCurrentKey.addActionListener(this);
        pTF.add(m_tCurrentKey);
        pControl.add(pTF);
        
        // One piece of color picker
        PsPanel pColor = new PsPanel(new GridLayout(4, 1));

        PsPanel pCheck = new PsPanel(new GridLayout(1, 2));
        m_cActive = new Checkbox("Active", false);
        m_cActive.addItemListener(this);
        pCheck.add(m_cActive);
        m_cSplit = new Checkbox("Split colors", false);
        // No item listener here; the split state is read only when a color picker changes.
        pCheck.add(m_cSplit);
        pColor.add(pCheck);

        // Upper key color
        m_cUpperColor = new PdColor("Upper Color", this);
        pColor.add(m_cUpperColor.newInspector("_IP"));
        // Lower key color
        m_cLowerColor = new PdColor("Lower Color", this);
        pColor.add(m_cLowerColor.newInspector("_IP"));
        // Angular offset of the color keys.
        m_angleOffset = new PuDouble("Angle offset", this);
        m_angleOffset.setDefValue(0);
        // The offset is in turns and is added to each pixel angle, so -1..1 spans a full turn each
        // way; 0.25 shifts the keys a quarter turn.
        m_angleOffset.setDefBounds(-1, 1, .1, 1);
        m_angleOffset.setValue(0);
        m_angleOffset.init();
        pColor.add(m_angleOffset.newInspector("_IP"));
        pControl.add(pColor);
        
        // Divider line.
        pControl.addLine(1);

        // More slider bars. First one sets the number of colored cells in the ring.
        Panel sliderPanel = new Panel(new GridLayout(3, 1));
        m_numTeeth = new PuInteger("Number of Levels", this);
        m_numTeeth.setDefValue(48);
        // Ring cells from 1 to 256, 48 by default.
        m_numTeeth.setDefBounds(1, 256, 1, 12);
        m_numTeeth.setValue(48);
        m_numTeeth.init();
        sliderPanel.add(m_numTeeth.newInspector("_IP"));
        
        // Slope of teeth within the ring.
        m_slope = new PuDouble("Slope in ietervals", this);
        m_slope.setDefValue(-1);
        m_slope.setDefBounds(-3, 3, .1, 1);
        m_slope.setValue(-1);
        m_slope.init();
        sliderPanel.add(m_slope.newInspector("_IP"));
        
        // Offset of teeth within the ring.
        m_intervalOffset = new PuDouble("Interval offset", this);
        m_intervalOffset.setDefValue(0);
        m_intervalOffset.setDefBounds(-1, 1, .1, 1);
        m_intervalOffset.setValue(0);
        m_intervalOffset.init();
        sliderPanel.add(m_intervalOffset.newInspector("_IP"));
        pControl.add(sliderPanel);
        
        // Divider
        pControl.addLine(1);

        // File name field and load/save buttons at the bottom.
        Panel filePanel = new Panel(new GridLayout(2, 1));
        m_tFileName = new TextField(40);
        // Placeholder until setParent fills in the scheme's file name.
        m_tFileName.setText("---");
        filePanel.add(m_tFileName);
        Panel bp = new Panel(new FlowLayout());
        m_bSave = new Button("Save");
        m_bSave.addActionListener(this);
        bp.add(m_bSave);
        m_bLoad = new Button("Load");
        m_bLoad.addActionListener(this);
        bp.add(m_bLoad);
        filePanel.add(bp);
        pControl.add(filePanel);

        add(pControl, BorderLayout.CENTER);
        validate();
        // init runs only for this exact class, so a subclass can finish its own construction
        // before calling init.
        if (getClass() == PuCSCustomColorWheel2d_IP.class)
            init();
    }

    /**
     * Create the color scheme image from parameters specified by the scheme.
     * Pixel array m_pix is filled with a disc. Image with border drawn leaving pad-pixel
     * space around it.
     */
    private void paintWheel() {
        // Retrieve the basic parameters.
        int numKeys = 6;
        // Six keys and zero offset are used only while no scheme is set, as during construction.
        double angleOffset = 0.0;
        if (m_colorScheme != null) {
            numKeys = m_colorScheme.getNumKeys();
            angleOffset = m_colorScheme.getAngleOffset();
        }
            
        // Paint each pixel one by one.
        PuComplex z = new PuComplex();
        for (int i = 0; i < m_padWidth; i++) {
            // Maps column i to the real part with the axis reversed: i=0 gives 1.0, i=319 gives
            // 0.0 and i=639 gives about -1.003. So the centre sits at column 319, and pixels right
            // of it have a negative real part.
            z.re = (double) (-i * 2.0 / (m_padWidth - 2) + 1.0);
            for (int j = 0; j < m_padHeight; j++) {
                // Row j maps the same way without reversal: j=0 gives -1.0 and j=319 gives 0.0, so
                // the imaginary part grows downward.
                z.im = (double) (j * 2.0 / (m_padHeight - 2) - 1.0);
                double radius = z.abs();
                // arg lies in (-pi, pi], so this angle is in turns within (-0.5, 0.5]. After the
                // offset is added, the loops wrap it into [0, 1]; exactly 1 can remain, and the
                // modulo below maps it to key 0.
                double angle = z.arg() / (2 * Math.PI);
                angle += angleOffset;
                while (angle < 0)
                    angle++;
                while (angle > 1)
                    angle--;
                
                // White without a scheme, black outside the circle.
                if (m_colorScheme == null) {
                    // Without a scheme the whole square is white, with no disc, rings or black
                    // corners.
                    m_pix.m_data[(j + m_sp) * (m_padWidth + 2 * m_sp) + i + m_sp] = Color.white.getRGB();
                }
                else {
                    // Radius tests run from the outside in, so each ring only claims what earlier
                    // tests left: beyond 1 black, above 0.9 key state, above 0.8 key colors, below
                    // 0.25 gray, and the rest from the scheme.
                    if (radius > 1.0) {
                        m_pix.m_data[(j + m_sp) * (m_padWidth + 2 * m_sp) + i + m_sp] = Color.black.getRGB();
                    }
                    // Outer thin ring showing the state of each key.
                    else if (radius > stateRadius) {
                        // Rounds to the nearest key, with key k centred at angle k/numKeys. With
                        // numKeys=6, angle 0.25 gives (int)2.0 = 2 and angle 0.95 gives (int)6.2 =
                        // 6, which wraps to key 0. numKeys must be positive or the modulo throws.
                        int index = ((int) ((numKeys) * angle + 0.5)) % numKeys;
                        // State ring legend: active keys are white, or yellow when split; the
                        // selected key is red, or orange when split. Inactive keys are black, and
                        // the selected one dark red.
                        if (m_colorScheme.keyIsActive(index)) {
                            if (index == m_currentIndex) {
                                if (m_colorScheme.keyIsSplit(index))
                                    m_pix.m_data[(j + m_sp) * (m_padWidth + 2 * m_sp) + i + m_sp] = Color.orange
                                            .getRGB();
                                else
                                    m_pix.m_data[(j + m_sp) * (m_padWidth + 2 * m_sp) + i + m_sp] = Color.red.getRGB();
                            } else {
                                if (m_colorScheme.keyIsSplit(index))
                                    m_pix.m_data[(j + m_sp) * (m_padWidth + 2 * m_sp) + i + m_sp] = Color.yellow
                                            .getRGB();
                                else
                                    m_pix.m_data[(j + m_sp) * (m_padWidth + 2 * m_sp) + i + m_sp] = Color.white
                                            .getRGB();
                            }
                        } else {
                            if (index == m_currentIndex)
                                m_pix.m_data[(j + m_sp) * (m_padWidth + 2 * m_sp) + i + m_sp] = new Color(63, 0, 0)
                                        .getRGB();
                            else
                                m_pix.m_data[(j + m_sp) * (m_padWidth + 2 * m_sp) + i + m_sp] = Color.black.getRGB();
                        }
                    }
                    // Key color ring: lower and upper key colors alternate by angle.
                    else if (radius > colorPadRadius) {
                        int index = (((int) (numKeys * angle + 0.5)) % numKeys);
                        // Splits each key's sector at its centre. The half before angle k/numKeys
                        // has an odd subIndex and shows the lower color; the half after shows the
                        // upper one. With numKeys=6, angle 0.1 gives 1.2, so the lower color of
                        // key 1, and angle 0.2 gives 2.4, so the upper color of key 1.
                        int subIndex = (((int) (2 * numKeys * angle)) % 2);
                        if (subIndex == 1)
                            m_pix.m_data[(j + m_sp) * (m_padWidth + 2 * m_sp) + i + m_sp] = m_colorScheme
                                    .getLowerKeyColor(index).getRGB();
                        else
                            m_pix.m_data[(j + m_sp) * (m_padWidth + 2 * m_sp) + i + m_sp] = m_colorScheme
                                    .getUpperKeyColor(index).getRGB();
                    }
                    // Inner circle region is gray.
                    else if (radius < centerRadius) {
                        m_pix.m_data[(j + m_sp) * (m_padWidth + 2 * m_sp) + i + m_sp] = Color.gray.getRGB();
                    }
                    // The remaining region: fills in the colors with an angle-based divisions.
                    else {
                        // The colorFromAngle result is stored directly as a packed pixel, unlike
                        // the other branches, which convert a Color with getRGB.
                        m_pix.m_data[(j + m_sp) * (m_padWidth + 2 * m_sp) + i + m_sp] = m_colorScheme.colorFromAngle(
                                angle);
                    }
                }
            }
        }
        // Draw the rectangular border after the sub-rectangle is filled in.
        for (int i = 0; i < m_padWidth + 2 * m_sp; i++) {
            for (int j = 0; j < m_sp; j++) {
                m_pix.m_data[j * (m_padWidth + 2 * m_sp) + i] = Color.green.getRGB();
                m_pix.m_data[(m_padWidth + 2 * m_sp - 1 - j) * (m_padWidth + 2 * m_sp) + i] = Color.yellow.getRGB();
            }
        }
        // Left m_sp columns green and right m_sp columns yellow, over the full padded height.
        for (int i = 0; i < m_sp; i++) {
            for (int j = 0; j < m_padWidth + 2 * m_sp; j++) {
                m_pix.m_data[j * (m_padWidth + 2 * m_sp) + i] = Color.green.getRGB();
                m_pix.m_data[j * (m_padWidth + 2 * m_sp) + (m_padWidth + 2 * m_sp - 1 - i)] = Color.yellow.getRGB();
            }
        }
    }

    ///////////////////////// Panel function choices.
    
    /**
     * Set the corresponding color scheme to the input panel 'parent'
     * @param parent Panel interface against which to set color scheme
     */
    public void setParent(PsUpdateIf parent) {
        // Set Color Scheme of Panel.
        super.setParent(parent);
        // parent must be a PuCSCustomColorWheel2d; any other type throws ClassCastException here.
        m_colorScheme = (PuCSCustomColorWheel2d) parent;
        // Set the UI parameters.
        m_tNumKeys.setText(new StringBuilder().append(m_colorScheme.getNumKeys()).toString());
        // Key 0's state and colors are loaded into the controls below to match this text.
        m_tCurrentKey.setText("0");
        m_cActive.setState(m_colorScheme.keyIsActive(0));
        m_cSplit.setState(m_colorScheme.keyIsSplit(0));
        m_cUpperColor.setColor(m_colorScheme.getUpperKeyColor(0));
        m_cLowerColor.setColor(m_colorScheme.getLowerKeyColor(0));
        m_angleOffset.setValue(m_colorScheme.getAngleOffset());
        m_numTeeth.setValue(m_colorScheme.getNumTeeth());
        m_slope.setValue(m_colorScheme.getToothSlope());
        m_intervalOffset.setValue(m_colorScheme.getToothOffset());
        m_tFileName.setText(m_colorScheme.m_fullKeyColorFileName);
        // Set the image
        paintWheel();
        validate();
    }

    // Color selection.
    /**
     * Listens when user clicks or presses mouse over the color picker.
     */
    public void mousePressed(MouseEvent e) {
        Object usedObject = e.getSource();
        if (usedObject == m_padPanel) {
            // Selection within the color wheel itself.
            // Gives position of mouse in coordinates centered about color scheme.
            PuComplex z = new PuComplex(-(e.getX() - m_sp) * 2.0 / (m_padWidth - 2) + 1.0,
                    (e.getY() - m_sp) * 2.0 / (m_padHeight - 2) - 1.0);
            double angle = z.arg() / (2 * Math.PI);
            angle += m_colorScheme.getAngleOffset();
            while (angle < 0)
                angle++;
            while (angle > 1)
                angle--;
            int numKeys = 2;
            if (m_colorScheme != null)
                numKeys = m_colorScheme.getNumKeys();
            // Same rounding as the state ring, so the highlighted key is the one clicked.
            m_currentIndex = (((int) (numKeys * angle + 0.5)) % numKeys);
            m_tCurrentKey.setText(new StringBuilder().append(m_currentIndex).toString());
            // Set boolean selections in UI.
            m_cActive.setState(m_colorScheme.keyIsActive(m_currentIndex));
            m_cSplit.setState(m_colorScheme.keyIsSplit(m_currentIndex));
            // Update color pickers as well.
            m_cUpperColor.setColor(m_colorScheme.getUpperKeyColor(m_currentIndex));
            m_cLowerColor.setColor(m_colorScheme.getLowerKeyColor(m_currentIndex));
            // Paint the wheel here.
            paintWheel();
            // paintWheel only writes the array; this pushes it into the image before the panel
            // repaints.
            m_mis.newPixels();
            // Repaint the visible image.
            m_padPanel.repaint();
            repaint();
            return;
        }
    }

    /** 
     * Required ML function.
     */
    public void mouseMoved(MouseEvent e) {
    }

    /** 
     * Required ML function. 
     */
    public void mouseExited(MouseEvent e) {
    }
    
    /** 
     * Required ML function. 
     */
    public void mouseEntered(MouseEvent e) {
    }

    /** 
     * Required ML function. 
     */
    public void mouseClicked(MouseEvent e) {
    }

    /** 
     * Required ML function. 
     */
    public void mouseDragged(MouseEvent e) {
        // Dragging reselects the key under the pointer on every move, repainting the whole wheel
        // each time.
        mousePressed(e);
    }

    /** 
     * Required ML function. 
     */
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Capture changes to UI and store the new parameters.
     * @param event parameter which is updated
     * @return boolean true
     */
    public boolean update(Object event) {
        // Set a color to selected, deselected cell in ring
        if (event == m_cUpperColor) {
            // Editing a color of an inactive key activates it first.
            if (!m_cActive.getState()) {
                m_colorScheme.setKeyActive(m_currentIndex, true);
                m_cActive.setState(true);
            }
            m_colorScheme.setUpperKeyColor(m_currentIndex, m_cUpperColor.getColor());
            // Unsplit keys keep both colors equal, so the lower color and its picker follow the
            // upper one.
            if (!m_cSplit.getState()) {
                m_colorScheme.setLowerKeyColor(m_currentIndex, m_cUpperColor.getColor());
                // Compares Color references, so setColor is skipped only when both pickers hold
                // the same object.
                if (m_cLowerColor.getColor() != m_cUpperColor.getColor())
                    m_cLowerColor.setColor(m_cUpperColor.getColor());
            }
            paintWheel();
            m_mis.newPixels();
            m_padPanel.repaint();
            repaint();
            m_colorScheme.update(m_colorScheme);
            return true;
        }
        else if (event == m_cLowerColor) {
            if (!m_cActive.getState()) {
                m_colorScheme.setKeyActive(m_currentIndex, true);
                m_cActive.setState(true);
            }
            m_colorScheme.setLowerKeyColor(m_currentIndex, m_cLowerColor.getColor());
            // Mirror of the upper-color case: an unsplit key's upper color follows the lower one.
            if (!m_cSplit.getState()) {
                m_colorScheme.setUpperKeyColor(m_currentIndex, m_cLowerColor.getColor());
                if (m_cUpperColor.getColor() != m_cLowerColor.getColor())
                    m_cUpperColor.setColor(m_cLowerColor.getColor());
            }
            paintWheel();
            m_mis.newPixels();
            m_padPanel.repaint();
            repaint();
            m_colorScheme.update(m_colorScheme);
            return true;
        }
        // Change the number of subdivisions of the ring
        else if (event == m_numTeeth) {
            int numTeeth = m_numTeeth.getValue();
            // Counts below 1 are ignored; the slider bounds already keep values in 1..256.
            if (numTeeth < 1)
                return true;
            m_colorScheme.setNumTeeth(numTeeth);
            paintWheel();
            m_mis.newPixels();
            m_padPanel.repaint();
            repaint();
            m_colorScheme.update(m_colorScheme);
            return true;
        }
        // Change the slope of the ring fill
        else if (event == m_slope) {
            m_colorScheme.setToothSlope(m_slope.getValue());
            paintWheel();
            m_mis.newPixels();
            m_padPanel.repaint();
            repaint();
            m_colorScheme.update(m_colorScheme);
            return true;
        }
        else if (event == m_angleOffset) {
            m_colorScheme.setAngleOffset(m_angleOffset.getValue());
            paintWheel();
            m_mis.newPixels();
            m_padPanel.repaint();
            repaint();
            m_colorScheme.update(m_colorScheme);
            return true;
        }
        // Shift the color locations within the interval
        else if (event == m_intervalOffset) {
            m_colorScheme.setToothOffset(m_intervalOffset.getValue());
            paintWheel();
            m_mis.newPixels();
            m_padPanel.repaint();
            repaint();
            m_colorScheme.update(m_colorScheme);
            return true;
        }
        // By default, update using parent object.
        return super.update(event);
    }

    /**
     * Capture actions form configured UI objects (Active/Split Boxes).
     */
    public void itemStateChanged(ItemEvent event) {
        Object usedObject = event.getSource();
        // Click on active box will activate/deactivate current key.
        if (usedObject == m_cActive) {
            // Toggling activity is written to the scheme and redrawn at once.
            m_colorScheme.setKeyActive(m_currentIndex, m_cActive.getState());
            paintWheel();
            m_mis.newPixels();
            m_padPanel.repaint();
            repaint();
            m_colorScheme.update(m_colorScheme);
        }
    }

    /**
     * Capture actions from UI (TextFields and Buttons).
     */
    public void actionPerformed(ActionEvent event) {
        Object usedObject = event.getSource();
        // Entering the number of keys changes the key count. If the current index
        // is out of bounds for the new count, it is reset to zero.
        if (usedObject == m_tNumKeys) {
            // Non-numeric text throws NumberFormatException out of this handler, leaving the
            // scheme unchanged.
            int num = Integer.valueOf(m_tNumKeys.getText());
            // The selection is reset even when the count is rejected below: entering 1 with key 3
            // selected moves the selection to key 0 and keeps the old count.
            if (m_currentIndex > num - 1) {
                m_currentIndex = 0;
                m_tCurrentKey.setText("0");
            }
            // Counts of 0 or 1 are ignored, so this field never sets fewer than two keys.
            if (num > 1)
                m_colorScheme.setNumKeys(num);
            paintWheel();
            m_mis.newPixels();
            m_padPanel.repaint();
            repaint();
            m_colorScheme.update(m_colorScheme);
        }
        // Entering an index in the text field selects a different key.
        else if (usedObject == m_tCurrentKey) {
            int index = Integer.valueOf(m_tCurrentKey.getText());
            // Indices outside 0..numKeys-1 are ignored without feedback, and the field keeps the
            // typed text.
            if (index < 0 || index > m_colorScheme.getNumKeys() - 1)
                return;
            m_currentIndex = index;
            m_cSplit.setState(m_colorScheme.keyIsSplit(index));
            m_cActive.setState(m_colorScheme.keyIsActive(index));
            m_cUpperColor.setColor(m_colorScheme.getUpperKeyColor(index));
            m_cLowerColor.setColor(m_colorScheme.getLowerKeyColor(index));
            // Paint the wheel here.
            paintWheel();
            m_mis.newPixels();
            // Repaint the visible image.
            m_padPanel.repaint();
            // No scheme update here, since selecting a key changes only this panel.
            repaint();
        }
        // Click on save button activates writing.
        else if (usedObject == m_bSave) {
            // Save and load both take the file name from the text field and store it on the scheme
            // first.
            m_colorScheme.m_fullKeyColorFileName = m_tFileName.getText();
            m_colorScheme.storeKeyColors();
        }
        // Click load button activates loading.
        else if (usedObject == m_bLoad) {
            m_colorScheme.m_fullKeyColorFileName = m_tFileName.getText();
            m_colorScheme.loadKeyColors();
            paintWheel();
            m_mis.newPixels();
            m_padPanel.repaint();
            repaint();
            m_colorScheme.update(m_colorScheme);
        }
    }
}
