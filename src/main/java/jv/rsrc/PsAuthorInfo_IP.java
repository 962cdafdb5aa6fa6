package jv.rsrc;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.loader.PgFileDialog;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.velroLin.PsSlotLayout;

/**
 * f PsAuthorInfo_IP allows to enter information about the users and authors of a java view.
 */

public final class PsAuthorInfo_IP extends PsPanel implements ActionListener, ItemListener {

    // Define codes for preset options.
    // ---------------------------------
    /**
     * f Choice code for preference load button.
     */
    private static final int LOAD_PREFERENCES = 0;
    /**
     * f Choice code for license load button.
     */
    private static final int LOAD_LICENSE = 1;
    /**
     * f Choice code for file load button.
     */
    private static final int LOAD_FILE_JVR = 2;
    /**
     * f Tracked object of this panel.
     */
    protected PsAuthorInfo m_authorInfo;
    /**
     * f Backup of the tracked object of this panel.
     */
    protected PsAuthorInfo m_authorInfoBackup;
    /**
     * f Panel containing the organizational components of author line.
     */
    protected Panel m_pAffiliation;
    /**
     * f Label specifying the profession of the author.
     */
    protected Label m_lAuthor;
    /**
     * f Number of authors for which data is stored in panel.
     */
    protected int m_numAuthors;
    /**
     * f Maximum number of authors that can be entered in panel.
     */
    protected static final int m_maxNumAuthors = 10;
    /**
     * f Current author index for which data is shown in panel.
     */
    protected int m_currAuthorInd;
    /**
     * f GUI element for selection of the author index.
     */
    protected Choice m_cAuthorIndex;
    /**
     * f Labels of the author information.
     */
    protected Label[] m_lInfo = new Label[PsAuthorInfo.getNumCodes()];
    /**
     * f Entry components of the author information.
     */
    protected TextComponent[] m_tInfo = new TextComponent[PsAuthorInfo.getNumCodes()];
    /**
     * f Store of strings for author information.
     */
    protected String[][] m_infoStore = new String[PsAuthorInfo.getNumCodes()][];
    /**
     * f Right sub-panel containing all data fields for user info.
     */
    protected PsPanel m_pRight;
    /**
     * f Panel containing the load buttons.
     */
    protected PsPanel m_pLoad;
    /**
     * f Button to load author information.
     */
    protected Button m_bLoad;
    /**
     * f Choice selection of all possible authorInfo types to load.
     */
    protected Choice m_cAuthorInfo;

    /**
     * f Default constructor.
     */
    public PsAuthorInfo_IP() {

        // Create and initialize text field and first name field.
        // -------------------------------------------------------

        m_lInfo[PsAuthorInfo.FIRST_NAME] = new Label(PsConfig.getMessage(24175)); // First name:
        m_lInfo[PsAuthorInfo.LAST_NAME] = new Label(PsConfig.getMessage(24176) + "*");// Last name*:
        m_lInfo[PsAuthorInfo.ORGANIZATION] = new Label(PsConfig.getMessage(24177)); // Affiliation:
        m_lInfo[PsAuthorInfo.ADDRESS] = new Label(PsConfig.getMessage(24178)); // Address:
        m_lInfo[PsAuthorInfo.EMAIL] = new Label(PsConfig.getMessage(24179)); // e-mail:
        m_lInfo[PsAuthorInfo.URL] = new Label(PsConfig.getMessage(24180)); // Web site:

        // ADDRESS gets a multi-line TextArea because the address is held as lines joined by "\n".
        // Each store row has a fixed m_maxNumAuthors (10) slots.
        for (int i = PsAuthorInfo.getNumCodes() - 1; i >= 0; i--) {
            if (i == PsAuthorInfo.ADDRESS) {
                m_tInfo[PsAuthorInfo.ADDRESS] = new TextArea(4, 10);
            }
            else {
                m_tInfo[i] = new TextField();
            }
            m_infoStore[i] = new String[m_maxNumAuthors];
        }

        // Create label showing profession of author.
        // ---------------------
        m_lAuthor = new Label("");
        m_lAuthor.setFont(PsConfig.getFont(3));

        // Choice for authors index.
        // ---------------------
        m_cAuthorIndex = new Choice();
        m_cAuthorIndex.addItemListener(this);
        // Items are "1".."10", so an item index equals the author index.
        for (int i = 0; i < m_maxNumAuthors; i++) {
            m_cAuthorIndex.addItem(String.valueOf(i + 1));
        }
        m_currAuthorInd = 0;

        m_cAuthorInfo = new Choice();
        m_cAuthorInfo.addItem(PsConfig.getMessage(true, 24000, "Preferences"));
        m_cAuthorInfo.addItem(PsConfig.getMessage(true, 24000, "License"));
        m_cAuthorInfo.addItem(PsConfig.getMessage(true, 24000, "Resource File (*.jvr)"));
        m_cAuthorInfo.addItemListener(this);

        // Create a load button.
        // ----------------------
        m_bLoad = new Button(PsConfig.getMessage(true, 24000, "Load from"));
        m_bLoad.addActionListener(this);

        // Initialize panel.
        // -------------
        if (this.getClass() == PsAuthorInfo_IP.class) {
            init();
        }
    }

    /**
     * f Create info panel.
     */
    public void init() {
        super.init();
        setLayout(new PsSlotLayout(5));

        // Add label with profession.-----------------------
        Panel pLeft = new Panel(new BorderLayout());
        pLeft.add(m_lAuthor, BorderLayout.NORTH);

        add("1", pLeft);

        // Add author entry field.-----------------------
        m_pRight = new PsPanel(new PsStackLayout(1));
        PsPanel panel = new PsPanel(new PsSlotLayout(5));
        panel.add("1", new Label(PsConfig.getMessage(24120))); // "Author:"
        panel.add("2", m_lInfo[PsAuthorInfo.FIRST_NAME]);
        panel.add("2", m_lInfo[PsAuthorInfo.LAST_NAME]);
        m_pRight.add(panel);

        // Add CodeGroup panel stack---------------------------
        panel = new PsPanel(new PsSlotLayout(5));

        panel.add("1", m_cAuthorIndex);
        panel.add("2", m_tInfo[PsAuthorInfo.FIRST_NAME]);
        panel.add("2", m_tInfo[PsAuthorInfo.LAST_NAME]);
        m_pRight.add(panel);
        // Starts at code 2 because the first and last names already sit side by side in the rows
        // above.
        for (int i = 2; i < PsAuthorInfo.getNumCodes(); i++) {
            panel = new PsPanel(new PsSlotLayout(5));
            Panel p1 = new Panel(new BorderLayout());
            p1.add(m_lInfo[i], BorderLayout.NORTH);
            panel.add("1", p1);
            panel.add("4", m_tInfo[i]);
            m_pRight.add(panel);
        }
        // Add filler.--------------
        m_pRight.addLine(1);

        m_pLoad = new PsPanel(new PsSlotLayout(5));
        m_pLoad.add("1", m_bLoad);
        m_pLoad.add("4", m_cAuthorInfo);

        m_pRight.add(m_pLoad);

        // Finnaly add right panel.----------
        add("4", m_pRight);
    }

    /**
     * f Get the notice for this panel.
     */
    public String getNotice() {
        String notice = PsConfig.getMessage(28010); // "Change name of author or authors"
        return notice;
    }

    /**
     * f Get the tab name for this panel.
     */
    public String getDialogTitle() {
        return PsConfig.getMessage(28011); // Author: ";
    }

    /**
     * f Get the size of the dialog.
     */
    public Dimension getDialogSize() {
        return new Dimension(600, 500);
    }

    /**
     * f Get accept and apply button behavior.
     */
    public int getDialogButtons() {
        return 5;
    }

    /**
     * f Set the tracked object(s).
     */
    public void setParent(PsUpdateIf authorInfo) {
        super.setParent(authorInfo);
        m_authorInfo = (PsAuthorInfo)authorInfo;
        // The backup is taken when the parent is set, and reset restores this state.
        m_authorInfoBackup = (PsAuthorInfo)m_authorInfo.clone();
        if (!m_authorInfo.isEnabledLoading()) {
            // Requires init to have built m_pRight and m_pLoad before setParent is called.
            m_pRight.remove(m_pLoad);
            m_pRight.validate();
        }
    }

    /**
     * f Update panel contents from author inforamtion.
     */
    public boolean update(Object object) {
        PsDebug.notify("isShowing = " + isShowing());
        if (m_authorInfo == null) {
            PsDebug.warning("missing display");
            return false;
        }
        if (object == m_authorInfo) {
            setNumAuthors(m_authorInfo.getNumAuthors());
            PsPanel.setText(m_lAuthor, m_authorInfo.getProfession());
            // The index choice is disabled only when the limit is exactly 1; a limit of 0 leaves
            // it enabled.
            m_cAuthorIndex.setEnabled(m_authorInfo.getMaxNumAuthors() != 1);

            if (m_numAuthors > 0) {
                // Set the author index.
                m_currAuthorInd = m_authorInfo.getSelectedAuthor();
                if (m_currAuthorInd != m_cAuthorIndex.getSelectedIndex()) {
                    m_cAuthorIndex.select(m_currAuthorInd);
                }
                // Fill text fields from author info object.
                for (int j = PsAuthorInfo.getNumCodes() - 1; j >= 0; j--) {
                    PsPanel.setText(m_tInfo[j], m_authorInfo.getInfo(m_currAuthorInd, j));
                    for (int i = 0; i < m_numAuthors; i++) {
                        String content = m_authorInfo.getInfo(i, j);
                        // Nulls are stored as "" so the store always holds strings for setText and
                        // isEmpty.
                        if (content == null) {
                            content = "";
                        }
                        m_infoStore[j][i] = content;
                    }
                }
            }
            else {
                // Reset text fields from author info object.
                for (int j = PsAuthorInfo.getNumCodes() - 1; j >= 0; j--) {
                    PsPanel.setText(m_tInfo[j], "");
                }
                // With no authors the panel still offers one empty slot for entry.
                setNumAuthors(1);
            }
        }
        return super.update(object);
    }

    /**
     * f Accept changes in panel.
     */
    public void accept() {
        // Fetch current text fields.
        for (int i = PsAuthorInfo.getNumCodes() - 1; i >= 0; i--) {
            // The visible fields hold the current author's edits, which are not yet in the store
            // until this line copies them.
            m_infoStore[i][m_currAuthorInd] = m_tInfo[i].getText();
        }
        // Set author info with strings of info store.
        int ind = 0;
        // The first pass counts the slots with a last name to size the model. The second pass
        // copies them packed together, for example filled slots 0 and 2 become authors 0 and 1.
        // The last name is mandatory, matching the "*" on its label.
        for (int i = 0; i < m_numAuthors; i++) {
            if (!PuString.isEmpty(m_infoStore[PsAuthorInfo.LAST_NAME][i])) {
                ind++;
            }
        }
        // The model may clamp this count to its own limit; setInfo then warns and ignores any
        // index past it.
        m_authorInfo.setNumAuthors(ind);
        ind = 0;
        for (int i = 0; i < m_numAuthors; i++) {
            if (!PuString.isEmpty(m_infoStore[PsAuthorInfo.LAST_NAME][i])) {
                for (int j = PsAuthorInfo.getNumCodes() - 1; j >= 0; j--) {
                    m_authorInfo.setInfo(ind, j, m_infoStore[j][i]);
                }
                ind++;
            }
        }
    }

    // PRIVATE METHODS

    /**
     * f Set the number of authors for which data is grabbed in panel.
     */
    private void setNumAuthors(int num) {
        m_numAuthors = num;
        // Shrinking below the shown index falls back to the first author.
        if (m_currAuthorInd >= m_numAuthors) {
            m_currAuthorInd = 0;
            m_cAuthorIndex.select(m_currAuthorInd);
        }
        for (int j = PsAuthorInfo.getNumCodes() - 1; j >= 0; j--) {
            // Slots above the count are cleared so older entries do not reappear when the index is
            // raised again.
            for (int i = m_numAuthors; i < m_maxNumAuthors; i++) {
                m_infoStore[j][i] = "";
            }
        }
    }


    // PUBLIC METHODS

    /**
     * f ItemListener interface to select the author index shown in the panel.
     */
    public void itemStateChanged(ItemEvent event) {
        // Check if Authorinfo is watched.
        // --------------------------------
        if (m_authorInfo == null) {
            return;
        }

        Object source = event.getSource();

        if (source == m_cAuthorIndex) {
            // Store current text fields.
            for (int j = PsAuthorInfo.getNumCodes() - 1; j >= 0; j--) {
                // Edits live only in the text fields, so they must be stored for the old index
                // before the index changes.
                m_infoStore[j][m_currAuthorInd] = m_tInfo[j].getText();
            }

            // Set new author index and display its settings.
            // Make sure to increase numAuthors when setting index out of range.
            m_currAuthorInd = m_cAuthorIndex.getSelectedIndex();
            // Picking an index past the count grows the count to index + 1, and the slots in
            // between read as "" from setNumAuthors. For example, with 2 authors, choosing item
            // "5" (index 4) gives a count of 5.
            if (m_currAuthorInd >= m_numAuthors) {
                setNumAuthors(m_currAuthorInd + 1);
            }

            // Set the text fields.
            for (int j = PsAuthorInfo.getNumCodes() - 1; j >= 0; j--) {
                PsPanel.setText(m_tInfo[j], m_infoStore[j][m_currAuthorInd]);
            }
        }
    }


    /**
     * f ActionListener interface to handle accept, reset and the load button.
     */
    public void actionPerformed(ActionEvent event) {
        if (m_authorInfo == null) {
            return;
        }

        int id = event.getID();

        if (id == 4) {
            accept();
            return;
        }

        // Restore the backup of the author information.
        if (id == 1) {
            // Restores the state saved in setParent, then refreshes through the model's update.
            m_authorInfo.copy(m_authorInfoBackup);
            m_authorInfo.update(m_authorInfo);
            return;
        }

        Object src = event.getSource();

        if (src == m_bLoad) {
            PsAuthorInfo authorInfo = null;
            if (m_cAuthorInfo.getSelectedIndex() == LOAD_PREFERENCES) {
                authorInfo = PsJavaView.getAuthorInfo();
            }
            else if (m_cAuthorInfo.getSelectedIndex() == LOAD_LICENSE) {
                authorInfo = PsLicense.getAuthorInfo();
            }
            else if (m_cAuthorInfo.getSelectedIndex() == LOAD_FILE_JVR) {
                PgFileDialog fd = new PgFileDialog(PsConfig.getFrame(),
                        PsConfig.getMessage(24391), // "Select JavaView Resource file to load"
                        FileDialog.LOAD);
                fd.setDirectory(PsJavaView.getDirectory(2));
                fd.setFile(PsJavaView.getFileName(2));
                fd.show();
                if (!fd.isFileSelected()) {
                    return;
                }
                String rsrcFile = fd.getDirectory() + fd.getFile();
                // The file name is recorded only on a successful read. On failure the current
                // preferences' author info is used instead.
                if (PsJavaView.read(rsrcFile)) {
                    PsJavaView.setFullFileName(2, rsrcFile);
                }
                authorInfo = PsJavaView.getAuthorInfo();
            }
            // The model is replaced only when the source has at least one author; otherwise it
            // stays unchanged.
            if (authorInfo != null && authorInfo.getNumAuthors() > 0) {
                // copy also takes over the source's profession, author limit and loading flag.
                m_authorInfo.copy(authorInfo);
                m_authorInfo.update(m_authorInfo);
            }
            else {
                PsDebug.message("Missing author information.", true);
            }
        }
    }
}
