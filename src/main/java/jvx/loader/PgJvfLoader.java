/*
 * Reads a JVF model, in which each geometry is described by expressions instead of stored vertex
 * data, and turns it into function geometries that compute their own vertices. It also writes such
 * geometries back as a small JVF tree. Loading goes from load through PsXmlLoader.read to
 * parseRsrcTree, which builds one primitive per geometry element, computes it, and then applies
 * the JVX-style styling of that element to the primitive's PgJvxSrc before storing it back with
 * setJvx. Numeric contents pass through getRsrcAsDoubleF, so limits and values may be expressions
 * over parameters that parseParm registers. Writing runs from write through fillRsrcTree to
 * PsXmlSrc.write.
 */
package jvx.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import jv.function.PuFunction;
import jv.loader.PgAbstractLoader;
import jv.loader.PgJvxLoader;
import jv.loader.PgLoaderIf;
import jv.loader.PsXmlLoader;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUtil;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.thirdParty.expr.Expr;
import jv.thirdParty.expr.Parser;
import jv.thirdParty.expr.Syntax_error;
import jv.thirdParty.expr.Variable;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;

import jvx.primitive.PgCircleF;
import jvx.primitive.PgCurveF;
import jvx.primitive.PgGraphF;
import jvx.primitive.PgPlotF;
import jvx.primitive.PgPointF;
import jvx.primitive.PgSegmentF;
import jvx.primitive.PgSphere;
import jvx.primitive.PuIntervalDescr;
import jvx.surface.PgDomain;
import jvx.surface.PgDomainDescr;
import jvx.surface.PgParmSurface;

/**
 * Class which represents a geometry reader and writer for parametric input of
 * geometries as Expressions as special geometries. The file type JVF (Java View
 * Function) has nearly the same elements as JVX but without the geometric data.
 * This class uses the surface package to compute the surfaces. This makes this
 * loader dependand on the package 'surface' and also on the package
 * 'primitive'.
 * 
 */
public class PgJvfLoader extends PgAbstractLoader {

	// /////////////////////////////////////////////////////////////////////////
	// Attributes
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * JavaView version of the model file.
	 */
	private int m_jvVersion = UNKNOWN;

	// /////////////////////////////////////////////////////////////////////////
	// Constants
	// /////////////////////////////////////////////////////////////////////////

	private final static int UNKNOWN = -1;
	/**
	 * Tri-state results shared by parseVisibility and parseFlag. TRUE is an explicit positive
	 * word, FALSE is any other given text, and UNKNOWN (-1) is a missing attribute. Callers choose
	 * the default for a missing attribute by how they test: "!= FALSE" treats missing as on, while
	 * "== TRUE" treats missing as off.
	 */
	private final static int TRUE = 1;
	private final static int FALSE = 0;

	// ////////////////////////////////////////////////////////////////
	// Implementation of the PgLoaderIf interface.
	// ////////////////////////////////////////////////////////////////

	/**
	 * Load Special Geometry from a bufferedreader.
	 */
	public boolean load(BufferedReader in) {

		// A null reader fails at once. The first two checks return false without touching the
		// inherited m_specialArr; the third check assigns it before testing, so a failed
		// interpretation leaves it null.
		if (in == null) {
			PsDebug.warning("missing buffered reader");
			return false;
		}

		// Build XML tree from buffered reader.
		PsXmlSrc src = PsXmlLoader.read(in);
		// PsXmlLoader.read yields null when the stream cannot be parsed as XML, and then nothing
		// is interpreted.
		if (src == null) {
			PsDebug.warning("failed to parse XML stream");
			return false;
		}

		// The result is kept in the inherited m_specialArr. A null from parseRsrcTree (for example
		// a wrong root element, a pointSet without dim, or a rejected ambient space) makes load
		// report failure.
		m_specialArr = parseRsrcTree(src);
		if (m_specialArr == null) {
			PsDebug.warning("failed to interpret JVF tree");
			return false;
		}
		return true;
	}

	// ////////////////////////////////////////////////////////////////
	// Static access to the array of special geometries.
	// ////////////////////////////////////////////////////////////////

	/**
	 * Read Geometric structure from file fileName and return geometry array.
	 * 
	 * @param fileName
	 */
	public static PgGeometryIf[] readSpecial(String fileName) {
		// PsUtil.open yields null for a file that cannot be opened, and no loader is created in
		// that case.
		BufferedReader in = PsUtil.open(fileName);
		if (in == null) {
			PsDebug.warning("could not open = " + fileName);
			return null;
		}
		// A fresh loader is used per call, so its stored result is separate from other loads. The
		// reader is closed whether or not parsing succeeded, and a failure while closing is
		// ignored because the data has already been consumed.
		PgLoaderIf loader = new PgJvfLoader();
		boolean bSuccess = loader.load(in);
		try {
			in.close();
		} catch (IOException e) {
		}
		// Callers get null on any failure and must test for it before using the array.
		if (!bSuccess) {
			PsDebug.warning("failed to parse XML stream");
			return null;
		}
		// The returned array may hold fewer entries than the file has geometry elements, because
		// elements without a recognized function kind are squeezed out by parseRsrcTree.
		return loader.getSpecializedGeometries();
	}

	/**
	 * Write geometries geom to the given writer.
	 * 
	 * @param writer
	 */
	public boolean write(Writer writer, PgJvxSrc[] geom) {
		// At least one geometry is required. The first entry also supplies the header, the authors
		// and the description in fillRsrcTree.
		if (geom == null || geom.length == 0) {
			PsDebug.warning("missing geometries.");
			return false;
		}

		// Make resource structure with geometry data in it.
		PsXmlSrc src = fillRsrcTree(null, geom);
		// fillRsrcTree also returns null when the first array entry is null, a case the length
		// test above does not cover.
		if (src == null) {
			PsDebug.warning("failed to generate XML tree");
			return false;
		}

		// An IOException from the writer is turned into a false result with a warning instead of
		// being passed to the caller.
		try {
			// Write ResourceNodeTree into the writer.
			return PsXmlSrc.write(writer, src);
		} catch (IOException ex) {
			PsDebug.warning("failed to write XML tree", ex);
			return false;
		}
	}

	// ////////////////////////////////////////////////////////////////
	// Read parameters of a node.
	// ////////////////////////////////////////////////////////////////

	protected PuDouble[] parseParm(PsXmlNode node) {

		PuDouble[] parm;
		PsXmlNode[] parmNode;

		// Each parm child becomes one PuDouble. When getChildren gives null, the method returns
		// null, and every caller treats that as "no parameters".
		parmNode = node.getChildren("parm");
		if (parmNode == null)
			return null;

		parm = new PuDouble[parmNode.length];

		for (int j = 0; j < parmNode.length; j++) {

			// Initialize parameter with default name.
			String name = parmNode[j].getAttribute("name");
			// A missing name is generated from the running object count plus one. For example,
			// with 12 PsObjects in existence the slider is named Slider13.
			if (name == null)
				name = "Slider"
						+ String.valueOf(PsObject.getNumObjects() + 1);
			parm[j] = new PuDouble(name);

			// Set symbol.
			String symbol = parmNode[j].getAttribute("symbol");
			// The symbol is the identifier that function expressions use for this parameter. It is
			// stored as given, even when the attribute is missing.
			parm[j].setSymbol(symbol);

			// Set Boundaries.
			double valMin = getRsrcAsDoubleF(parmNode[j], "min");
			double valMax = getRsrcAsDoubleF(parmNode[j], "max");
			// The bounds are taken straight from min and max. The default bounds add a line step
			// and a page step of one hundredth and one tenth of the range. Example: min 0 and max
			// 10 give steps 0.1 and 1. Equal bounds give zero steps, and swapped bounds give
			// negative steps.
			parm[j].setBounds(valMin, valMax);

			// Set default Boundaries.
			parm[j].setDefBounds(valMin, valMax, (valMax - valMin) / 100,
					(valMax - valMin) / 10);

			// Set actual value.
			double val = getRsrcAsDoubleF(parmNode[j], "value");
			// The value is set both as the current and as the default value, so the slider starts
			// at the file's value and keeps it as its default.
			parm[j].setValue(val);
			parm[j].setDefValue(val);

			// Initialize expression-parser variable value.
			Variable var = Variable.make(symbol);
			// Variable.make with this symbol is the same kind of call getRsrcAsDoubleF makes for
			// Pi before evaluating. Setting the value here therefore gives later parsed
			// expressions that name the symbol this parameter's value. Global parameters are
			// parsed before any geometry, so they are set before every geometry's limits are read.
			var.setValue(val);
		}
		return parm;
	}

	// ////////////////////////////////////////////////////////////////
	// Read ResourceTree and generate geometries on it. (this method is not
	// static)
	// ////////////////////////////////////////////////////////////////

	protected PgGeometryIf[] parseRsrcTree(PsXmlSrc src) {

		// Declare Nodes
		PsXmlNode root, version, authors, description, geometries, geometry[];
		PsXmlNode sphereNode, circleFNode, pointFNode, segmentFNode, plotFNode, curveFNode, graphNode, surfaceNode;
		PsXmlNode baseNode, tipNode, radiusNode, labelAttNode;
		PsXmlNode[] funNode, var, flag, ctrl;

		// Declare Geometry.
		PgSphere sphere;
		PgCircleF circleF;
		PgPointF pointF;
		PgSegmentF segmentF;
		PgPlotF plotF;
		PgCurveF curveF;
		PgGraphF graph;
		PgParmSurface surface;

		// Declare Geometries.
		PgGeometryIf[] specialArr;

		// Declare global Parms.
		PuDouble[] globalParm, localParm;

		// Declare function parser variable.
		PuFunction fun;

		// Check resource tree.
		root = src.getRootNode();
		// Without a root element nothing can be interpreted, so null is returned at once.
		if (root == null) {
			PsDebug.warning("missing root node.");
			return null;
		}

		// Find valid header.
		if (root.getType() != null
				&& root.getType().equalsIgnoreCase("jvf-model")) {
			// Only a root whose type equals jvf-model, ignoring case, is read; any other root
			// falls to the final else and returns null. The version, type and title gathered here
			// are copied unchanged onto every created geometry.
			String strVersion = null;
			String strVersionType = null;
			String strTitle = null;

			// ************NODE***************
			// version
			// verType
			// title
			// |********************************
			// Read Version Type and Title.
			version = PsXmlSrc.getRsrcNode(root, "version");
			// A file without a version element gets version 0.0 with type dump instead of null
			// values.
			if (version == null) {
				strVersion = "0.0"; // dump setting of version.
				strVersionType = "dump";
			} else {
				strVersion = version.getContent();
				strVersionType = version.getAttribute("type");
			}
			// The title may be null when the element is missing, and that null is still passed to
			// setTitle on each geometry.
			strTitle = PsXmlSrc.getRsrc(root, "title");

			// ************NODE***************
			// authors
			// |********************************
			// Save content of authors node, the displaying of the authors is
			// done by JavaView run-time right-click on the created geometries.
			authors = PsXmlSrc.getRsrcNode(root, "authors");
			// A single PsAuthorInfo wraps the authors node and is assigned to all geometries of
			// the file, so they share one instance.
			PsAuthorInfo authorInfo = null;
			if (authors != null) {
				authorInfo = new PsAuthorInfo();
				authorInfo.setXmlNode(authors);
			}

			// ************NODE***************
			// description
			// |********************************
			// Save content of description node, the displaying of the
			// description is done by JavaView run-time right-click on the
			// created geometries.
			description = PsXmlSrc.getRsrcNode(root, "description");
			// The description is handled like the authors: one PsGeometryInfo built from the node
			// is shared by every geometry.
			PsGeometryInfo geometryInfo = null;
			if (description != null) {
				geometryInfo = new PsGeometryInfo();
				geometryInfo.setXmlNode(description, null);
			}

			// Declare local variables.
			specialArr = null;

			// define attributes for geometries.
			String[] attr = new String[] { "tag", "name" };

			// ***************NODE*****************
			// geometries
			// globalParm[]
			// geometry[]
			// |************************************
			// Build geometry array.
			geometries = PsXmlSrc.getRsrcNode(root, "geometries");
			// The names tag and name in attr are passed to the list parsers for points, lines,
			// faces and vectors. A file without a geometries element takes the else branch and
			// returns the array while it is still null.
			if (geometries != null) {
				// Global parameters are read once, before any geometry. The same PuDouble objects
				// are then added to the functions of every geometry, so all geometries share them.
				globalParm = parseParm(geometries);

				// geometry.
				geometry = PsXmlSrc.getRsrcNodes(geometries, "geometry");
				// A geometries node without geometry children makes the whole load fail with null
				// instead of producing an empty array.
				if (geometry == null || geometry.length == 0)
					return null;

				// One slot per geometry element. A slot stays null when its element names no
				// recognized function kind, and such slots are squeezed out after the loop.
				specialArr = new PgGeometryIf[geometry.length];
				// Every function kind below is tested in turn without else. If one element holds
				// two kinds, the later one overwrites the slot. A continue inside a kind leaves
				// the slot filled with a geometry that is neither computed nor styled, and skips
				// the remaining kinds and all styling for that element.
				for (int i = 0; i < geometry.length; i++) {
					double val;

					// ***************NODE*****************
					// sphere
					// |************************************
					sphereNode = PsXmlSrc.getRsrcNode(geometry[i], "sphere");
					// A sphere keeps its own default base and radius unless the element supplies
					// them. Its u and v ranges and line counts come from exactly two var children,
					// taken in document order as u then v.
					if (sphereNode != null) {

						// Store resulting geometry.
						sphere = new PgSphere();
						specialArr[i] = sphere;

						// Initialize Base.
						if (sphereNode.hasChild("base")) {
							PdVector base = PsXmlLoader.parsePdVector(
									sphereNode, "base", null);
							sphere.setBase(base);
						}

						// Initialize Radius.
						if (sphereNode.hasChild("radius")) {
							val = getRsrcAsDoubleF(sphereNode, "radius");
							sphere.setRadius(val);
						}

						// Initialize Domain.
						PgDomainDescr descr = sphere.getDomainDescr();
						var = sphereNode.getChildren("var");
						// A count other than two abandons the element after the sphere has already
						// been stored in the slot.
						if (var == null || var.length != 2) {
							PsDebug.warning("missing var elements.");
							continue;
						}

						if (var[0].hasChild("min")) {
							val = getRsrcAsDoubleF(var[0], "min");
							descr.setUMin(val);
						}
						if (var[0].hasChild("max")) {
							val = getRsrcAsDoubleF(var[0], "max");
							descr.setUMax(val);
						}
						// discr is read as an integer line count through getRsrcAsInteger, not as
						// an expression.
						if (var[0].hasChild("discr")) {
							int num = PsXmlSrc.getRsrcAsInteger(var[0],
									"discr");
							descr.setNumULines(num);
						}

						if (var[1].hasChild("min")) {
							val = getRsrcAsDoubleF(var[1], "min");
							descr.setVMin(val);
						}
						if (var[1].hasChild("max")) {
							val = getRsrcAsDoubleF(var[1], "max");
							descr.setVMax(val);
						}
						if (var[1].hasChild("discr")) {
							int num = PsXmlSrc.getRsrcAsInteger(var[1],
									"discr");
							descr.setNumVLines(num);
						}

						// Compute vertexes.
						sphere.compute();
					}

					// ***************NODE*****************
					// circleF
					// |************************************
					circleFNode = PsXmlSrc
							.getRsrcNode(geometry[i], "circleF");
					if (circleFNode != null) {

						// dim falls back to 2 with a warning when the attribute is missing. A dim
						// that is not an integer throws NumberFormatException out of
						// parseRsrcTree.
						int dim = parseDimension(circleFNode, 2);
						// Store resulting geometry.
						circleF = new PgCircleF(dim);
						specialArr[i] = circleF;

						// Initialize base operator.
						baseNode = circleFNode.getChild("baseF");
						// The baseF and radiusF children are dereferenced without a null test, so
						// both are required. The base content is split at semicolons into one
						// expression per coordinate; for example, cos(t);sin(t) gives two
						// expressions.
						fun = circleF.getBaseF();
						String name = baseNode.getAttribute("name");
						if (name != null)
							fun.setName(name);
						String content = baseNode.getContent();
						String[] expr = PuString.splitString(content, ';');
						fun.setExpressions(expr);

						// Initialize Radius operator.
						radiusNode = circleFNode.getChild("radiusF");
						// The radius is a single expression and is not split.
						fun = circleF.getRadiusF();
						String name1 = radiusNode.getAttribute("name");
						if (name1 != null)
							fun.setName(name1);
						String expr1 = radiusNode.getContent();
						fun.setExpression(expr1);

						// Initialize local parameter of circleF.
						localParm = parseParm(circleFNode);
						// Local parameters are added before global ones. Each parameter is added
						// to both the base and the radius function, so either expression may use
						// its symbol.
						if (localParm != null)
							for (int j = 0; j < localParm.length; j++) {
								circleF.getBaseF().addParameter(localParm[j]);
								circleF.getRadiusF().addParameter(localParm[j]);
							}
						// Initialize global parameter of circleF.
						if (globalParm != null)
							for (int j = 0; j < globalParm.length; j++) {
								circleF.getBaseF().addParameter(globalParm[j]);
								circleF.getRadiusF()
										.addParameter(globalParm[j]);
							}

						// Compute vertexes.
						circleF.compute();
					}

					// ***************NODE*****************
					// pointF
					// |************************************
					pointFNode = PsXmlSrc
							.getRsrcNode(geometry[i], "pointF");
					if (pointFNode != null) {

						// A point has only a base function. Its name, expressions and parameters
						// follow the same rules as for circleF, and baseF is required.
						int dim = parseDimension(pointFNode, 2);
						// Store resulting geometry.
						pointF = new PgPointF(dim);
						specialArr[i] = pointF;

						// Initialize function.
						baseNode = pointFNode.getChild("baseF");
						fun = pointF.getBaseF();
						String name = baseNode.getAttribute("name");
						if (name != null)
							fun.setName(name);
						String content = baseNode.getContent();
						String[] expr = PuString.splitString(content, ';');
						fun.setExpressions(expr);

						// Initialize local parameter of pointF.
						localParm = parseParm(pointFNode);
						if (localParm != null)
							for (int j = 0; j < localParm.length; j++)
								pointF.getBaseF().addParameter(localParm[j]);
						// Initialize global parameter of pointF.
						if (globalParm != null)
							for (int j = 0; j < globalParm.length; j++)
								pointF.getBaseF().addParameter(globalParm[j]);

						// Compute vertexes.
						pointF.compute();
					}

					// ***************NODE*****************
					// segmentF
					// |************************************
					segmentFNode = PsXmlSrc.getRsrcNode(geometry[i],
							"segmentF");
					if (segmentFNode != null) {
						// A segment needs both baseF and tipF children, each split at semicolons.
						// Every parameter is added to both functions.
						int dim = parseDimension(segmentFNode, 2);
						// Store resulting geometry.
						segmentF = new PgSegmentF(dim);
						specialArr[i] = segmentF;

						// Initialize base operator.
						baseNode = segmentFNode.getChild("baseF");
						fun = segmentF.getBaseF();
						String name = baseNode.getAttribute("name");
						if (name != null)
							fun.setName(name);
						String content = baseNode.getContent();
						String[] expr = PuString.splitString(content, ';');
						fun.setExpressions(expr);

						// Initialize tip operator.
						tipNode = segmentFNode.getChild("tipF");
						fun = segmentF.getTipF();
						String name1 = tipNode.getAttribute("name");
						if (name1 != null)
							fun.setName(name1);
						String content1 = tipNode.getContent();
						String[] expr1 = PuString.splitString(content1, ';');
						fun.setExpressions(expr1);

						// Initialize Parm.
						localParm = parseParm(segmentFNode);
						if (localParm != null)
							for (int j = 0; j < localParm.length; j++) {
								segmentF.getBaseF().addParameter(localParm[j]);
								segmentF.getTipF().addParameter(localParm[j]);
							}
						if (globalParm != null)
							for (int j = 0; j < globalParm.length; j++) {
								segmentF.getBaseF().addParameter(globalParm[j]);
								segmentF.getTipF().addParameter(globalParm[j]);
							}

						// Compute vertexes.
						segmentF.compute();
					}

					// ***************NODE*****************
					// plotF
					// |************************************
					plotFNode = PsXmlSrc.getRsrcNode(geometry[i], "plotF");
					// A plot takes exactly one funExpr and one var. A mismatch in either count
					// leaves the plot stored but uncomputed, and the loop moves on to the next
					// element.
					if (plotFNode != null) {

						// Store resulting geometry.
						plotF = new PgPlotF();
						specialArr[i] = plotF;

						// Initialize Function.
						funNode = plotFNode.getChildren("funExpr");
						fun = plotF.getFunction();
						if (funNode == null || funNode.length != 1) {
							PsDebug.warning("missing function elements.");
							continue;
						}
						for (int j = 0; j < funNode.length; j++) {
							String expr = funNode[j].getContent();
							// Expressions are set by position j, and a name attribute, when
							// present, labels the expression at the same position.
							fun.setExpression(j, expr);
							String name = funNode[j].getAttribute("name");
							if (name != null)
								fun.setExpressionName(j, name);
						}

						var = plotFNode.getChildren("var");
						if (var == null || var.length != 1) {
							PsDebug.warning("missing var elements.");
							continue;
						}
						// The symbol attributes of the var children become the function's variable
						// names; a var with symbol x lets an expression such as x*x refer to it.
						fun.setNumVariables(var.length);

						// Set symbol.
						String vars[] = new String[var.length];
						for (int j = 0; j < var.length; j++)
							vars[j] = var[j].getAttribute("symbol");
						fun.setVariables(vars);

						// Initialize Domain.
						PuIntervalDescr descr = plotF.getInterval();
						// The single var child also carries the interval. min, max and discr are
						// each applied only when present, so the plot's defaults remain for any
						// that are missing.
						if (var[0].hasChild("min")) {
							val = getRsrcAsDoubleF(var[0], "min");
							descr.setUMin(val);
						}
						if (var[0].hasChild("max")) {
							val = getRsrcAsDoubleF(var[0], "max");
							descr.setUMax(val);
						}
						if (var[0].hasChild("discr")) {
							int num = PsXmlSrc.getRsrcAsInteger(var[0],
									"discr");
							descr.setDiscr(num);
						}

						// Initialize parameter.
						localParm = parseParm(plotFNode);
						// Parameters are added after the expressions and variables, local ones
						// before global ones, and all of this happens before compute.
						if (localParm != null)
							for (int j = 0; j < localParm.length; j++)
								fun.addParameter(localParm[j]);
						if (globalParm != null)
							for (int j = 0; j < globalParm.length; j++)
								fun.addParameter(globalParm[j]);

						// Compute vertexes.
						plotF.compute();
					}

					// ***************NODE*****************
					// curveF
					// |************************************
					curveFNode = PsXmlSrc
							.getRsrcNode(geometry[i], "curveF");
					if (curveFNode != null) {
						// A curve needs as many funExpr children as its dim, one per coordinate;
						// dim 3 requires three. Any other count, or a var count other than one,
						// leaves the curve stored but uncomputed.
						int dim = parseDimension(curveFNode, 2);
						// Store resulting geometry.
						curveF = new PgCurveF(dim);
						specialArr[i] = curveF;

						// Inititializ Function.
						funNode = curveFNode.getChildren("funExpr");
						fun = curveF.getFunction();
						if (funNode == null || funNode.length != dim) {
							PsDebug.warning("missing function elements.");
							continue;
						}
						for (int j = 0; j < funNode.length; j++) {
							String expr = funNode[j].getContent();
							fun.setExpression(j, expr);
							String name = funNode[j].getAttribute("name");
							if (name != null)
								fun.setExpressionName(j, name);
						}

						var = curveFNode.getChildren("var");
						if (var == null || var.length != 1) {
							PsDebug.warning("missing var elements.");
							continue;
						}
						fun.setNumVariables(var.length);

						// Set symbol.
						String vars[] = new String[var.length];
						for (int j = 0; j < var.length; j++)
							vars[j] = var[j].getAttribute("symbol");
						fun.setVariables(vars);

						// Initialize Domain.
						PuIntervalDescr descr = curveF.getInterval();
						if (var[0].hasChild("min")) {
							val = getRsrcAsDoubleF(var[0], "min");
							descr.setUMin(val);
						}
						if (var[0].hasChild("max")) {
							val = getRsrcAsDoubleF(var[0], "max");
							descr.setUMax(val);
						}
						if (var[0].hasChild("discr")) {
							int num = PsXmlSrc.getRsrcAsInteger(var[0],
									"discr");
							descr.setDiscr(num);
						}

						// Initialize parameters.
						localParm = parseParm(curveFNode);
						if (localParm != null)
							for (int j = 0; j < localParm.length; j++)
								fun.addParameter(localParm[j]);
						if (globalParm != null)
							for (int j = 0; j < globalParm.length; j++)
								fun.addParameter(globalParm[j]);

						// Compute vertexes.
						curveF.compute();
					}

					// ***************NODE*****************
					// graphF
					// |************************************
					graphNode = PsXmlSrc
							.getRsrcNode(geometry[i], "graphF");
					// A graph reads at most one funExpr, and that child is optional. It requires
					// exactly two var children that name the domain variables.
					if (graphNode != null) {

						// Store resulting geometry.
						graph = new PgGraphF();
						specialArr[i] = graph;

						// Initialize Function.
						PsXmlNode funExprNode = graphNode.getChild("funExpr");
						fun = graph.getFunction();
						if (funExprNode != null) {
							String expr = funExprNode.getContent();
							fun.setExpression(expr);
							String name = funExprNode.getAttribute("name");
							if (name != null)
								fun.setExpressionName(name);
						}

						var = graphNode.getChildren("var");
						if (var == null || var.length != 2) {
							PsDebug.warning("missing var elements.");
							continue;
						}
						fun.setNumVariables(var.length);

						// Set symbol.
						String vars[] = new String[var.length];
						for (int j = 0; j < var.length; j++)
							vars[j] = var[j].getAttribute("symbol");
						fun.setVariables(vars);

						// Initialize parameters.
						flag = graphNode.getChildren("flag");
						// Only the flag names Domain.Visible and Domain.SynchronizeColor are
						// understood. parseFlag gives TRUE only for the value true, so a missing
						// or different value turns the feature off. Unknown names only produce a
						// warning.
						if (flag != null) {
							for (int j = 0; j < flag.length; j++) {
								String name = flag[j].getAttribute("name");
								if (name == null) {
									PsDebug.warning("missing name of flag.");
									continue;
								}
								boolean bFlag = (parseFlag(flag[j]) == TRUE);
								if (name.equals("Domain.Visible"))
									graph.setShowingDomain(bFlag);
								else if (name.equals("Domain.SynchronizeColor"))
									graph.setEnabledSynchronization(bFlag);
								else
									PsDebug.warning("unknown flag = " + name);
							}
						}

						// Each named ctrl builds a slider with the same bound and step rules as
						// parseParm, with the graph passed as its parent. Only a ctrl named
						// Domain.Offset is copied into the graph's offset slider; other names have
						// no effect.
						ctrl = graphNode.getChildren("ctrl");
						if (ctrl != null) {
							for (int j = 0; j < ctrl.length; j++) {
								String name = ctrl[j].getAttribute("name");
								if (name == null) {
									PsDebug.warning("missing name of ctrl.");
									continue;
								}
								PuDouble pd = new PuDouble(name, graph);
								String symbol = ctrl[j].getAttribute("symbol");
								if (symbol != null)
									pd.setSymbol(symbol);

								// Set Boundaries.
								double valMin = getRsrcAsDoubleF(ctrl[j], "min");
								double valMax = getRsrcAsDoubleF(ctrl[j], "max");
								pd.setBounds(valMin, valMax);

								// Set default Boundaries.
								pd.setDefBounds(valMin, valMax,
										(valMax - valMin) / 100,
										(valMax - valMin) / 10);

								// Set actual value.
								double ctrlval = getRsrcAsDoubleF(ctrl[j],
										"value");
								pd.setValue(ctrlval);
								pd.setDefValue(ctrlval);

								// copy to object.
								if (name.equals("Domain.Offset")) {
									graph.getOffsetSlider().copy(pd);
								}

							}
						}

						// Parameters are attached before the domain is set up, local ones before
						// global ones.
						localParm = parseParm(graphNode);
						if (localParm != null)
							for (int j = 0; j < localParm.length; j++)
								fun.addParameter(localParm[j]);
						if (globalParm != null)
							for (int j = 0; j < globalParm.length; j++)
								fun.addParameter(globalParm[j]);

						// Get domain.
						PgDomain domain = graph.getDomain();

						// Initialize Domain.
						PgDomainDescr descr = domain.getDescr();
						// The domain limits go into the domain's description. domain.update and
						// then graph.update run only after all setters, so they see the final
						// description.
						if (var[0].hasChild("min")) {
							val = getRsrcAsDoubleF(var[0], "min");
							descr.setUMin(val);
						}
						if (var[0].hasChild("max")) {
							val = getRsrcAsDoubleF(var[0], "max");
							descr.setUMax(val);
						}
						if (var[0].hasChild("discr")) {
							int num = PsXmlSrc.getRsrcAsInteger(var[0],
									"discr");
							descr.setNumULines(num);
						}

						if (var[1].hasChild("min")) {
							val = getRsrcAsDoubleF(var[1], "min");
							descr.setVMin(val);
						}
						if (var[1].hasChild("max")) {
							val = getRsrcAsDoubleF(var[1], "max");
							descr.setVMax(val);
						}
						if (var[1].hasChild("discr")) {
							int num = PsXmlSrc.getRsrcAsInteger(var[1],
									"discr");
							descr.setNumVLines(num);
						}

						// Store domain description to domain.
						domain.update(descr);

						graph.update(domain);
					}

					// ***************NODE*****************
					// surfaceF
					// |************************************
					surfaceNode = PsXmlSrc.getRsrcNode(geometry[i],
							"surfaceF");
					// A parametric surface needs exactly three funExpr children, one per
					// coordinate, and two var children for u and v. Unlike the other kinds, each
					// expression is also stored as the function's default expression.
					if (surfaceNode != null) {

						// Store resulting geometry.
						surface = new PgParmSurface();
						specialArr[i] = surface;

						// Initialize Function.
						funNode = surfaceNode.getChildren("funExpr");
						fun = surface.getFunctionExpr();
						if (funNode == null || funNode.length != 3) {
							PsDebug.warning("missing function elements.");
							continue;
						}

						for (int j = 0; j < funNode.length; j++) {
							String expr = funNode[j].getContent();
							fun.setExpression(j, expr);
							fun.setDefExpression(j, expr);
							String name = funNode[j].getAttribute("name");
							if (name != null)
								fun.setExpressionName(j, name);
						}

						var = surfaceNode.getChildren("var");
						if (var == null || var.length != 2) {
							PsDebug.warning("missing var elements.");
							continue;
						}
						fun.setNumVariables(var.length);

						// Set symbol.
						String vars[] = new String[var.length];
						for (int j = 0; j < var.length; j++)
							vars[j] = var[j].getAttribute("symbol");
						fun.setVariables(vars);

						// Initialize parameters.
						localParm = parseParm(surfaceNode);
						if (localParm != null)
							for (int j = 0; j < localParm.length; j++)
								fun.addParameter(localParm[j]);
						if (globalParm != null)
							for (int j = 0; j < globalParm.length; j++)
								fun.addParameter(globalParm[j]);

						// Initialize Domain.
						PgDomainDescr descr = surface.getDomainDescr();

						if (var[0].hasChild("min")) {
							val = getRsrcAsDoubleF(var[0], "min");
							descr.setUMin(val);
						}
						if (var[0].hasChild("max")) {
							val = getRsrcAsDoubleF(var[0], "max");
							descr.setUMax(val);
						}
						if (var[0].hasChild("discr")) {
							int num = PsXmlSrc.getRsrcAsInteger(var[0],
									"discr");
							descr.setNumULines(num);
						}

						if (var[1].hasChild("min")) {
							val = getRsrcAsDoubleF(var[1], "min");
							descr.setVMin(val);
						}
						if (var[1].hasChild("max")) {
							val = getRsrcAsDoubleF(var[1], "max");
							descr.setVMax(val);
						}
						if (var[1].hasChild("discr")) {
							int num = PsXmlSrc.getRsrcAsInteger(var[1],
									"discr");
							descr.setNumVLines(num);
						}

						// update passes the filled description to the surface before compute
						// evaluates it.
						surface.update(descr);
						surface.compute();
					}

					// Skip a geometry without a recognized function type.
					if (specialArr[i] == null) {
						PsDebug.warning("missing function geometry in geometry[" + i + "]");
						continue;
					}
					// Get created geometry.
					PgJvxSrc geom = specialArr[i].getJvx();

					// Add additional resources to geometry.

					// Assign author info.
					if (authorInfo != null) {
						// All styling from here on goes to the PgJvxSrc returned by getJvx, and
						// setJvx at the end of the iteration stores it back. The author and
						// description objects are the same instances for every geometry.
						geom.setAuthorInfo(authorInfo);
					}

					// Assign geometry info from description node.
					if (geometryInfo != null) {
						geom.setGeometryInfo(geometryInfo);
					}

					// Set Version type.
					geom.setVersion(strVersion);
					geom.setVersionType(strVersionType);

					// Set overall Title.
					geom.setTitle(strTitle);

					// Set name of geometry.
					String geomName = geometry[i].getAttribute("name");
					// A name attribute replaces the geometry's name; without it the primitive
					// keeps the name it already has.
					if (geomName != null)
						geom.setName(geomName);

					// Set visibility of geometry.
					geom.setVisible(parseVisibility(geometry[i]
							.getAttribute("visible")) != 0);
					// Visibility is tested with "!= 0", so a geometry is hidden only by a visible
					// attribute whose value is not show; a missing attribute means visible.
					// labelAtt is reused below for vertex, polygon, element and edge labels.
					PiVector labelAtt = null;
					if (geometry[i].hasChild("labelAtt")) {
						labelAttNode = geometry[i].getChild("labelAtt");
						labelAtt = parseLabelAtt(labelAttNode);
						// parseLabelAtt returns null when an offset is malformed. The attribute
						// vector and the name display are then left unset, but a label color is
						// still applied. Entry 5 holds the visible flag derived by parseLabelAtt,
						// which is why it decides showName.
						if (labelAtt != null) {
							geom.setLabelAttribute(5,
									labelAtt);
							geom.showName(labelAtt
									.getEntry(5) == 1);
						}
						if (labelAttNode.hasChild("color")) {
							// Set geometry label color.
							Color colLabel = PsXmlLoader.parseColorRGB(
									labelAttNode, "color");
							geom.setLabelColor(5,
									colLabel);
						}
					}
					// *****************NODE********************
					// material
					// |********************************************
					PsXmlNode material = geometry[i].getChild("material");
					// Lighting is smooth only for shading gouraud, ignoring case. Any other or
					// missing shading selects flat lighting, but only when a material element
					// exists.
					if (material != null) {
						String shading = material.getAttribute("shading");
						if (shading != null && shading.equalsIgnoreCase("gouraud")) {
							geom.showSmoothLighting(true);
						} else {
							geom.showSmoothLighting(false);
						}
						if (material.hasChild("specular")) {
							Color specular = PsXmlLoader.parseColorRGB(
									material.getChild("specular"), "color");
							geom.setSpecularColor(specular);
						}
						PsXmlNode transparency = material
								.getChild("transparency");
						// The transparency value is the content of the transparency child, read
						// through getRsrcAsDoubleF, so it may be an expression.
						if (transparency != null) {
							double tp = getRsrcAsDoubleF(material, "transparency");
							geom.setTransparency(tp);
							if (m_jvVersion < 280000) 
								// Older model versions always show transparency.
								geom.showTransparency(true);
							else
							geom.showTransparency(parseVisibility(transparency
									.getAttribute("visible")) == 1);
						}
					}

					// *****************NODE********************
					// pointSet
					// |********************************************
					// Initialize vertices from pointSet.
					PsXmlNode pointSet;
					Color c = null;
					pointSet = PsXmlSrc.getRsrcNode(geometry[i], "pointSet");
					if (pointSet != null) {

						// Set style of pointSet.
						String dimStr = pointSet.getAttribute("dim");
						// A pointSet without a dim attribute abandons the whole load by returning
						// null, not just this element.
						if (dimStr == null) {
							PsDebug.warning("missing dimension of geometry["
									+ i + "]");
							return null;
						}
						geom.setDimOfVertices(Integer.parseInt(dimStr));
						// point, pointMark and pointOutline use "!= 0" and so default to shown
						// when missing. color, normal, normalArrow and thicknesses use "== 1" and
						// default to hidden.
						geom
								.showVertices(parseVisibility(pointSet
										.getAttribute("point")) != 0);
						geom
								.showVertexColors(parseVisibility(pointSet
										.getAttribute("color")) == 1);
						geom
								.showVertexNormals(parseVisibility(pointSet
										.getAttribute("normal")) == 1);
						geom
								.showVertexNormalArrow(parseVisibility(pointSet
										.getAttribute("normalArrow")) == 1);
						geom
								.showVertexSizes(parseVisibility(pointSet
										.getAttribute("thicknesses")) == 1);
						geom
								.showTaggedVertices(parseVisibility(pointSet
										.getAttribute("pointMark")) != 0);
						geom
								.showVertexOutline(parseVisibility(pointSet
										.getAttribute("pointOutline")) != 0);
						// The type code is set for point data. A lineSet or faceSet later in the
						// same element sets its own code, so the last set present decides the
						// type.
						geom.setType(30);

						// ********************NODE*************************
						// points
						// p
						// pf
						// ************************************************
						// Build up vertex list inside PointSet.
						PsXmlNode points = PsXmlSrc.getRsrcNode(pointSet, "points");
						// Explicit p vertices take precedence, and pf function entries are tried
						// only when no p list parses. The dimension comes from the first vertex
						// and overrides dim: three entries of 0 0 1 give dimension 3 and three
						// vertices.
						if (points != null) {

							// Set vertex list.
							PdVector[] vertex = PsXmlLoader.parseDoubleList(
									points, "p", attr);
							if (vertex != null) {
								geom.setDimOfVertices(vertex[0].getSize());
								geom.setNumVertices(vertex.length);
								geom.setVertices(vertex);
							} else {
								String[][] funList = PgJvxLoader
										.parseFunList(points, "pf", attr);
								// Each pf entry holds one expression string per coordinate, and
								// the length of the first entry sets the vertex dimension.
								if (funList != null) {
									geom.setDimOfVertices(funList[0].length);
									geom.setNumVertices(funList.length);
									geom.setVertexFunctions(funList);
								}
							}

							// The global size may be an expression because it is read through
							// getRsrcAsDoubleF.
							if (points.hasChild("thickness")) {
								// Set global vertex size.
								double d = getRsrcAsDoubleF(points, "thickness");
								geom.setGlobalVertexSize(d);
							}

							// Set global vertex color.

							c = PsXmlLoader.parseColorRGB(points, "color");
							// parseColorRGB yields null when no such color child exists, and the
							// current global color is then kept. The variable c is reused for
							// every later color read.
							if (c != null)
									geom.setGlobalVertexColor(c);					
							
							// Set global vertex color tag.
							c = PsXmlLoader.parseColorRGB(points, "colorTag");
							if (c != null)
									geom.setGlobalVertexTagColor(c);

							// Set Vertex label attributes and color.
							if (points.hasChild("labelAtt")) {
								labelAttNode = points.getChild("labelAtt");
								labelAtt = parseLabelAtt(labelAttNode);
								// The vertex label settings use their own index in
								// setLabelAttribute; the visible entry 5 decides whether vertex
								// labels are shown.
								if (labelAtt != null) {
									geom.setLabelAttribute(
											0,
											labelAtt);
									geom.showVertexLabels(labelAtt
											.getEntry(5) == 1);
								}

								if (labelAttNode.hasChild("color")) {
									// Set geometry label color.
									Color colLabel = PsXmlLoader
											.parseColorRGB(labelAttNode,
													"color");
									geom.setLabelColor(
											0, colLabel);
								}
							}
						}

						// ********************NODE*************************
						// colors
						// c
						// ************************************************
						
						PsXmlNode colors = PsXmlSrc.getRsrcNode(pointSet, "colors");
						// Per-vertex colors are applied only when the list parses; an empty or
						// unreadable list leaves the colors unchanged.
						if (colors != null) {
							Color[] cList = PsXmlLoader.parseColorList(colors,
									"c");
							if (cList != null)
								geom.setVertexColors(cList);
						}

						// ******************NODE***************************
						// normals
						// n
						// normal
						// *************************************************
						
						PsXmlNode normals = PsXmlSrc.getRsrcNode(pointSet, "normals");
						// Normals are read without tag or name attributes. Thickness and length
						// are optional globals that may be expressions.
						if (normals != null) {
							// Assign vertex normals.
							PdVector[] dList = PsXmlLoader.parseDoubleList(
									normals, "n", null);
							if (dList != null)
								geom.setVertexNormals(dList);

							if (normals.hasChild("thickness")) {
								// Set global vertex normal size.
								double d = getRsrcAsDoubleF(normals,
										"thickness");
								geom.setGlobalVertexNormalSize(d);
							}

							if (normals.hasChild("length")) {
								// Set global vertex normal length.
								double d = getRsrcAsDoubleF(normals, "length");
								geom.setGlobalVertexNormalLength(d);
							}

							// Set global vertex normal color.
							c = PsXmlLoader.parseColorRGB(normals, "color");
							if (c != null)
									geom.setGlobalVertexNormalColor(c);	
						}

						// *********************NODE************************
						// textures
						// t
						// image
						// *************************************************
						
						PsXmlNode textures = PsXmlSrc.getRsrcNode(pointSet, "textures");
						// Vertex textures are shown only when the pointSet itself, not the
						// textures node, carries texture=show.
						if (textures != null) {
							geom
									.showVertexTexture(parseVisibility(pointSet
											.getAttribute("texture")) == 1);
							
							// blend values replace and material select modes 0 and 1, and a
							// missing blend means 0. An unknown value only warns and leaves the
							// mode unchanged. filter (direct, linear, quadratic as 0, 1, 2) and
							// side (both, front, back as 3, 1, 2, with 3 when missing) follow the
							// same pattern.
							String textureBlend = textures.getAttribute("blend");
							if (textureBlend != null) {
								if (textureBlend.equals("replace"))
									geom.setBlendingMode(0);
								else if (textureBlend.equals("material"))
									geom.setBlendingMode(1);
								else 
									PsDebug.warning("Unknown texture attribute: blend = "+textureBlend);
							}
							else 
								geom.setBlendingMode(0);
							String textureFilter = textures.getAttribute("filter");
							if (textureFilter != null) {
								if (textureFilter.equals("direct"))
									geom.setFilterType(0);
								else if (textureFilter.equals("linear"))
									geom.setFilterType(1);
								else if (textureFilter.equals("quadratic"))
									geom.setFilterType(2);
								else
									PsDebug.warning("Unknown texture attribute: filter = "+textureFilter);
							} else
								geom.setFilterType(0);
							String textureSide = textures.getAttribute("side");
							if (textureSide != null) {
								if (textureSide.equals("both"))
									geom.setTextureSide(3);
								else if (textureSide.equals("front"))
									geom.setTextureSide(1);
								else if (textureSide.equals("back"))
									geom.setTextureSide(2);
								else
									PsDebug.warning("Unknown texture attribute: side = "+textureSide);
							} else
								geom.setTextureSide(3);
							
							PdVector[] dList = PsXmlLoader.parseDoubleList(
									textures, "t", null);
							if (dList != null)
								geom.setVertexTextures(dList);
							
							PsXmlNode image = textures.getChild("image");
							// The image name comes from a url child when present. Otherwise the
							// image element's own content is used, with a warning. Any repeat
							// value other than no only warns.
							if (image != null) {
								PsXmlNode imgUrl = PsXmlSrc.getRsrcNode(image, "url");
								String s;
								if (imgUrl != null)
									s = imgUrl.getContent();
								else {
									// Image name given as content of <image>.
									s = image.getContent();
									if (s != null)
										PsDebug.warning("Found <image> element not conforming to jvx.dtd, bug from previous JavaView.\n\tSolution: save JVX scene again with JavaView v.2.50 or later.");									
								}
								String repeat = image.getAttribute("repeat");
								if (repeat != null && !"no".equals(repeat)) {
									PsDebug.warning("repeat mode in images not supported yet.");
								}
								if (s != null)
									geom.setTextureImageName(s);
							}
							PsXmlNode imageCoords = textures.getChild("imageCoords");
							// The p entries of imageCoords give the image boundary points, which
							// are passed on unchanged.
							if (imageCoords != null) {
								PdVector[] imgVert = PsXmlLoader.parseDoubleList(
										imageCoords, "p", null);
								 if (imgVert != null)
									 geom.setTextureImageBnd(imgVert);
							}

						}
						// *******************NODE**************************
						// thicknesses
						// th
						// ************************************************
						
						PsXmlNode thicknesses = PsXmlSrc.getRsrcNode(pointSet, "thicknesses");
						 // Each th entry is parsed as a one-entry vector, and its first entry is
						 // copied into a flat size vector; entries 0.5, 1 and 2 give sizes (0.5,
						 // 1, 2).
						 if (thicknesses != null) {
							 PdVector[] dList = PsXmlLoader.parseDoubleList(thicknesses, "th", null);
							 if (dList != null) {
								 PdVector size = new PdVector(dList.length);
								 for (int k = 0; k < dList.length; k++) // each entry is a vector of size 1
									 size.setEntry(k, dList[k].getEntry(0));
								 geom.setVertexSizes(size);
							 }
						 }
					}

					// *********************NODE************************
					// lineSet
					// *************************************************
					// Initialize edges and polygons from lineSet.
					PsXmlNode lineSet;
					boolean bShowColors, bInduceColors;
					lineSet = PsXmlSrc.getRsrcNode(geometry[i], "lineSet");
					// arrowStart, arrow, color, normal, normalArrow, thicknesses and colorSmooth
					// use "== 1" and default to hidden. line and lineMark use "!= 0" and default
					// to shown.
					if (lineSet != null) {

						// ****************************************************
						// Assign lineSet style.
						// ****************************************************
						geom
								.showPolygonStartArrow(parseVisibility(lineSet
										.getAttribute("arrowStart")) == 1);

						geom
								.showPolygonEndArrow(parseVisibility(lineSet
										.getAttribute("arrow")) == 1);

						geom
								.showPolygons(parseVisibility(lineSet
										.getAttribute("line")) != 0);

						bShowColors = parseVisibility(lineSet
								.getAttribute("color")) == 1;
						bInduceColors = parseVisibility(lineSet
								.getAttribute("colorFromPoints")) == 1;

						geom.showPolygonColors(bShowColors);
						geom.showElementColorFromVertices(bInduceColors);

						// When colors are induced from points while the color attribute is
						// missing, polygon colors are switched on anyway. Example:
						// colorFromPoints=show with no color attribute gives false, true and -1,
						// so the override fires. An explicit color=hide yields 0 and keeps the
						// colors off.
						if (!bShowColors && bInduceColors
								&& -1 == parseVisibility(lineSet
										.getAttribute("color"))) {
							PsDebug
									.warning("Found <colorFromPoints> attribute but missing <color> attribute.\n"
											+ "\tSolution: save JVX scene again with JavaView v.3.50 or later.");
							geom.showPolygonColors(true);
						}

						geom
								.showPolygonNormals(parseVisibility(lineSet
										.getAttribute("normal")) == 1);
						geom
								.showPolygonNormalArrow(parseVisibility(lineSet
										.getAttribute("normalArrow")) == 1);
						geom
								.showPolygonSizes(parseVisibility(lineSet
										.getAttribute("thicknesses")) == 1);
						geom
								.showSmoothElementColors(parseVisibility(lineSet
										.getAttribute("colorSmooth")) == 1);
						geom
								.showTaggedPolygons(parseVisibility(lineSet
										.getAttribute("lineMark")) != 0);
						// The polygon type code replaces the point code set above, and a faceSet
						// in the same element replaces it again.
						geom.setType(32);

						// ***************NODE*********************
						// lines
						// l
						// **************************************
						// Create list of geometry lines (polygons) entries.

						PsXmlNode lines;
						lines = PsXmlSrc.getRsrcNode(lineSet, "lines");
						if (lines != null) {

							// Each l entry becomes one integer vector of vertex indices, so
							// polygons may differ in length.
							PiVector[] polygon = PsXmlLoader.parseIntegerList(
									lines, "l", attr);
							if (polygon != null) {
								geom.setDimOfPolygons(-1);
								geom.setNumPolygons(polygon.length);
								geom.setPolygons(polygon);
							}

							if (lines.hasChild("thickness")) {
								// Set global polygon size.
								double d = getRsrcAsDoubleF(lines, "thickness");
								geom.setGlobalPolygonSize(d);
							}

							// Set global polygon color.
							c = PsXmlLoader.parseColorRGB(lines, "color");
							if (c != null)
									geom.setGlobalPolygonColor(c);

							c = PsXmlLoader.parseColorRGB(lines, "colorTag");
							if (c != null)
									geom.setGlobalPolygonTagColor(c);

							if (lines.hasChild("labelAtt")) {
								labelAttNode = lines.getChild("labelAtt");
								labelAtt = parseLabelAtt(labelAttNode);
								// Polygon labels use their own index; a null vector from a
								// malformed offset skips the attributes but not the color.
								if (labelAtt != null) {
									geom.setLabelAttribute(
											2,
											labelAtt);
									geom
											.showPolygonLabels(labelAtt
													.getEntry(5) == 1);
								}

								if (labelAttNode.hasChild("color")) {
									// Set geometry label color.
									Color colLabel = PsXmlLoader
											.parseColorRGB(labelAttNode,
													"color");
									geom.setLabelColor(
											2,
											colLabel);
								}
							}
						}
						// *****************************************
						// colors
						// c
						// **************************************

						PsXmlNode colors;
						colors = PsXmlSrc.getRsrcNode(lineSet, "colors");
						// Polygon colors are applied only when the c list parses.
						if (colors != null) {
							Color[] cList = PsXmlLoader.parseColorList(colors,
									"c");
							if (cList != null)
								geom.setPolygonColors(cList);
						}

						// ***************NODE*****************
						// normals
						// n
						// **************************************
						// Assign edge and polygon geometry normals
						// info from lineSet.

						PsXmlNode normals;
						normals = PsXmlSrc.getRsrcNode(lineSet, "normals");
						// Polygon normals, their thickness, length and color follow the same rules
						// as the vertex normals.
						if (normals != null) {

							PdVector[] dList = PsXmlLoader.parseDoubleList(
									normals, "n", null);
							if (dList != null)
								geom.setPolygonNormals(dList);

							if (normals.hasChild("thickness")) {
								// Set global polygon normal size.
								double d = getRsrcAsDoubleF(normals,
										"thickness");
								geom.setGlobalPolygonNormalSize(d);
							}

							if (normals.hasChild("length")) {
								// Set global polygon normal length.
								double d = getRsrcAsDoubleF(normals, "length");
								geom.setGlobalPolygonNormalLength(d);
							}

							// Set global polygon normal color.
							c = PsXmlLoader.parseColorRGB(normals, "color");
							if (c != null)
									geom.setGlobalPolygonNormalColor(c);
						}

						// ***************NODE*****************
						// thicknesses
						// th
						// **************************************
						// Assign polygon sizes from lineSet.

						PsXmlNode thicknesses;
						thicknesses = PsXmlSrc.getRsrcNode(lineSet,
								"thicknesses");
						if (thicknesses != null) {
							PdVector[] dList = PsXmlLoader.parseDoubleList(
									thicknesses, "th", null);
							// The polygon thicknesses are flattened in the same way as the vertex
							// thicknesses, taking entry 0 of each th.
							if (dList != null) {
								PdVector size = new PdVector(dList.length);
								 for (int k = 0; k < dList.length; k++)
									 size.setEntry(k, dList[k].getEntry(0));
								geom.setPolygonSizes(size);
							}
						}
					}

					// ***********************NODE**************************
					// faceSet
					// *****************************************************
					// Initialize faces, edges from faceSet.
					PsXmlNode faceSet;
					boolean bShowBackface;
					faceSet = PsXmlSrc.getRsrcNode(geometry[i], "faceSet");
					// face, edge, backface and faceMark use "!= 0" and default to shown. normal,
					// normalArrow, color, the back and edge color modes, colorSmooth, boundary and
					// silhouette use "== 1" and default to hidden.
					if (faceSet != null) {

						// ****************************************************
						// Assign node style.
						// ****************************************************
						geom
								.showElements(parseVisibility(faceSet
										.getAttribute("face")) != 0);
						geom
								.showEdges(parseVisibility(faceSet
										.getAttribute("edge")) != 0);
						geom
								.showElementNormals(parseVisibility(faceSet
										.getAttribute("normal")) == 1);
						geom
								.showElementNormalArrow(parseVisibility(faceSet
										.getAttribute("normalArrow")) == 1);

						bShowColors = parseVisibility(faceSet
								.getAttribute("color")) == 1;
						bInduceColors = parseVisibility(faceSet
								.getAttribute("colorFromPoints")) == 1;

						geom.showElementColors(bShowColors);
						geom.showElementColorFromVertices(bInduceColors);

						// This is the same fallback as for lines: induced colors with no color
						// attribute switch element colors on, while an explicit hide keeps them
						// off.
						if (!bShowColors && bInduceColors
								&& -1 == parseVisibility(faceSet
										.getAttribute("color"))) {
							PsDebug
									.warning("Found <colorFromPoints> attribute but missing <color> attribute.\n"
											+ "\tSolution: save JVX scene again with JavaView v.3.50 or later.");
							geom.showElementColors(true);
						}

						geom
								.showElementBackColor(parseVisibility(faceSet
										.getAttribute("colorBackGlobal")) == 1);
						geom
								.showElementBackColors(parseVisibility(faceSet
										.getAttribute("colorBackLocal")) == 1);
						geom
								.showSmoothElementColors(parseVisibility(faceSet
										.getAttribute("colorSmooth")) == 1);
						geom
								.showEdgeColors(parseVisibility(faceSet
										.getAttribute("colorEdge")) == 1);
						geom
								.showEdgeColorFromElements(parseVisibility(faceSet
										.getAttribute("colorEdgeInduced")) == 1);

						// The backface flag is kept in a variable because it later decides whether
						// missing element normals are computed.
						bShowBackface = parseVisibility(faceSet
								.getAttribute("backface")) != 0;

						geom.showBackface(bShowBackface);
						geom
								.showBoundaries(parseVisibility(faceSet
										.getAttribute("boundary")) == 1);
						geom
								.showSilhouette(parseVisibility(faceSet
										.getAttribute("silhouette")) == 1);
						geom
								.showTaggedElements(parseVisibility(faceSet
										.getAttribute("faceMark")) != 0);
						geom
								.showTaggedElements(parseVisibility(faceSet
										.getAttribute("faceMark")) != 0);

						// The element type code is set last among the three sets, so a faceSet
						// decides the type of the geometry.
						geom.setType(33);

						// *****************NODE*********************
						// faces
						// f
						// ********************************************
						// Create faces list.
						PsXmlNode faces;
						faces = PsXmlSrc.getRsrcNode(faceSet, "faces");
						if (faces != null) {

							// Each f entry becomes one index vector per face, so mixed triangles
							// and quads are allowed.
							PiVector[] element = PsXmlLoader.parseIntegerList(
									faces, "f", attr);
							if (element != null) {
								geom.setDimOfElements(-1);
								geom.setNumElements(element.length);
								geom.setElements(element);
							}

							// Set global element color.
							c = PsXmlLoader.parseColorRGB(faces, "color");
							if (c != null)
									geom.setGlobalElementColor(c);

							// Set global backface element color.
							c = PsXmlLoader.parseColorRGB(faces, "colorBack");
							if (c != null)
									geom.setGlobalElementBackColor(c);

							// Set global element color tag.
							c = PsXmlLoader.parseColorRGB(faces, "colorTag");
							if (c != null)
									geom.setGlobalElementTagColor(c);

							// Set crease angle.
							if (faces.hasChild("creaseAngle")) {
								// The crease angle is optional and may be an expression.
								double creaseAngle = getRsrcAsDoubleF(faces,
										"creaseAngle");
								geom.setCreaseAngle(creaseAngle);
							}
							if (faces.hasChild("labelAtt")) {
								labelAttNode = faces.getChild("labelAtt");
								labelAtt = parseLabelAtt(labelAttNode);
								// Element labels use their own index, and the visible entry 5
								// decides showElementLabels.
								if (labelAtt != null) {
									geom.setLabelAttribute(
											3,
											labelAtt);
									geom.showElementLabels(labelAtt
											.getEntry(5) == 1);
								}

								if (labelAttNode.hasChild("color")) {
									// Set geometry label color.
									Color colLabel = PsXmlLoader
											.parseColorRGB(labelAttNode,
													"color");
									geom.setLabelColor(
											3,
											colLabel);
								}
							}
						}

						// *****************NODE*********************
						// neighbours
						// nb
						// **********************************
						// Assign face neighbour info.
						PsXmlNode neighbours;
						neighbours = PsXmlSrc
								.getRsrcNode(faceSet, "neighbours");
						// The else belongs to this neighbour test. A file without neighbours sets
						// the inherited optimization flag, while a file that supplies neighbours
						// leaves the flag unchanged.
						if (neighbours != null) {
							PiVector[] neighbour = PsXmlLoader.parseIntegerList(
									neighbours, "nb", null);
							if (neighbour != null)
								geom.setNeighbours(neighbour);
						}
						// ******************************************
						else
							// enable Optimization after all geometries are
							// created.
							m_bIsEnabledOptimization = true;

						// ***************NODE**********************
						// edges
						// e
						// ******************************************
						// Assign face geometry edge info.
						PsXmlNode edges;
						edges = PsXmlSrc.getRsrcNode(faceSet, "edges");
						// Edges given explicitly are set as index pairs; thickness, colors and
						// labels follow the same rules as the other sets.
						if (edges != null) {

							PiVector[] iList = PsXmlLoader.parseIntegerList(
									edges, "e", null);
							if (iList != null) {
								geom.setEdges(iList);
							}

							if (edges.hasChild("thickness")) {
								// Set global edge size.
								double d = getRsrcAsDoubleF(edges, "thickness");
								geom.setGlobalEdgeSize(d);
							}

							// Set global edge color.
							c = PsXmlLoader.parseColorRGB(edges, "color");
							if (c != null)
									geom.setGlobalEdgeColor(c);	
							
							// Set global edge tag color.
							c = PsXmlLoader.parseColorRGB(edges, "colorTag");
							if (c != null)
									geom.setGlobalEdgeTagColor(c);

							// Here the label node is fetched directly, and the null test takes the
							// place of hasChild.
							labelAttNode = edges.getChild("labelAtt");
							if (labelAttNode != null) {
								labelAtt = parseLabelAtt(labelAttNode);
								if (labelAtt != null) {
									geom.setLabelAttribute(
											1,
											labelAtt);
									geom.showEdgeLabels(labelAtt
											.getEntry(5) == 1);
								}

								if (labelAttNode.hasChild("color")) {
									// Set geometry label color.
									Color colLabel = PsXmlLoader
											.parseColorRGB(labelAttNode,
													"color");
									geom.setLabelColor(
											1, colLabel);
								}
							}
						}

						// **************NODE*************************
						// colors
						// c
						// *******************************************
						// Build face geometry color attributes from faceSet.
						PsXmlNode colors;
						colors = PsXmlSrc.getRsrcNode(faceSet, "colors");
						// Front element colors and back colors come from separate c lists in
						// colors and colorsBack.
						if (colors != null) {
							Color[] cList = PsXmlLoader.parseColorList(colors,
									"c");
							if (cList != null)
								geom.setElementColors(cList);
						}

						// **************NODE*************************
						// colorsBack
						// c
						// *******************************************
						// Build face backface geometry color attributes from
						// faceSet.
						PsXmlNode backColors;
						backColors = PsXmlSrc.getRsrcNode(faceSet,
								"colorsBack");
						if (backColors != null) {
							Color[] cList = PsXmlLoader.parseColorList(
									backColors, "c");
							if (cList != null)
								geom.setElementBackColors(cList);
						}

						// *******************NODE****************************
						// normals
						// n
						// ***************************************************
						// Build face geometry normal attributes from element
						// normals.
						PsXmlNode normals;
						normals = PsXmlSrc.getRsrcNode(faceSet, "normals");
						// Given normals are used as they are. Without a normals node, normals are
						// computed only when backfaces are hidden or element normals are shown; a
						// 2D face set gets none.
						if (normals != null) {

							PdVector[] dList = PsXmlLoader.parseDoubleList(
									normals, "n", null);
							if (dList != null)
								geom.setElementNormals(dList);

							if (normals.hasChild("thickness")) {
								// Set global element normal size.
								double d = getRsrcAsDoubleF(normals,
										"thickness");
								geom.setGlobalElementNormalSize(d);
							}

							if (normals.hasChild("length")) {
								// Set global element normal length.
								double d = getRsrcAsDoubleF(normals, "length");
								geom.setGlobalElementNormalLength(d);
							}

							// Set global element normal color.
							c = PsXmlLoader.parseColorRGB(normals, "color");
							if (c != null)
									geom.setGlobalElementNormalColor(c);
						}
						// normals not given:
						else if (!bShowBackface || geom.isShowingElementNormals()) { 
							// Compute element normals only for 3D vertices.
							if (geom.getDimOfVertices() == 3)
								geom.makeElementNormals();
						}

						// *********************NODE************************
						// textures
						// t
						// *************************************************
						PsXmlNode textures;
						boolean bShowTexture;
						textures = PsXmlSrc.getRsrcNode(faceSet,"textures");
						// The faceSet's texture attribute switches element textures when a
						// textures node exists and vertex textures otherwise, so a face set
						// without textures can still show the textures carried by its pointSet.
						bShowTexture = parseVisibility(faceSet.getAttribute("texture")) == 1;
						if (textures != null) {
							geom.showElementTexture(bShowTexture);
						}
						else
							geom.showVertexTexture(bShowTexture);
						if (textures != null) {
							PdVector[] texCoord = PsXmlLoader.parseDoubleList(textures, "t", null);
							int p, noe=geom.getNumElements();
							// Texture coordinates are listed per element vertex in element order.
							if (texCoord != null && noe > 0) {
								geom.assureElementTextures();
								PdVector[][] texture = geom.getElementTextures();
								p=0;
								PiVector[] elem= geom.getElements();
								for (int k = 0; k < noe; k++) {
									int elemSize = elem[k].getSize();
									for (int kk = 0; kk < elemSize; kk++) {
										if (p < texCoord.length)
											texture[k][kk].copy(texCoord[p]);
										p++;
									}
								}
								// A count mismatch drops all element textures. A match clears the
								// vertex textures, so only the per-corner coordinates remain.
								if (p!=texCoord.length) {
									PsDebug.warning("element texture coordinates do not match elements.");
									geom.setElementTextures(null);
								}
								else
									geom.setVertexTextures(null);
							}
							PsXmlNode image = textures.getChild("image");
							// The image name rules are the same as for pointSet textures: a url
							// child comes first, then the element content with a warning.
							if (image != null) {
								PsXmlNode imgUrl = PsXmlSrc.getRsrcNode(image, "url");
								String s = null;
								if (imgUrl != null)
									s = imgUrl.getContent();
								else {
									// Image name given as content of <image>.
									s = image.getContent();
									if (s != null)
										PsDebug.warning("Found <image> element not conforming to jvx.dtd, bug from previous JavaView.\n\tSolution: save JVX scene again with JavaView v.2.50 or later.");									
								}
								String repeat = image.getAttribute("repeat");
								if (repeat != null && !"no".equals(repeat)) {
									PsDebug.warning("repeat mode in images not supported yet.");
								}
								if (s != null)
									geom.setTextureImageName(s);
							}
							PsXmlNode imageCoords = textures.getChild("imageCoords");
							if (imageCoords != null) {
								PdVector[] imgVert = PsXmlLoader.parseDoubleList(
										imageCoords, "p", null);
								 if (imgVert != null)
									 geom.setTextureImageBnd(imgVert);
							}
						}

						// *************NODE**************************
						// boundaries
						// ******************************************
						// Assign boundary attributes from faceSet.
						PsXmlNode boundaries;
						boundaries = PsXmlSrc.getRsrcNode(faceSet, "boundaries");
						// Boundaries carry only global thickness and colors, with no per-edge
						// lists.
						if (boundaries != null) {
							// Set global boundary attribute.
							if (boundaries.hasChild("thickness")) {
								double d = getRsrcAsDoubleF(boundaries, "thickness");
								geom.setGlobalBndSize(d);
							}
							// Set global boundary color.
							c = PsXmlLoader.parseColorRGB(boundaries, "color");
							if (c != null)
									geom.setGlobalBndColor(c);
							// Set global boundary color tag.
							c = PsXmlLoader.parseColorRGB(boundaries, "colorTag");
							if (c != null)
									geom.setGlobalBndTagColor(c);
						}
					}

					// *************NODE**************************
					// vectorField
					// v
					// *******************************************
					// Build vector field array.
					PsXmlNode[] vectorField;
					vectorField = PsXmlSrc.getRsrcNodes(geometry[i],
							"vectorField");
					// Each vectorField child becomes one field, indexed in document order. The
					// count is set before the per-index setters so each index has a slot, and
					// vector fields are switched on whenever at least one exists.
					if (vectorField != null && vectorField.length > 0) {
						geom.setNumVectorFields(vectorField.length);
						geom.showVectorFields(true);
						for (int j = 0; j < vectorField.length; j++) {

							// Set name of vector field.
							geom.setVectorFieldName(j, vectorField[j]
									.getAttribute("name"));

							// Set base of vector field.
							String base = vectorField[j].getAttribute("base");
							// base=element makes the field element-based, and any other value
							// makes it not element-based. A missing base leaves the setting as it
							// was.
							if (base != null)
								geom.setVectorElementBased(j, base
										.equals("element"));

							// Set show vector set.
							geom
									.showVectorField(j, parseVisibility(vectorField[j]
											.getAttribute("vector")) != 0);

							// vector and material use "!= 0" and default to shown; arrow and color
							// use "== 1" and default to hidden.
							geom
									.showVectorFieldMaterials(j, parseVisibility(vectorField[j]
											.getAttribute("material")) != 0);
							geom
									.showVectorArrows(j, parseVisibility(vectorField[j]
											.getAttribute("arrow")) == 1);
							geom
									.showVectorColors(j, parseVisibility(vectorField[j]
											.getAttribute("color")) == 1);

							PsXmlNode vectors = PsXmlSrc.getRsrcNode(
									vectorField[j], "vectors");
							if (vectors != null) {
								PdVector[] dList = PsXmlLoader.parseDoubleList(
										vectors, "v", attr);
								if (dList != null) {
									// The count and the size of the first vector are set before
									// the list; 4 entries of 3 numbers give 4 vectors of size 3.
									// An empty list sets nothing.
									int num = dList.length;
									if (num > 0) {
										geom.setNumVectors(j, num,
												dList[0].getSize());
										geom.setVectors(j, dList);
									}
								}
								if (vectors.hasChild("thickness")) {
									double d = getRsrcAsDoubleF(vectors,
											"thickness");
									geom.setGlobalVectorSize(j, d);
								}
								if (vectors.hasChild("length")) {
									double d = getRsrcAsDoubleF(vectors,
											"length");
									geom.setGlobalVectorLength(j, d);
								}
								c = PsXmlLoader.parseColorRGB(vectors, "color");
								if (c != null)
										geom.setGlobalVectorColor(j, c);	
							}

							PsXmlNode colors = PsXmlSrc.getRsrcNode(
									vectorField[j], "colors");
							if (colors != null) {
								Color[] cList = PsXmlLoader.parseColorList(
										colors, "c");
								if (cList != null)
									geom.setVectorColors(j, cList);
							}
						}
					}

					// ****************NODE**************************
					// primitive
					// *********************************************
					PsXmlNode primitive;
					primitive = PsXmlSrc.getRsrcNode(geometry[i], "primitive");
					// A primitive element is recognized only to warn and has no effect on the
					// geometry.
					if (primitive != null) {
						PsDebug.warning("parsing of primitives not implemented yet.");
					}

					// ***************NODE*********************
					// transform
					// modelMat
					// ambient
					// ambientMat
					// ambientInvMat
					// ****************************************
					PsXmlNode transform = geometry[i].getChild("transform");
					// The model matrix is applied only when modelMat is present and parses into a
					// matrix.
					if (transform != null) {

						// Set modelMat.

						if (transform.hasChild("modelMat")) {
							PdMatrix modelMat = PsXmlLoader.parsePdMatrix(
									transform, "modelMat");
							if (modelMat != null)
								geom.setModelMatrix(modelMat);
						}

						// Initialize ambient node.
						PsXmlNode ambient = transform.getChild("ambient");

						// dim, space and projection must all be present to set the ambient space;
						// if one is missing, the space is skipped but the ambient matrices below
						// are still read. Any rejected combination returns null for the whole
						// load, discarding the other geometries too.
						if (ambient != null) {
							String ambientDim = ambient.getAttribute("dim");
							String ambientSpace = ambient.getAttribute("space");
							String ambientProj = ambient
									.getAttribute("projection");
							if (ambientSpace != null && ambientDim != null
									&& ambientProj != null) {
								// A dim that is not an integer throws NumberFormatException out of
								// parseRsrcTree.
								int dim = Integer.parseInt(ambientDim);
								// Euclidean accepts dimensions 1 to 5, spherical 2 to 5 and
								// hyperbolic 3 to 5, each mapped to its own space code.
								if (ambientSpace.equalsIgnoreCase("euclidean")) {
									if (dim == 1)
										geom
												.setAmbientSpace(0);
									else if (dim == 2)
										geom
												.setAmbientSpace(1);
									else if (dim == 3)
										geom
												.setAmbientSpace(3);
									else if (dim == 4)
										geom
												.setAmbientSpace(6);
									else if (dim == 5)
										geom
												.setAmbientSpace(9);
									else {
										PsDebug
												.warning("combination of ambient space and dimension not allowed");
										return null;
									}
									// Euclidean and spherical spaces accept only the parallel and
									// stereographic projections, compared ignoring case.
									if (ambientProj.equalsIgnoreCase("parallel")) {
										geom
												.setAmbientProjection(0);
									} else if (ambientProj
											.equalsIgnoreCase("stereographic")) {
										geom
												.setAmbientProjection(1);
									} else {
										PsDebug
												.warning("combination of ambient space and projection not allowed");
										return null;
									}
								} else if (ambientSpace
										.equalsIgnoreCase("spherical")) {
									if (dim == 2)
										geom
												.setAmbientSpace(2);
									else if (dim == 3)
										geom
												.setAmbientSpace(4);
									else if (dim == 4)
										geom
												.setAmbientSpace(7);
									else if (dim == 5)
										geom
												.setAmbientSpace(10);
									else {
										PsDebug
												.warning("combination of ambient space and dimension not allowed");
										return null;
									}
									if (ambientProj.equalsIgnoreCase("parallel"))
										geom
												.setAmbientProjection(0);
									else if (ambientProj.equalsIgnoreCase("stereographic"))
										geom
												.setAmbientProjection(1);
									else {
										PsDebug
												.warning("combination of ambient space and projection not allowed");
										return null;
									}
								} else if (ambientSpace
										.equalsIgnoreCase("hyperbolic")) {
									if (dim == 3)
										geom
												.setAmbientSpace(5);
									else if (dim == 4)
										geom
												.setAmbientSpace(8);
									else if (dim == 5)
										geom
												.setAmbientSpace(11);
									else {
										PsDebug
												.warning("combination of ambient space and dimension not allowed");
										return null;
									}
									// Hyperbolic space accepts parallel, poincare, klein and uhs,
									// compared ignoring case.
									if (ambientProj.equalsIgnoreCase("parallel"))
										geom
												.setAmbientProjection(0);
									else if (ambientProj.equalsIgnoreCase("poincare"))
										geom
												.setAmbientProjection(1);
									else if (ambientProj.equalsIgnoreCase("klein"))
										geom
												.setAmbientProjection(2);
									else if (ambientProj.equalsIgnoreCase("uhs"))
										geom
												.setAmbientProjection(3);
									else {
										PsDebug
												.warning("combination of ambient space and projection not allowed");
										return null;
									}
								} else if (ambientSpace.equalsIgnoreCase("lorentz")) {
									PsDebug
											.warning("not implemented yet, ambient space = "
													+ ambientSpace);
									return null;
								} else {
									PsDebug
											.warning("unknown ambient space = "
													+ ambientSpace);
									return null;

								}
							}
							// **********NODE******************
							// ambientMat
							// ambientInvMat
							// ********************************
							PdMatrix ambientMat = PsXmlLoader.parsePdMatrix(ambient,
									"ambientMat");
							PdMatrix ambientInvMat = PsXmlLoader.parsePdMatrix(
									ambient, "ambientInvMat");
							// The ambient matrix and its inverse are set only together; if either
							// is missing, both are ignored.
							if (ambientMat != null && ambientInvMat != null)
								geom.setAmbientMatrix(ambientMat, ambientInvMat);
						}
					}

					// Assign modified geometry back to the special geometry.
					specialArr[i].setJvx(geom);
				}
				// Skipped geometries leave no empty slot in the returned array.
				int num = 0;
				// Non-null slots are packed to the front in order, and the array is then
				// reallocated to the packed count; for example, [A, null, B] becomes [A, B] with
				// num 2.
				for (int i = 0; i < specialArr.length; i++)
					if (specialArr[i] != null)
						specialArr[num++] = specialArr[i];
				specialArr = (PgGeometryIf[])PuData.realloc(PgGeometryIf.class, specialArr, num);

			} else {
				PsDebug.warning("missing node 'geometries'.");
				// specialArr is still null on this path, so load reports failure.
				return specialArr;
			}
		} else {
			// A root of any other type, or one with no type, is not a JVF model and yields null.
			PsDebug
					.warning("missing <jvf-model> element,\nthis is not a valid JavaView geometry file.");
			return null;
		}
		return specialArr;
	}

	// ////////////////////////////////////////////////////////////////
	// Attribute parsing helpers.
	// ////////////////////////////////////////////////////////////////

	/**
	 * parseVisibility
	 * 
	 * @param attr
	 * @return TRUE if attr is "show", FALSE otherwise, UNKNOWN if attr is
	 *         missing.
	 */
	protected static int parseVisibility(String attr) {
		// "show" and "SHOW" give TRUE, "hide" or any other text gives FALSE, and a missing
		// attribute gives UNKNOWN.
		if (attr == null)
			return UNKNOWN;
		if (attr.equalsIgnoreCase("show"))
			return TRUE;
		return FALSE;
	}

	/**
	 * Reads the value attribute of a flag node with the same tri-state rule as parseVisibility,
	 * but true, ignoring case, is the only positive word.
	 */
	protected static int parseFlag(PsXmlNode node) {
		String attr = node.getAttribute("value");
		if (attr == null)
			return UNKNOWN;
		if (attr.equalsIgnoreCase("true"))
			return TRUE;
		return FALSE;
	}
	/**
	 * Parse dimension attribute from node.
	 */
	protected static int parseDimension(PsXmlNode node, int dimDefault) {
		// A missing dim returns the caller's default with a warning. Text that is not an integer
		// throws NumberFormatException to the caller.
		String dimStr = node.getAttribute("dim");
		if (dimStr == null) {
			PsDebug.warning("missing dimension of node "
					+ node.getClass());
			return dimDefault;
		} else
			return Integer.parseInt(dimStr);
	}

	// ////////////////////////////////////////////////////////////////
	// Converting geometries into resources.
	// ////////////////////////////////////////////////////////////////

	protected PsXmlSrc fillRsrcTree(PsXmlSrc src, PgJvxSrc[] m_geom) {

		// src is filled in place and created when null. An existing root is reused, and otherwise
		// a jvf-model root is made. Only the first entry is tested for null, and it supplies the
		// shared header data.
		if (m_geom == null || m_geom.length == 0 || m_geom[0] == null)
			return null;

		// Read geometry Options.
		boolean bIncludeHeader = true;
		boolean bIncludeAuthor = true;
		boolean bIncludeInfo = true;
		// When set, the inherited options switch the header, authors and description by indices 0,
		// 1 and 2; without options all three are written.
		if (m_geometryOption != null) {
			bIncludeHeader = m_geometryOption.get(0);
			bIncludeAuthor = m_geometryOption.get(1);
			bIncludeInfo = m_geometryOption.get(2);
		}

		// Declare local varables.
		PgJvxSrc geom;
		PsXmlNode root, geometries, geometry;
		if (src == null)
			src = new PsXmlSrc();
		root = src.getRootNode();
		if (root == null) {
			root = new PsXmlNode("jvf-model");
			src.setRootNode(root);
		}

		// Store DTD and XML header to the source tree.
		geom = m_geom[0];

		// set DOCTYPE definitions.
		src.setDocName("jvf-model");
		src.setDocType("http://www.javaview.de/rsrc/jvf.dtd");

		if (bIncludeHeader) {

			// Add header information to rsrc. ************
			PsXmlNode meta;

			// ************NODE***************
			// meta generator
			// |********************************
			meta = root.addChild("meta");
			// Three separate meta children are added, one each for generator, dtd and date.
			meta.addAttribute("generator", PsConfig.getProgramAndVersion());

			// ************NODE***************
			// meta dtd
			// |********************************
			meta = root.addChild("meta");
			// The DTD version is formatted as major, then the minor number padded to two digits,
			// then a patch number padded to three digits only when it is nonzero. For example, {1,
			// 7, 0} gives 1.07 and {1, 7, 4} gives 1.07.004.
			int[] dtdVer = PsConfig.getVersion(14);
			String ver = String.valueOf(dtdVer[0]) + ".";
			if (dtdVer[1]<10)
				ver+="0";
			ver += String.valueOf(dtdVer[1]);
			if (dtdVer[2]!=0) {
				ver+=".";
				if (dtdVer[2]<10)
					ver+="00";
				else if (dtdVer[2]<100)
					ver+="0";
				ver+=String.valueOf(dtdVer[2]);	
			}
			meta.addAttribute("dtd", ver);

			// ************NODE***************
			// meta date
			// |*******************************
			meta = root.addChild("meta");
			// The date uses Date.toString, which is the current local time in Java's default
			// format.
			meta.addAttribute("date", new Date().toString());

			// ************NODE***************
			// version
			// |********************************
			PsXmlNode version = root.addChild("version", geom.getVersion());
			// Version and type come from the first geometry, the values parseRsrcTree copies onto
			// every geometry when reading.
			version.addAttribute("type", geom.getVersionType());

			// ************NODE***************
			// title
			// |********************************
			if (geom.getTitle() != null)
				root.addChild("title", geom.getTitle());
			else
				root.addChild("title", geom.getName());

		}

		// ************NODE***************
		// authors
		// |********************************
		if (bIncludeAuthor) {
			// Authors are written only when at least one author exists and the info yields an XML
			// node; the description needs only a non-null node.
			PsAuthorInfo author = geom.getAuthorInfo();
			if (author != null && author.getNumAuthors() > 0) {
				PsXmlNode authors = author.getXmlNode();
				if (authors != null)
					root.addChild(authors);
			}
		}

		// ************NODE***************
		// description
		// |********************************
		if (bIncludeInfo) {
			PsGeometryInfo geometryInfo = geom.getGeometryInfo();
			if (geometryInfo != null) {
				PsXmlNode description = geometryInfo.getXmlNode();
				if (description != null)
					root.addChild(description);
			}
		}

		// ************NODE***************
		// geometries
		// geometry[i]
		// |********************************
		geometries = root.addChild("geometries");
		// Each geometry element holds only its name and, when the geometry is hidden,
		// visible=hide, which is the attribute parseRsrcTree reads back. An unknown type only logs
		// an error, and writing continues.
		for (int i = 0; i < m_geom.length; i++) {
			geom = m_geom[i];

			// ************NODE*************
			// geometry
			// |******************************
			geometry = geometries.addChild("geometry");

			geometry.addAttribute("name", geom.getName());
			if (!geom.isVisible())
				geometry.addAttribute("visible", "hide");

			if (geom.getType() == -1)
				PsDebug.error("geom = " + geom.getName() + " has unknown geometry type, JVF may not conform to jvf.dtd.");

		}

		return src;
	}

	// ////////////////////////////////////////////////////////////////
	// Read of parameters which cannot be found inside of jvx.
	// ////////////////////////////////////////////////////////////////

	/**
	 * Parse a list of function entries, each split at blanks into its
	 * component expressions.
	 */
	public static String[][] parseFunList(PsXmlNode parentNode, String type,
			String[] attr) {

		// Each entry of the given type becomes one row, its content split at blanks; for example,
		// "sin(t) cos(t)" gives a row of two expression strings.
		PsXmlNode p[] = PsXmlSrc.getRsrcNodes(parentNode, type);
		if (p == null || p.length == 0)
			return null;

		String[][] vertex = new String[p.length][];
		for (int j = 0; j < p.length; j++) {
			String pStr = p[j].getContent();
			// An entry without content leaves its row null while the other rows are filled.
			if (pStr != null) {
				String comp[] = PuString.splitString(pStr, ' ');
				vertex[j] = new String[comp.length];
				for (int k = 0; k < comp.length; k++)
					vertex[j][k] = comp[k];
			}
		}
		return vertex;
	}

	/**
	 * Builds a six-entry label vector: entries 0 and 1 are the x and y offsets, 2 is the
	 * horizontal alignment, 3 the vertical alignment, 4 the font and 5 the visible flag. A null
	 * node gives null.
	 */
	protected PiVector parseLabelAtt(PsXmlNode attr) {

		if (attr == null)
			return null;

		// Evaluate Attributes.
		PiVector labelAtt = new PiVector(6);
		String visible = attr.getAttribute("visible");
		// Only an explicit visible=hide, ignoring case, clears entry 5; a missing or other value
		// sets it to 1.
		if (visible != null && "hide".equalsIgnoreCase(visible))
			labelAtt.setEntry(5, 0);
		else
			labelAtt
					.setEntry(5, 1);

		String horAlign = attr.getAttribute("horAlign");
		// head or a missing value gives 0, center gives 1 and tail gives 2. Any other text leaves
		// entry 2 as the new vector holds it.
		if (horAlign == null || "head".equalsIgnoreCase(horAlign))
			labelAtt.setEntry(2,
					0);
		else if ("center".equalsIgnoreCase(horAlign))
			labelAtt.setEntry(2,
					1);
		else if ("tail".equalsIgnoreCase(horAlign))
			labelAtt.setEntry(2,
					2);

		String verAlign = attr.getAttribute("verAlign");
		// bottom gives 0, top gives 2, and middle or a missing value gives 1. head is accepted as
		// middle with a warning.
		if ("bottom".equalsIgnoreCase(verAlign))
			labelAtt.setEntry(3,
					0);
		else if (verAlign == null || "middle".equalsIgnoreCase(verAlign))
			labelAtt.setEntry(3,
					1);
		else if ("top".equalsIgnoreCase(verAlign))
			labelAtt
					.setEntry(3, 2);
		else if ("head".equalsIgnoreCase(verAlign)) {
			PsDebug.warning("Encountered void use of attribute \"verAlign\".\n\t"+
							"Save JVX file with a newer JavaView such as v.2.99.030");
			labelAtt.setEntry(3, 1);
		}

		String font = attr.getAttribute("font");
		// text or a missing value gives 0, fixed gives 1, menu gives 2, header2 gives 3 and
		// header4 gives 4.
		if (font == null || "text".equalsIgnoreCase(font))
			labelAtt.setEntry(4, 0);
		else if ("fixed".equalsIgnoreCase(font))
			labelAtt.setEntry(4, 1);
		else if ("header2".equalsIgnoreCase(font))
			labelAtt.setEntry(4, 3);
		else if ("header4".equalsIgnoreCase(font))
			labelAtt.setEntry(4, 4);
		else if ("menu".equalsIgnoreCase(font))
			labelAtt.setEntry(4, 2);

		// Offsets must be plain integers. One malformed offset makes the whole vector null, so
		// callers skip every label setting except the color.
		try {
			PsXmlNode xOffset = PsXmlSrc.getRsrcNode(attr, "xOffset");
			if (xOffset != null)
				labelAtt.setEntry(0, Integer
						.parseInt(xOffset.getContent()));
			PsXmlNode yOffset = PsXmlSrc.getRsrcNode(attr, "yOffset");
			if (yOffset != null)
				labelAtt.setEntry(1, Integer
						.parseInt(yOffset.getContent()));
			return labelAtt;
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong format parsing offset");
			return null;
		}
	}

	/**
	 * Get resource content as double, evaluating it as an expression if it is
	 * not a plain number.
	 */
	public static double getRsrcAsDoubleF(PsXmlNode rsrcNode, String type) {

		// Empty or missing content gives 0 with a notice. A plain number is converted directly,
		// and only text that fails number parsing goes to the expression parser; "0.5" gives 0.5,
		// while "2*pi" gives about 6.283.
		String expr = PsXmlSrc.getRsrc(rsrcNode, type);
		if (PuString.isEmpty(expr)) {
			PsDebug.notify("missing content, return 0. as default.");
			return 0.;
		} else {
			try {
				return new Double(expr).doubleValue();
			} catch (NumberFormatException e) {
				try {
					Expr exprObj = Parser.parse(expr);
					// Pi and pi are set after parsing but before getValue, so an expression using
					// either name evaluates with Math.PI, in either spelling.
					Variable.make("Pi").setValue(Math.PI);
					Variable.make("pi").setValue(Math.PI);
					return exprObj.getValue();
				} catch (Syntax_error syntax_error) {
					// An expression that fails to parse gives 0 with a warning, so a malformed
					// limit silently becomes zero for the caller.
					PsDebug
							.warning("wrong format, rsrc = " + expr);
					return 0.;
				}
			}
		}
	}
}
