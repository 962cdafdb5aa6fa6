/*
 * Builds the AWT control panel for the brush-retargeting project and keeps it in step with that
 * project in both directions. The constructor lays out the controls from top to bottom in one
 * GridBagLayout column, moving pos.gridy down one row for each control. setParent stores the
 * project that every handler calls, so it must run before init or any event. update(project)
 * copies the project's state into the controls and rebuilds the brush list, while actionPerformed
 * and itemStateChanged pass user input on as setter or command calls. Two small lookup tables
 * translate between Choice positions and visualizer or brush type codes.
 */
package jalreTro;

import jalreTro.brushes.Brush;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;

import jv.geom.PgElementSet;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

public class PjBrushes_IP extends PjProject_IP implements ActionListener, ItemListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Position i in the visualizer Choice stands for code visualizerMapping[i]. With this identity
	 * table, Sphere is 0, Ring is 1 and Flashing Elements is 2. Its order must match the three
	 * items the constructor adds to that Choice.
	 */
	protected static final int[] visualizerMapping = {
			0,1,2
	};
	
	/**
	 * Linear search for the Choice position holding the given code; for example, code 2 returns
	 * position 2. A code not in the table throws IllegalArgumentException, which then propagates
	 * out of update.
	 */
	protected static int visualizerToIndex(int visualizer) {
		for (int i=0; i<visualizerMapping.length; ++i) {
			if (visualizerMapping[i] == visualizer) {
				return i;
			}
		}
		throw new IllegalArgumentException();
	}
	
	/**
	 * The inverse lookup; an index at or past the table length throws IllegalArgumentException.
	 */
	protected static int indexToVisualizer(int index) {
		if (index < visualizerMapping.length) {
			return visualizerMapping[index];
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Rebuilt by each update from the project: entry i holds the type of the brush shown at
	 * position i of brushChooser. It is null until update first runs, so both brush lookups depend
	 * on that call.
	 */
	protected int[] brushTypeMapping;
	
	/**
	 * Set only by the cast in setParent; every handler dereferences it.
	 */
	protected PjBrushes associatedProject;
	/**
	 * Its info panel sits under "1. Input", and its action events return to actionPerformed, where
	 * getConfirm decides how the project's geometries are replaced.
	 */
	protected PjImportModel importProject;

	protected Checkbox showAxes;
	protected Checkbox autoCamera;
	protected Checkbox niceLooks;
	protected Checkbox showFrames;
	protected Checkbox showDouble;
	protected Choice visualizer;
	protected Checkbox visualizerJustOnce;
	protected PuDouble brushSize;
	protected Checkbox showRadiusOnly;
	protected Choice brushChooser;
	protected PsPanel brushPanel;
	protected Checkbox fixBoundary;
	protected Checkbox autoUpdateGradients;
	protected Checkbox autoRetarget;
	protected Button updateGradients;
	protected Button updateFrames;
	
	protected PuDouble stencilSize;
	protected PuDouble stencilPower;
	protected Button modifyMarked;
	
	protected Checkbox constrainTexture;
	protected Button fixSelected;
	protected Button addToFixed;
	protected Button removeFromFixed;
	protected Checkbox showFixed;

	
	protected Button retarget;
	protected Button resetGeometry;
	protected Button setCurrentAsGeometry;
	protected Button saveScreenshot;
	protected Button reset;	

	public PjBrushes_IP() {
		//--- Set window title.
		addTitle("Retargeting using Local Frames");	

		importProject = new PjImportModel();
		// in case the user wants to import some other model than the initial ones (optional)
		importProject.setTypeOfInfoPanel(1);
		importProject.addActionListener(this);
		importProject.setBase(PsConfig.getCodeBase()+"models\\");
		importProject.setCategory("retargeting\\");

		//--- Define general layout. 
		GridBagLayout layout = new GridBagLayout(); 
		setLayout(layout);
		// One constraints object is changed between add calls; GridBagLayout copies the
		// constraints on each add, so a change only affects rows added after it.
		GridBagConstraints pos = new GridBagConstraints();
		pos.weightx = 1.0;
		pos.gridwidth  = GridBagConstraints.REMAINDER;
		pos.gridx = 0; 
		pos.gridy = 1; 
		pos.fill = GridBagConstraints.HORIZONTAL;
		pos.insets = new Insets(16,0,5,0);

		add(new Label("1. Input"), pos);
		pos.gridy++;
		pos.insets = new Insets(0,0,0,0);
		add(importProject.getInfoPanel(), pos);
		pos.gridy++;
		
		// display options to play with showing axis, frames, etc.
		pos.insets = new Insets(16,0,5,0);
		add(new Label("2. General display options"), pos);
		pos.gridy++;
		pos.insets = new Insets(0,0,0,0);
		showAxes = new Checkbox("Show axes");
		showAxes.addItemListener(this);
		// NONE keeps each checkbox at its preferred width instead of stretching it across the row.
		pos.fill = GridBagConstraints.NONE;		
		add(showAxes, pos);
		pos.gridy++;
		autoCamera = new Checkbox("Adjust camera automatically");
		autoCamera.addItemListener(this);
		add(autoCamera, pos);
		pos.gridy++;
		niceLooks = new Checkbox("Hide Edges");
		niceLooks.addItemListener(this);
		add(niceLooks, pos);
		pos.gridy++;
		showFrames = new Checkbox("Show local Frames");
		showFrames.addItemListener(this);
		add(showFrames, pos);
		pos.gridy++;
		showDouble = new Checkbox("Show Double");
		showDouble.addItemListener(this);
		add(showDouble, pos);

		// Width 1 lets the label at gridx 0 and the Choice at gridx 1 share one row; REMAINDER is
		// restored afterwards for full-width rows.
		pos.gridwidth = 1;
		pos.gridy++;
		pos.gridx = 0;
		pos.insets = new Insets(0,0,0,0);
		add(new Label("Visualizer:"), pos);
		visualizer = new Choice();
		visualizer.addItemListener(this);
		visualizer.add("Sphere");
		visualizer.add("Ring");
		visualizer.add("Flashing Elements");
		pos.gridx = 1;
		add(visualizer, pos);
		
		pos.gridwidth  = GridBagConstraints.REMAINDER;
		pos.gridx = 0;
		pos.gridy++;
		visualizerJustOnce = new Checkbox("Show visualizer just once");
		visualizerJustOnce.addItemListener(this);
		add(visualizerJustOnce, pos);
		pos.gridy++;
		
		// brushes
		Label brushes = new Label("3. Brushes");
		pos.fill = GridBagConstraints.HORIZONTAL;
		pos.insets = new Insets(16,0,5,0);
		add(brushes, pos);
		pos.gridwidth = 1;
		pos.gridy++;
		pos.gridx = 0;
		pos.fill = GridBagConstraints.NONE;		
		pos.insets = new Insets(0,0,0,0);
		add(new Label("Brush Type:"), pos);
		brushChooser = new Choice();
		brushChooser.addItemListener(this);
		pos.gridx = 1;
		add(brushChooser, pos);
		
		pos.gridwidth  = GridBagConstraints.REMAINDER;
		pos.gridx = 0;
		pos.gridy++;
		// Passing this as parent sends value changes back into update with the PuDouble as
		// eventSource.
		brushSize = new PuDouble("Brush size", this);
		add(brushSize.newInspector("_IP"), pos);
		pos.gridy++;
		showRadiusOnly = new Checkbox("Show radius of brush only");
		showRadiusOnly.addItemListener(this);
		add(showRadiusOnly, pos);
		pos.gridy++;
		// A framed holder whose content updateBrushPanel swaps for the selected brush's own panel.
		brushPanel = new PsPanel(new BorderLayout());
		brushPanel.setInsetSizeVertical(10);
		brushPanel.setInsetSizeHorizontal(5);
		brushPanel.setBorderType(1);
		pos.insets = new Insets(16,0,16,0);
		add(brushPanel, pos);
		pos.gridy++;
		fixBoundary = new Checkbox("Fix boundary vertices");
		fixBoundary.addItemListener(this);
		pos.insets = new Insets(0,0,0,0);
		add(fixBoundary, pos);
		pos.gridy++;
		modifyMarked = new Button("Apply Brush to marked Elements.");
		modifyMarked.addActionListener(this);
		add(modifyMarked, pos);
		pos.gridy++;
		autoUpdateGradients = new Checkbox("Auto-update Gradients");
		autoUpdateGradients.addItemListener(this);
		add(autoUpdateGradients, pos);
		pos.gridy++;
		autoRetarget = new Checkbox("Auto-retarget");
		autoRetarget.addItemListener(this);
		add(autoRetarget, pos);
		pos.gridy++;
		updateGradients = new Button("Update Gradients");
		updateGradients.addActionListener(this);
		add(updateGradients, pos);
		pos.gridy++;
		updateFrames = new Button("Update Local Frames");
		updateFrames.addActionListener(this);
		add(updateFrames, pos);
		pos.gridy++;
		
		Label constraints = new Label("4. Constraints");
		pos.fill = GridBagConstraints.HORIZONTAL;
		pos.insets = new Insets(16,0,5,0);
		add(constraints, pos);
		pos.gridy++;
		constrainTexture = new Checkbox("Constrain Texture instead of Positions");
		constrainTexture.addItemListener(this);
		pos.fill = GridBagConstraints.NONE;		
		pos.insets = new Insets(0,0,0,0);
		add(constrainTexture, pos);
		pos.gridy++;
		addToFixed = new Button("Add selected to Fixed");
		addToFixed.addActionListener(this);
		add(addToFixed, pos);
		pos.gridy++;		
		
		removeFromFixed = new Button("Remove selected from Fixed");
		removeFromFixed.addActionListener(this);
		add(removeFromFixed, pos);
		
		pos.gridy++;
		stencilSize = new PuDouble("Stencil size", this);
		add(stencilSize.newInspector("_IP"), pos);
		
		pos.gridy++;
		stencilPower = new PuDouble("Stencil power", this);
		add(stencilPower.newInspector("_IP"), pos);
		
		pos.gridy++;
		showFixed = new Checkbox("Show fixed vertices");
		showFixed.addItemListener(this);
		add(showFixed, pos);
		
		pos.gridy++;
		// created but not added to the panel
		fixSelected = new Button("Fix selected Vertices");
		fixSelected.addActionListener(this);
		pos.gridy++;
		retarget = new Button("Retarget");		
		retarget.addActionListener(this);
		pos.insets = new Insets(16,0,5,0);
		add(retarget, pos);
		pos.gridy++;
		setCurrentAsGeometry = new Button("Update Domain");		
		setCurrentAsGeometry.addActionListener(this);
		pos.insets = new Insets(0,0,0,0);
		add(setCurrentAsGeometry, pos);
		pos.gridy++;
		resetGeometry = new Button("Revert to Domain");		
		resetGeometry.addActionListener(this);
		add(resetGeometry, pos);
		pos.gridy++;
		saveScreenshot = new Button("Save a screenshot");
		saveScreenshot.addActionListener(this);
		saveScreenshot.setEnabled(true);
		pos.insets = new Insets(16,0,5,0);
		add(saveScreenshot, pos);
		pos.gridy++;		
		reset = new Button("Reset");
		reset.addActionListener(this);
		pos.insets = new Insets(10,0,0,0);
		add(reset, pos);
		validate();
	}

	/**
	 * The cast throws ClassCastException unless the parent is a PjBrushes.
	 */
	@Override
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		associatedProject = (PjBrushes)parent;
	}
	
	/**
	 * The slider bounds and defaults are set here rather than in the constructor because the
	 * defaults are read from the project, which exists only after setParent. The final update
	 * copies all remaining project state into the controls.
	 */
	@Override
	public void init() {
		super.init();
		
		//--- Set range of the brush size parameter.
		brushSize.setDefBounds(0.5,50,0.5,0.5);
		brushSize.setDefValue(associatedProject.getBrushSize());
		brushSize.init();
		
		stencilSize.setDefBounds(0.0,30,0.5,0.5);
		stencilSize.setDefValue(associatedProject.getStencilSize());
		stencilSize.init();
		
		stencilPower.setDefBounds(0.0,40,0.5,0.5);
		stencilPower.setDefValue(associatedProject.getStencilPower());
		stencilPower.init();
		
		update(associatedProject);
	}
	
	@Override
	public boolean update(Object eventSource) {
		if (eventSource == associatedProject) {
			autoCamera.setState(associatedProject.isAutoCamera());
			showAxes.setState(associatedProject.isShowAxes());
			niceLooks.setState(associatedProject.isNiceLooks());
			showFrames.setState(associatedProject.isShowFrames());
			showDouble.setState(associatedProject.isShowDouble());
			visualizer.select(visualizerToIndex(associatedProject.getVisualizer()));
			visualizerJustOnce.setState(associatedProject.isVisualizerJustOnce());
			brushSize.setValue(associatedProject.getBrushSize());
			showRadiusOnly.setState(associatedProject.isShowRadiusOnly());
			
			stencilSize.setValue(associatedProject.getStencilSize());
			stencilPower.setValue(associatedProject.getStencilPower());
			
			fixBoundary.setState(associatedProject.isFixBoundary());
			autoUpdateGradients.setState(associatedProject.isUpdateGradients());
			autoRetarget.setState(associatedProject.isAutoRetarget());
			// A single checkbox drives both kinds of fixed-vertex display (see itemStateChanged),
			// so it is ticked if either kind is shown.
			showFixed.setState(associatedProject.isShowFixedVertices() || associatedProject.isShowFixedTextureVertices());
			
			// The list is rebuilt from scratch on each refresh. Names are added in list order and
			// types are recorded in the same order. For example, brushes of types 5 and 2 give the
			// mapping {5,2}, and a selected type of 2 selects position 1. A selected type that is
			// missing from the list throws in brushTypeToIndex.
			brushChooser.removeAll();
			List brushes = associatedProject.getBrushes();
			brushTypeMapping = new int[brushes.size()];
			int i = 0;
			for (Iterator iter = brushes.iterator(); iter.hasNext();) {
				Brush brush = (Brush)iter.next();
				brushChooser.add(brush.getName());
				brushTypeMapping[i++] = brush.getType();
			}
			brushChooser.select(brushTypeToIndex(associatedProject.getTypeOfSelectedBrush()));
			updateBrushPanel();
			return true;
		} else if (eventSource == brushSize) {
			associatedProject.setBrushSize(brushSize.getValue());
			return true;
		} else if (eventSource == stencilSize) {
			associatedProject.setStencilSize(stencilSize.getValue());
			return true;
		} else if (eventSource == stencilPower) {
			associatedProject.setStencilPower(stencilPower.getValue());
			return true;
		} else {
			return super.update(eventSource);
		}
	}

	/**
	 * Import events are handled first and return; every other source is then compared against the
	 * buttons in turn.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == importProject) {
			// Each case first removes any displayed geometries. Case 0 installs a clone of an
			// imported PgElementSet, or warns and re-adds the project's own geometry for any other
			// import. Case 1 re-adds the project's geometry. Case 2 adds the imported geometry
			// itself without calling setGeometry. Any other value leaves the geometries removed.
			switch (importProject.getConfirm()) {
			case 0: {
				if (associatedProject.getNumGeometries() != 0) { 
					associatedProject.removeGeometries();
				}
				if (importProject.getGeometry() != null && importProject.getGeometry() instanceof PgElementSet) {
					// The clone keeps the project's geometry separate from the object held by the
					// import panel.
					associatedProject.setGeometry((PgElementSet)importProject.getGeometry().clone());
				} else {
					PsDebug.warning("Geometry could not be loaded:\n The selected geometry must be an instance of PgElementSet.");	
					if (associatedProject.getGeometry() != null) {
						associatedProject.addGeometry(associatedProject.getGeometry());
					}
				}
				break;
			}
			case 1: {
				if (associatedProject.getNumGeometries() != 0) { 
					associatedProject.removeGeometries();
				}
				if (associatedProject.getGeometry() != null) {
					associatedProject.addGeometry(associatedProject.getGeometry());
				}
				break;
			}
			case 2: {
				if (associatedProject.getNumGeometries() != 0) { 
					associatedProject.removeGeometries();
				}
				if (importProject.getGeometry() != null) {
					associatedProject.addGeometry(importProject.getGeometry());
				}
				break;
			}
			}
			return;
		}
			
		// These three commands do not return, but none of the later checks matches their sources,
		// so nothing else runs for them.
		if (source == retarget) {
			associatedProject.retarget();
		} else if (source == updateGradients) {
			associatedProject.updateGradients();
		}

		if (source == updateFrames) {
			associatedProject.updateFrames();
		}
	
		if (source == addToFixed) {
			// The constrainTexture checkbox decides whether the selection is fixed in texture
			// coordinates or in positions; the remove button below follows the same rule.
			if (constrainTexture.getState()) {
				associatedProject.fixSelectedTextureVertices();
			} else {
				associatedProject.fixSelectedVertices();
			}
			return;
		}
		
		else if (source == removeFromFixed) {
			if (constrainTexture.getState()) {
				associatedProject.unfixSelectedTextureVertices();
			} else {
				associatedProject.unfixSelectedVertices();
				
			}
			return;
		}
		
		else if (source == fixSelected) {
			associatedProject.fixSelectedVertices();
			return;
		}		
	
		else if (source == fixSelected) {
			associatedProject.fixSelectedVertices();
			return;
		}
		
		else if (source == modifyMarked) {
			associatedProject.modifyMarkedElements();
			return;
		}
			
		else if (source == resetGeometry) {
			associatedProject.resetGeometry();
			return;
		}

		else if (source == setCurrentAsGeometry) {
			// Passes the project's currentGeometry field to setGeometry.
			associatedProject.setGeometry(associatedProject.currentGeometry);
			return;
		}
		else if (source == saveScreenshot) {
			// A temporary Frame owns the modal dialog. setVisible blocks until the user closes the
			// dialog, and both windows are disposed afterwards.
			Frame owner = new Frame();
			FileDialog imageSaver = new FileDialog(owner, "Save the Result", FileDialog.SAVE);
			imageSaver.setDirectory(".\\images\\output");
			imageSaver.setFile("result");
			imageSaver.setVisible(true);
	
			// getFile is null when the dialog is cancelled, so no screenshot is written. Otherwise
			// the path is the chosen directory joined directly with the file name.
			if (imageSaver.getFile() != null) {
				associatedProject.saveScreenshot(imageSaver.getDirectory()+imageSaver.getFile());
			}
			imageSaver.dispose();
			owner.dispose();
			return;
		}
		
		else if (source == reset) {
			associatedProject.init();
			return;
		}		
	}
	
	/**
	 * Each checkbox or Choice passes its new state to the matching project setter, returning after
	 * the first match.
	 */
	public void itemStateChanged( ItemEvent event )	{
		Object source = event.getSource();
		if (source == showAxes) {
			associatedProject.setShowAxes(showAxes.getState());
			return;
		}
		if (source == autoCamera) {
			associatedProject.setAutoCamera(autoCamera.getState());
			return;
		}
		if (source == niceLooks) {
			associatedProject.setNiceLooks(niceLooks.getState());
			return;
		}
		if (source == showFrames) {
			associatedProject.setShowFrames(showFrames.getState());
			return;
		}
		if (source == showDouble) {
			associatedProject.setShowDouble(showDouble.getState());
			return;
		}
		if (source == visualizer) {
			associatedProject.setVisualizer(indexToVisualizer(visualizer.getSelectedIndex()));
			return;
		}
		if (source == visualizerJustOnce) {
			associatedProject.setVisualizerJustOnce(visualizerJustOnce.getState());
			return;
		}
		if (source == brushChooser) {
			// The Choice position is translated to a brush type through brushTypeMapping, then the
			// holder panel is swapped to show the new brush's panel.
			associatedProject.setTypeOfSelectedBrush(indexToBrushType(brushChooser.getSelectedIndex()));
			updateBrushPanel();
			return;
		}
		if (source == showRadiusOnly) {
			associatedProject.setShowRadiusOnly(showRadiusOnly.getState());
			return;
		}
		if (source == fixBoundary) {
			associatedProject.setFixBoundary(fixBoundary.getState());
			return;
		}
		if (source == autoUpdateGradients) {
			associatedProject.setUpdateGradients(autoUpdateGradients.getState());
			return;
		}
		if(source == autoRetarget) {
			associatedProject.setAutoRetarget(autoRetarget.getState());
			return;
		}
		// Only one kind of fixed vertices is shown at a time. Toggling constrainTexture moves the
		// display to the other kind and keeps the showFixed state. For example, with showFixed
		// ticked and constrainTexture ticked, fixed positions are hidden and fixed texture
		// vertices are shown.
		if(source == showFixed || source == constrainTexture) {
			boolean show = showFixed.getState();
			if (constrainTexture.getState()) {
				associatedProject.setShowFixedVertices(false);
				associatedProject.setShowFixedTextureVertices(show);
			} else {
				associatedProject.setShowFixedTextureVertices(false);
				associatedProject.setShowFixedVertices(show);
			}
			return;
		}

	}
	
	/**
	 * Replaces the holder's content with the selected brush's info panel, read directly from the
	 * project's selectedBrush field. It then validates the holder, this panel and the parent so
	 * the new panel's size reaches the enclosing layout.
	 */
	protected void updateBrushPanel() {
		brushPanel.removeAll();
		brushPanel.add(associatedProject.selectedBrush.getInfoPanel());
		brushPanel.validate();
		validate();
		if (getParent() != null) {
			getParent().validate();
		}
	}
	
	/**
	 * Linear search over the mapping rebuilt by update; a type that is not listed throws
	 * IllegalArgumentException.
	 */
	protected int brushTypeToIndex(int moduleType) {
		for (int i=0; i<brushTypeMapping.length; ++i) {
			if (brushTypeMapping[i] == moduleType) {
				return i;
			}
		}
		throw new IllegalArgumentException();
	}
	
	/**
	 * An index at or past the mapping length throws IllegalArgumentException.
	 */
	protected int indexToBrushType(int index) {
		if (index < brushTypeMapping.length) {
			return brushTypeMapping[index];
		}
		throw new IllegalArgumentException();
	}

}
