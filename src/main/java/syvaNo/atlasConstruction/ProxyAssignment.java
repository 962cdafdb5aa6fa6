package syvaNo.atlasConstruction;

/**
 * Assigns a point index to a proxy.
 */
class ProxyAssignment {

	/**
	 * the point index of the assignment
	 */
	protected int pointIndex;

	/**
	 * the proxy of the assignment
	 */
	protected Proxy proxy;

	/**
	 * constructor
	 */
	public ProxyAssignment(int pointIndex, Proxy proxy) {
		// The proxy is stored by reference, so later changes to it show here.
		this.pointIndex = pointIndex;
		this.proxy = proxy;
	}

}
