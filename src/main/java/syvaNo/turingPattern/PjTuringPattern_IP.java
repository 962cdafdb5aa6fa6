/*
 * Builds and drives the control panel for a Turing-pattern project: parameter inspectors, generate
 * and continue buttons, five rating buttons, a status area and a 40 by 40 pixel pad. setParent
 * links the panel to its PjTuringPattern, embeds that project's inspectors and listens to three of
 * them, so update() repaints the pad whenever they change. The panel toggles between a parameter
 * mode and a storage (rating) mode through switchToStorage. Generating a pattern calls into the
 * project and then polls its m_threads_running flag. After each parameter change or stored result,
 * paintTriangle rewrites m_pix, newPixels pushes it to the image, and the pad is repainted.
 */
package syvaNo.turingPattern;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.util.concurrent.TimeUnit;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;
import jv.vecmath.PiVector;

public class PjTuringPattern_IP extends PjProject_IP implements
    MouseListener, MouseMotionListener, ActionListener, ItemListener {

  /**
   * When true, the size inspector and the smoothing checkbox are left out of the layout, and the
   * settings grid has three rows instead of four.
   */
  private boolean m_bLangeNacht = true;

  /**
   * Parent module
   */
  protected PjTuringPattern myProject;

  protected Panel m_settingsPanel;
  protected Panel m_settingsPanel2;
  /**
   * The five bStore buttons are enabled only in storage mode and pass the codes 1 to 5 to
   * storeResult.
   */
  protected Button bPlotData, bStoreSpheres1, bStoreTubes1, bStoreSurface, bStoreTubes0, bStoreSpheres0, bContinue  ;

  protected PsPanel size, activator, inhibitor, initial;

  protected Checkbox m_cSmooth, m_cRandom;

  protected Button m_bSetValues, m_bSetBndValues;

  protected TextArea m_statusField;

  /**
   * Pad for drawing and print message
   */
  protected int m_padWidth, m_padHeight;
  /**
   * Pixel buffer of (m_padWidth + 2*m_sp) by (m_padHeight + 2*m_sp) ints, which is 324 by 324 with
   * the defaults; m_mis reads its m_data array directly.
   */
  protected PiVector m_pix;
  protected MemoryImageSource m_mis;
  protected PsPanel m_padPanel;
  /**
   * Width in pixels of the coloured margin drawn around the pad on every side.
   */
  private static int m_sp = 2;

  /**
   * Edge length in screen pixels of one cell of the 40 by 40 grid.
   */
  private int m_pixelSize = 8; // in pixels

  /**
   * Constructor for given module.
   */
  public PjTuringPattern_IP() {
    // Set the title.
    addTitle("Visualization of 3D Turing Pattern");

    m_settingsPanel = new Panel();
    if (m_bLangeNacht)

      m_settingsPanel.setLayout(new GridLayout(3, 1));
    else
      m_settingsPanel.setLayout(new GridLayout(4, 1));
    add(m_settingsPanel);

    Panel configPanel = new Panel();
    configPanel.setLayout(new GridLayout(1, 2));
    m_cSmooth = new Checkbox("Gl\ufffdttung");
    m_cSmooth.setState(true);
    m_cSmooth.addItemListener(this);
    configPanel.add(m_cSmooth);
    // The checkbox and its listener are still created when the panel is hidden, so
    // m_cSmooth.getState() can be read in either layout.
    if (!m_bLangeNacht)
      add(configPanel);

    // and some buttons ...
    Panel setValuePanel = new Panel(new GridLayout(1, 2));
    m_bSetValues = new Button("Max Dist Parameter");
    m_bSetValues.addActionListener(this);
    setValuePanel.add(m_bSetValues);

    m_bSetBndValues = new Button("Max Dist Rand Parameter");
    m_bSetBndValues.addActionListener(this);
    setValuePanel.add(m_bSetBndValues);

    add(setValuePanel);

    m_statusField = new TextArea("", 3, 80, TextArea.SCROLLBARS_NONE);
    add(m_statusField);

    // Intialize the drawing canvas.
    Panel pPadCont = new Panel(new FlowLayout());
    m_padPanel = new PsPanel();
    m_padPanel.setInsetSize(2);
    // 40 cells of 8 pixels give a 320 by 320 drawing area inside the margin.
    m_padWidth = 40 * m_pixelSize;
    m_padHeight = 40 * m_pixelSize;
    m_padPanel.setPreferredSize(m_padWidth + 2 * m_sp, m_padHeight + 2 * m_sp);
    m_padPanel.setBorderType(2);
    m_pix = new PiVector((m_padWidth + 2 * m_sp) * (m_padHeight + 2 * m_sp));
    m_mis = new MemoryImageSource(m_padWidth + 2 * m_sp, m_padHeight + 2 * m_sp, m_pix.m_data, 0,
        m_padWidth + 2 * m_sp);
    // Without animation, newPixels() would not push later changes to m_pix into the image.
    m_mis.setAnimated(true);
    m_padPanel.setImage(PsConfig.getFrame().createImage(m_mis));
    m_padPanel.addMouseListener(this);
    m_padPanel.addMouseMotionListener(this);
    m_padPanel.validate();
    pPadCont.add(m_padPanel);

    add(pPadCont, BorderLayout.WEST);

    Panel labelPanel1 = new Panel(new FlowLayout());
    labelPanel1.add(new Label("1. Parameter w\ufffdhlen"));
    add(labelPanel1);

    m_settingsPanel2 = new Panel();
    m_settingsPanel2.setLayout(new GridLayout(3, 1));
    add(m_settingsPanel2);

    Panel labelPanel2 = new Panel(new FlowLayout());
    labelPanel2.add(new Label("2. Berechnung starten"));
    add(labelPanel2);

    Panel genPanel = new Panel(new GridLayout(1, 2));
    bPlotData = new Button("Muster generieren");
    bPlotData.addActionListener(this);
    genPanel.add(bPlotData);

    bContinue = new Button("Generierung fortsetzen");
    bContinue.addActionListener(this);
    genPanel.add(bContinue);

    add(genPanel);

    Panel labelPanel3 = new Panel(new FlowLayout());
    labelPanel3.add(new Label("3. Ergebnis bewerten"));
    add(labelPanel3);

    Panel decisionPanel = new Panel();
    decisionPanel.setLayout(new GridLayout(1, 5));

    bStoreSpheres1 = new Button("Sph\ufffdren W");
    bStoreSpheres1.addActionListener(this);
    decisionPanel.add(bStoreSpheres1);

    bStoreTubes1 = new Button("R\ufffdhrchen W");
    bStoreTubes1.addActionListener(this);
    decisionPanel.add(bStoreTubes1);

    bStoreSurface = new Button("2D Struktur");
    bStoreSurface.addActionListener(this);
    decisionPanel.add(bStoreSurface);

    bStoreTubes0 = new Button("R\ufffdhrchen G");
    bStoreTubes0.addActionListener(this);
    decisionPanel.add(bStoreTubes0);

    bStoreSpheres0 = new Button("Sph\ufffdren G");
    bStoreSpheres0.addActionListener(this);
    decisionPanel.add(bStoreSpheres0);

    add(decisionPanel);

    // Only the exact class runs init here, so that a subclass can finish its own construction
    // before calling init.
    if (this.getClass() == PjTuringPattern_IP.class)
      init();
  }

  public void init() {
    super.init();
  }

  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    // The parent must be a PjTuringPattern, or the cast throws ClassCastException.
    myProject = (PjTuringPattern) parent;
    myProject.m_turingPatternPanel = this;
    setTitle(myProject.getName());
    // Add all inspectors (info and panel inspectors).
    size = myProject.m_size.getInfoPanel();
    if (!m_bLangeNacht)
      m_settingsPanel.add(size);
    m_settingsPanel.add(myProject.m_not.getInfoPanel());
    m_settingsPanel.add(myProject.m_timeLimit.getInfoPanel());
    m_settingsPanel.add(myProject.m_iteration.getInfoPanel());

    inhibitor = myProject.m_inhibitor.getInfoPanel();
    // Registering as a listener makes changes to these three values reach update(), which redraws
    // the pad.
    myProject.m_inhibitor.addUpdateListener(this);
    m_settingsPanel2.add(inhibitor);
    activator = myProject.m_activator.getInfoPanel();
    myProject.m_activator.addUpdateListener(this);
    m_settingsPanel2.add(activator);
    initial = myProject.m_initial.getInfoPanel();
    myProject.m_initial.addUpdateListener(this);
    m_settingsPanel2.add(initial);

    paintTriangle();
    m_mis.newPixels();
    m_padPanel.repaint();
    repaint();

    // Starts in parameter mode: inspectors and the generate button on, rating buttons off.
    switchToStorage(false);
  }

  public boolean update(Object event) {
    // Returns false without acting until setParent has supplied the project.
    if (myProject == null) {
      PsDebug.warning("missing parent, setParent not called");
      return false;
    } else if ((event == myProject.m_initial) || (event == myProject.m_inhibitor)
        || (event == myProject.m_activator)) {
      paintTriangle();
      m_mis.newPixels();
      m_padPanel.repaint();
      repaint();
      return true;
    } else
      return super.update(event);
  }

  /**
   * Paint status message.
   */
  protected void updateStatus() {
    // The leading empty string forces string concatenation, so a null text shows as "null" rather
    // than throwing.
    String msg = "" + myProject.m_kernelText + "\n" + myProject.m_initialText + "\n"
        + myProject.m_currentText;
    m_statusField.setText(msg);
  }

  /**
   * Implementation of ActionListener interface.
   */
  public void actionPerformed(ActionEvent event) {
    if (myProject == null) {
      return;
    }
    Object source = event.getSource();
    if (source == bPlotData) {
      // Enables continue ahead of time. It is disabled again below if the run ended without
      // hitting the time or iteration limit.
      bPlotData.setEnabled(false);
      bContinue.setEnabled(true);
      myProject.m_bSmoothScalarField = m_cSmooth.getState();
      switchToStorage(true);

      myProject.generatePatternData();
      myProject.plotIsosurface();
      myProject.update(this);

      // Wait until the computation threads have finished.
      while (myProject.m_threads_running ) {
        try {
          TimeUnit.SECONDS.sleep(1);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      
      if (!myProject.m_timeLimitReached && !myProject.m_iterationLimitReached) {
        bContinue.setEnabled(false);
      }

      // For result codes 0 and 6 the result is stored without waiting for the user, and the panel
      // returns to parameter mode. Any other code leaves the rating buttons enabled.
      if (myProject.m_result == 0 || myProject.m_result == 6)
      {
        myProject.storeResult(myProject.m_result);
        switchToStorage(false);
        paintTriangle();
        m_mis.newPixels();
        m_padPanel.repaint();
        repaint();
      }
      return;

    } else if ((source == bContinue) && (myProject.m_timeLimitReached ||myProject.m_iterationLimitReached )) {
      myProject.generatePatternData();
      myProject.plotIsosurface();
      myProject.update(this);

      // Wait until the computation threads have finished.
      while (myProject.m_threads_running ) {
        try {
          TimeUnit.SECONDS.sleep(1);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    
      if (!myProject.m_timeLimitReached && !myProject.m_iterationLimitReached) {
        bContinue.setEnabled(false);
      }

      if (myProject.m_result == 0 || myProject.m_result == 6)
      {
        myProject.storeResult(myProject.m_result);
        switchToStorage(false);
        paintTriangle();
        m_mis.newPixels();
        m_padPanel.repaint();
        repaint();
      }
      return;

    } else if (source == m_bSetValues) {
      if (myProject.m_maxDistParameters == null) {
        return;
      }
      // Stored entries 0 and 1 are cell indices, so 1 is added to get the inhibitor and activator
      // values. Entry 2 is used as stored for the initial value.
      myProject.m_inhibitor.setValue(myProject.m_maxDistParameters[0]+1);
      myProject.m_activator.setValue(myProject.m_maxDistParameters[1]+1);
      myProject.m_initial.setValue(myProject.m_maxDistParameters[2]);
      paintTriangle();
      m_mis.newPixels();
      m_padPanel.repaint();
      repaint();
      return;

    } else if (source == m_bSetBndValues) {
      if (myProject.m_maxDistParametersBnd == null) {
        return;
      }
      myProject.m_inhibitor.setValue(myProject.m_maxDistParametersBnd[0]+1);
      myProject.m_activator.setValue(myProject.m_maxDistParametersBnd[1]+1);
      myProject.m_initial.setValue(myProject.m_maxDistParametersBnd[2]);
      paintTriangle();
      m_mis.newPixels();
      m_padPanel.repaint();
      repaint();
      return;

    } else if (source == bStoreSpheres1) {
      myProject.storeResult(1);
    }

    // These are separate ifs rather than an else chain, but at most one source can match, so at
    // most one code is stored.
    if (source == bStoreTubes1) {
      myProject.storeResult(2);
    }
    if (source == bStoreSurface) {
      myProject.storeResult(3);
    }
    if (source == bStoreTubes0) {
      myProject.storeResult(4);
    }
    if (source == bStoreSpheres0) {
      myProject.storeResult(5);
    }

    switchToStorage(false);
    paintTriangle();
    m_mis.newPixels();
    m_padPanel.repaint();
    repaint();
  }

  /**
   * true selects storage mode: rating buttons on, parameter inspectors and generate button off.
   * false selects the opposite. bContinue is never changed here.
   */
  private void switchToStorage(boolean storage) {
    size.setEnabled(!storage);
    activator.setEnabled(!storage);
    inhibitor.setEnabled(!storage);
    initial.setEnabled(!storage);
    bPlotData.setEnabled(!storage);
    bStoreSpheres1.setEnabled(storage);
    bStoreTubes1.setEnabled(storage);
    bStoreSurface.setEnabled(storage);
    bStoreTubes0.setEnabled(storage);
    bStoreSpheres0.setEnabled(storage);
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();
    if (source == m_cSmooth) {
      // Re-plots the existing data with the new smoothing setting without generating it again.
      myProject.m_bSmoothScalarField = m_cSmooth.getState();
      myProject.plotIsosurface();
      myProject.update(this);

    }
  }

  /**
   * Draws the 40 by 40 grid for the current initial value. The column is inhibitor-1 (i) and the
   * row is activator-1 (j), with j = 0 at the bottom. Cells above or on the diagonal (i <= j) are
   * filled black. A cell with a sample result takes its colour from vc, and the selected cell gets
   * a cyan frame. Otherwise the colour comes from m_closestResult (gray when that is -1 too), and
   * the selected cell gets a magenta frame.
   */
  private void paintTriangle() {
    if ((myProject == null) || myProject.m_experimentSamples == null || myProject.m_initial == null) {
      return;
    }
    // Indexed directly by result codes, so results must lie between 0 and 6.
    Color []vc={new Color (255,255,255),new Color(223,191,127),new Color(0,127,63),new Color(0,127,255),new Color(0,191,127),new Color(255,255,0),new Color(0, 0,0)};
    
    
    // Refreshes m_closestResult before it is read for cells that have no sample.
    myProject.findClosestResult();
    
    int numSquares = 40;
    int initialValue=myProject.m_initial.getValue();
    int inhibitorValue=myProject.m_inhibitor.getValue();
    int activatorValue=myProject.m_activator.getValue();
    
    for (int i = 0; i < numSquares; i++) {
      for (int j = 0; j < numSquares; j++) {
        Color col = Color.gray;
        Color frameColor=Color.gray;
        int result=myProject.m_experimentSamples[i][j][initialValue];
        
        if (i < j) {
          frameColor=Color.black;
          col = Color.black;
        } else if (i == j) {
          frameColor=Color.gray;
          col = Color.black;
        } else if(result!=-1) {
          col=vc[result];
          if(i+1==inhibitorValue&&j+1==activatorValue)
            frameColor=Color.cyan;
          else
            frameColor=col;
          
          }
        else
          {
          result=myProject.m_closestResult[i][j][initialValue];
          if(result!=-1) {
            col=vc[result];
          }
          if(i+1==inhibitorValue&&j+1==activatorValue)
            frameColor=Color.magenta; 
          }

   
        for (int k = 0; k < m_pixelSize; k++) {
          for (int m = 0; m < m_pixelSize; m++) {
            // With m_pixelSize 8, pixels where k or m is 0, 1 or 7 take the frame colour and the
            // rest take the fill colour.
            if(k<2||k>m_pixelSize-2||m<2 ||m > m_pixelSize-2) 
              m_pix.m_data[(m_pixelSize * (numSquares - j - 1) + m + m_sp) * (m_padWidth + 2 * m_sp)
              + m_pixelSize * i + k + m_sp] = frameColor.getRGB();
            else
              m_pix.m_data[(m_pixelSize * (numSquares - j - 1) + m + m_sp) * (m_padWidth + 2 * m_sp)
                + m_pixelSize * i + k + m_sp] = col.getRGB();
          }
        }
      }
    }

    // Paint the border of the pad in green and yellow
    for (int i = 0; i < m_padWidth + 2 * m_sp; i++)
      for (int j = 0; j < m_sp; j++) {
        // The top m_sp rows are green and the bottom m_sp rows yellow. The loop below colours the
        // left columns green and the right ones yellow.
        m_pix.m_data[j * (m_padWidth + 2 * m_sp) + i] = Color.green.getRGB();
        m_pix.m_data[(m_padHeight + 2 * m_sp - 1 - j) * (m_padWidth + 2 * m_sp) + i] = Color.yellow.getRGB();
      }

    for (int i = 0; i < m_sp; i++)
      for (int j = 0; j < m_padHeight + 2 * m_sp; j++) {
        m_pix.m_data[j * (m_padWidth + 2 * m_sp) + i] = Color.green.getRGB();
        m_pix.m_data[j * (m_padWidth + 2 * m_sp) + (m_padWidth + 2 * m_sp - 1 - i)] = Color.yellow.getRGB();
      }
  }

  @Override
  public void mouseDragged(MouseEvent event) {
 
  }

  @Override
  public void mouseMoved(MouseEvent event) {
 
  }

  @Override
  public void mouseClicked(MouseEvent event) {
  }

  @Override
  public void mouseEntered(MouseEvent event) {
  }

  @Override
  public void mouseExited(MouseEvent event) {
  }

  @Override
  public void mousePressed(MouseEvent event) {
    Object source = event.getSource();
    if (source == m_padPanel) {

      // Inverts the pixel mapping of paintTriangle. Example: a click at x=100, y=300 gives i =
      // 98/8 + 1 = 13 and activator = 40 - 298/8 = 40 - 37 = 3.
      int i=(event.getX()-m_sp)/m_pixelSize+1;
      int activatorValue=(event.getY()-m_sp)/m_pixelSize;
      activatorValue=40-activatorValue;
      // Only clicks below the diagonal, where the inhibitor exceeds the activator, change the
      // parameters. Clicks on or above it are ignored.
      if(i>activatorValue)
      {
        
      myProject.m_activator.setValue(activatorValue);
      myProject.m_inhibitor.setValue(i);
      
      paintTriangle();
      m_mis.newPixels();
      m_padPanel.repaint();
      repaint();
      }
        
    }

  }

  @Override
  public void mouseReleased(MouseEvent event) {
 
  }
}
