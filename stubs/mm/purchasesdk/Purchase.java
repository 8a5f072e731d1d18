// Stand-in for the billing service's SDK, which can't be had here: it starts at once and answers every order unpaid.
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	// 未付款：不是 IAPListener 发放道具的 102、104、810
	public static final int UNPAID = 401;

	private static final Purchase instance = new Purchase();

	public static Purchase getInstance() {
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String payCode, OnPurchaseListener listener) {
		listener.onBillingFinish(UNPAID, new HashMap<String, String>());
	}
}
