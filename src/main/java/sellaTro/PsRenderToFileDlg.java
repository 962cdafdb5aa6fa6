package sellaTro;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDialog;
import jv.object.PsPanel;

/**
 * Dialog that asks for a file name and a pixel size, then saves the project's image.
 */
public class PsRenderToFileDlg extends PsDialog
                                    implements ActionListener, ItemListener {

  // *** Statics ***
  private static byte X = 0;
  private static byte Y = 1;

  private static int[] DEFAULT_RESOLUTION = { 500, 500 };

  // 300dpi at DIN A4
  private static int[] A4_RESOLUTION = { 3508, 2480 };

	// 300dpi at DIN A3
  private static int[] A3_RESOLUTION = { 4960, 3507 };

  // Square 100x100mm at 300dpi
  private static int[] SQUARE_RESOLUTION = { 1181, 1181 };

  // Square high res for poster
  private static int[] SQUARE_HIGHRES = { 3500, 3500 };

  // *** Members ***

  // Buttons
  private Button m_bChoose;

  // Text fields
  private TextField m_tfResolutionX;
  private TextField m_tfResolutionY;
  private TextField m_tfFileName;

  // Choose File dialogs
  private FileDialog m_fdFileDialog;

  // Paper size list and entries
  private CheckboxGroup m_cbgPaperSize;
  private Checkbox m_cbPaperSizeDinA4;
  private Checkbox m_cbPaperSizeDinA3;
  private Checkbox m_cbPaperSizeTenSquare;
  private Checkbox m_cbPaperSizeSquareHighRes;

  private PjDomainColoring m_pjDomainColoring;

  // *** Constructors ***
  public PsRenderToFileDlg(Frame frame, boolean modal, PjDomainColoring pjDomainColoring) {
    super (frame, modal);
    this.setTitle("Render to File");

    m_pjDomainColoring = pjDomainColoring;

    // Only the exact class calls init here. A subclass calls it itself.
    if (getClass() == PsRenderToFileDlg.class) {
      init();
    }
  }

  public void init() {
    super.init();

    // The file name panel
    PsPanel pFileName = new PsPanel(new GridLayout(1,2));
    pFileName.add(new Label("Filename"));
    pFileName.setBackground(new Color(178, 223, 238));
    // The default path joins the home directory and the file name with the platform's separator.
    m_tfFileName = new TextField(System.getProperty("user.home") + System.getProperty("file.separator") + "colorplot.png");
    pFileName.add(m_tfFileName);
    this.add(pFileName);

    m_bChoose = new Button("Choose");
    m_bChoose.addActionListener(this);
    this.add(m_bChoose);

    // The size panel
    PsPanel pSize = new PsPanel(new GridLayout(2, 1));
    PsPanel pResolution = new PsPanel(new GridLayout(2,2));
    pResolution.setBackground(new Color(178, 223, 238));
    pResolution.add(new Label("Resolution X"));
    m_tfResolutionX = new TextField();
    m_tfResolutionX.setText(new Integer(DEFAULT_RESOLUTION[X]).toString());
    pResolution.add(m_tfResolutionX);
    pResolution.add(new Label("Resolution Y"));
    m_tfResolutionY = new TextField();
    m_tfResolutionY.setText(new Integer(DEFAULT_RESOLUTION[Y]).toString());
    pResolution.add(m_tfResolutionY);
    pSize.add(pResolution);

    // Add the panel with the checkboxes for the four preset paper sizes
    PsPanel pFormat = new PsPanel(new GridLayout(3, 2));
    m_cbgPaperSize = new CheckboxGroup();

    // DINA4 (aka A4) at 300dpi
    m_cbPaperSizeDinA4 = new Checkbox("DinA4", false, m_cbgPaperSize);
    m_cbPaperSizeDinA4.addItemListener(this);
    pFormat.add(m_cbPaperSizeDinA4);

    // DINA3 aka A3 at 300dpi
    m_cbPaperSizeDinA3 = new Checkbox("DinA3", false, m_cbgPaperSize);
    m_cbPaperSizeDinA3.addItemListener(this);
    pFormat.add(m_cbPaperSizeDinA3);

    // 10x10cm at 300dpi
    m_cbPaperSizeTenSquare = new Checkbox("10x10cm", false, m_cbgPaperSize);
    m_cbPaperSizeTenSquare.addItemListener(this);
    pFormat.add(m_cbPaperSizeTenSquare);

    // square poster
    m_cbPaperSizeSquareHighRes = new Checkbox("3500^2 pixel", false, m_cbgPaperSize);
    m_cbPaperSizeSquareHighRes.addItemListener(this);
    pFormat.add(m_cbPaperSizeSquareHighRes);

    pSize.add(pFormat);
    this.add(pSize);


    // The add the bottom buttons as usual
    Panel pBottomButtons = getBottomButtons(5);
    this.add(pBottomButtons);
    this.pack();
  }

  public void actionPerformed(ActionEvent event) {
    Object of = event.getSource();

    if (of == m_bChoose) {
      // File -> Save
      m_fdFileDialog = new FileDialog(this, "Select File", FileDialog.SAVE);
      m_fdFileDialog.setVisible(true);
      //TODO The file name could be ".", this means that default file name should be used
      //TODO If the filename has no ending (e.g. *.png) then use default file type and add
      //     the ending.
      // a cancelled dialog returns no file, keep the previous name then
      if (m_fdFileDialog.getFile() != null) {
        m_tfFileName.setText(m_fdFileDialog.getDirectory() + m_fdFileDialog.getFile());
      }
      return;
    } else if (of == m_bOk) {
      String savePath = m_tfFileName.getText();
      // Non-numeric text makes parseInt throw before anything is saved. The event then never
      // reaches super.
      int resX = Integer.parseInt(m_tfResolutionX.getText());
      int resY = Integer.parseInt(m_tfResolutionY.getText());

      // The OK button is red while saveImage runs and green afterwards.
      m_bOk.setBackground(Color.red);
      m_pjDomainColoring.saveImage(savePath, resX, resY);
      m_bOk.setBackground(Color.green);
      // This holds the event thread for 300 ms before the event goes on to super.
      try { Thread.sleep(300); } catch(Exception e) {}

    }

    // process "cancel" button event
    super.actionPerformed(event);
  }

  @Override
  public void itemStateChanged(ItemEvent event) {
    // set the correct resolution text fields

    Object of = event.getSource();

    // Only the four paper-size checkboxes register this listener. The 500 x 500 branch is a
    // fallback for any other source.
    int[] format;

    if(of == m_cbPaperSizeDinA4) { // DIN A4
      format = A4_RESOLUTION;
    } else if(of == m_cbPaperSizeDinA3) { //DIN A3
      format = A3_RESOLUTION;
    } else if(of == m_cbPaperSizeTenSquare) { // 10x10cm
      format = SQUARE_RESOLUTION;
    } else if(of == m_cbPaperSizeSquareHighRes) { // 3500 x 3500
      format = SQUARE_HIGHRES;
    } else { // default case is 500 x 500
      format = DEFAULT_RESOLUTION;
    }

    m_tfResolutionX.setText(new Integer(format[X]).toString());
    m_tfResolutionY.setText(new Integer(format[Y]).toString());
  }

}
