/*
 * Interactive mesh editor for a JavaView viewer. It keeps per-element gradient fields: three for
 * vertex coordinates and two for texture coordinates. Brushes change these fields, and the mesh is
 * then rebuilt from them through BrushGeometry.retarget. A pick goes through pickInitial, then the
 * selected brush's computeTransforms, then applyTransforms or applyTextureTransforms (which set a
 * dirty flag), then retarget (when autoRetarget is on), which writes new vertices or textures and
 * refreshes the view. setGeometry must run before picking or retargeting, because it builds
 * inputGeometry, the gradient and frame fields, the shifted "Double" copy and the flash
 * visualizer. Display flags only take effect through update(this).
 */
package jalreTro;

import jalreTro.brushes.Brush;
import jalreTro.brushes.BrushDock;
import jalreTro.brushes.BrushGeometry;
import jalreTro.brushes.Brushes;
import jalreTro.brushes.ElementTransform;
import jalreTro.brushes.FlashVisualizer;
import jalreTro.brushes.RingVisualizer;
import jalreTro.brushes.SphereVisualizer;
import jalreTro.retargeting.PuRetargeting;
import jalreTro.retargeting.RegistrationException;
import jalreTro.util.PuArrays;
import jalreTro.util.PuGeometry;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.loader.PgLoader;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

/**
 * Serves as the BrushDock that brushes register with (at most one per type) and as the display's
 * pick listener; exactly one registered brush is enabled as the selected brush.
 */
public class PjBrushes extends PjProject implements PvPickListenerIf,
			BrushDock {
	private static final long serialVersionUID = 1L;
 	
	/**
	 * Brush type codes handed in this order to Brushes.makeNewBrush during init.
	 */
	static private final int[] defaultBrushes;
	static {
		// brush types created at startup; entry 0 stays type 0
		defaultBrushes = new int[11];
		defaultBrushes[1] = 1;
		defaultBrushes[2] = 8;
		defaultBrushes[3] = 9;
		defaultBrushes[4] = 2;
		defaultBrushes[5] = 5;
		defaultBrushes[6] = 6;
		defaultBrushes[7] = 3;
		defaultBrushes[8] = 4;
		defaultBrushes[9] = 7;
		defaultBrushes[10] = 10;
	}
	
	/**
	 * Values of the visualizer field that pickInitial switches on; any other value draws nothing
	 * but still lets the brush apply.
	 */
	public static final int VISUALIZER_SPHERE = 0;
	public static final int VISUALIZER_RING   = 1;
	public static final int VISUALIZER_FLASH  = 2;
	
	protected PgElementSet currentGeometry;
	/**
	 * Element count captured in setGeometry; gradient fields are indexed per element, so update
	 * warns when the mesh later reports a different count.
	 */
	protected int numElements;
	/**
	 * Rebuilt in setGeometry from the current mesh; holds fixed vertices, weights, solvers and the
	 * rest gradients used by resetGeometry.
	 */
	protected BrushGeometry inputGeometry;
	/**
	 * Copy of the mesh shifted one diameter along x, used only to display the coordinate gradient
	 * fields.
	 */
	protected PgElementSet doubleGeometry;
	/**
	 * One field per coordinate axis; for element e, field i is row i of the 3x3 matrix built by
	 * stackedCurrentGradients.
	 */
	protected PgVectorField[] currentGradients;
	protected PgVectorField[] currentFrames;
	/**
	 * Set when brushes change currentGradients; retarget re-solves vertex positions only while
	 * this is true and then clears it.
	 */
	protected boolean geometryModified;
	protected PgVectorField[] currentTextureGradients;
	/**
	 * Same role as geometryModified, but for the texture gradient fields.
	 */
	protected boolean texturesModified;
	
	protected Brush selectedBrush;
	protected LinkedList brushes;
	
	protected boolean autoCamera;
	protected boolean showAxes;
	protected boolean niceLooks;
	protected boolean showFrames;
	protected boolean showDouble;
	protected int visualizer;
	protected boolean visualizerJustOnce;
	/**
	 * Brush radius as a percentage of the mesh diameter; see currentBrushRadius.
	 */
	protected double brushSize;
	/**
	 * While true, the next pick only shows the visualizer and then clears this, so a resize is
	 * previewed before any edit.
	 */
	protected boolean sizeWasChanged;
	protected boolean showRadiusOnly;
	protected boolean fixBoundary;
	/**
	 * Integer vertex indices collected by dragVertex; retarget turns them into fixed constraints,
	 * and setCurrentFrames empties the set.
	 */
	protected HashSet draggedVertices;
	/**
	 * Radius of the constraint weighting stencil, as a percentage of the mesh diameter.
	 */
	protected double stencilSize;
	/**
	 * Exponent handed to computeWeightsFromVertices in makeConstraintsFromDragged.
	 */
	protected double stencilPower;
	protected boolean showFixedVertices;
	protected boolean showFixedTextureVertices;
	protected boolean updateGradients;
	protected boolean autoRetarget;
	
	protected Toolkit toolkit;
	protected SphereVisualizer sphereVis;
	protected RingVisualizer ringVis;
	protected FlashVisualizer flashVis;
	
	public PjBrushes() {
		super("Retargeting using Brushes");
	}
	
	/**
	 * Reinitialises the whole project each time it is attached to a parent.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		init();
	}
	
	@Override
	public void init() {
		super.init();
		
		// Drops geometries added earlier, so a repeated init does not stack old meshes or Double
		// copies in the project.
		removeGeometries();
		brushes = new LinkedList();
		selectedBrush = null;
		
		if(getViewer() != null) {
			PvDisplay display = (PvDisplay) getViewer().getDisplay();
			display.setEnabledTags(true);
			display.setEnabledZBuffer(true);
			display.setBackgroundColor(new Color(1.0f,1.0f,1.0f));
			// Guard keeps the listener from being added twice when init runs again.
			if(!display.hasPickListener(this))
				display.addPickListener(this);
			
			// The sphere and ring visualizers exist only when a viewer is present; pickInitial
			// uses them without a null check.
			sphereVis = new SphereVisualizer(display);
			ringVis = new RingVisualizer(display);
		}
		
		autoCamera = false;
		showAxes = false;
		niceLooks = true;
		showFrames = false;
		showDouble = false;
		visualizer = VISUALIZER_SPHERE;
		visualizerJustOnce = false;
		brushSize = 5.0;
		// Makes the first pick a preview of the brush radius rather than an edit.
		sizeWasChanged = true;
		fixBoundary = false;
		updateGradients = false;
		autoRetarget = true;
		showRadiusOnly = false;
		
		draggedVertices = new HashSet();
		stencilSize = 10.0;
		stencilPower	= 12.0;
		
		PgLoader loader = new PgLoader();
		PgElementSet newGeometry = null;
		// Relative path, resolved against the working directory. Only the
		// first loaded geometry is used.
		PgGeometryIf[] loaded = loader.loadGeometry("models/byu/Brezel_1920.byu");
		if(loaded != null)
			newGeometry = (PgElementSet) loaded[0];
		if(newGeometry != null) {
			// Brushes are created after this call, and the list was emptied above, so the
			// updateBrushes call inside setGeometry reaches no brush here.
			setGeometry(newGeometry);
			adjustCamera();
		
			// A type that fails to register is logged and skipped, and startup continues with the
			// others.
			for(int i = 0; i < defaultBrushes.length; i++) {
				try {
					Brushes.makeNewBrush(defaultBrushes[i], this);
				} catch (RegistrationException e) {
					PsDebug.error("Retargeting Module of Type " + 
						defaultBrushes[i] + " could not be created. " + 
						"Project may not function properly.");
				}
			}
			// Selects and enables the brush of type 0; if it failed to register, only a warning is
			// logged and no brush is selected.
			setTypeOfSelectedBrush(0);
			
			toolkit = Toolkit.getDefaultToolkit();
			if(getInfoPanel() != null) {
				getInfoPanel().init();
			}
			
			// schedule the resizing of the viewer
			Timer timer = new Timer();
			// Resizes and places the display 500 ms later on the timer's thread, not right away
			// inside init.
			TimerTask todo = new TimerTask() {
				public void run() {
					PvDisplay display = (PvDisplay) getDisplay();
					display.setSizeWithinFrame(1024, 800);
					display.setPosition(350,100);
			}};
			timer.schedule(todo, 500);
		} else {
			PsDebug.error("Could not load geometry. Please try again");
		}
	}
	
	public boolean update(Object source) {
		// Repaint request from this project: pushes every display flag onto the viewer and the
		// meshes.
		if(source == this) {
			PvDisplay display = (PvDisplay) getViewer().getDisplay();
			display.showAxes(showAxes);
			currentGeometry.showEdges(!niceLooks);
			// Hiding frames only hides the three fields; the mesh's vector-field display stays
			// switched on.
			if(showFrames) {
				for(int i = 0; i < 3; i++)
					currentFrames[i].setVisible(true);
				currentGeometry.showVectorFields(true);
			} else {
				for(int i = 0; i < 3; i++)
					currentFrames[i].setVisible(false);
			}
			
			doubleGeometry.setVisible(showDouble);
			doubleGeometry.update(null);
			
			// All vertices are first reset to black and size 1, so vertices that were unfixed lose
			// their highlight. Texture-fixed vertices are coloured last, so a vertex fixed in both
			// ways shows yellow.
			if(showFixedVertices || showFixedTextureVertices) {
				// set default vertex colors
				Color defaultColor = new Color(0.0f,0.0f,0.0f);
				double defaultSize = 1f;
				for(int v = 0; v < currentGeometry.getNumVertices(); v++) {
					currentGeometry.setVertexColor(v, defaultColor);
					currentGeometry.setVertexSize(v, defaultSize);
				}
				if(showFixedVertices) {
					// color fixed vertices
					Color fixedColor = new Color(0.0f,1.0f,1.0f);
					double fixedSize = 4;
					
					PiVector fixedVertices = inputGeometry.getFixedVertices();
					for(int v = 0; v < fixedVertices.getSize(); v++) {
						currentGeometry.setVertexColor(fixedVertices.getEntry(v),
								fixedColor);
						currentGeometry.setVertexSize(fixedVertices.getEntry(v),
								fixedSize);
					}
				}
				
				if(showFixedTextureVertices) {
					// color fixed texture vertices
					Color fixedColor = new Color(1.0f,1.0f,0.0f);
					double fixedSize = 4;
					
					PiVector fixedVertices = inputGeometry.getFixedTextureVertices();
					for(int v = 0; v < fixedVertices.getSize(); v++) {
						currentGeometry.setVertexColor(fixedVertices.getEntry(v),
								fixedColor);
						currentGeometry.setVertexSize(fixedVertices.getEntry(v),
								fixedSize);
					}
				}
				
				currentGeometry.showVertexColors(true);
				currentGeometry.showVertexSizes(true);
				currentGeometry.showVertices(true);
			} else {
				currentGeometry.showVertexColors(false);
				currentGeometry.showVertexSizes(false);
				currentGeometry.showVertices(false);
			}
			
			currentGeometry.update(currentGeometry);
			
			// With autoCamera on, every repaint refits the view to the model.
			if(autoCamera) {
				adjustCamera();
			}
			
			return true;
		} else if(source == currentGeometry) {
			if(currentGeometry.getNumElements() != numElements) {
				PsDebug.warning("Number of Elements of geometry was changed." +
				" This can cause problems when applying brushes.");
			}
			return true;
		} else {
			// Any other source is handled by PjProject.
			return super.update(source);
		}
	}
	
	/**
	 * Only records indices and moves no vertex. The picked index and every marked vertex are
	 * added, and the HashSet drops duplicates; they become constraints at the next retarget.
	 */
	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
		draggedVertices.add(new Integer(index));
		// add all marked vertices from the geometry
		int[] vertices = currentGeometry.getMarkedVertices();
		for(int i = 0; i < vertices.length; i++) {
			draggedVertices.add(new Integer(vertices[i]));
		}	
	}
	
	public void pickInitial(PvPickEvent pickEvent) {
		// With Caps Lock on, the raw pick goes to the selected brush, skipping visualizer and
		// gradient edits.
		if(toolkit.getLockingKeyState(KeyEvent.VK_CAPS_LOCK)) {
			// pass pick event to the selected brush if Caps Lock is on.
			selectedBrush.processPickEvent(pickEvent);
			return;
		}
		
		int element = pickEvent.getElementInd();
		// Index -1 means the pick hit no element.
		if(element == -1) {
			return;
		}
		
		// The visualizer is drawn on every pick unless visualizerJustOnce is set. With it set, it
		// is drawn only after a size change or in radius-only mode; for example, with just-once on
		// and both other flags false, the pick goes straight to the brush.
		if(!visualizerJustOnce || showRadiusOnly || sizeWasChanged) {
			PdVector position = 
				currentGeometry.getCenterOfElement(null, element);
			switch(visualizer) {
			case VISUALIZER_SPHERE:
				sphereVis.setRadius(currentBrushRadius());
				sphereVis.flashAt(position);						
				break;
			case VISUALIZER_RING:
				// get the view direction
				PdVector viewDir = getDisplay().getCamera().getViewDir();
				// get the normal 
				PdVector displacement = (PdVector)
					currentGeometry.getElementNormal(element).clone();
				// the normal should point towards the camera.
				if(viewDir.dot(displacement) > 0.0) {
					displacement.multScalar(-1.0);
				}
				// lift the ring position up a little so that it does not lie in the
				// surface
				position.add(0.015*inputGeometry.getDiameter(), displacement);
				
				// flash visualizer at the lifted position with the camera-facing
				// normal.
				ringVis.setRadius(currentBrushRadius());
				// The ring centre is lifted by 1.5% of the diameter along the camera-facing
				// normal, e.g. 0.03 for a diameter of 2, so it is not hidden in the surface.
				ringVis.flashAt(position, displacement);
				break;
			case VISUALIZER_FLASH:
				// Flashes the elements lying within the brush radius of the picked element.
				PiVector elements = 
					inputGeometry.getElementsAround(element,
							currentBrushRadius(), null);
				flashVis.flashAt(elements);
				break;
			}
			
			// In radius-only mode, or right after a size change, the pick ends after the preview;
			// the flag is cleared so the next pick edits.
			if(showRadiusOnly || sizeWasChanged) {
				sizeWasChanged = false;
				return;
			}
		}
		
		// The brush returns per-element transforms around the picked element; texture brushes act
		// on texture gradients, the rest on coordinate gradients.
		List transforms = 
			selectedBrush.computeTransforms(element, currentBrushRadius());
		if(selectedBrush.isTextureBrush())
			applyTextureTransforms(transforms);
		else
			applyTransforms(transforms);
		
		// Without autoRetarget, edits pile up in the gradient fields until retarget is called.
		if(autoRetarget)
			retarget();
	}
	
	public BrushGeometry getInputGeometry() {
		return inputGeometry;
	}
	
	public PgElementSet getCurrentGeometry() {
		return currentGeometry;
	}
	
	/**
	 * Linear scan of the registered brushes by type code.
	 */
	public boolean hasBrushOfType(int type) {
		Iterator i = brushes.iterator();
		while(i.hasNext())
			if(((Brush) i.next()).getType() == type)
				return true;
		return false;
	}
	
	/**
	 * Rejects a second brush of an already registered type with a RegistrationException; the list
	 * keeps registration order.
	 */
	public void registerBrush(Brush brush) throws RegistrationException {
		if(brush == null)
			PsDebug.warning("null can not be regeistered as a brush.");
		
		// check if another brush of the same kind was registered
		Iterator i = brushes.iterator();
		while(i.hasNext())
			if(((Brush) i.next()).getType() == brush.getType())
				throw new RegistrationException("Dock allows only for one brush of"
						+ " each type. Brush of same type is already registered.");
		brushes.add(brush);
		// selectedBrush is still null while init creates the brushes, so the panel is refreshed
		// only for later registrations.
		if(selectedBrush != null) {
			// update info panel, because there are now more brushes in the list.
			getInfoPanel().update(this);
		}
	}
	
	public void unregisterBrush(Brush brush) throws RegistrationException {
		// Removing a brush that is not registered leaves the list unchanged.
		brushes.remove(brush);
		if(selectedBrush != null) {
			// update info panel, because there are now less brushes in the list.
			getInfoPanel().update(this);
		}
	}
	
	public boolean isRegisteredBrush(Brush brush) {
		return brushes.contains(brush);
	}
	
	/**
	 * Rebuilds the mesh from the gradient fields in up to three stages (constraints from drags,
	 * coordinates, textures), then refreshes the Double copy and the view.
	 */
	public void retarget() {
		// Drags count only when fixed vertices already exist. Dragged positions become new
		// constraints, the mesh is re-solved, and setGeometry rebuilds inputGeometry from it. That
		// keeps the fixed vertices, resets the gradients and clears the drag set, and the early
		// return skips the texture and Double steps.
		if(draggedVertices.size() > 0 &&
				inputGeometry.hasFixedVertices()) {
			makeConstraintsFromDragged();
			PdVector[] vertices = inputGeometry.retarget(currentGradients);
			currentGeometry.setVertices(vertices);
			setGeometry(currentGeometry);
			return;
		}
		
		// Coordinates are re-solved only after a brush changed currentGradients; normals are
		// rebuilt because the vertices moved.
		if(geometryModified) {
			PdVector[] coordinates = inputGeometry.retarget(currentGradients);
			currentGeometry.setVertices(coordinates);
			currentGeometry.makeElementNormals();
			// With updateGradients on, the fields are recomputed from the solved mesh, so later
			// edits start from the actual shape.
			if(updateGradients) {
				updateCoordinateGradients();
			}
			geometryModified = false;
			if(autoCamera)
				adjustCamera();
		}
		
		if(inputGeometry.isTextured() && texturesModified) {
			PdVector[] textureCoordinates = 
				inputGeometry.retarget(currentTextureGradients);
			if(!inputGeometry.hasFixedTextureVertices()) {
				// integration constant has to be added if all texture
				// coordinates are free
				PuArrays.translate(textureCoordinates, 
						inputGeometry.getTextureCenter());
			}
			currentGeometry.setVertexTextures(textureCoordinates);
			texturesModified = false;
			if(updateGradients) {
				updateTextureGradients();
			}
		}
		
		// The Double copy shows currentGradients, so it is refreshed after every retarget while
		// visible.
		if(showDouble) {
			updateDoubleGradients();
			doubleGeometry.update(doubleGeometry);
		}
	
		currentGeometry.update(currentGeometry);
	}
	
	public void adjustCamera() {
		if(getViewer() == null)
			return;
		
		PvDisplay display = (PvDisplay) getViewer().getDisplay();
		// Fits the view to the scene; without a viewer this does nothing.
		display.fit();
	}
	
	public void saveScreenshot(String target) {
		PvViewerIf viewer = getViewer();
		if(viewer != null) {
			// save screenshot of current viewer as gif
			int width = viewer.getDisplay().getSize().width;
			int height = viewer.getDisplay().getSize().height;
			// Writes a GIF named target plus ".gif" at the display's current pixel size.
			viewer.export(61,
					target + ".gif",
					width, height);
		}
	}
	
	/**
	 * Applies the selected brush to the marked elements instead of a picked region.
	 */
	public void modifyMarkedElements() {
		if(selectedBrush.getType() == 10) {
			// modify all texture coordinates if using the movetextures tool
			texturesModified = true;
			selectedBrush.computeTransforms(null);
			retarget();
			return;
		}
		
		// Marked element indices are wrapped in a PiVector for the brush's element-list variant of
		// computeTransforms.
		int[] marked = PuGeometry.getMarkedElements(currentGeometry);
		PiVector elements = new PiVector(marked);
		List transforms = selectedBrush.computeTransforms(elements);
		if(selectedBrush.isTextureBrush())
			applyTextureTransforms(transforms);
		else
			applyTransforms(transforms);
		
		if(autoRetarget)
			retarget();
	}
	
	/**
	 * Restores vertices, normals, textures, gradients and frames to the rest state kept in
	 * inputGeometry. Fixed vertices stay; setCurrentFrames also clears pending drags.
	 */
	public void resetGeometry() {
		currentGeometry.setVertices(inputGeometry.getVertices());
		// restore element normals
		currentGeometry.makeElementNormals();
		// restore vertex textures if input geometry is textured.
		if(inputGeometry.isTextured()) {
			currentGeometry.setVertexTextures(inputGeometry.getVertexTextures());
		}
		currentGradients = inputGeometry.getGradients();
		setCurrentFrames(inputGeometry.getFrames());
		currentTextureGradients = inputGeometry.getTextureGradients();
		geometryModified = false;
		texturesModified = false;
		
		update(this);
	}
	
	/**
	 * Pins the marked vertices at their current positions as constraints and turns on their
	 * highlight.
	 */
	public void fixSelectedVertices() {
		int[] vertices = currentGeometry.getMarkedVertices();
		PdVector[] positions = new PdVector[vertices.length];
		for(int i = 0; i < vertices.length; i++) {
			positions[i] = currentGeometry.getVertex(vertices[i]);
		}
		inputGeometry.addFixedVertices(new PiVector(vertices), positions);
		setShowFixedVertices(true);
		getInfoPanel().update(this);
	}
	
	public void unfixSelectedVertices() {
		int[] vertices = currentGeometry.getMarkedVertices();
		inputGeometry.removeFixedVertices(new PiVector(vertices));
		// Gradients are recomputed from the current vertices, so the next solve keeps the present
		// shape rather than the rest shape.
		updateCoordinateGradients();
		if(showFixedVertices)
			update(this);
	}
	
	/**
	 * Texture counterpart of fixSelectedVertices, using each marked vertex's current texture
	 * coordinate; untextured meshes are left alone.
	 */
	public void fixSelectedTextureVertices() {
		if(!inputGeometry.isTextured()) {
			return;
		}
		
		int[] vertices = currentGeometry.getMarkedVertices();
		PdVector[] positions = new PdVector[vertices.length];
		for(int i = 0; i < vertices.length; i++) {
			positions[i] = currentGeometry.getVertexTexture(vertices[i]);
		}
		inputGeometry.addFixedTextureVertices(new PiVector(vertices), positions);
		setShowFixedTextureVertices(true);
		getInfoPanel().update(this);
	}
	
	public void unfixSelectedTextureVertices() {
		if(!inputGeometry.isTextured()) {
			return;
		}
			
		int[] vertices = currentGeometry.getMarkedVertices();
		inputGeometry.removeFixedTextureVertices(new PiVector(vertices));
		updateTextureGradients();
		if(showFixedTextureVertices && inputGeometry.isTextured())
			update(this);
	}
	
	/**
	 * Let all registered brushes know that the current geometry might have
	 * changed.
	 */
	protected void updateBrushes() {
		Iterator i = brushes.iterator();
		while(i.hasNext()) {
			((Brush) i.next()).update(this);
		}
	}
	
	protected void applyTransforms(List transforms) {
		if(transforms == null)
			return;
		
		// current gradients in the element
		PdMatrix stackedGradients;
		
		Iterator i = transforms.iterator();
		while(i.hasNext()) {
			ElementTransform currentTransform = (ElementTransform) i.next();
			
			PdMatrix transform = currentTransform.getTransform();
			int element = currentTransform.getElementIndex();
		
			stackedGradients = stackedCurrentGradients(element);
			// apply rotation and scaling to the current gradients
			transform.rightMult(stackedGradients);
			// update current gradients
			for(int f = 0; f < currentGradients.length; f++) {
				currentGradients[f].setVector(element,transform.getRow(f));
			}
		}
		if(showDouble)
			doubleGeometry.update(null);
		geometryModified = true;
	}
	
	/**
	 * Builds a fresh 3x3 matrix whose row i is field i's vector on the given element.
	 */
	protected PdMatrix stackedCurrentGradients(int element) {
		PdMatrix stackedGradients = new PdMatrix(3);
		
		for(int i = 0; i < 3; i++) {
			stackedGradients.setRow(i, currentGradients[i].getVector(element));
		}
		
		return stackedGradients;
	}
	
	/**
	 * Texture version: result = T·G with G the 2x3 texture gradient matrix. The result matrix is
	 * reused for every element, and its rows are written into the two texture fields.
	 */
	protected void applyTextureTransforms(List transforms) {
		if(transforms == null)
			return;
		
		PdMatrix result = new PdMatrix(2,3);	// transformed texture gradients
		PdMatrix stackedGradients;
		
		Iterator i = transforms.iterator();
		while(i.hasNext()) {
			ElementTransform currentTransform = (ElementTransform) i.next();
			PdMatrix transform = currentTransform.getTransform();
			int element = currentTransform.getElementIndex();
			stackedGradients = stackedCurrentTextureGradients(element);
			result.mult(transform, stackedGradients);
			
			// update current gradients
			for(int f = 0; f < currentTextureGradients.length; f++) {
				currentTextureGradients[f].setVector(element,result.getRow(f));
			}
			
		}
		texturesModified = true;
	}
	
	/**
	 * Builds a fresh 2x3 matrix whose row i is texture field i's vector on the element.
	 */
	protected PdMatrix stackedCurrentTextureGradients(int element) {
		PdMatrix stackedGradients = new PdMatrix(2,3);
		
		for(int i = 0; i < 2; i++) {
			stackedGradients.setRow(i, currentTextureGradients[i].getVector(element));
		}
		
		return stackedGradients;
	}
	
	/**
	 * Radius in model units: diameter / 100 · brushSize; for example, a diameter of 4 and size 5
	 * give 0.2.
	 */
	protected double currentBrushRadius() {
		return inputGeometry.getDiameter()/100.0 * brushSize;
	}
	
	/**
	 * Fixes every dragged vertex at its current position, then sets solver weights from a stencil
	 * around them. For example, with a diameter of 4 and stencilSize 10, the radius is 0.4, shaped
	 * by stencilPower.
	 */
	protected void makeConstraintsFromDragged() {
		PiVector verticesToFix = new PiVector(draggedVertices.size());
		PdVector[] positionsToFix = new PdVector[draggedVertices.size()];
		int counter = 0;
		Iterator i = draggedVertices.iterator();
		while(i.hasNext()) {
			int currentVertex = ((Integer) i.next()).intValue();
			verticesToFix.setEntry(counter, currentVertex);
			positionsToFix[counter] = currentGeometry.getVertex(currentVertex);
			counter++;
		}
		
		inputGeometry.addFixedVertices(verticesToFix,positionsToFix);
		
		// set weights
		double radius = 
			inputGeometry.getDiameter() * (stencilSize/100.0);
		PdVector weights = 
			inputGeometry.computeWeightsFromVertices(
					verticesToFix, stencilPower, radius);
		inputGeometry.setWeights(weights);
	}
	
	public void updateGradients() {
		updateCoordinateGradients();
		updateTextureGradients();
	}
	
	/**
	 * Replaces the coordinate gradients with those measured on the current vertices, discarding
	 * edits not yet retargeted.
	 */
	public void updateCoordinateGradients() {
		currentGradients = 
			inputGeometry.computeGradients(currentGeometry.getVertices());
	}
	
	/**
	 * Untextured meshes keep their texture gradient fields as they are.
	 */
	public void updateTextureGradients() {
		if(inputGeometry.isTextured()) {
			currentTextureGradients = 
				inputGeometry.computeGradients(currentGeometry.getVertexTextures());
		}
	}
	
	/**
	 * Recomputes local frames from the current mesh; repaints only when frames are visible.
	 */
	public void updateFrames() {
		setCurrentFrames(PuRetargeting.computeLocalFrames(currentGeometry));
		if(showFrames) {
			update(this);
		}
	}
	
	public PgGeometryIf getGeometry() {
		return currentGeometry;
	}
	
	/**
	 * Prepares the mesh in place (triangulation, neighbours, normals, centring) and rebuilds all
	 * derived state from it. Passing the current mesh again keeps its fixed vertices and camera;
	 * passing a new one fits the camera.
	 */
	public void setGeometry(PgElementSet geometry) {
		if(geometry == null) {
			throw new IllegalArgumentException("Geometry may not be null.");
		}
		
		// check if geometry is already the current one. If so, its fixed
		// vertices are kept and the camera is not adjusted.
		boolean isNewGeometry = true;
		PiVector oldFixedVertices = null;
		PiVector oldFixedTextures = null;
		// Fixed vertices are read from the old inputGeometry before it is replaced below.
		if(geometry == currentGeometry) {
			isNewGeometry = false;
			// remember fixed vertices to transfer them to the new brush geometry
			oldFixedVertices = inputGeometry.getFixedVertices();
			oldFixedTextures = inputGeometry.getFixedTextureVertices();
		}
		
		PgElementSet.triangulate(geometry);
		geometry.makeNeighbour();
		geometry.makeElementNormals();
		if(!geometry.hasUpdateListener(this))
			geometry.addUpdateListener(this);
		
		// center geometry at the origin
		PdVector center = 
			PuArrays.getCenter(geometry.getVertices());
		center.multScalar(-1.0);
		geometry.translate(center);
		
		// set up new data fields
		currentGeometry = geometry;
		addGeometry(geometry);
		
		// select geometry in the viewer
		selectGeometry(geometry);
		
		numElements = geometry.getNumElements();
		
		// initialize inputGeometry from the given geometry
		inputGeometry = new BrushGeometry(geometry);
		inputGeometry.setFixBoundary(fixBoundary);
		inputGeometry.setFixTextureBoundary(fixBoundary);
		
		// transfer fixed vertices to new inputGeometry
		if(!isNewGeometry) {
			inputGeometry.addFixedVertices(oldFixedVertices);
			inputGeometry.addFixedTextureVertices(oldFixedTextures);
		}
		
		inputGeometry.computeSolvers();
		
		// setup coordinate gradients for the first time
		setCurrentFrames(inputGeometry.getFrames());
		currentGradients = inputGeometry.getGradients();
		geometryModified = false;
		
		// Setup texture gradients.
		currentTextureGradients = inputGeometry.getTextureGradients();
		texturesModified = false;
		
		// Rebuilds the Double copy from the new inputGeometry, after currentGradients exist, since
		// it attaches them.
		setupDoubleGeometry();
		// color every element of the mesh uniformly
		Color defaultColor = new Color(230f/255f, 230f/255f, 240f/255f);
		for(int e = 0; e < numElements; e++) {
			currentGeometry.setElementColor(e, defaultColor);
		}
		currentGeometry.showElementColors(true);
		currentGeometry.setGlobalElementColor(defaultColor);
		
		// setup visualizer and registered brushes
		flashVis = new FlashVisualizer(currentGeometry);
		sizeWasChanged = true;
		// Lets registered brushes refresh against the new geometry.
		updateBrushes();
		
		// update viewer/info panel
		update(this);
		
		// zoom to model
		if(isNewGeometry)
			adjustCamera();
	}
	
	/**
	 * Moves frame display from the old fields to the given ones, colouring axes 0, 1 and 2 red,
	 * green and blue. The length is 1.5% of the diameter. A null argument leaves the frames and
	 * the drag set unchanged; otherwise pending drags are discarded.
	 */
	protected void setCurrentFrames(PgVectorField[] frames) {
		if(frames == null)
			return;
		
		// remove field from current geometry
		if(currentFrames != null) {
			for(int i = 0; i < currentFrames.length; i++)
				currentGeometry.removeVectorField(currentFrames[i]);
		}
		
		currentFrames = frames;
		// add field to the (new) current geometry
		for(int i = 0; i < 3; i++) {
			currentFrames[i].setGeometry(currentGeometry);
			
			Color vectorColor;
			
			switch(i) {
			case 0:
				vectorColor = new Color(1.0f,0.0f,0.0f);
				break;
			case 1:
				vectorColor = new Color(0.0f,1.0f,0.0f);
				break;
			case 2:
				vectorColor = new Color(0.0f,0.0f,1.0f);
				break;
			default:
				throw new IllegalAccessError();
			}
			
			currentFrames[i].setGlobalVectorColor(vectorColor);
			currentFrames[i].setGlobalVectorLength(0.015 * inputGeometry.getDiameter());
			currentFrames[i].setGlobalVectorSize(2.0);
			currentFrames[i].showIndividualMaterial(true);
			currentFrames[i].setVisible(showFrames);
			currentGeometry.addVectorField(currentFrames[i]);
		}
		
		draggedVertices.clear();
	}
	
	/**
	 * Places inputGeometry's mesh one diameter along x beside the edited mesh, named "Double", and
	 * hidden unless showDouble is set.
	 */
	protected void setupDoubleGeometry() {
		// setup doubleGeometry
		doubleGeometry = inputGeometry.getGeometry();
		doubleGeometry.translate(new PdVector(inputGeometry.getDiameter(),0,0));
		updateDoubleGradients();
		doubleGeometry.setGlobalElementColor(new Color(230f/255f, 230f/255f, 240f/255f));
		doubleGeometry.setVisible(showDouble);
		doubleGeometry.setName("Double");
		addGeometry(doubleGeometry);
	}
	
	/**
	 * Attaches the three coordinate gradient fields to the Double copy, at a length of 0.5% of the
	 * diameter. Only field 1 is made visible.
	 */
	protected void updateDoubleGradients() {
		doubleGeometry.removeAllVectorFields();
		
		for(int i = 0; i < 3; i++) {
			currentGradients[i].setGeometry(doubleGeometry);
			Color vectorColor;
			
			switch(i) {
			case 0:
				vectorColor = new Color(0.0f,1.0f,0.0f);
				break;
			case 1:
				vectorColor = new Color(1.0f,0.0f,0.0f);
				break;
			case 2:
				vectorColor = new Color(0.0f,0.0f,1.0f);
				break;
			default:
				throw new IllegalAccessError();
			}
			
			currentGradients[i].setGlobalVectorColor(vectorColor);
			currentGradients[i].setGlobalVectorLength(0.005 * inputGeometry.getDiameter());
			currentGradients[i].setGlobalVectorSize(1.0);
			currentGradients[i].showIndividualMaterial(true);
			currentGradients[i].setVisible(false);
			doubleGeometry.addVectorField(currentGradients[i]);
		}
		currentGradients[1].setVisible(true);	
	}
	
	public boolean isAutoCamera() {
		return autoCamera;
	}

	public void setAutoCamera(boolean autoCamera) {
		this.autoCamera = autoCamera;
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	/**
	 * Display setters like this one repaint at once through update(this).
	 */
	public void setShowAxes(boolean showAxes) {
		this.showAxes = showAxes;
		update(this);
	}
	
	public boolean isNiceLooks() {
		return niceLooks;
	}

	public void setNiceLooks(boolean niceLooks) {
		this.niceLooks = niceLooks;
		update(this);
	}

	public boolean isShowFrames() {
		return this.showFrames;
	}
	
	public void setShowFrames(boolean showFrames) {
		this.showFrames = showFrames;
		update(this);
	}
	
	protected Brush getSelectedBrush() {
		return this.selectedBrush;
	}
	
	/**
	 * The brush must already be registered; the previous selection is disabled before the new one
	 * is enabled.
	 */
	protected void setSelectedBrush(Brush brush) {
		if(!brushes.contains(brush))
			throw new IllegalArgumentException();
		if(selectedBrush != null)
			selectedBrush.setEnabled(false);
		selectedBrush = brush;
		selectedBrush.setEnabled(true);
	}
	
	public int getTypeOfSelectedBrush() {
		return selectedBrush.getType();
	}
	
	/**
	 * Selects the first registered brush with that type; an unknown type only logs a warning and
	 * keeps the current selection.
	 */
	public void setTypeOfSelectedBrush(int brushType) {
		Brush current;
		Iterator i = brushes.iterator();
		while(i.hasNext()) {
			current = (Brush) i.next();
			if(current.getType() == brushType) {
				setSelectedBrush(current);
				return;
			}
		}
		PsDebug.warning("Brush of type " + brushType + " not available.");
	}

	protected List getBrushes() {
		return this.brushes;
	}
	
	public double getBrushSize() {
		return brushSize;
	}
	
	/**
	 * Negative sizes are rejected; a change makes the next pick a radius preview.
	 */
	public void setBrushSize(double brushSize) {
		if(brushSize < 0.0)
			throw new IllegalArgumentException("BrushSize can not be < 0.");
		this.brushSize = brushSize;
		sizeWasChanged = true;
	}
	
	public boolean isAutoRetarget() {
		return autoRetarget;
	}

	public void setAutoRetarget(boolean autoRetarget) {
		this.autoRetarget = autoRetarget;
	}
	
	public boolean isShowRadiusOnly() {
		return showRadiusOnly;
	}

	public void setShowRadiusOnly(boolean showRadiusOnly) {
		this.showRadiusOnly = showRadiusOnly;
	}
	
	public double getStencilSize() {
		return stencilSize;
	}

	public void setStencilSize(double stencilSize) {
		if(stencilSize < 0.0)
			throw new IllegalArgumentException();
		this.stencilSize = stencilSize;
	}

	public boolean isFixBoundary() {
		return fixBoundary;
	}

	/**
	 * Ignored when the mesh has no boundary or the value is unchanged. Otherwise both coordinate
	 * and texture boundaries are switched, and gradients are recomputed from the current mesh.
	 */
	public void setFixBoundary(boolean fixBoundary) {
		if(!inputGeometry.hasBoundary()
				|| fixBoundary == this.fixBoundary)
			return;
		
		this.fixBoundary = fixBoundary;
		inputGeometry.setFixBoundary(fixBoundary);
		inputGeometry.setFixTextureBoundary(fixBoundary);
		updateGradients();
		update(this);
	}
	
	public int getVisualizer() {
		return visualizer;
	}

	public void setVisualizer(int visualizer) {
		this.visualizer = visualizer;
	}

	public boolean isVisualizerJustOnce() {
		return visualizerJustOnce;
	}

	public void setVisualizerJustOnce(boolean visualizerJustOnce) {
		this.visualizerJustOnce = visualizerJustOnce;
	}

	public boolean isUpdateGradients() {
		return updateGradients;
	}

	public void setUpdateGradients(boolean updateGradients) {
		this.updateGradients = updateGradients;
	}

	public boolean isShowFixedVertices() {
		return showFixedVertices;
	}

	public void setShowFixedVertices(boolean showFixedVertices) {
		// XOR is true only when the flag actually changes, so repeated calls with the same value
		// skip the repaint.
		boolean update = this.showFixedVertices ^ showFixedVertices;
		this.showFixedVertices = showFixedVertices;
		if(update)
			update(this);
	}

	public boolean isShowFixedTextureVertices() {
		return showFixedTextureVertices;
	}

	public void setShowFixedTextureVertices(boolean showFixedTextureVertices) {
		boolean update = this.showFixedTextureVertices ^ showFixedTextureVertices;
		this.showFixedTextureVertices = showFixedTextureVertices;
		if(update)
			update(this);
	}
	
	public double getStencilPower() {
		return stencilPower;
	}

	public void setStencilPower(double stencilPower) {
		this.stencilPower = stencilPower;
	}

	public boolean isShowDouble() {
		return showDouble;
	}

	public void setShowDouble(boolean showDouble) {
		boolean update = this.showDouble ^ showDouble;
		this.showDouble = showDouble;
		if(update)
			update(this);
	}
}
