/*
 * Lets the user rotate the vectors of one frame-field direction on selected triangles about each
 * element normal, while copies of the unedited frames stay visible for comparison. start checks
 * for a frame field, copies directions 0 and 1 into the gradient field, colours the fields and
 * computes principal curvatures if none exist. It then blocks on m_continueWaiter until notified,
 * and afterwards hides the display again. While start is blocked, each update(this) applies one
 * rotation step chosen by the m_arrow and m_rotation flags. The class can also load and save frame
 * fields through file dialogs.
 */
package brilaLio.modules.fieldGenerator;

import mineVik.PgFrameField;

import brilaLio.geom.PgParamGeom;
import brilaLio.loader.PgFFLoader;
import brilaLio.loader.PgNdfLoader;
import brilaLio.modules.PnModule;

import java.awt.Color;
import java.awt.FileDialog;
import java.io.IOException;

import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PwShapeOperator;

/**
 * Frame angle editor.
 */
public class PmFrameAngleEditor extends PnModule {
	
	/** Frame angle in radians. */
	protected double []	m_frameAngles;
	
	/** Original frames. */
	protected PgVectorField	m_orgFrame1;
	protected PgVectorField	m_orgFrame2;
	
	/** Rotation direction and selected frame. */
	protected boolean		m_rotation;
	/**
	 * In update, true selects frame direction 0 and false selects direction 1.
	 */
	protected boolean		m_arrow;
	
	/** Rotation step angle. */
	protected double	m_angle;
	
	/** We need another object for waiting of user input. */
	protected final Object m_continueWaiter;

	/** Color for one of the frames. */
	protected Color[] colFrame2;
	
	/** Constructor. */
	public PmFrameAngleEditor() {
		setName("Edit angle between frames");
		setStatusMessage("Adjust Frame Angle");
		m_continueWaiter = new Object();
		if (getClass() == PmFrameAngleEditor.class)
			init();
	}
	
	/** Initialization. */
	public void init() {
		super.init();

		setEnabled(false);
	}
	
	/**
	 * Set geometry.
	 */
	public boolean setGeometry(PgParamGeom geom) {
		if (!super.setGeometry(geom)) return false;
		return true;
	}
	
	/**
	 * Rotates the selected vectors of one frame if the event is this module.
	 * 
	 * @param	event
	 * 			the event this module is updated according to.
	 * @return	the result of the superclass update.
	 */
	public boolean update(Object event) {
		if (event == this) {
			int field = 0;
			
			// The step is 0.1 radians, negative by default; for example, m_arrow false with
			// m_rotation true rotates direction 1 by +0.1.
			m_angle = -0.1;
			if(!m_arrow) {
				field = 1;
			}
			if(m_rotation) {
				m_angle = -m_angle;
			}
				
			changeFrameAngle(field, m_angle);
			
			m_geom.update(m_geom);
		}
		return super.update(event);
	}
	
	/**
	 * Starts the edditor.
	 */
	public boolean start() {
		if (!super.start())
			return false;
		
		//check that we have frame field
		if (m_geom.getFrameField() == null) {
			PsDebug.error("Missing frame field");
			return false;
		}
		
		m_orgFrame1 = new PgVectorField(3);
		// The copies are taken before editing, so the gradient field keeps the original directions
		// while the frame field itself is rotated.
		m_orgFrame1.copy(m_geom.getFrameField().getField(0));

		m_orgFrame2 = new PgVectorField(3);
		m_orgFrame2.copy(m_geom.getFrameField().getField(1));
		
		PgVectorField[] tmp = new PgVectorField[2];
		tmp[0] = m_orgFrame1;
		tmp[1] = m_orgFrame2;
		m_geom.setGradientField(tmp);
		
		Color[] colFrame0 = new Color[m_geom.getNumElements()];
		Color[] colFrame1 = new Color[m_geom.getNumElements()];
		colFrame2 = new Color[m_geom.getNumElements()];
		
		for(int i=0; i<m_geom.getNumElements(); i++) {
			colFrame0[i] = Color.blue;
			colFrame1[i] = Color.red;
			colFrame2[i] = Color.black;
		}
		
		//check that we have principal curvatures. If not, compute naive ones.
		if (m_geom.getCurvatureField() == null && m_geom.getCurvatureVectorField() == null) {
			PdVector[] m_curvatureValues = new PdVector[m_geom.getNumElements()];
			PgVectorField m_curvatureVectors 
				= PwShapeOperator.makeElementBasedPrincipalCurvatures(m_geom, m_curvatureValues, false)[0];
			for(int i = 0; i < m_curvatureVectors.getNumVectors(); i++) {
				m_curvatureVectors.getVector(i).normalize();
			}
			m_geom.setCurvatureVectorField(m_curvatureVectors);
			m_geom.setCurvatureValues(m_curvatureValues);
		}

		m_geom.getFrameField().getField(0).setVectorColors(colFrame0);
		m_geom.getFrameField().getField(1).setVectorColors(colFrame1);
		m_geom.getSparseField().setVectorColors(colFrame2);
		m_geom.getGradientField()[0].setVectorColors(colFrame0);
		m_geom.getGradientField()[1].setVectorColors(colFrame1);
		
		m_geom.showField(true);
		m_geom.showVectorColors(true);
		m_geom.showVectorArrows(true);
		// Tag 1 marks the elements whose vectors changeFrameAngle rotates, so clearing it makes
		// each session start and end with nothing selected.
		for (int i = 0; i < m_geom.getNumElements(); i++) {
			m_geom.getElement(i).clearTag(1);
		}
		m_geom.update(m_geom);
		
		try {
			// Blocks the calling thread until another thread calls notify on m_continueWaiter; any
			// exception while waiting is only printed, and the cleanup below still runs.
			synchronized (m_continueWaiter) {
				m_continueWaiter.wait();
			}
		} catch (Exception e) {
			System.err.println("Exception in start() in PmSparseFieldEditor");
		}
		
		m_geom.showField(false);
		m_geom.showGradientField(false);
		m_geom.showVectorColors(false);
		m_geom.showVectorArrows(false);
		for (int i = 0; i < m_geom.getNumElements(); i++) {
			m_geom.getElement(i).clearTag(1);
		}
		m_geom.update(m_geom);
		return true;
	}
	
	/**
	 * Change for given field angle.
	 */
	private void changeFrameAngle(int index, double angle) {
		int noe = m_geom.getNumElements();
		
		PgFrameField ff = m_geom.getFrameField();
		PgVectorField[] vf = ff.getFields();
		
		for(int i=0; i<noe; i++) {
			if(m_geom.getElement(i).hasTag(1) ) {
				PdVector normal = m_geom.getElementNormal(i);
				// Rotates in place, since source and target are the same vector, by angle about
				// the element normal, so a vector lying in the triangle's tangent plane stays in
				// it.
				PuVectorGeom.rotatePointAroundVector(vf[index].getVector(i),  vf[index].getVector(i), normal, angle);
			}
		}
		
		m_geom.update(m_geom);
	}

	/**
	 * Sets the sign of the step in update: true gives +0.1 radians, false gives -0.1.
	 */
	public void setRotation(boolean flag) {
		m_rotation = flag;
	}
	
	public void setArrow(boolean flag) {
		m_arrow = flag;
	}
	
	public void loadFrameField() throws IOException {
		//load frame field
		FileDialog fileDialog = new FileDialog(PsConfig.getFrame(), "Load frame field", FileDialog.LOAD);
		fileDialog.setDirectory(".");
		fileDialog.setFile("*.ff;*.ndf");
		fileDialog.setVisible(true);

		if (fileDialog.getFile()==null) {
			fileDialog.dispose();
			return;
		}

		// Joins directory and file name, adding a slash only if the directory lacks a trailing
		// separator; with no directory, the bare file name is used.
		String filename = fileDialog.getDirectory();
		if (filename == null) {
			filename = fileDialog.getFile();
		}
		else if (filename.endsWith("/") || // Unix
				filename.endsWith("\\")) {  // Windows
			filename += fileDialog.getFile();
		}
		else {
			filename += "/" + fileDialog.getFile();
		}
		fileDialog.dispose();
		if (filename == null) return;

		// Chooses the loader by substring, testing ".ff" first; a name containing neither returns
		// without updating the geometry.
		if (filename.contains(".ff")) {
			PgFFLoader loader = new PgFFLoader();
			loader.read(filename, m_geom);
		}
		else if (filename.contains(".ndf")) {
			PgNdfLoader loader = new PgNdfLoader();
			loader.read(filename, m_geom);
		}
		else return;
		m_geom.update(m_geom);

	}
	
	public void saveFrameField() {
		FileDialog fileDialog = new FileDialog(PsConfig.getFrame(),
				"Save frame field", FileDialog.SAVE);
		fileDialog.setDirectory(".");
		fileDialog.setFile("*.ff");

		fileDialog.setVisible(true);
		if (fileDialog.getFile()==null) {
			fileDialog.dispose();
			return;
		}
		String filename = fileDialog.getDirectory();
		saveFrameField(filename + fileDialog.getFile());
		fileDialog.dispose();
	}


	private void saveFrameField(String path) {
		PgFFLoader loader = new PgFFLoader();
		loader.saveFrameField(m_geom, path);	
	}


}
