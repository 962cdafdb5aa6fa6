package syvaNo.atlasConstruction;

/**
 * Pairs two proxies.
 */
class ProxyPair {

	/**
	 * the first proxy of the pair
	 */
	protected Proxy proxy_1;

	/**
	 * the second proxy of the pair
	 */
	protected Proxy proxy_2;

	/**
	 * The error
	 */
	protected double error;

	/**
	 * constructor
	 */
	public ProxyPair(Proxy proxy, Proxy proxy2, double error    ) {
		// Both proxies are kept by reference; the error is stored unchanged.
		this.proxy_1 = proxy;
		this.proxy_2 = proxy2;
		this.error   = error;
	}


}
