/*
 * Mutable holder for one order: the merchant trade number, the total price in yuan as a float, and
 * the description, each set before paying.
 */
package pay;

/**
 * 游戏下的订单：商户订单号、总价（元）、商品描述。
 */
public class OrderInfo {

	private String outTradeNo;
	private float totalPrice;
	private String body;

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
