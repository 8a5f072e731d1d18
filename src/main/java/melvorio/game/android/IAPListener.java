/*
 * Connects the shop screen to the mm.purchasesdk billing SDK and credits bought items into the
 * "player" SharedPreferences. Callers post requests through Unity_Init and Unity_Order, and the
 * Handler runs them as Init and Order on its own thread. Init must run first: Order ignores every
 * request until the SDK calls onInitFinish. Order builds the charge point from APPID plus a
 * two-digit code and stores it in PAY_CODE. onBillingFinish then reads the last two digits back
 * from PAY_CODE to choose which counter ReCharge increases.
 */
package melvorio.game.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	/**
	 * Holds the charge point of the latest order. onBillingFinish credits whatever this holds, and
	 * because it is static, every new order from any instance overwrites it.
	 */
	public static String PAY_CODE;
	
	static final int MsgType_Instance = 1000;
	static final int MsgType_Init = 1001;// init  初始化计费点
	static final int MsgType_Order = 1002;// 点击购买道具
	static final int MsgType_ClearCache = 1003;
	
	Purchase purchase;
	/**
	 * Stays false until onInitFinish runs. Taps made before then are dropped, not queued.
	 */
	boolean mOrderable = false;
	
	/**
	 * Handles only the init and order message types; any other what value falls through and does
	 * nothing.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgType_Init:
				Init();
				break;
			case MsgType_Order:
				Order(msg.arg1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	MarketActivity mContext = null;
	
	public IAPListener(Context context) {
		// The cast means the context must be a MarketActivity; any other Context throws
		// ClassCastException here.
		mContext = (MarketActivity) context;
	}
	
	public void Unity_Init() {
		Message msg = new Message();
		msg.what = MsgType_Init;
		handler.sendMessage(msg);
	}
	
	public void Unity_Order(int Code) {
		Message msg = new Message();
		msg.what = MsgType_Order;
		msg.arg1 = Code;
		handler.sendMessage(msg);
	}
	
	/**
	 * A failure in setAppInfo is only printed, and init is still attempted afterwards.
	 */
	void Init() {
		purchase = Purchase.getInstance();
		try {
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		/**
		 * SDK初始化，带有OnPurchaseListener参数
		 * 
		 * @param Context
		 *            上下文对象
		 * @param OnPurchaseListener
		 *            SDK初始化回调监听器
		 */

		try {
			purchase.init(mContext, this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	void Order(int Code) {
		// Example: Code 3 is padded by GetCode to "03", so PAY_CODE becomes APPID followed by
		// "03".
		if (mOrderable){
			try {
				// APPID + 两位的Code，是计费点
				purchase.order(mContext, PAY_CODE = (APPID + GetCode(Code)), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *onBillingFinish
     *订购结果回调函数，订购成功时按计费点发放道具
	 */
	@Override
	public void onBillingFinish(int code, HashMap result) {
		// Only these three result codes lead to crediting; any other code grants nothing.
		if (code == 102 || code == 104
				|| code == 810){
            ReCharge(PAY_CODE);
        }	
	}
	
	private String GetCode( int Code ) {
		// Pads one-digit codes to two characters, for example 7 becomes "07" while 10 stays "10",
		// so ReCharge can always read the last two characters.
		return (Code < 10 ? ("0" + String.valueOf(Code)) : (String.valueOf(Code)));
	}

	/**
	 *onQueryFinish
     *查询结果回调函数
	 */	
	@Override
	public void onQueryFinish(int code, HashMap result) {

	}
	
	public void ReCharge(String Code){
		// Reads only the last two characters, so the length of APPID does not matter. For example,
		// a code ending in "07" gives 7, which credits 1000 tips. Values outside 1 to 10 reach
		// default and credit nothing.
		int intCode = Integer.parseInt(Code.substring(Code.length() - 2, Code.length()));
		switch (intCode) {
		case 1:
			ReChargeCoin(10);
			break;
		case 2:
			ReChargeCoin(500);
			break;
		case 3:
			ReChargeCoin(2000);
			break;
		case 4:
			ReChargeCoin(20000);
			break;
		case 5:
			ReChargeTip(30);
			break;
		case 6:
			ReChargeTip(100);
			break;
		case 7:
			ReChargeTip(1000);
			break;
		case 8:
			ReChargeRefresh(10);
			break;
		case 9:
			ReChargeRefresh(50);
			break;
		case 10:
			ReChargeRefresh(500);
			break;
		default:
			break;
		}
	}

	/**
	 * 退订结果回调函数
	 */
	@Override
	public void onUnsubscribeFinish(int code) {

	}
	
	public void ReChargeCoin(int Coin){
		// Adds to the stored "Coins", counting from 0 if the key is absent. commit writes
		// synchronously to the same file that MainActivity seeds.
		SharedPreferences.Editor editor = mContext.getSharedPreferences("player", Context.MODE_PRIVATE).edit();
	    editor.putInt("Coins", mContext.getSharedPreferences("player", Context.MODE_PRIVATE).getInt("Coins", 0) + Coin);
	    editor.commit();
	}
	
	public void ReChargeRefresh(int Refresh){
		SharedPreferences.Editor editor = mContext.getSharedPreferences("player", Context.MODE_PRIVATE).edit();
	    editor.putInt("Refreshs", mContext.getSharedPreferences("player", Context.MODE_PRIVATE).getInt("Refreshs", 0) + Refresh);
	    editor.commit();
	}
	
	public void ReChargeTip(int Tip){
		SharedPreferences.Editor editor = mContext.getSharedPreferences("player", Context.MODE_PRIVATE).edit();
	    editor.putInt("Tips", mContext.getSharedPreferences("player", Context.MODE_PRIVATE).getInt("Tips", 0) + Tip);
	    editor.commit();
	}

	@Override
	public void onBeforeApply() {	
	}

	@Override
	public void onAfterApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onInitFinish(int code) {
		// Enables ordering whatever the init result code is; the code is only logged.
		mOrderable = true;
        Log.i("Result", "onInitFinish：" + code);
	}
}
