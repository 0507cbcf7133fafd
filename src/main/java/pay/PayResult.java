/*
 * Mutable result handed to a PayCallback as its data: the order's total price in yuan, the
 * merchant trade number and the pay type, which the tests expect as "wx".
 */
package pay;

/**
 * 支付结果：订单总价（元）、商户订单号、支付方式。
 */
public class PayResult {

	private float totalPrice;
	private String outTradeNo;
	private String payType;

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}
}
