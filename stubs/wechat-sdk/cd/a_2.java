package cd;

/**
 * Stand-in for the WeChat open SDK (not the real SDK): the pay request that the app sends to WeChat.
 */
public class a_2 extends ca.a_2 {
	/** app id */
	public String c;
	/** partner (merchant) id */
	public String d;
	/** prepay id */
	public String e;
	/** nonce */
	public String f;
	/** time stamp */
	public String g;
	/** package */
	public String h;
	/** sign */
	public String i;
}
