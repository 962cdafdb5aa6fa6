/*
 * Builds the settings panel for a PuCSPattern2d color scheme: a read-only path field with a Select
 * button, a list of default patterns with an image preview, and an editor for the cell texture
 * coordinates. The widgets are created only in setParent, because they read the pattern object's
 * current image and cell dimensions. Choosing a file or a list entry loads it through setPattern,
 * refreshes the preview and notifies the pattern through its update. Edits to the coordinate
 * vector reach update here and are passed on to the pattern.
 */
package sellaTro.colors.schemes;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.loader.PgFileDialog;
import jv.number.PdVector_IP;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.gui.PsImageWidget;

public class PuCSPattern2d_IP extends PsPanel implements ActionListener,
        ItemListener {
	/**
	 * The preview is resized to 100 by 100 each time its image is replaced.
	 */
	private static final int PREVIEW_WIDTH = 100;
	private static final int PREVIEW_HEIGHT = 100;
	private PuCSPattern2d m_pattern2d;
	PgFileDialog m_fileDlg;
	TextField m_tfPatternFile;
	String m_patternFile;
	List m_lDefaultPatterns;
	private Button m_bSelect;
	PsImageWidget m_imPatternPreview;
	private PdVector_IP m_cellDimensionsIP;

    /**
     * Constructor for the PuCSPattern2d_IP object
     */
    public PuCSPattern2d_IP() {
        // init runs here only for this exact class, so subclasses skip this call.
        if (getClass() == PuCSPattern2d_IP.class)
            init();
    }

    public void init() {
        super.init();
    }

    /**
     * Sets the parent attribute of the PuCSPattern2d_IP object
     *
     * @param parent The new parent value
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // The parent must be a PuCSPattern2d, or the cast throws; createPanel then reads its
        // m_pattern and m_cellDimensions.
        m_pattern2d = (PuCSPattern2d) parent;

        createPanel();
    }

    private void createPanel() {
        PsPanel p = new PsPanel();

        //pattern selection
        PsPanel pPatternFileName = new PsPanel(new GridLayout(1, 2));
        // Starts on the first default pattern, whose name is joined to the default directory with
        // no separator added in between. The field is not editable, so only the Select button and
        // the list change its text.
        m_tfPatternFile = new TextField(PuCSPattern2d.DEFAULT_PATTERN_DIRECTORY
                + PuCSPattern2d.DEFAULT_PATTERNS[0]);
        m_tfPatternFile.addActionListener(this);
        m_tfPatternFile.setEditable(false);
        pPatternFileName.add(m_tfPatternFile);

        m_bSelect = new Button("Select");
        m_bSelect.addActionListener(this);
        pPatternFileName.add(m_bSelect);
        p.add(pPatternFileName);
        m_fileDlg = new PgFileDialog(PsConfig.getFrame(), "Select File",
                FileDialog.LOAD);

        PsPanel pListAndPreview = new PsPanel(new GridLayout(1, 2));

        //default patterns
        m_lDefaultPatterns = new List(5);
        // The list shows five rows, one entry for each default pattern name.
        m_lDefaultPatterns.addItemListener(this);
        for (String name : PuCSPattern2d.DEFAULT_PATTERNS)
            m_lDefaultPatterns.add(name);

        pListAndPreview.add(m_lDefaultPatterns);

        //Image preview
        m_imPatternPreview = new PsImageWidget();
        m_imPatternPreview.setImage(m_pattern2d.m_pattern);
        m_imPatternPreview.setSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
        pListAndPreview.add(m_imPatternPreview);
        add(pListAndPreview);
        //cell dimensions

        PsPanel pCellDimensions = new PsPanel(new GridLayout(1, 2));

        pCellDimensions.add(new Label("Texture Coordinates (Left, Bottom, Right, Top):"));
        m_cellDimensionsIP = new PdVector_IP();
        // Making this panel the vector editor's parent routes coordinate edits into update below.
        m_cellDimensionsIP.setParent(this);
        m_cellDimensionsIP.setVector(m_pattern2d.m_cellDimensions);
        pCellDimensions.add(m_cellDimensionsIP);

        p.add(pCellDimensions);

        add(p);
    }

    /**
     * Methode wird aufgerufen, wenn auf Knopf geklickt wird.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        if (source == m_bSelect) {
            m_fileDlg.show();
            // A null file name, as after cancelling the dialog, ends the handler with nothing
            // changed.
            if (m_fileDlg.getFile() == null)
                return;
            String pattern = m_fileDlg.getDirectory() + m_fileDlg.getFile();
            m_tfPatternFile.setText(pattern);
            m_pattern2d.setPattern(pattern);
            // The preview is refreshed only after setPattern, so it shows the newly loaded
            // m_pattern, and its size is set again for each new image.
            m_imPatternPreview.setImage(m_pattern2d.m_pattern);
            m_imPatternPreview.setSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);            
            // Passing the pattern itself as the event tells it that its own state has changed.
            m_pattern2d.update(m_pattern2d);
        }

    }

    /**
     * Methode wird aufgerufen, wenn ein Standardbild ausgewählt wird.
     */
    public void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();

        if (source == m_lDefaultPatterns) {
            String pattern = PuCSPattern2d.DEFAULT_PATTERN_DIRECTORY
						+ m_lDefaultPatterns.getSelectedItem();
            m_tfPatternFile.setText(pattern);
            m_pattern2d.setPattern(pattern);
            m_imPatternPreview.setImage(m_pattern2d.m_pattern);
            m_imPatternPreview.setSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);            
            m_pattern2d.update(m_pattern2d);
        }
    }

    public boolean update(Object event) {
        // Edits from the coordinate editor are passed on as an update of m_cellDimensions; all
        // other events go to PsPanel.
        if (event == m_cellDimensionsIP) {
        	return m_pattern2d.update(m_pattern2d.m_cellDimensions);
        }
        else
            return super.update(event);
    }
}
