package jv.project;

import java.awt.Color;
import java.awt.Image;
import java.awt.Menu;
import java.util.Enumeration;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Interface of all geometries, as seen by projects, loaders and displays.
 * PgGeometry is its base implementation.
 */
public interface PgGeometryIf extends PsUpdateIf {
	/** Get name of geometry. */
	public String getName();
	/** Set name of geometry. */
	public void setName(String name);
	/** Duplicate this geometry. */
	public Object clone();
	/** Get the info panel of this geometry. */
	public PsPanel getInfoPanel();
	/** Inquiry whether instance sharing is enabled. */
	public boolean isEnabledInstanceSharing();
	/** Activation or deactivation of instance sharing of this geometry. */
	public void setEnabledInstanceSharing(boolean flag);
	/** Get author info of this geometry as stored object, but not as clone. */
	public PsAuthorInfo getAuthorInfo();
	/** Set author info of this geometry. */
	public void setAuthorInfo(PsAuthorInfo authorInfo);
	/** Get author infos of this geometry as stored object, but not as clone. */
	public PsAuthorInfo getAuthors();
	/** Set author info of this geometry. */
	public void setAuthors(PsAuthorInfo author);
	/** Get high level summary of this geometry. */
	public PsGeometryInfo getGeometryInfo();
	/** Set high level summary of this geometry. */
	public void setGeometryInfo(PsGeometryInfo geometryInfo);
	/** Get type or class of geometry. */
	public int getType();
	/** Set type or class of geometry. */
	public void setType(int type);
	/** Get version of geometry. */
	public String getVersion();
	/** Set version of geometry. */
	public void setVersion(String version);
	/** Get version type of geometry. */
	public String getVersionType();
	/** Set version type of geometry. */
	public void setVersionType(String versionType);
	/** Get Title of geometry. */
	public String getTitle();
	/** Set Title of geometry. */
	public void setTitle(String title);
	/** Get length of the diagonal of the bounding box. */
	public double getDiameter();
	/** Bounding box of geometry. */
	public PdVector[] getBounds();
	/** Bounding box of geometry in ambient space. */
	public PdVector[] getAmbientBounds();
	/** Get center of geometry. */
	public PdVector getCenter();
	/** Set center of geometry. */
	public void setCenter(PdVector center);
	/** Query whether the given panel is available for this geometry. */
	public boolean isConfigurable(int panel);
	/** Get dimension of simplex. */
	public int getDimOfSimplex();
	/** Set maximal dimension of simplices. */
	public void setDimOfSimplex(int dim);
	/** Get settings only of this geometry including info about its name, author and ownership, display flags, labels and matrices, but without vertices and elements. */
	public PgJvxSrc getJvx();
	/** Set all settings for this geometry including info about its name, author and ownership, display flags, labels and matrices, but excluding vertices and elements. */
	public void setJvx(PgJvxSrc src);
	/** Transfers the settings of this geometry (properties but no contents of lists) to the given display geometry. */
	public void paint(PvGeometryIf dc);
	/** Get dimension of vertices. */
	public int getDimOfVertices();
	/** Set dimension of vertices. */
	public void setDimOfVertices(int dim);
	/** Get model of ambient space. */
	public int getAmbientSpace();
	/** Set model ambient space. */
	public void setAmbientSpace(int mode);
	/** Get ambient projection mode. */
	public int getAmbientProjection();
	/** Set ambient projection mode. */
	public void setAmbientProjection(int mode);
	/** Query state. */
	public boolean getState(int aKey);
	/** Set state. */
	public void setState(int aKey, boolean aState);
	/** Get modeling matrix of this geometry. */
	public PdMatrix getModelMatrix();
	/** Inquiry whether this Geometry has a modeling matrix. */
	public boolean hasModelMatrix();
	/** Set modeling matrix of this geometry. */
	public void setModelMatrix(PdMatrix modelMat);
	/** Apply modeling matrix. */
	public boolean applyModelingMatrix();
	/** Apply ambient matrix. */
	public boolean applyAmbientMatrix();
	/** Get matrix for transformation to ambient space. */
	public PdMatrix getAmbientMatrix();
	/** Get matrix for transformation from ambient space. */
	public PdMatrix getAmbientInvMatrix();
	/** Inquiry whether this Geometry has an ambient matrix. */
	public boolean hasAmbientMatrix();
	/** Set matrix for transformation to and from ambient space. */
	public void setAmbientMatrix(PdMatrix ambientMat, PdMatrix ambientInvMat);
	/** Apply ambient matrix and set it to null afterwards. */
	public boolean projectFromAmbientSpace();
	/** Inquiry whether this geometry is visible. */
	public boolean isVisible();
	/** Set this geometry visible or invisible. */
	public void setVisible(boolean flag);
	/** Inquiry whether to display Title of geometry. */
	public boolean isShowingTitle();
	/** Set whether to display title of geometry. */
	public void showTitle(boolean flag);
	/** Inquiry whether to display name of geometry. */
	public boolean isShowingName();
	/** Set whether to display name of geometry. */
	public void showName(boolean flag);
	/** Inquiry whether to display bounding box of this geometry. */
	public boolean isShowingBndBox();
	/** Set flag whether to display bounding box of this geometry. */
	public void showBndBox(boolean flag);
	/** Inquiry whether to display position of center of this geometry. */
	public boolean isShowingCenter();
	/** Set flag whether to display position of center of this geometry. */
	public void showCenter(boolean flag);
	/** Get label attributes. */
	public PiVector getLabelAttribute(int type);
	/** Set label attributes of a label type. */
	public boolean setLabelAttribute(int type, int xOffset, int yOffset, int horAdjust, int verAdjust, int font);
	/** Set label attributes from a Vector with five data. */
	public boolean setLabelAttribute(int type, PiVector labelAtt);
	/** Get label color of a label type. */
	public Color getLabelColor(int type);
	/** Set label color of a label type. */
	public void setLabelColor(int type, Color color);
	/** Get label size of a label type. */
	public double getLabelSize(int type);
	/** Set label size of a label type. */
	public void setLabelSize(int type, double size);
	/** Get label font of a label type. */
	public String getLabelFont(int type);
	/** Set label font of a label type. */
	public void setLabelFont(int type, String font);
	/** Get label style of a label type. */
	public int getLabelStyle(int type);
	/** Set label style of a label type. */
	public void setLabelStyle(int type, int style);
	/** Get the material control panel. */
	public PsPanel getMaterialPanel();
	/** Get the control panel with general controls and functions. */
	public PsPanel getControlPanel();
	/** Get menu in menu bar, which is specific for this object. */
	public Menu fillMethodMenu(Menu menu);
	/** Fill the given menu with the method menu of this geometry. */
	public Menu fillMethodMenu(Menu menu, PvViewerIf viewer);
	/** Reset the stored menus. */
	public void removeMethodMenus();
	/** Register a display showing this geometry. */
	public boolean addDisplay(PvDisplayIf display);
	/** Get an enumeration of the displays containing this geometry. */
	public Enumeration getDisplays();
	/** Inquiry whether this geometry is currently used by this display. */
	public boolean hasDisplay(PvDisplayIf display);
	/** Remove display 'display' from list of linked ones. */
	public boolean removeDisplay(PvDisplayIf display);
	/** Add a vertex at the end. */
	public int addVertex(PdVector aVertex);
	/** Get a single vertex specified by 'anIndex'. */
	public PdVector getVertex(int anIndex);
	/** Remove vertex at 'anIndex' and return the resulting index map. */
	public int[] removeVertex(int anIndex);
	/** Set vertex at 'anIndex'. */
	public boolean setVertex(int anIndex, PdVector aVertex);
	/** Add a polygon at the end. */
	public int addPolygon(PiVector aPolygon);
	/** Get a single polygon 'anIndex'. */
	public PiVector getPolygon(int anIndex);
	/** Remove polygon at 'anIndex' and return the resulting index map. */
	public int[] removePolygon(int anIndex);
	/** Set polygon at 'anIndex'. */
	public boolean setPolygon(int anIndex, PiVector aPolygon);
	/** Add an element at the end. */
	public int addElement(PiVector anElement);
	/** Get a single element specified by 'anIndex'. */
	public PiVector getElement(int anIndex);
	/** Remove element at 'anIndex' and return the resulting index map. */
	public int[] removeElement(int anIndex);
	/** Set element at 'anIndex'. */
	public boolean setElement(int anIndex, PiVector aElement);
	/** Clear vertex 'index' from UserTag 'aTag'. */
	public void clearTagVertex(int index, int aTag);
	/** Get access to flag that exists in vertex 'index'. */
	public boolean hasTagVertex(int index, int aTag);
	/** Mark vertex 'index' with UserTag 'aTag'. */
	public void setTagVertex(int index, int aTag);
	/** Clear polygon 'index' from UserTag 'aTag'. */
	public void clearTagPolygon(int index, int aTag);
	/** Get access to flag that exists in polygon 'index'. */
	public boolean hasTagPolygon(int index, int aTag);
	/** Mark polygon 'index' with a UserTag of value 'aTag'. */
	public void setTagPolygon(int index, int aTag);
	/** Clear element 'index' from UserTag 'aTag'. */
	public void clearTagElement(int index, int aTag);
	/** Get access to flag that exists in element 'index'. */
	public boolean hasTagElement(int index, int aTag);
	/** Mark element 'index' with a UserTag of value 'aTag'. */
	public void setTagElement(int index, int aTag);
	/** Used for picking. */
	public PvPickEvent intersectionWithLine(PdVector base, PdVector dir);
	/** Blend two geometries with the weights s and t. */
	public boolean blend(double s, PgGeometry a, double t, PgGeometry b);
	/** Merge data of another geometry into this geometry. */
	public boolean merge(PgGeometryIf geomIf);
	/** Mirror geometry with reflection matrix. */
	public PgGeometry reflect(PdMatrix mat, boolean bOrient, boolean bVector);
	/** Get file name of texture image. */
	public String getTextureImageName();
	/** Set name of texture image. */
	public void setTextureImageName(String name);
	/** Get texture image. */
	public Image getTextureImage();
	/** Set texture image. */
	public void setTextureImage(Image img);
}
