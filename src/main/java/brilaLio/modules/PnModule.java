package brilaLio.modules;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.geom.PgParamGeom;

import java.io.File;

import jv.loader.PsXmlLoader;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.rsrc.PsXmlSrc;

import jvx.gui.PuHeaderBar;

public abstract class PnModule extends PsObject
{

	/**
	 * Relative path, resolved against the working directory.
	 */
	public static String MODULE_DESCRIPTIONS_FILE = "brilaLio/rsrc/moduleDescriptions.xml";
	public static boolean SHOW_TOOLTIPS = true;

	public static final boolean SIMPLE_GUI = false;

	protected PwParameterizerBase m_parameterizer;
	protected PvDisplayIf			m_display;

	/** Parameter geometry */
	protected PgParamGeom			m_geom;
	/** Header bar of the module panel, also holds its enabled state */
	private PuHeaderBar				m_headBar;

	private boolean                  m_abort;
	private long                     m_abortTime;
	private long					 m_timeLimit;
	private String					m_statusMessage;
	
	/** Standard constructor building the main user panel. */
	public PnModule() 
	{
		// PnModule is abstract, so this test is never true and init never runs here; a concrete
		// subclass must call init itself, or m_headBar stays null and the enabled accessors and
		// setParameterizer throw.
		if ( this.getClass() == PnModule.class)
			init();
	}

	@Override
	public void init()
	{
		m_headBar = new PuHeaderBar(getName());

		if (SHOW_TOOLTIPS && getHeadbarTooltip() != null) m_headBar.setTooltip(getHeadbarTooltip());
	}
	
	/**
	 * Return name of module as it is used in file moduleDescriptions.xml
	 * @return module name
	 */
	public String getModuleName()
	{
		// Module name is the simple class name, e.g. "brilaLio.modules.PnFoo" gives
		// "PnFoo".
		String [] fullClassName = getClass().getName().split("\\.");
		if (fullClassName.length > 0)
			return fullClassName[fullClassName.length-1];
		else
			return getClass().getName();
	}

	/**
	 * getter for headbar component
	 * @return headbar
	 */
	public PuHeaderBar getHeadBar() 
	{
		return m_headBar;
	}

	/** load headbar tap description from xml file */
	protected String getHeadbarTooltip()
	{
		// A missing file silently yields no tooltip; only an unreadable one produces a warning.
		if (!new File(MODULE_DESCRIPTIONS_FILE).isFile())
			return null;

		PsXmlSrc moduleDescriptions = PsXmlLoader.read(MODULE_DESCRIPTIONS_FILE);

		if ( moduleDescriptions == null )
		{
			PsDebug.warning("Missing module description file...");
			return null;
		}

		if (moduleDescriptions.getRootNode().hasChild(getModuleName()))
			return moduleDescriptions.getRootNode().getChild(getModuleName()).getContent();
		else
			return null;

	}

	/**
	 * Get the geometry
	 * @return geometry
	 */
	public PgParamGeom	getGeometry() 
	{
		return m_geom;
	}

	/**
	 * Set the geometry
	 * @return true if set successfully
	 */
	public boolean setGeometry(PgParamGeom geom) 
	{
		// The geometry must carry a covering; on failure m_geom is left unchanged.
		if (geom == null)
		{
			PsDebug.error("missing geometry.");
			return false;
		}
		if (geom.getCovering() == null)
		{
			PsDebug.error("missing covering.");
			return false;
		}

		m_geom = geom;
		return true;
	}

	/**
	 * Get the display
	 * @return display
	 */
	public PvDisplayIf	getDisplay() 
	{
		return m_display;
	}

	public void setDisplay(PvDisplayIf display) 
	{
		m_display = display;
	}

	public boolean getEnabled()
	{
		return m_headBar.isEnabledHeadbar();
	}

	public void setEnabled(boolean b)
	{
		m_headBar.setEnabledHeadbar(b);
	}

	public PwParameterizerBase getParameterizer() 
	{
		return m_parameterizer;
	}

	public void setParameterizer(PwParameterizerBase parameterizer) 
	{
		m_parameterizer = parameterizer;
		// Requires init to have run, since m_headBar is created there.
		m_headBar.setActionListener(m_parameterizer);
	}

	public boolean start()
	{
		// Checked again because subclasses can assign the protected m_geom directly, bypassing
		// setGeometry.
		if (m_geom == null)
		{
			PsDebug.error("missing geometry.");
			return false;
		}
		if (m_geom.getCovering() == null)
		{
			PsDebug.error("missing covering.");
			return false;
		}

		// Each start clears a previous abort and restarts the deadline; a time limit of 0 means no
		// deadline.
		m_abort = false;
		setAbortTime(m_timeLimit);
		return true;
	}

	public int jumpToModule()
	{
		return -1;
	}

	public void setTimeLimit(long milliseconds)
	{
		m_timeLimit = milliseconds;
	}

	public long getTimeLimit()
	{
		return m_timeLimit;
	}

	/**
	 * Abort calculation of parameter.
	 */
	public void abort()
	{
		// The flag stays set until the next start.
		m_abort = true;
		PsDebug.showStatus("abort ...");
	}

	protected boolean isAborted()
	{
		// For a limit of 5000 ms started at time t, this becomes true once the clock passes t +
		// 5000.
		if (m_abort || (m_abortTime != 0 && System.currentTimeMillis() > m_abortTime) )
			return true;
		else
			return false;
	}

	private void setAbortTime(long milliseconds)
	{
		if ( milliseconds == 0 )
			m_abortTime = 0;
		else
			m_abortTime = System.currentTimeMillis() + milliseconds;
	}
	
	public String  getStatusMessage()
	{
		return m_statusMessage;
	}
	
	public void	setStatusMessage(String	msg)
	{
		m_statusMessage = msg;
	}
	
}
