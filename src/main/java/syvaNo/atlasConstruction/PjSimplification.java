package syvaNo.atlasConstruction;

import dev.util.kdtree.PuKdTree;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loads a point cloud and a per-point proxy assignment, labels each point by the set of proxies
 * among its kd-tree neighbours, and builds a simplified polygon set from those labels.
 */
public class PjSimplification extends PjProject implements ActionListener {

	/**
	 * If this file fails to load, m_geom stays the empty point set created in the constructor.
	 */
	protected static final String MODEL_NAME = "C:\\Users\\Public\\venus.obj";
	protected PjImportModel m_import;

	protected PgPointSet m_geom;
	protected PgPointSet m_proxy_geom;
	protected ArrayList<Proxy> m_proxies;
	protected HashMap<Proxy, Double> m_proxy_errors;
	protected TripleSet m_global_tripleset;
	protected PuKdTree m_kdTree;
	protected Proxy[] m_proxyAssignments;

	protected PgElementSet[] m_boxes;
	protected boolean m_colorProxies = true;
	protected Color[] m_proxy_colors;
	protected boolean m_crcColors = false;

	public PuInteger m_k;
	public PuDouble m_eps;
	ArrayList<Tuple> m_tuples;

	public PjSimplification() {
		super("Simplification");

		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.addActionListener(this);

		// geometries
		m_geom = new PgPointSet(3);
		m_geom.setName("Point Set");
		m_geom.showVertexColors(true);

		m_proxy_geom = new PgPointSet(3);
		m_proxy_geom.setName("Proxy Centers");
		m_proxy_geom.showVertexColors(true);
		m_proxy_geom.setGlobalVertexColor(Color.GREEN);
		m_proxy_geom.setGlobalVertexSize(5.);
		m_proxy_geom.showVertexNormals(true);
		m_proxy_geom.setGlobalVertexNormalColor(Color.GREEN);

		// settings
		m_k = new PuInteger("k");
		m_eps = new PuDouble("eps");

		// init() sets bounds on m_k and m_eps and uses m_import and m_geom, so all of them must
		// exist before this call.
		init();
	}

	public void init() {
		super.init();
		loadInitialGeometry();

		// Thresholds
		m_k.setDefBounds(-1, 30, 1, 5);
		m_k.setDefValue(4);
		m_k.init();

		m_eps.setDefBounds(-1., 10., .01, .5);
		m_eps.setDefValue(-1.);
		m_eps.init();
	}

	protected void loadInitialGeometry() {
		String fileName = MODEL_NAME;
		if (m_import.load(fileName)) {
			m_geom = (PgPointSet) m_import.getGeometry().clone();
			// Clearing first leaves only the newly loaded set on the display.
			removeGeometries(); // delete any previous geometries
			addGeometry(m_geom);
			selectGeometry(m_geom);
		} else
			PsDebug.message("PjModel.start(): failed loading geometry from file = " + fileName);
		// This runs in both branches, so a failed load still refreshes the existing set.
		m_geom.update(m_geom);
	}

	@Override
	public void start() {
		// add geometries to display
		addGeometry(m_geom);
		selectGeometry(m_geom);

		m_display.setBackgroundColor(Color.WHITE);
		m_display.setLightingModel(0);

		super.start();
	}

	public boolean update(Object event) {
		return super.update(event);
	}

	/**
	 * The display settings are always applied to m_geom, whatever geometry is passed in.
	 */
	public boolean addGeometry(PgGeometryIf geom) {
		// initialize geometry display
		m_geom.setName("Point Set");
		m_geom.showVertices(true);
		m_geom.showVertexColors(true);
		m_geom.setGlobalVertexNormalColor(new Color(255, 0, 0));
		if (m_geom instanceof PgElementSet) {
			((PgElementSet) m_geom).showElements(false);
			((PgElementSet) m_geom).showEdges(false);
		}
		return super.addGeometry(geom);

	}

	/**
	 * Confirm code 0 replaces m_geom with a clone of the import and resets the camera. Code 1
	 * shows m_geom again. Code 2 shows the import without making it m_geom.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_import) {
			if (m_import.getConfirm() == 2) {
				removeGeometries();
				if (m_import.getGeometry() != null) {
					addGeometry(m_import.getGeometry());
				}
			} else if (m_import.getConfirm() == 1) {
				if (m_import.getGeometry() != null) {
					removeGeometries();
				}
				if (m_geom != null) {
					addGeometry(m_geom);
				}
			} else if (m_import.getConfirm() == 0) {
				if (getNumGeometries() != 0) {
					removeGeometries();
				}
				if (m_import.getGeometry() != null) {
					m_geom = (PgPointSet) m_import.getGeometry().clone();
					addGeometry(m_geom);
					selectGeometry(m_geom);
					m_display.selectCamera(0);
				}
			}
		}
	}

	
	/**
	 *
	 * First version of simplification:
	 * + Use labeled/tupled point cloud to determine high valence tuples (more than two proxies in common),
	 * dropping those contained in bigger ones.
	 * + Calculate average point of the contributing points of each such tuple and use that as new vertex.
	 * + Use second order tuples to connect the average points (i.e., the new vertices).
	 *
	 * */
	public void simplify() {
		if (m_proxies == null)
			loadProxiesFromDisk("C:\\Users\\Public\\ProxyAssignment.pa");
		
		// This rebuilds m_tuples from scratch, so the tuple indices below refer only to this run.
		assign_point_label(); // m_tuples

		ArrayList<PiVector> high_val_tuples = new ArrayList<PiVector>();
		int tupleCount = m_tuples.size();
		for (int i = 0; i < tupleCount; i++) {
			// High valence means more than two distinct proxies near a point.
			if (m_tuples.get(i).l_tuple.getSize() > 2)
				high_val_tuples.add(PiVector.copyNew(m_tuples.get(i).l_tuple));
		}

		/*
		 * From a set of high valence tuples, erase tuples that are subsets of others, e.g., if
		 * {1,2,3}{1,2,3,4}, then {1,2,3} -> remove and add to delete list.
		 * */
		PiVector valid_for_kill = new PiVector(); // indices of tuples to delete which are included in other bigger tuples.
		// An entry p2 is marked when all of its entries lie in a different p1. For example,
		// {1,2,3} is marked because of {1,2,3,4}. Indices are collected and removed afterwards,
		// because removing during the for-each would throw ConcurrentModificationException.
		for (PiVector p1 : high_val_tuples) {
			for (int j = 0; j < high_val_tuples.size(); j++) {
				PiVector p2 = high_val_tuples.get(j);

				if (!p1.equals(p2)) {
					boolean contained = true;
					for (int entry : p2.m_data)
						if (!p1.contains(entry))
							contained = false;
					if (contained && !valid_for_kill.contains(j))
						valid_for_kill.addEntry(j);
				}
			}
		}

		
		// Removal runs from the highest index down, so earlier removals don't shift indices still
		// waiting. An int argument selects List.remove(int), which removes by position.
		valid_for_kill.sort();
		for (int j = valid_for_kill.getSize() - 1; j >= 0; j--) {
			int index = valid_for_kill.getEntry(j);
			high_val_tuples.remove(index);
		}
		
		// Delete everything concerning Simplification
		PgGeometryIf[] geoms = m_display.getGeometries();
		// Earlier "Simplification" geometries are taken off the display so repeated calls don't
		// stack.
		for (PgGeometryIf g : geoms)
			if ("Simplification".equals(g.getName()))
				m_display.removeGeometry(g);

		// Draw Simplification
		PgPolygonSet simplification = new PgPolygonSet(3);
		simplification.setName("Simplification");
		// The vertex index in the polygon set equals the order of addVertex. Each tuple stores its
		// index so the edges below can refer to it.
		int lpi = 0; // label point index
		// Take each tuple and put mean vertice into geometry
		for (PiVector v : high_val_tuples) {
			// Tuples are matched by content to find their contributing points in m_tuples.
			int tuple_index = indexInTupleList(v);
			PdVector mean = new PdVector(m_geom.getDimOfVertices());
			for (int i : m_tuples.get(tuple_index).l_contributing_pts.m_data) {
				mean.add(m_geom.getVertex(i));
			}
			// Every Tuple starts with one point, so the count is at least 1. For example, (0,0,0),
			// (2,0,0) and (1,3,0) average to (1,1,0).
			mean.multScalar(1. / m_tuples.get(tuple_index).l_contributing_pts.getSize());

			m_tuples.get(tuple_index).l_avg_point = PdVector.copyNew(mean);
			m_tuples.get(tuple_index).l_avg_point_index = lpi++;

			simplification.addVertex(mean);
		}

		// Draw edges
		for (Tuple t : m_tuples) {
			// A pair {a,b} becomes an edge between the averaged vertices of high-valence tuples
			// containing both a and b. If more than two match, only the first and last are joined.
			if (t.l_tuple.getSize() == 2) {
				PiVector endpts = new PiVector(); // indices of end points contain t.l_tuple.
				for (PiVector p : high_val_tuples)
					if (p.contains(t.l_tuple.getFirstEntry()) && p.contains(t.l_tuple.getLastEntry()))
						endpts.addEntry(indexInTupleList(p));
				if (endpts.getSize() > 0)
					simplification.addPolygon(new PiVector(m_tuples.get(endpts.getFirstEntry()).l_avg_point_index,
							m_tuples.get(endpts.getLastEntry()).l_avg_point_index));
			}
		}

		m_display.addGeometry(simplification);
		m_display.update(simplification);
	}

	
	/**
	 * Alternative to simplify(): labels the points and draws them by valence.
	 * */
	public void simplify2() {
		if (m_proxies == null)
			loadProxiesFromDisk("C:\\Users\\Public\\ProxyAssignment.pa");
		assign_point_label(); // m_tuples
		
		draw(); 
	}  
	
	
	/**
	 *
	 * Point-Tuple
	 *
	 * */
	class Tuple {
		PiVector l_tuple;
		PiVector l_contributing_pts;
		PdVector l_avg_point;
		int l_avg_point_index;

		public Tuple(PiVector tuple, int contributing_point) {
			l_tuple = PiVector.copyNew(tuple);
			l_contributing_pts = new PiVector(new int[] { contributing_point });
		}

		public void addContributingPoint(int index) {
			l_contributing_pts.addEntry(index);
		}

		public void assignAvgPoint(PdVector pt) {
			l_avg_point = PdVector.copyNew(pt);
		}

		public void assignAvgPointINdex(int index) {
			l_avg_point_index = index;
		}
	}

	/**
	 * Point-Labeling based on proxy-assignment. Works for "loadProxiesFromDisk"
	 * 
	 */
	public void assign_point_label() {
		// Every neighbour index returned must have an entry in m_proxyAssignments.
		if (m_proxies == null)
			loadProxiesFromDisk("C:\\Users\\Public\\ProxyAssignment.pa");

		// The tree is rebuilt on each call so it matches the current m_geom. draw() reuses it, so
		// draw() must run after this method.
		m_kdTree = new PuKdTree(m_geom);
		m_tuples = new ArrayList<Tuple>();

		for (Proxy p : m_proxies) {
			for (int pointIndex : p.m_vertex_indices.m_data) {
				PiVector proxy_nhd = new PiVector(); // for each point, the proxies (assignment!), which are nearby.
				PiVector nhd = m_kdTree.getNearestNeighbors(pointIndex, m_k.getValue(), m_eps.getValue(), true);

				for (int j : nhd.m_data) {
					// Neighbours assigned to proxies 3, 1, 3 give {1,3}. Sorting makes the same
					// set map to the same tuple, whatever the neighbour order.
					int proxy_index = m_proxies.indexOf(m_proxyAssignments[j]);
					if (proxy_index != -1 && !proxy_nhd.contains(proxy_index))
						proxy_nhd.addEntry(proxy_index);
				}
				proxy_nhd.sort();

				// Points with an equal proxy set share one Tuple and each becomes one of its
				// contributing points.
				int tuple_index = indexInTupleList(proxy_nhd);
				if (tuple_index == -1)
					m_tuples.add(new Tuple(proxy_nhd, pointIndex));
				else
					m_tuples.get(tuple_index).addContributingPoint(pointIndex);
			}
		}
	}

	/**
	 * returns index of tuple in m_tuples
	 * 
	 * @param test_tuple
	 * @return index if exists, else -1
	 */
	private int indexInTupleList(PiVector test_tuple) {
		// This is a linear scan with equality by content, so labelling costs grow with the tuple
		// count.
		int tupleCount = m_tuples.size();
		for (int i = 0; i < tupleCount; i++) {
			if (m_tuples.get(i).l_tuple.equals(test_tuple))
				return i;
		}
		return -1;
	}

	
	/**
	 * Shows interior, boundary and higher valence points and the mean shift modes of the higher valence points.
	 */
	public void draw() {
		// This needs m_tuples and m_kdTree from assign_point_label. Points with more than two
		// proxies appear in both "Boundary" and "Higher Valences".
		PgPointSet geom_interior = new PgPointSet(3);
		geom_interior.setName("Interior");
		PgPointSet geom_boundary = new PgPointSet(3);
		geom_boundary.setName("Boundary");
		PgPointSet geom_high_valence = new PgPointSet(3);
		geom_high_valence.setName("Higher Valences");

		for (Tuple t : m_tuples) {
			if (t.l_tuple.getSize() == 1)
				for (int j : t.l_contributing_pts.m_data)
					geom_interior.addVertex(m_geom.getVertex(j));
			else
				for (int j : t.l_contributing_pts.m_data)
					geom_boundary.addVertex(m_geom.getVertex(j));
			if (t.l_tuple.getSize() > 2)
				for (int j : t.l_contributing_pts.m_data)
					geom_high_valence.addVertex(m_geom.getVertex(j));
		}

		geom_interior.setGlobalVertexColor(new Color(114, 176, 255)); // Light blue-ish (CRC COlor)
		geom_interior.setVisible(false);

		geom_boundary.setGlobalVertexColor(new Color(204, 150, 52)); // orange-ish ones
		geom_boundary.setVisible(false);

		geom_high_valence.setGlobalVertexColor(new Color(54, 116, 195));

		m_display.addGeometry(geom_interior);
		m_display.update(geom_interior);

		m_display.addGeometry(geom_boundary);
		m_display.update(geom_boundary);

		m_display.addGeometry(geom_high_valence);
		m_display.update(geom_high_valence);

		// individual mean shift on higher order vertices
		int nov = m_geom.getNumVertices();
		// avg is the mean nearest-neighbour spacing, and twice that value goes to MeanShift. With
		// no vertices, 0/0 makes it NaN.
		double avg = 0;
		for (int i = 0; i < nov; i++) {
			avg += PdVector.dist(m_geom.getVertex(i),
					m_geom.getVertex(m_kdTree.getNearestNeighbors(i, 1, -1, false).getEntry(0)));
		}
		avg /= nov;
		PgPointSet modes = MeanShift.determineMeanShift(geom_high_valence, geom_high_valence.getVertices(), 2 * avg,
				-1, 2 * avg);
		modes.setGlobalVertexColor(Color.RED);
		modes.setName("Modes");
		m_display.addGeometry(modes);
		m_display.update(modes);

	}

	public void colorProxies() {
		// Each slot lines up with the proxy at the same position in m_proxies.
		this.m_proxy_colors = new Color[m_proxies.size()];

		if (m_colorProxies && !m_crcColors) { // rainbow colors
			// With 4 proxies the hues are 0, .25, .5 and .75. The hue never reaches 1, which would
			// wrap back to the first colour.
			float stepsize = 1.f / m_proxies.size();

			int i = 0;
			for (Proxy p : m_proxies) {
				Color col = new Color(Color.HSBtoRGB(i * stepsize, 1f, 1f));
				m_proxy_colors[m_proxies.indexOf(p)] = col;

				for (int j : p.m_vertex_indices.m_data)
					m_geom.setVertexColor(j, col);
				i++;
			}
		} else // only two colors
		if (m_colorProxies && m_crcColors) {
			Color col1 = new Color(9, 61, 127); // dark-blue
			Color col2 = new Color(204, 150, 52); // orange
			double min = 0;
			double max = m_proxies.size();
			double fraction = 1. / m_proxies.size();
			if (m_colorProxies) {
				int i = 0;
				for (Proxy p : m_proxies) {
					// Colours blend linearly by i/n. With n=2 the second proxy gets
					// round(106.5)=107 red, 106 green and 90 blue. The last proxy never reaches
					// col2 exactly.
					int red = (int) Math.round((col2.getRed() - col1.getRed()) * i * fraction + col1.getRed());
					int green = (int) Math.round((col2.getGreen() - col1.getGreen()) * i * fraction + col1.getGreen());
					int blue = (int) Math.round((col2.getBlue() - col1.getBlue()) * i * fraction + col1.getBlue());
					m_proxy_colors[m_proxies.indexOf(p)] = new Color(red, green, blue);
					for (int j : p.m_vertex_indices.m_data)
						m_geom.setVertexColor(j, new Color(red, green, blue));
					i++;
				}
			}
		} else // set everything to same color
		{
			// This branch is reached only when m_colorProxies is off.
			m_geom.setGlobalVertexSize(2);
			m_geom.setGlobalVertexColor(new Color(255, 0, 0));
		}

		m_display.update(m_geom);
	}

	/**
	 * Writes the proxy normals and the proxy assignment of each point to a file.
	 */
	protected void storeProxiesOnDisk() {
		// The file holds a geometry line, a header, one "i, (x,y,z)" line per proxy, then a header
		// and one "pointIndex, proxyIndex" line per point. The proxy number is the position in
		// m_proxies.
		try {
			BufferedWriter writer = new BufferedWriter(
					new FileWriter("C:\\Users\\Public\\ProxyAssignment.pa"));
			// write name of geometry
			writer.write("Proxy Assignment for geometry " + m_geom.getName() + "\n");

			writer.write("List of Proxies (Number, Normal):\n");
			for (int i = 0; i < m_proxies.size(); i++) {
				Proxy currentProxy = m_proxies.get(i);
				writer.write(i + ", " + "(" + currentProxy.m_normal.getEntry(0) + ","
						+ currentProxy.m_normal.getEntry(1) + "," + currentProxy.m_normal.getEntry(2) + ")" + "\n");
			}
			writer.write("Proxy Assignments (Point Index, Proxy Number)\n");
			for (int i = 0; i < m_proxyAssignments.length; i++)
				writer.write(i + ", " + m_proxies.indexOf(m_proxyAssignments[i]) + "\n");

			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads proxies and point assignments in the format written by storeProxiesOnDisk.
	 */
	protected void loadProxiesFromDisk(String filepath) {
		// create proxies
		// Reloading replaces earlier proxies. Point indices in the file must stay below the
		// current vertex count.
		m_proxies = new ArrayList<Proxy>();
		m_proxyAssignments = new Proxy[m_geom.getNumVertices()];

		try (BufferedReader reader = new BufferedReader(new FileReader(filepath))) {
			String line = reader.readLine();

			while (line != null) {
				// These checks must come first, because the assignment header also contains "(".
				if (line.contains("Proxy Assignment") || line.contains("List of Proxies")) {
					// header lines are skipped
				} else if (line.contains("(")) {
					// list of proxies, which is of the format "i, (a,b,c)"
					int bracket = line.indexOf("(");
					// For "2, (0.1,-0.5,0.8)" the three substrings sit between "(", the commas and
					// the final character. This assumes the line ends with ")".
					int comma = line.indexOf(",", bracket);
					int comma2 = line.indexOf(",", comma + 1);
					double normal1 = Double.parseDouble(line.substring(bracket + 1, comma));
					double normal2 = Double.parseDouble(line.substring(comma + 1, comma2));
					double normal3 = Double.parseDouble(line.substring(comma2 + 1, line.length() - 1));
					m_proxies.add(new Proxy(new PdVector(3), new PdVector(3), new PdVector(normal1, normal2, normal3)));
				} else {
					// proxy assignments, which are of the format "pointIndex, proxyIndex"
					int pointIndex = Integer.parseInt(line.substring(0, line.indexOf(",")));
					// The "+ 2" skips ", " as written by storeProxiesOnDisk.
					int proxyIndex = Integer.parseInt(line.substring(line.indexOf(",") + 2));
					// Proxy lines must precede assignment lines, because proxyIndex refers to
					// m_proxies as read so far.
					if (proxyIndex >= 0) {
						m_proxyAssignments[pointIndex] = m_proxies.get(proxyIndex);
						m_proxies.get(proxyIndex).m_vertex_indices.addEntry(pointIndex);
					}
				}
				line = reader.readLine();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		// calculate barycenters of proxies
		for (Proxy p : m_proxies) {
			PdVector barycenter = new PdVector(3);
			for (int pointIndex : p.m_vertex_indices.m_data) {
				barycenter.add(m_geom.getVertex(pointIndex));
			}
			// A proxy with no points gets NaN coordinates from 0 * (1/0).
			barycenter.multScalar(1. / p.m_vertex_indices.getSize());
			p.m_barycenter = PdVector.copyNew(barycenter);
		}

		// This needs m_display and overwrites vertex colours of m_geom.
		colorProxies(); // has vibrant colors as default
	}

}
