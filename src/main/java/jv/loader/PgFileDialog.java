package jv.loader;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import jv.object.PsConfig;
import jv.object.PsDebug;

/**
 * General file dialog with methods to check a user selection and to open the
 * selected file.
 */
public class PgFileDialog extends FileDialog
{
    protected String m_ext = null;

    /**
     * Constructs a new instance. Use setTitle() method to give the file dialog
     * a name.
     */
    public PgFileDialog(Frame frame, String sTitle, int mode)
    {
        super(frame, sTitle, mode);
        // The dialog starts in the code base directory. Callers may replace it with setDirectory.
        setDirectory(PsConfig.getCodeBase());
    }

    /**
     * Show or hide the dialog by calling {@link #show()} or {@link #hide()}.
     */
    public void setVisible(boolean bVisible)
    {
        // Routing through show makes the pattern preset below also apply to setVisible(true).
        if(!bVisible)
            hide();
        else
            show();
    }

    /**
     * Show(open) the FileDialog.
     */
    public void show()
    {
        // A pattern is preset only when no file name is set, e.g. *.byu for extension byu. A name
        // given via setFile takes precedence.
        if(getFile() == null)
        {
            if(m_ext != null)
                super.setFile(new StringBuffer("*.").append(m_ext).toString());
            else
                super.setFile("*.*");
        }
        super.show();
    }

    /**
     * Check if a valid file is selected.
     */
    public boolean isFileSelected()
    {
        return getDirectory() != null && getFile() != null;
    }

    /**
     * Give only the full file name specified by this FileDialog.
     */
    public String getFullFileName()
    {
        String file = getFile();
        if(file == null)
            return null;
        String dir = getDirectory();
        if(dir == null)
            return null;
        // Directory and file are joined without adding a separator, so the result relies on
        // getDirectory ending in one.
        String fullName = new StringBuffer("").append(dir).append(file)
            .toString();
        return fullName.trim();
    }

    /**
     * Set file extension to be used while storing data.
     */
    public void setExtension(String ext)
    {
        m_ext = ext;
    }

    /**
     * After getting selected file it may be opened without paying attention to
     * differences between application and applet mode.
     */
    public File openFile()
    {
        if(getDirectory() == null || getFile() == null)
        {
            PsDebug.warning("missing dir or file name");
            return null;
        }
        File file = null;
        try
        {
            if(PsConfig.isApplication())
            {
                file = new File(new StringBuffer("")
                    .append(getDirectory()).append(getFile()).toString());
            }
            else
            {
                // Outside an application only the bare file name is used, and the directory is
                // ignored.
                file = new File(getFile());
            }
        }
        catch(Exception e)
        {
            PsDebug.warning("could not open file = " + getFile()
                + " in directory = " + getDirectory());
            return null;
        }
        return file;
    }
}
