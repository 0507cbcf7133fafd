package ce;

/**
 * Stand-in for the WeChat open SDK (not the real SDK): receives the requests and responses that WeChat sends.
 */
public interface b_2 {
	void a(ca.a_2 req);

	void a(ca.b_2 resp);
}
