package jv.viewer;

import jv.object.PsObject;
import jv.project.PvCameraIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Plain stand-in for the camera of the display renderer PvDisplay (the renderer is not rebuilt).
 * The camera looks along its viewing direction onto its interest; its position lies at distance
 * m_dist before the interest, and the shorter side of the display spans m_dist in the plane of the
 * interest. The field of view is a perspective factor f, 0 for a parallel camera: the eye stands at
 * interest + (position - interest)/f and sees the plane of the interest under the angle 2*atan(f/2).
 * A world point p has view coordinates x = right.(p-interest), y = up.(p-interest),
 * z = -viewDir.(p-interest) (right = viewDir x up), and normalized coordinates k*(x,y)/w with
 * k = 2/dist and w = 1-f*z/dist; in orthographic projection f is 0. A normalized point (1,1) lies
 * in the upper right corner of the largest centered square of the display.
 */
public class PvCamera extends PsObject implements PvCameraIf {
	/** Reference size of the camera frustum used by the renderer. */
	public static final double SIZE = 10.;
	/** Stretch factor of depth values used by the renderer. */
	public static final double Z_STRETCH = 1000.;

	/** Index of the camera in its display. */
	protected int m_index;
	/** Point of interest. */
	protected double[] m_interest = {0., 0., 0.};
	/** Normalized viewing direction, from position to interest. */
	protected double[] m_viewDir = {0., 0., -1.};
	/** Normalized up vector, orthogonal to viewing direction. */
	protected double[] m_up = {0., 1., 0.};
	/** Distance of position to interest. */
	protected double m_dist = 10.;
	/** Field of view as perspective factor, see getFieldOfView(). */
	protected double m_fov = 0.5;
	/** Projection mode, 0 = perspective, 1 = orthographic. */
	protected int m_projMode;
	/** Near and far clipping distance, measured from the interest against the viewing direction. */
	protected double m_nearClip = 10., m_farClip = -10.;
	/** Flags whether clipping is used and whether the scene keeps its ratio. */
	protected boolean m_bClip, m_bSceneRatio;

	/**
	 * Create camera with given index: 0 looks along -z in perspective, 1 along -z orthographic
	 * (for 2D data), 2 along -y and 3 along -x, both orthographic.
	 */
	public PvCamera(int index) {
		m_index = index;
		setName(CAMERA_NAME[index]);
		if (index > 0)
			m_projMode = 1;
		if (index == 2) {
			m_viewDir = new double[] {0., -1., 0.};
			m_up = new double[] {0., 0., 1.};
		} else if (index == 3) {
			m_viewDir = new double[] {-1., 0., 0.};
			m_up = new double[] {0., 0., 1.};
		}
	}

	private static PdVector vec(double[] v) { return new PdVector(v[0], v[1], v[2]); }
	private static double[] arr(PdVector v) {
		double[] a = new double[3];
		for (int i = 0; i < 3 && i < v.getSize(); i++)
			a[i] = v.m_data[i];
		return a;
	}
	private static double dot(double[] a, double[] b) { return a[0]*b[0]+a[1]*b[1]+a[2]*b[2]; }
	private static double[] cross(double[] a, double[] b) {
		return new double[] {a[1]*b[2]-a[2]*b[1], a[2]*b[0]-a[0]*b[2], a[0]*b[1]-a[1]*b[0]};
	}
	private static boolean normalize(double[] a) {
		double len = Math.sqrt(dot(a, a));
		if (len == 0.)
			return false;
		for (int i = 0; i < 3; i++)
			a[i] /= len;
		return true;
	}
	/** Rotate vector v around unit axis by angle in radians. */
	private static double[] rotate(double[] v, double[] axis, double angle) {
		double c = Math.cos(angle), s = Math.sin(angle), d = dot(axis, v)*(1.-c);
		double[] x = cross(axis, v);
		return new double[] {v[0]*c+x[0]*s+axis[0]*d, v[1]*c+x[1]*s+axis[1]*d, v[2]*c+x[2]*s+axis[2]*d};
	}
	/** Make up vector orthogonal to viewing direction. */
	private void orthogonalize() {
		double d = dot(m_up, m_viewDir);
		for (int i = 0; i < 3; i++)
			m_up[i] -= d*m_viewDir[i];
		if (!normalize(m_up)) {
			m_up = Math.abs(m_viewDir[1]) < 0.9 ? new double[] {0., 1., 0.} : new double[] {0., 0., 1.};
			orthogonalize();
		}
	}
	/** Get right direction of the view. */
	double[] getRight() { return cross(m_viewDir, m_up); }

	public PdVector getPosition() {
		return new PdVector(m_interest[0]-m_dist*m_viewDir[0], m_interest[1]-m_dist*m_viewDir[1],
				m_interest[2]-m_dist*m_viewDir[2]);
	}
	public PdVector getInterest() { return vec(m_interest); }
	public void setInterest(PdVector interest) { m_interest = arr(interest); }
	public PdVector getViewDir() { return vec(m_viewDir); }
	public void setViewDir(PdVector viewDir) {
		double[] dir = arr(viewDir);
		if (!normalize(dir))
			return;
		m_viewDir = dir;
		orthogonalize();
	}
	public PdVector getUpVector() { return vec(m_up); }
	public void setUpVector(PdVector upVector) {
		m_up = arr(upVector);
		orthogonalize();
	}
	public void setFullPosition(PdVector interest, PdVector position, PdVector upVector) {
		m_interest = arr(interest);
		double[] dir = arr(PdVector.subNew(interest, position));
		double dist = Math.sqrt(dot(dir, dir));
		if (normalize(dir)) {
			m_viewDir = dir;
			m_dist = dist;
		}
		setUpVector(upVector);
	}
	public double getDist() { return m_dist; }
	public void setDist(double dist) {
		if (dist > 0.)
			m_dist = dist;
	}
	public void setRoll(double roll) {
		m_up = rotate(m_up, m_viewDir, Math.toRadians(roll));
	}
	/**
	 * Get field of view as perspective factor f: the eye stands at distance dist/f from the interest,
	 * 0 in orthographic projection.
	 */
	public double getFieldOfView() { return m_projMode == 0 ? m_fov : 0.; }
	/** Set field of view as perspective factor, 0 for a parallel camera. */
	public void setFieldOfView(double fov) {
		if (fov >= 0.)
			m_fov = fov;
	}
	public int getProjectionMode() { return m_projMode; }
	public void setProjectionMode(int mode) { m_projMode = mode; }
	public double getNearClip() { return m_nearClip; }
	public double getFarClip() { return m_farClip; }
	public boolean isEnabledClip() { return m_bClip; }
	public boolean isEnabledSceneRatio() { return m_bSceneRatio; }

	/** Rotate camera around its interest, horizontally around the up vector and vertically around the right direction. */
	public void rotate(double horAngle, double verAngle) {
		double[] right = getRight();
		m_viewDir = rotate(m_viewDir, m_up, horAngle);
		right = rotate(right, m_up, horAngle);
		m_viewDir = rotate(m_viewDir, right, verAngle);
		m_up = rotate(m_up, right, verAngle);
		normalize(m_viewDir);
		orthogonalize();
	}
	/** Rotate camera around the given axis through the interest, by angle in radians. */
	public void rotateAxis(PdVector axis, double angle) {
		double[] a = arr(axis);
		if (!normalize(a))
			return;
		m_viewDir = rotate(m_viewDir, a, -angle);
		m_up = rotate(m_up, a, -angle);
		normalize(m_viewDir);
		orthogonalize();
	}
	/** Copy position, direction, distance and projection of another camera. */
	public void copy(PvCamera cam) {
		m_interest = cam.m_interest.clone();
		m_viewDir = cam.m_viewDir.clone();
		m_up = cam.m_up.clone();
		m_dist = cam.m_dist;
		m_fov = cam.m_fov;
		m_projMode = cam.m_projMode;
		m_nearClip = cam.m_nearClip;
		m_farClip = cam.m_farClip;
	}
	/** Move interest by the given amounts along right, up and viewing direction. */
	public void translate(double dx, double dy, double dz) {
		double[] right = getRight();
		for (int i = 0; i < 3; i++)
			m_interest[i] += dx*right[i]+dy*m_up[i]+dz*m_viewDir[i];
	}
	/** Get world length of one normalized unit at the interest, i.e. dist/2. */
	public double getUnit() {
		return m_dist/2.;
	}
	/** Set distance such that a sphere of the given diameter around the interest fills the view. */
	public void fit(double diameter) {
		if (diameter <= 0.)
			return;
		m_dist = diameter/0.9;
		m_nearClip = diameter;
		m_farClip = -diameter;
	}

	/**
	 * Project world point into normalized coordinates.
	 * @return x, y normalized and z view coordinate; z is Double.NaN if the point lies behind the camera.
	 */
	public double[] project(PdVector p) {
		double[] d = new double[3];
		for (int i = 0; i < 3 && i < p.getSize(); i++)
			d[i] = p.m_data[i]-m_interest[i];
		double[] right = getRight();
		double x = dot(d, right), y = dot(d, m_up), z = -dot(d, m_viewDir);
		double w = 1.-getFieldOfView()*z/m_dist;
		if (w <= 1.e-6)
			return new double[] {0., 0., Double.NaN};
		double k = 1./(getUnit()*w);
		return new double[] {k*x, k*y, z};
	}
	/** Get world point with given normalized coordinates and view coordinate z. */
	public PdVector unproject(double xn, double yn, double z) {
		double w = 1.-getFieldOfView()*z/m_dist;
		double x = xn*getUnit()*w, y = yn*getUnit()*w;
		double[] right = getRight();
		PdVector p = new PdVector(3);
		for (int i = 0; i < 3; i++)
			p.m_data[i] = m_interest[i]+x*right[i]+y*m_up[i]-z*m_viewDir[i];
		return p;
	}

	public PdMatrix getTransMatrix(int type) {
		PdMatrix view = new PdMatrix(4);
		double[] right = getRight();
		double[][] rows = {right, m_up, {-m_viewDir[0], -m_viewDir[1], -m_viewDir[2]}};
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++)
				view.m_data[i][j] = rows[i][j];
			view.m_data[i][3] = -dot(rows[i], m_interest);
		}
		view.m_data[3][3] = 1.;
		if (type == 4)
			return view;
		if (type == 128) {
			PdMatrix inv = new PdMatrix(4);
			inv.invert(view);
			return inv;
		}
		PdMatrix proj = new PdMatrix(4);
		double k = 1./getUnit();
		proj.m_data[0][0] = k;
		proj.m_data[1][1] = k;
		proj.m_data[2][2] = 1.;
		proj.m_data[3][3] = 1.;
		proj.m_data[3][2] = -getFieldOfView()/m_dist;
		if (type == 2 || type == 2002)
			return proj;
		PdMatrix projView = new PdMatrix(4);
		projView.mult(proj, view);
		return projView;
	}
	public void setTransMatrix(int type, PdMatrix mat) {
		PdMatrix view = mat;
		if (type == 128) {
			view = new PdMatrix(4);
			view.invert(mat);
		} else if (type != 4) {
			return;
		}
		double[] up = {view.m_data[1][0], view.m_data[1][1], view.m_data[1][2]};
		double[] dir = {-view.m_data[2][0], -view.m_data[2][1], -view.m_data[2][2]};
		if (!normalize(dir))
			return;
		m_viewDir = dir;
		m_up = up;
		orthogonalize();
		// interest = -R^T t, with R the rotation rows and t the translation column.
		double[] right = getRight();
		double[][] rows = {right, m_up, {-m_viewDir[0], -m_viewDir[1], -m_viewDir[2]}};
		for (int j = 0; j < 3; j++) {
			m_interest[j] = 0.;
			for (int i = 0; i < 3; i++)
				m_interest[j] -= rows[i][j]*view.m_data[i][3];
		}
	}
}
