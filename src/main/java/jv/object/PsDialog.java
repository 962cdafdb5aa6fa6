package jv.object;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/** 
 *	Base dialog with optional buttons at the bottom. Key events of all contained
 *  components are forwarded to the viewer, Escape cancels the dialog.
 */
public class PsDialog extends Dialog implements PsUpdateIf, ActionListener, ContainerListener, KeyListener, WindowListener {
	/**
	 * The flags are distinct powers of two, so they can be OR-ed into the argument of
	 * getBottomButtons. getBottomButtons tests the same values as literals.
	 */
	public static final int BUTTON_CANCEL = 1;
	public static final int BUTTON_HIDE	  = 2;
	public static final int BUTTON_OK	  = 4;
	public static final int BUTTON_RESET  = 8;
	public static final int BUTTON_CLOSE  = 16;
	public static final int BUTTON_SAVE	  = 32;
	public static final int BUTTON_CLEAR  = 64;
	public static final int BUTTON_LOAD	  = 128;
	public static final int BUTTON_APPLY  = 256;

/////////////////////////////////////////////////////////////////////////
// INSTANCE ATTRIBUTES
/////////////////////////////////////////////////////////////////////////
	// basic instance attributes
	protected PsUpdateIf 	m_parent 		= null;
	private   PsActionSupport		m_actionSupport = null;
	/**
	 * Starts as cancel, so a dialog that is never acted on reports BUTTON_CANCEL.
	 */
	protected int			m_action		= BUTTON_CANCEL;

	// Buttons
	protected Button		m_bCancel;
	protected Button		m_bHide;
	protected Button		m_bOk;
	protected Button		m_bReset;
	protected Button		m_bClose;
	protected Button		m_bLoad;
	protected Button		m_bSave;
	protected Button		m_bClear;
	protected Button		m_bApply;

	// Header
	protected Label			m_lHeader;

	// Insets (Free borders around dialog content)
	protected int			m_insetSizeHor 	= 5;
	protected int			m_insetSizeVer 	= 5;

/////////////////////////////////////////////////////////////////////////
// CONSTRUCTORS
/////////////////////////////////////////////////////////////////////////
	public PsDialog(Frame frame, String name, boolean modal) {
		super(frame, name, modal);
		// register listeners 
		addKeyAndContainerListenerRecursively(this);
		addWindowListener(this);
		setLayout(new PsStackLayout(5));

		// Complete initialization
		if (instanceOf("PsDialog")) {
			init();
		}
	}

	public PsDialog(Frame frame, boolean modal) {
		this(frame, (String) null, modal);
	}


	public  void init() {
		setFont(PsConfig.getFont(0));
	}

	public  void setLocation(int x, int y) {
		// Arguments are in unscaled units. For example, x = 100 at monitor scale 2 places the
		// dialog at 200.
		super.setLocation(x * PsConfig.getMonitorScale(), y * PsConfig.getMonitorScale());
	}

	public  void setSize(int w, int h) {
		super.setSize(w * PsConfig.getMonitorScale(), h * PsConfig.getMonitorScale());
	}

	// insets for managing the comfort of window (dialogs)
	public Insets		getInsets() { 
		// complete insets if set
		Insets in = super.getInsets();
		// The extra border is added to every side of the native insets. For example, a native top
		// of 30 with the default 5 gives 35.
		return new Insets(in.top + m_insetSizeVer, in.left + m_insetSizeHor, in.bottom + m_insetSizeVer, in.right + m_insetSizeHor);
	}

	// sets an external inset for the dialog.
	public void			setInsetSize(int size) {
		// One value sets both the horizontal and vertical border. It is picked up the next time
		// getInsets is called, typically during layout.
		m_insetSizeHor		= size;
		m_insetSizeVer		= size;
	}

	// create some buttons at the bottom of the dialog 
	public Panel		getBottomButtons(int flag) {
		// Buttons are added in a fixed order: OK, Cancel, Reset, Hide, Close, Load, Save, Clear,
		// Apply. The bit order does not matter. Each call creates new buttons and overwrites the
		// matching fields, so actionPerformed recognizes only the buttons from the latest call.
		Panel pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		// OK Button
		if (PsUtil.hasBits(flag, 4))	{
			m_bOk = new Button(PsConfig.getMessage(24137));
			m_bOk.addActionListener(this);
			pBottomButtons.add(m_bOk); 
		}
		// CANCEL Button
		if (PsUtil.hasBits(flag, 1)){
			m_bCancel = new Button(PsConfig.getMessage(24138));
			m_bCancel.addActionListener(this);
			pBottomButtons.add(m_bCancel);
		}
		// RESET button
		if (PsUtil.hasBits(flag, 8)){
			m_bReset = new Button(PsConfig.getMessage(24104));
			m_bReset.addActionListener(this);
			pBottomButtons.add(m_bReset);
		}
		// HIDE button
		if (PsUtil.hasBits(flag, 2)){
			m_bHide = new Button(PsConfig.getMessage(24139));
			m_bHide.addActionListener(this);
			pBottomButtons.add(m_bHide);
		}
		// CLOSE button 
		if (PsUtil.hasBits(flag, 16)){
			m_bClose = new Button(PsConfig.getMessage(24140));
			m_bClose.addActionListener(this);
			pBottomButtons.add(m_bClose);
		}
		// LOAD button
		if (PsUtil.hasBits(flag, 128)){
			m_bLoad = new Button(PsConfig.getMessage(24094));
			m_bLoad.addActionListener(this);
			// Load is enabled only when running as an application.
			m_bLoad.setEnabled(PsConfig.isApplication());
			pBottomButtons.add(m_bLoad);
		}
		// SAVE button
		if (PsUtil.hasBits(flag, 32)){
			m_bSave = new Button(PsConfig.getMessage(24141));
			m_bSave.addActionListener(this);
			pBottomButtons.add(m_bSave);
		}
		// CLEAR button
		if (PsUtil.hasBits(flag, 64)){
			m_bClear = new Button(PsConfig.getMessage(24136));
			m_bClear.addActionListener(this);
			pBottomButtons.add(m_bClear);
		}
		// APPLY button
		if (PsUtil.hasBits(flag, 256)){
			m_bApply = new Button(PsConfig.getMessage(true, 24000, "Apply"));
			m_bApply.addActionListener(this);
			pBottomButtons.add(m_bApply);
		}
		return pBottomButtons;
	}

	// creates an Label for the dialog header.
	public Label		setHeader(String header) {
		// The label is created once with the header font. Later calls only change its text, so the
		// same label is returned and should be added to the dialog once.
		if (m_lHeader == null) {
			m_lHeader		= new Label(header, Label.LEFT);
			Font fnHead = PsConfig.getFont(3); 
			m_lHeader.setFont(fnHead);
		} 
		else
			m_lHeader.setText(header);
		return m_lHeader;
	}
	

	///////////////////////////////////////////////////////////////////////
	// INSTANCE HANDLING
	///////////////////////////////////////////////////////////////////////
	/**
	 * Dyn. Method for finding out if an objects class name end with the 
	 * specified string. Note subclasses will return false. 
	 * @param aClassName name of the class to be checked.
	 * @return true if the object matches the class else false.
	 */
	public final boolean instanceOf(String aClassName) {
		// built the full classname and check for it
		String fullClassName = getClass().getName();
		// Any class name ending in the given string matches, not only an exact class name.
		return fullClassName.endsWith(aClassName);
	}


	///////////////////////////////////////////////////////////////////////
	// UPDATE METHODS
	///////////////////////////////////////////////////////////////////////
	/** 
	 * Returns the parent/controller of this object.
	 */
	public PsUpdateIf	getFather()	{
		return m_parent;
	}

	/**
	 * Defines the parent/controller of this object.
	 */
	public void	setParent(PsUpdateIf object)	{
		m_parent = object;
	}

	/**
	 * Basic method for updating about the hierarchy. This variable gives
	 * elements the possibility to respond to state changes from containing
	 * objects.
	 * @param event defines event in terms of its source.
	 */
	public boolean	update(Object event)	{
		// no event passed, ignore call 
		if (event == null) {
			// A null event counts as handled.
			return true;
		}
		// An event coming from the parent is accepted without further action.
		if (event == m_parent) {
			return true;
		}
		// Any other event is logged and reported as unhandled.
		PsDebug.warning("could not handle event = " + event.toString() + "\n\tmissing implementation of update(Object)");
		return false;
	}


	/**
	 * Called by the reset button; does nothing by default.
	 */
	public void reset() {
	}

	// deal with actions performed etc
	public void			actionPerformed(ActionEvent event)					{
		// ask source
		Object source = event.getSource();
		// OK, Cancel and Close dispose the dialog. Hide only hides it, so it can be shown again.
		// Clear, Load, Save and Apply just record and fire the action, leaving the work to
		// listeners. In every branch the action is fired before dispose, so listeners run while
		// the dialog still exists.
		if (source == m_bOk) {
			setUserAction(BUTTON_OK);
			dispose();
		} else if (source == m_bClear) {
			setUserAction(BUTTON_CLEAR);
		} else if (source == m_bCancel) {
			setUserAction(BUTTON_CANCEL);
			dispose();
		} else if (source == m_bReset) {
			setUserAction(BUTTON_RESET);
			reset();
		} else if (source == m_bHide) {
			setUserAction(BUTTON_HIDE);
			setVisible(false);
		} else if (source == m_bClose) {
			setUserAction(BUTTON_CLOSE);
			dispose();
		} else if (source == m_bLoad) {
			setUserAction(BUTTON_LOAD);
		} else if (source == m_bSave) {
			setUserAction(BUTTON_SAVE);
		} else if (source == m_bApply) {
			setUserAction(BUTTON_APPLY);
		} 
	}

	// return the user action performed on this Dialog 
	public int getUserAction() {
		return m_action;
	}

	// set user action with id and firing of event
	protected void setUserAction(int actionId) {
		m_action = actionId;
		// The button flag becomes the ActionEvent id, and the command is always empty.
		fireAction(m_action, "");
	}

	// WindowListener
	public void windowOpened(WindowEvent event) {}
	public void windowClosed(WindowEvent event) {}
	public void windowDeiconified(WindowEvent event) {}
	public void windowIconified(WindowEvent event) {}
	public void windowDeactivated(WindowEvent event) {}
	public void windowActivated(WindowEvent event) {}

	/**
	 * Closing from the window border is reported as cancel.
	 */
	public void windowClosing(WindowEvent event) {
		// Let's set the user response to cancel
		setUserAction(BUTTON_CANCEL);
		// make the it close itself
		dispose();
	}	

	///////////////////////////////////////////////////////////////////////
	// Action Handling
	///////////////////////////////////////////////////////////////////////
	/**
	 * Add an action listener.
	 */
	public void addActionListener(ActionListener listener) {
		// Support is created lazily. Until a listener is added, fireAction does nothing.
		if (m_actionSupport == null) {
			m_actionSupport = new PsActionSupport();
		}
		m_actionSupport.addActionListener(listener);
	}

	/**
	 * Remove an action listener.
	 */
	public void removeActionListener(ActionListener listener) {
		if (m_actionSupport == null) {
			return;
		}
		m_actionSupport.removeActionListener(listener);
	}

	/**
	 * Fire an action to all action listeners.
	 */
	protected void fireAction(int actionId, String actionCommand) {
		if (m_actionSupport == null) {
			return;
		}
		m_actionSupport.fireAction(new ActionEvent(this, actionId, actionCommand));
	}

	///////////////////////////////////////////////////////////////////////
	// Component Handling 
	///////////////////////////////////////////////////////////////////////
	public void		componentAdded(ContainerEvent evt)							{
		// The new child and all of its descendants get the key and container listeners.
		addKeyAndContainerListenerRecursively(evt.getChild());
	}

	public void		componentRemoved(ContainerEvent evt)						{
		removeKeyAndContainerListenerRecursively(evt.getChild());
	}

    /**
     * AWT keeps duplicate registrations, so removing first makes repeated calls leave exactly one.
     * Registering the container listener on every nested container lets later additions at any
     * depth be picked up.
     */
    private void	addKeyAndContainerListenerRecursively(Component comp)		{
		// removing and adding is for preventing having the listener more than once.
        comp.removeKeyListener(this);
        comp.addKeyListener(this);
        if (comp instanceof Container) {
             Container cont = (Container) comp;
             cont.removeContainerListener(this);
             cont.addContainerListener(this);
             Component[] children = cont.getComponents();
             for (int i = 0; i < children.length; i++) {
				addKeyAndContainerListenerRecursively(children[i]);
			}
        }
    }

    private void	removeKeyAndContainerListenerRecursively(Component comp)	{
        comp.removeKeyListener(this);
        if (comp instanceof Container) {
             Container cont = (Container) comp;
             cont.removeContainerListener(this);
             Component[] children = cont.getComponents();
             for (int i = 0; i < children.length; i++) {
				removeKeyAndContainerListenerRecursively(children[i]);
			}
        }
    }

	public void keyPressed(KeyEvent evt) {
		int code = evt.getKeyCode();
		// let's handle spezial keys 
		if (code == KeyEvent.VK_ESCAPE) {
			return;
		}
		// transfer the request to the viewer
		PsViewerIf viewer = PsConfig.getViewer();
		if (viewer != null) {
			viewer.keyPressed(evt);
		}
	}

	public void keyReleased(KeyEvent evt) {
		int code = evt.getKeyCode();
		// Releasing Escape cancels and disposes, the same as closing the window.
		if (code == KeyEvent.VK_ESCAPE) {
			// Let's set the user response to cancel
			setUserAction(BUTTON_CANCEL);
			dispose();
		}
	}

	public void keyTyped(KeyEvent evt) {}
}
