package jv.loader;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUtil;

/**
 * This class is used as default export dialog to show a text and save it to
 * a file.
 */

public final class PgExport_Dialog extends PsDialog
{
    /** The text area containing the exported text. */
    protected TextArea m_output;

    /**
     * Path name where to save this file.
     */
    protected String m_dir;

    /**
     * Extension to be used when saving this file.
     */
    protected String m_ext = "txt";

    /**
     * Name of the file to be opened for reading or saving.
     */
    protected String m_fileName = "javaview"; 

    /**
     * Output window location and size.
     */
    protected int[] m_exportBounds = {
        10, 10, 400, 400
    };

    /**
     * Cached class object of this dialog.
     */
    static Class dialogClass;

    /**
     * Constructor for export dialog. Use setTitle() method to give the shown
     * file a name.
     */
    public PgExport_Dialog(Frame parent, String sTitle, boolean bModal)
    {
        super(parent, sTitle, bModal);
        // Done only when a viewer is configured. The viewer then no longer receives key events
        // from this dialog.
        if(PsConfig.getViewer() != null)
            removeKeyListener(PsConfig.getViewer());
        // Only initialize if this instance is exactly of this class.
        Class thisClass = this.getClass();
        Class objectClass = dialogClass;
        // The Class object is looked up once and kept in a static field. A concurrent first lookup
        // only repeats the same assignment.
        if(objectClass == null)
        {
            try
            {
                objectClass = Class.forName("jv.loader.PgExport_Dialog");
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            dialogClass = objectClass;
        }
        // Subclasses are not initialized here, so an overridden init never runs before their own
        // constructors finish. They have to call init themselves.
        if(thisClass == objectClass)
            init();
    }

    /**
     * Initialize the export dialog.
     */
    public void init()
    {
        super.init();
        setFont(PsConfig.getFont(1));
        setLayout(new BorderLayout(5, 5));
        // Add a short information text
        if(!PsConfig.isApplication())
        {
            PsPanel pMessage = new PsPanel();
            pMessage
                .setBorderType(1);
            pMessage.addTitle(PsConfig.getMessage(24107)
                + ":");
            TextArea tMessage = new TextArea(PsConfig
                .getMessage(28002),
                6, 65, TextArea.SCROLLBARS_VERTICAL_ONLY);
            tMessage.setEditable(false);
            pMessage.add(tMessage);
            add(pMessage, BorderLayout.NORTH);
        }

        // Add the text-area to the dialog.
        m_output = new TextArea(40, 80);
        m_output.setEditable(true);
        add(m_output, BorderLayout.CENTER);

        // Add the buttons panel.
        Panel fill = getBottomButtons(5);
        fill.setFont(PsConfig.getFont(0));
        add(fill, BorderLayout.SOUTH);

        // Add some additional initialization.
        setLocation(m_exportBounds[0], m_exportBounds[1]);
        setSize(m_exportBounds[2], m_exportBounds[3]);
        validate();
    }

    /**** Attribute handling ****/

    /**
     * Get name of currently opened file.
     */
    public String getFilename()
    {
        return m_fileName;
    }

    /**
     * Set name of to be opened file.
     */
    public void setFilename(String fileName)
    {
        m_fileName = fileName;
    }

    /**
     * Get path where currently opened file is located.
     */
    public String getDirectory()
    {
        return m_dir;
    }

    /**
     * Set path where to save the file.
     */
    public void setDirectory(String sDir)
    {
        m_dir = sDir;
    }

    /**
     * Set file extension to be used on saving this data.
     */
    public void setFilenameExtension(String ext)
    {
        m_ext = ext;
    }

    /**
     * Set text data to be shown.
     */
    public void setText(String txt)
    {
        // init must have run first, because m_output is created there.
        m_output.setText(txt);
    }

    /**
     * Get current text.
     */
    public String getText()
    {
        if(m_output == null)
        {
            return null;
        }
        return m_output.getText();
    }

    /**
     * Control button action event.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object eObject = e.getSource();
        // Only the OK button saves. Other events go straight to the superclass handler.
        if(eObject == m_bOk)
        {
            PsDebug.notify("save text to file");
            PgFileDialog fd = new PgFileDialog(PsConfig.getFrame(),
                getTitle(), FileDialog.SAVE);

            // Proposes the stored name plus extension, e.g. javaview.txt by default.
            if(m_ext != null)
                fd.setFile(new StringBuffer("")
                    .append(m_fileName).append(".").append(m_ext).toString());
            else
                fd.setFile(new StringBuffer("")
                    .append(m_fileName).append(".txt").toString());
            if(m_dir != null)
                fd.setDirectory(m_dir);
            else
                fd.setDirectory(PsConfig.getCodeBase());
            fd.setVisible(true);

            // A cancelled dialog returns no file
            if(fd.getDirectory() == null || fd.getFile() == null)
            {
                PsDebug.warning("missing dir or file name");
                // Every early return skips super.actionPerformed, so the superclass OK handling
                // does not run after a cancel or a failed save.
                return;
            }
            m_dir = fd.getDirectory();
            m_dir = PsUtil.assureFileSeparator(m_dir, true);
            m_fileName = fd.getFile();
            // The extension is stripped so the next save proposes the name with m_ext. lastIndexOf
            // keeps inner dots, e.g. scene.v2.txt becomes scene.v2.
            int dotIndex = m_fileName.lastIndexOf('.');
            if(dotIndex >= 0)
                m_fileName = m_fileName.substring(0, dotIndex);
            File out = null;
    
            // An application writes to directory plus file name. Otherwise only the bare file name
            // is used and the chosen directory is ignored.
            if(PsConfig.isApplication())
            {
                try
                {
                    out = new File(new StringBuffer("").append(
                        fd.getDirectory()).append(fd.getFile()).toString());
                }
                catch(NullPointerException ne)
                {
                    PsDebug.warning("could not open file = "
                        + fd.getFile() + " in directory = "
                        + fd.getDirectory());
                    return;
                }
            }
            else
            {
                try
                {
                    out = new File(fd.getFile());
                }
                catch(NullPointerException ne)
                {
                    PsDebug.warning("could not open file = " + fd.getFile());
                    return;
                }
            }
        
            try
            {
                FileWriter fw = new FileWriter(out);
                // println appends a line separator after the text. Closing flushes the buffer and
                // releases the file.
                PrintWriter pw = new PrintWriter(new BufferedWriter(fw), true);
                pw.println(getText());
                pw.close();
            }
            catch(IOException ie)
            {
                PsDebug.warning("could not open file"
                    + "\n\t File Name = " + fd.getFile() + "\n"
                    + "\t Exception = " + ie.toString());
                return;
            }

        }
        super.actionPerformed(e);
    }

}
