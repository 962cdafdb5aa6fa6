package jvx.volume;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel of the workshop splitting a cube set into tetrahedra.
 */
public class PwCubeSet_IP extends PjWorkshop_IP implements ActionListener, ItemListener {
	
	/**
	 * Flag to add a frame field.
	 */
	protected Checkbox m_cAddFrameField;

	/**
	 * Flag to create frame field in cube aligned mode.
	 */
	protected Checkbox m_cFrameCubeAligned;

	/**
	 * Checkbox to make frames tet aligned.
	 */
	protected Checkbox m_cFrameTetAligned;

	/**
	 * Should frame fields be orthonormalized.
	 */
	protected Checkbox m_cOrthonormalizeFrame;

	/**
	 * Flag to do star-, or parallel-refinement before splitting cubes.
	 */
	protected Checkbox m_cRefineFirst;

	/**
	 * Flag to do star-refinement before splitting cubes.
	 */
	protected Checkbox m_cStarRefinement;

	/**
	 * Flag to do parallel-refinement before splitting cubes.
	 */
	protected Checkbox m_cParallelRefinement;

	/**
	 * Flag to split cube into tetra.
	 */
	protected Checkbox m_cSplitToSix;

	/**
	 * Flag to split cube into tetra.
	 */
	protected Checkbox m_cSplitToTwelve;

	/**
	 * Flag to add texture per cube.
	 */
	protected Checkbox m_cAddTexturePerCube;	

	/**
	 * Flag to add boundary element set.
	 */
	protected Checkbox m_cAddBoundarySet;	
	
	/**
	 * Flag to add rotations as vector field on the tets.
	 */
	protected Checkbox m_cAddRotationField;	

	/**
	 * Reference on the geometry.
	 */
	protected PwCubeSet m_pwCubeSet;

	/**
	 * Default constructor.
	 */
	public PwCubeSet_IP() {
		// The same message key, 54000, is also used by getNotice.
		setTitle(PsConfig.getMessage(true, 54000,"Split CubeSet to Tetrahedra"));
		// Only the exact class runs init here; subclasses call it after their own construction.
		if (this.getClass() == PwCubeSet_IP.class) {
			init();
		}
	}
	/**
	 * Initialization method creating subpanels.
	 */
	public void init() {
		// Let superclass create its fields.
		super.init();
		// Generators.
		PsPanel fieldPanel = new PsPanel(new GridLayout(2,2));
		m_cAddFrameField = new Checkbox("Add Frame Field", true);
		m_cAddFrameField.addItemListener(this);
		fieldPanel.add(m_cAddFrameField);

		m_cOrthonormalizeFrame = new Checkbox("OrthoNormalize", true);
		m_cOrthonormalizeFrame.addItemListener(this);
		fieldPanel.add(m_cOrthonormalizeFrame);
		
	 	// Radio group: exactly one of cube aligned and tet aligned is selected.
	 	CheckboxGroup cbgAlign = new CheckboxGroup();

		m_cFrameCubeAligned = new Checkbox("Cube Aligned", false, cbgAlign);
		m_cFrameCubeAligned.addItemListener(this);
		fieldPanel.add(m_cFrameCubeAligned);
		
		// Initial checkbox states are not written to the workshop here; its flags change only in
		// itemStateChanged.
		m_cFrameTetAligned = new Checkbox("Tet Aligned", true, cbgAlign);
		m_cFrameTetAligned.addItemListener(this);
		fieldPanel.add(m_cFrameTetAligned);

		add(fieldPanel);

		PsPanel splitPanel1 = new PsPanel(new GridLayout(1,2));

		 CheckboxGroup cbgSplitMode = new CheckboxGroup();

		m_cSplitToSix = new Checkbox("Split to Six", false, cbgSplitMode);
		m_cSplitToSix.addItemListener(this);
		splitPanel1.add(m_cSplitToSix);
		
		m_cSplitToTwelve = new Checkbox("Split to Twelve", true, cbgSplitMode);
		m_cSplitToTwelve.addItemListener(this);
		splitPanel1.add(m_cSplitToTwelve);
		add(splitPanel1);


		PsPanel splitPanel2 = new PsPanel(new GridLayout(1,2));
		m_cAddTexturePerCube = new Checkbox("Add Texture per Cube", false);
		m_cAddTexturePerCube.addItemListener(this);
		splitPanel2.add(m_cAddTexturePerCube);

		m_cRefineFirst = new Checkbox("Refine Cubes", false);
		m_cRefineFirst.addItemListener(this);
		splitPanel2.add(m_cRefineFirst);
		add(splitPanel2);


		PsPanel splitPanel3 = new PsPanel(new GridLayout(1,2));

		CheckboxGroup cbgOrientation = new CheckboxGroup();

		m_cStarRefinement = new Checkbox("Star Mode", true, cbgOrientation);
		m_cStarRefinement.addItemListener(this);
		splitPanel3.add(m_cStarRefinement);
		// Star and parallel mode stay disabled until Refine Cubes is switched on, which is off by
		// default.
		m_cStarRefinement.setEnabled(false);
		m_cParallelRefinement = new Checkbox("Parallel Mode", false, cbgOrientation);
		m_cParallelRefinement.addItemListener(this);
		splitPanel3.add(m_cParallelRefinement);
		m_cParallelRefinement.setEnabled(false);
		add(splitPanel3);

		PsPanel splitPanel4 = new PsPanel(new GridLayout(1,2));
		m_cAddBoundarySet = new Checkbox("Add Boundary ElementSet", false);
		m_cAddBoundarySet.addItemListener(this);
		splitPanel4.add(m_cAddBoundarySet);

		m_cAddRotationField = new Checkbox("Add Rotation as VF", false);
		m_cAddRotationField.addItemListener(this);
		splitPanel4.add(m_cAddRotationField);

		add(splitPanel4);
		
	}
	/**
	 * Set Parent.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
       	m_pwCubeSet = (PwCubeSet)parent;
	}
	/**
	 * Item listener used to catch check box events.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();

		if (source == m_cAddFrameField) {
			// The frame sub-options are usable only while a frame field is requested.
			m_cFrameCubeAligned.setEnabled(m_cAddFrameField.getState());
			m_cFrameTetAligned.setEnabled(m_cAddFrameField.getState());
			m_cOrthonormalizeFrame.setEnabled(m_cAddFrameField.getState());
			// When switching back on, the alignment flags are taken from the current radio choice,
			// so the last choice survives an off/on toggle.
			if(m_cAddFrameField.getState()) {
				m_pwCubeSet.m_bAddCubeAlignedFrameField = 
				m_cFrameCubeAligned.getState();
				m_pwCubeSet.m_bAddTetAlignedFrameField = 
				m_cFrameTetAligned.getState();
			}
			else {
				m_pwCubeSet.m_bAddCubeAlignedFrameField = false;
				m_pwCubeSet.m_bAddTetAlignedFrameField = false;
			}
		}
		else if (source == m_cFrameCubeAligned) {
			// In a CheckboxGroup only the newly selected box sends an event, so both alignment
			// flags are set here explicitly.
			m_pwCubeSet.m_bAddCubeAlignedFrameField = true;
			m_pwCubeSet.m_bAddTetAlignedFrameField = false;
		}
		else if (source == m_cFrameTetAligned) {
			m_pwCubeSet.m_bAddCubeAlignedFrameField = false;
			m_pwCubeSet.m_bAddTetAlignedFrameField = true;	
		}
		else if (source == m_cOrthonormalizeFrame) {
				m_pwCubeSet.m_bOrthonormalizeFrame = 
				m_cOrthonormalizeFrame.getState();
		}		
		else if (source == m_cAddTexturePerCube) {
			m_pwCubeSet.m_bAddTexturePerCube = m_cAddTexturePerCube.getState();
		}

		else if (source == m_cRefineFirst) {
			// The refinement mode radios follow the Refine Cubes state; the stored refinement type
			// keeps its last value while disabled.
			m_cStarRefinement.setEnabled(m_cRefineFirst.getState());
			m_cParallelRefinement.setEnabled(m_cRefineFirst.getState());
			m_pwCubeSet.m_bRefineBeforeSplitting = m_cRefineFirst.getState();
		}
		// Refinement type is static in PwCubeSet.
		else if (source == m_cStarRefinement) {
			// The refinement type is a static field, so this choice applies to every PwCubeSet; 1
			// is star mode, 0 is parallel mode.
			PwCubeSet.m_refineToEightType = 1;
		}
		else if (source == m_cParallelRefinement) {
			PwCubeSet.m_refineToEightType = 0;
		}
		else if (source == m_cSplitToSix) {
				// Splitting mode 0 is split to six, 1 is split to twelve.
				m_pwCubeSet.m_tetSplittingMode = 0;
		}
		else if (source == m_cSplitToTwelve) {
				m_pwCubeSet.m_tetSplittingMode = 1;
		}
		else if (source == m_cAddBoundarySet) {
				m_pwCubeSet.m_bAddBoundaryElementSet = m_cAddBoundarySet.getState();
		}
		else if (source == m_cAddRotationField) {
				m_pwCubeSet.m_bAddRotationField = m_cAddRotationField.getState();
		}

	}

	/**
	 * Return some text documenting this panel.
	 */
	public String getNotice() {
		// The notice advises Refine Cubes in Star Mode when split-to-six leaves diagonals on
		// shared cube faces that do not match.
		return PsConfig.getMessage(true, 54000,"Split CubeSet to Tetrahedra. In Split to Six mode, there may be cube faces, where the triangulating diagonals of the adjacent cubes don't fit together - in this case switch on Refine Cubes in Star Mode.");
	}
	
	
}
