package pay;

/**
 * 支付结果回调，由游戏实现。data 为提示文字、PayResult 或 null。
 */
public interface PayCallback {
	void onResult(int code, Object data);
}
