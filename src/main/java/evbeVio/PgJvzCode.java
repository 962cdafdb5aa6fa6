package evbeVio;

import jv.geom.PgVectorField;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;

/**
 *  Geometry object to store the compression encoded data of surfaces in 3D or curves in 2D or 3D.
 */

public class PgJvzCode extends PgJvxSrc {

    /** 
     * Total number of vertices in the sequence of edge collapses.
     */
    protected int m_numStoredVertices;

    /** 
     * Total number of elements in the sequence of edge collapses.
     */
    protected int m_numStoredElements;

    /**
     * Lower left front and upper right back corner of the oriented 
     * quantized bounding box of the geometry object.
     */
    protected PdVector[] m_quantBndBox;

    /**
     * Size of the longes side in the bounding box in bits. 
     * This helps to reach at least a double precision by uniform
     * quantization of geometry coordinates.
     */
    protected int m_doubleResolution;

    /**
     * Quantization of the coordinate range of the bounding box. 
     * The coordinate range is scaled by resizeFactor.
     */
    protected double m_resizeFactor;

    /**
     * Coding used:
     *    0  - Constant Frequencies, with Escape encoding of too big values.
     *    1  - Constant Frequencies, but end of symbol coding.
     *    >1 - Adaptive Frequencies, with one context per coded symbol.
     * Larger values may indicate different interactively controllable schemes.
     */
    protected int m_numContexts;

    /** 
    * Threshold for switching from one- to multi-context arithmetic coding.
    */
    protected int[] m_contextThreshold;

    /** 
    * Nuber of quantization intervals along each coordinate axis.
    */
    protected int[] m_axisResolution;

    /**
     * Compression encoded symbol stream for the vertex codes describing the type of the next
     * vertex being encoded (i.e. SPLIT, CONQUER, INTRODUCTION ...)
     */
    protected byte[] m_vertexCode;

    /**
     * Compression encoded symbol stream for the elements to be created after
     * the next vertex introduced into the mesh.
     */
    protected byte[] m_elementCode;

    /**
     * Compression encoded symbol stream for the codes describing the topological change
     * of the current element, namely SPLIT0, SPLIT and JOIN.
     */
    protected byte[] m_splitCode;

    /**
     * Compression encoded symbol stream for the position information
     * of the vertices, namley either as prediction, as local lifting
     * in the case of a curve, or as normal and tangent lifted coordinates 
     * in the case of a surface.
     */
    protected byte[] m_vertexData;

    /**
     * Compression encoded symbol stream for the the discretization error
     * of the predictor used in compressing the coordinates.
     */
    protected byte[] m_discrErrorData;

    /**
     * Compression encoded symbol stream for the prediction and lifting
     * of the vertex normals in the case of a surface.
     */
    protected byte[] m_vertexNormalData;

    /**
     * Compression encoded symbol stream for the prediction and lifting
     * of the element normals in the case of a surface.
     */
    protected byte[] m_elementNormalData;

    /**
     * Compression encoded symbol stream for the prediction and lifting
     * vertex colors in the case of a surface.
     */
    protected byte[] m_vertexColorData;

    /**
     * Compression encoded symbol stream for the prediction and lifting of the
     * element front side colors in the case of a surface.
     */
    protected byte[] m_elementColorData;

    /**
     * Compression encoded symbol stream for the prediction and lifting of the
     * element back side colors in the case of a surface.
     */
    protected byte[] m_elementBackColorData;

    /**
     * Compression encoded symbol stream for the indices of the vertices, which
     * relate each color, normal and texture coordinate to a vertex without color,
     * normal or texture coordinate.
     */
    protected byte[] m_vertexIndexCode;

    /**
     * Compression encoded symbol stream for the indices of the elements, for which
     * the front side color and the vertex index list differ.
     */
    protected byte[] m_elementIndexCode;

    /**
     * Compression encoded symbol stream for the local indices for each vertex
     * representing top. neighbours as NEXT, PREVIOUS AND BOTH.
     */
    protected byte[] m_localIndexCode;

    /**
     * Compression encoded symbol stream for the texture coordinates, each given
     * as local lifting of the current texture coordinate based on the the location
     * of the vertex in tangent space 
     */
    protected byte[] m_vertexTextureCode;

    /**
     * Compression encoded symbol stream for the initial element texture coordinates,
     * each given as two times two decimated 2d coordinates in the unit square.
     */
    protected byte[] m_elementTextureCode;

    /** 
     * Number of stored vector fields.
     */
    protected int m_numStoredVectorFields;

    /**
     * Compression encoded symbol sequence for all stored vector field codes for each vector field.
     * They include the data below:<br>
     *  m_arrowCode     - Compression encoded symbol stream for the arrow length,
     *                    each given as a postive prediction error with randomly selected sign.<br>
     *  m_normalCode    - Compression encoded symbol stream for the arrow normals, each given
     *                    as the tangential part of a normal lifting of the current unit normal
     *                    based on prior information.<br>
     *  m_arrowColorCode - Compression encoded symbol stream for the arrow colors, each given
     *                     as a lifting of the current color based on prior information.
     */
    protected byte[][] m_vectorFieldCode;

    /**
     * Constructor.
     */
    public PgJvzCode() {
        // Only the exact class calls init() here, so a subclass can run init() itself after its
        // own fields exist.
        if (this.getClass() == PgJvzCode.class)
            this.init();
    }

    /**
     * Copy this code into this object.
     */
    public void copy(PgJvzCode geomCode) {
        // All arrays, including the bounding box and every code stream, are taken by reference
        // from geomCode, since its getters return its fields. Changing their contents afterwards
        // affects both objects.
        m_numStoredVertices = geomCode.getNumStoredVertices();
        m_numStoredElements = geomCode.getNumStoredElements();
        m_quantBndBox = geomCode.getBndBox();
        m_doubleResolution = geomCode.getDoubleResolution();
        m_resizeFactor = geomCode.getResizeFactor();
        m_numContexts = geomCode.getNumContexts();
        m_contextThreshold = geomCode.getContextThresholds();
        m_axisResolution = geomCode.getAxisResolution();

        // get code data
        m_vertexCode = geomCode.getVertexSymbolCode();
        m_elementCode = geomCode.getElementSymbolCode();
        m_splitCode = geomCode.getSplitSymbolCode();
        m_vertexData = geomCode.getVertexDataCode();
        m_discrErrorData = geomCode.getDiscrErrorCode();
        m_vertexNormalData = geomCode.getVertexNormalCode();
        m_elementNormalData = geomCode.getElementNormalCode();
        m_vertexColorData = geomCode.getVertexColorCode();
        m_elementColorData = geomCode.getElementColorCode();
        m_elementBackColorData = geomCode.getElementBackColorCode();
        m_vertexIndexCode = geomCode.getVertexIndexCode();
        m_elementIndexCode = geomCode.getElementIndexCode();
        m_localIndexCode = geomCode.getLocalIndexCode();
        m_vertexTextureCode = geomCode.getVertexTextureCode();
        m_elementTextureCode = geomCode.getElementTextureCode();
        // get vector field data
        m_numStoredVectorFields = geomCode.getNumStoredVectorFields();
        // Sizes the slot array to the source count before filling it. A count of zero leaves the
        // existing slot array as it is.
        if (m_numStoredVectorFields > 0)
            setNumStoredVectorFields(m_numStoredVectorFields);
        for (int i = 0; i < m_numStoredVectorFields; i++)
            m_vectorFieldCode[i] = geomCode.getVectorFieldCode(i);

        // The parent part is copied last, after all code streams are in place.
        super.copy(geomCode);
    }

    /**
     * Return quantised bounding box.
     */
    public PdVector[] getBndBox() {
        // Returns the stored array itself, so changes to its vectors change this object.
        return m_quantBndBox;
    }

    /**
     * Return resizeFactor, which is inverse of quantSize from compressing geometry.
     */
    public double getResizeFactor() {
        return m_resizeFactor;
    }

    /**
     * Return number of context dependent arithmetic coders.
     */
    public int getNumContexts() {
        return m_numContexts;
    }

    /**
     * Return vector of vertex thresholds for each context level.
     */
    public int[] getContextThresholds() {
        return m_contextThreshold;
    }

    /**
     * Return axis resolution.
     */
    public int[] getAxisResolution() {
        return m_axisResolution;
    }

    /**
     * Return resolution of geometry to guarantee double or float precision.
     */
    public int getDoubleResolution() {
        return m_doubleResolution;
    }

    /**
     * Return number of vertices in octree code.
     */
    public int getNumStoredVertices() {
        return m_numStoredVertices;
    }

    /**
     * Return number of elements in octree code.
     */
    public int getNumStoredElements() {
        return m_numStoredElements;
    }

    /**
     * Return compression encoded symbol stream for vertex symbol codes.
     */
    public byte[] getVertexSymbolCode() {
        return m_vertexCode;
    }

    /**
     * Return compression encoded symbol stream for element symbol codes.
     */
    public byte[] getElementSymbolCode() {
        return m_elementCode;
    }

    /**
     * Return compression encoded symbol stream for split symbol codes.
     */
    public byte[] getSplitSymbolCode() {
        return m_splitCode;
    }

    /**
     * Return compression encoded symbol stream of vertex information.
     */
    public byte[] getVertexDataCode() {
        return m_vertexData;
    }

    /**
     * Return compression encoded symbol stream of discretization error information.
     */
    public byte[] getDiscrErrorCode() {
        return m_discrErrorData;
    }

    /**
     * Return compression encoded symbol stream of vertex normal information.
     */
    public byte[] getVertexNormalCode() {
        return m_vertexNormalData;
    }

    /**
     * Return compression encoded symbol stream of element normal information.
     */
    public byte[] getElementNormalCode() {
        return m_elementNormalData;
    }

    /**
     * Return compression encoded symbol stream of vertex color information.
     */
    public byte[] getVertexColorCode() {
        return m_vertexColorData;
    }

    /**
     * Return compression encoded symbol stream of element color information.
     */
    public byte[] getElementColorCode() {
        return m_elementColorData;
    }

    /**
     * Return compression encoded symbol stream of element back color information.
     */
    public byte[] getElementBackColorCode() {
        return m_elementBackColorData;
    }

    /**
     * Return compression encoded symbol stream of vertex texture information.
     */
    public byte[] getVertexTextureCode() {
        return m_vertexTextureCode;
    }

    /**
     * Return compression encoded symbol stream of initial element texture information.
     */
    public byte[] getElementTextureCode() {
        return m_elementTextureCode;
    }

    /**
     * Return compression encoded symbol stream of vertex index information.
     */
    public byte[] getVertexIndexCode() {
        return m_vertexIndexCode;
    }

    /**
     * Return compression encoded symbol stream of element index information.
     */
    public byte[] getElementIndexCode() {
        return m_elementIndexCode;
    }

    /**
     * Return compression encoded symbol stream of local index information.
     */
    public byte[] getLocalIndexCode() {
        return m_localIndexCode;
    }

    /**
     * Return compression encoded symbol stream of vector field information.
     */
    public byte[] getVectorCode(int index) {
        // Unlike getVectorFieldCode, this has no range check. An index outside the slot array
        // throws ArrayIndexOutOfBoundsException.
        return m_vectorFieldCode[index];
    }

    /**
     * Return number of stored vector field codes.
     */
    public int getNumStoredVectorFields() {
        return m_numStoredVectorFields;
    }

    /**
     * Return compression encoded symbol stream of vector field information.
     */
    public byte[] getVectorFieldCode(int index) {
        // An index at or past the stored count quietly yields null.
        if (index >= m_numStoredVectorFields)
            return null;
        // An index under the count whose slot array is too short or empty is reported as an error
        // and also yields null.
        if (m_vectorFieldCode == null || m_vectorFieldCode.length <= index
                || m_vectorFieldCode[index] == null) {
            PsDebug.error("Not enough vectors allocated for vector field.");
            return null;
        }
        return m_vectorFieldCode[index];
    }

    /**
     * Set quantized bounding box.
     */
    public void setBndBox(PdVector[] box) {
        // Stores the given array without copying it; the code streams below are stored the same
        // way.
        m_quantBndBox = box;
    }

    /**
     * Set resizeFactor, which is inverse of quantSize from compressing geometry.
     */
    public void setResizeFactor(double rf) {
        m_resizeFactor = rf;
    }

    /**
     * Set number of vertices in octree code.
     */
    public void setNumStoredVertices(int numVertices) {
        m_numStoredVertices = numVertices;
    }

    /**
     * Set number of elements in octree code.
     */
    public void setNumStoredElements(int numElements) {
        m_numStoredElements = numElements;
    }

    /**
     * Set resolution of geometry to guarantee double or float precision.
     */
    public void setDoubleResolution(int resolution) {
        m_doubleResolution = resolution;
    }

    /**
     * Set number of context dependent arithmetic coders.
     */
    public void setNumContexts(int noc) {
        m_numContexts = noc;
    }

    /**
     * Set vector of vertex thresholds for each context level.
     */
    public void setContextThresholds(int[] ct) {
        m_contextThreshold = ct;
    }

    /**
     * Set axis resolution.
     */
    public void setAxisResolution(int[] ar) {
        m_axisResolution = ar;
    }

    /**
     * Set compression encoded symbol stream for vertex symbol codes.
     */
    public void setVertexSymbolCode(byte[] code) {
        // Stores the caller's array itself; later changes by the caller show through here.
        m_vertexCode = code;
    }

    /**
     * Set compression encoded symbol stream for element symbol codes.
     */
    public void setElementSymbolCode(byte[] code) {
        m_elementCode = code;
    }

    /**
     * Set compression encoded symbol stream for split symbol codes.
     */
    public void setSplitSymbolCode(byte[] code) {
        m_splitCode = code;
    }

    /**
     * Set compression encoded symbol stream of vertex information.
     */
    public void setVertexDataCode(byte[] code) {
        m_vertexData = code;
    }

    /**
     * Set compression encoded symbol stream of discretization error information.
     */
    public void setDiscrErrorCode(byte[] code) {
        m_discrErrorData = code;
    }

    /**
     * Set compression encoded symbol stream of vertex normal information.
     */
    public void setVertexNormalCode(byte[] code) {
        m_vertexNormalData = code;
    }

    /**
     * Set compression encoded symbol stream of element normal information.
     */
    public void setElementNormalCode(byte[] code) {
        m_elementNormalData = code;
    }

    /**
     * Set compression encoded symbol stream of vertex color information.
     */
    public void setVertexColorCode(byte[] code) {
        m_vertexColorData = code;
    }

    /**
     * Set compression encoded symbol stream of element color information.
     */
    public void setElementColorCode(byte[] code) {
        m_elementColorData = code;
    }

    /**
     * Set compression encoded symbol stream of element back color information.
     */
    public void setElementBackColorCode(byte[] code) {
        m_elementBackColorData = code;
    }

    /**
     * Set compression encoded symbol stream of vertex texture information.
     */
    public void setVertexTextureCode(byte[] code) {
        m_vertexTextureCode = code;
    }

    /**
     * Set compression encoded symbol stream of initial element texture information.
     */
    public void setElementTextureCode(byte[] code) {
        m_elementTextureCode = code;
    }

    /**
     * Set compression encoded symbol stream of vertex index information.
     */
    public void setVertexIndexCode(byte[] code) {
        m_vertexIndexCode = code;
    }

    /**
     * Set compression encoded symbol stream of element index information.
     */
    public void setElementIndexCode(byte[] code) {
        m_elementIndexCode = code;
    }

    /**
     * Set compression encoded symbol stream of local index information.
     */
    public void setLocalIndexCode(byte[] code) {
        m_localIndexCode = code;
    }

    /**
     * Set number of vector field codes to store.
     * @param numVF number of vector field codes to store
     */
    public void setNumStoredVectorFields(int numVF) {
        m_numStoredVectorFields = numVF;
        // Reallocates only when the size changes, and keeps existing codes up to the smaller size.
        // Going from 3 to 5 keeps slots 0..2 and leaves slots 3 and 4 null. Going from 5 to 3
        // drops slots 3 and 4.
        if (m_vectorFieldCode == null || numVF != m_vectorFieldCode.length) {
            byte[][] tmp = new byte[numVF][];
            if (m_vectorFieldCode != null) {
                int toCopy = Math.min(numVF, m_vectorFieldCode.length);
                for (int i = 0; i < toCopy; i++)
                    tmp[i] = m_vectorFieldCode[i];
            }
            m_vectorFieldCode = tmp;
        }
    }

    /**
     * Set attributes of specified vector field from given vector field
     * @param index index of vector field
     * @param vf vector field to get attributes from
     */
    public void copyVectorFieldAttributes(int index, PgVectorField vf) {
        // An index past the allocated slots is ignored without notice. vf must not be null.
        if (m_vectorFieldCode == null || index >= m_vectorFieldCode.length)
            return;

        setVectorFieldName(index, vf.getName());
        // Only a basedOn value of 1 sets element-based; any other value clears it.
        setVectorElementBased(index, vf.getBasedOn() == 1);
        showVectorField(index, vf.isVisible());
        showVectorFieldMaterials(index, vf.isShowingIndividualMaterial());
        showVectorArrows(index, vf.isShowingVectorArrows());
        showVectorColors(index, vf.isShowingVectorColors());
        setGlobalVectorColor(index, vf.getGlobalVectorColor());
        setGlobalVectorLength(index, vf.getGlobalVectorLength());
        setGlobalVectorSize(index, vf.getGlobalVectorSize());
        setVectorColors(index, vf.getVectorColors());
    }

    /**
     * Set compression encoded symbol stream of vector field code.
     * @param index index of vector field code
     * @param vfCode code of vector field
     */
    public void setVectorFieldCode(int index, byte[] vfCode) {
        // An out-of-range index or unallocated slots only logs a warning and leaves all codes
        // unchanged.
        if (m_vectorFieldCode == null || index >= m_vectorFieldCode.length)
            PsDebug.warning("index out of range or argument is null!");
        else
            m_vectorFieldCode[index] = vfCode;
    }

    /**
     * Get detail info of this geometry.
     */
    public String getDetailInfo() {
        // Sizes are byte counts of the encoded streams, and a null stream counts as 0 bytes. Rates
        // are bits per stored vertex: bytes / vertices * 8. For example, 1200 bytes over 1000
        // vertices gives 9.6 bpv. With zero stored vertices the double division gives infinity or
        // NaN instead of throwing.
        StringBuffer str = new StringBuffer();
        // basic data
        int numV = m_numStoredVertices;
        int vCode = m_vertexCode == null ? 0 : m_vertexCode.length;
        int eCode = m_elementCode == null ? 0 : m_elementCode.length;
        int sCode = m_splitCode == null ? 0 : m_splitCode.length;
        int vData = m_vertexData == null ? 0 : m_vertexData.length;
        int dData = m_discrErrorData == null ? 0 : m_discrErrorData.length;
        int vf = 0;
        // Relies on the slot array holding at least m_numStoredVectorFields entries, which
        // setNumStoredVectorFields keeps true. Null slots add nothing.
        for (int i = 0; i < m_numStoredVectorFields; i++)
            vf += m_vectorFieldCode[i] == null ? 0 : m_vectorFieldCode[i].length;

        // attributes
        int vNormal = m_vertexNormalData == null ? 0 : m_vertexNormalData.length;
        int eNormal = m_elementNormalData == null ? 0 : m_elementNormalData.length;
        int vColor = m_vertexColorData == null ? 0 : m_vertexColorData.length;
        int eColor = m_elementColorData == null ? 0 : m_elementColorData.length;
        int ebColor = m_elementBackColorData == null ? 0 : m_elementBackColorData.length;
        int vIndex = m_vertexIndexCode == null ? 0 : m_vertexIndexCode.length;
        int eIndex = m_elementIndexCode == null ? 0 : m_elementIndexCode.length;
        int lIndex = m_localIndexCode == null ? 0 : m_localIndexCode.length;
        int vTex = m_vertexTextureCode == null ? 0 : m_vertexTextureCode.length;
        int eTex = m_elementTextureCode == null ? 0 : m_elementTextureCode.length;

        str.append("---------- PgJvzCode detail info ------------------\n");
        str.append("Model name:           " + getName() + "\n");
        str.append("Number of vertices:   " + m_numStoredVertices + "\n");
        str.append("Number of elements:   " + m_numStoredElements + "\n");
        // Connectivity is the sum of the vertex, element and split symbol streams.
        int connData = vCode + eCode + sCode;
        str.append("Connectivity Data:    " + connData + " b   \t("
                + PuString.toString((connData / (double) numV) * 8, 3) + "bpv)\n");
        str.append("   Vertex code:         " + vCode + " b   \t("
                + PuString.toString((vCode / (double) numV) * 8, 3) + " bpv)\n");
        str.append("   Element code:        " + eCode + " b   \t("
                + PuString.toString((eCode / (double) numV) * 8, 3) + " bpv)\n");
        str.append("   Split code:          " + sCode + " b   \t("
                + PuString.toString((sCode / (double) numV) * 8, 3) + " bpv)\n");
        // Geometry is the coarse position stream plus the discretization error stream, which is
        // reported as the high-resolution part.
        int geomData = vData + dData;
        str.append("Geometry Data:        " + geomData + " b   \t("
                + PuString.toString((geomData / (double) numV) * 8, 3) + " bpv)\n");
        str.append("   Geometry code:       " + vData + " b   \t("
                + PuString.toString((vData / (double) numV) * 8, 3) + " bpv)\n");
        str.append("   Hi-Res geometry:     " + dData + " b   \t("
                + PuString.toString((dData / (double) numV) * 8, 3) + " bpv)\n");
        // The attribute total includes the vector field codes, but no sub-line lists them. The
        // sub-lines below therefore may sum to less than this total.
        int attrData = vf + vNormal + eNormal + vColor + eColor + ebColor + vIndex + eIndex + lIndex
                + vTex + eTex;
        str.append("Attribute Data:       " + attrData + " b   \t("
                + PuString.toString((attrData / (double) numV) * 8, 3) + " bpv)\n");
        str.append("   Normals:             " + (vNormal + eNormal) + " b   \t("
                + PuString.toString(((vNormal + eNormal) / (double) numV) * 8, 3) + " bpv)\n");
        str.append("   Colors:              " + (vColor + eColor + ebColor) + " b   \t("
                + PuString.toString(((vColor + eColor + ebColor) / (double) numV) * 8, 3)
                + " bpv)\n");
        str.append("   Indices:             " + (vIndex + eIndex + lIndex) + " b   \t("
                + PuString.toString(((vIndex + eIndex + lIndex) / (double) numV) * 8, 3)
                + " bpv)\n");
        str.append("   Textures:            " + (vTex + eTex) + " b   \t("
                + PuString.toString(((vTex + eTex) / (double) numV) * 8, 3) + " bpv)\n");
        str.append("---------------------------------------------------\n");
        // The grand total is connectivity plus geometry plus attributes, each already summed
        // above.
        int total = connData + geomData + attrData;
        str.append("Total Data:       " + total + " b   \t("
                + PuString.toString((total / (double) numV) * 8, 3) + " bpv)\n");
        return str.toString();
    }

}
