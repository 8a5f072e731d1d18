/*
 * Lists ten purchasable item packs and sends a purchase through IAPListener when a row's buy
 * button is tapped. onCreate builds the rows from parallel arrays and binds them with the adapter.
 * It then creates an IAPListener with this activity and starts SDK init. Each buy button is tagged
 * with its row position, which the click turns into a one-based charge code. IAPListener's
 * ReCharge maps that code back to the coin, tip or refresh amounts shown in the item names.
 */
package melvorio.game.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melvorio.game.R;

public class MarketActivity extends Activity implements View.OnClickListener {
	private ImageButton btnExit;
	private ListView lv;
	private Context mContext;
	private IAPListener payMM;

	private ArrayList<HashMap<String, Object>> getListItem() {
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

		// These arrays are matched by index, and the loop bound comes from arrItemIcon, so a
		// shorter array throws ArrayIndexOutOfBoundsException. Row i orders code i+1, so the order
		// must match the cases in IAPListener.ReCharge.
		int[] arrItemIcon = new int[] { R.drawable.coin, R.drawable.coin,
				R.drawable.coin, R.drawable.coin, R.drawable.gameing_10,
				R.drawable.gameing_10, R.drawable.gameing_10,
				R.drawable.gameing_08, R.drawable.gameing_08,
				R.drawable.gameing_08 };
		String[] arrItemName = new String[] { "金币X10", "金币X500", "金币X2000",
				"金币X20000", "提示X30", "提示X100", "提示X1000", "重排X10", "重排X50",
				"重排X500" };
		double[] arrItemPrice = new double[] { 0.1, 4, 8, 20, 1, 4, 15, 2, 5,
				10 };
		String[] arrItemCode = new String[] { "01", "02", "03", "04", "05",
				"06", "07", "08", "09", "10" };

		for (int i = 0; i < arrItemIcon.length; i++) {
			HashMap<String, Object> ListMap = new HashMap<String, Object>();
			ListMap.put("ItemIcon", arrItemIcon[i]);
			ListMap.put("ItemName", arrItemName[i]);
			ListMap.put("ItemPrice", arrItemPrice[i]);
			ListMap.put("ItemCode", arrItemCode[i]);
			dataList.add(ListMap);
		}
		return dataList;
	}

	public void goBack(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market);
		btnExit = (ImageButton) findViewById(R.id.but_exit);
		btnExit.setOnClickListener(this);
		Animation Scale = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
		btnExit.startAnimation(Scale);
		lv = (ListView) findViewById(R.id.list_market);
		lv.setAdapter(new mySimpleAdapter(getListItem(), R.layout.market_item,
				new String[] { "ItemIcon", "ItemName", "ItemPrice" },
				new int[] { R.id.item_icon, R.id.item_name, R.id.item_price }));

		mContext = this;
		// Must be passed this activity because IAPListener casts it to MarketActivity. Init is
		// only posted here, so buy taps before onInitFinish are ignored.
		payMM = new IAPListener(mContext);
		payMM.Unity_Init();
	}

	@Override
	public void onClick(View v) {
	      Animation ScaleOut = AnimationUtils.loadAnimation(this, R.anim.scale_anim_out);
		switch (v.getId()) {
		case R.id.but_exit:
	    	btnExit.startAnimation(ScaleOut);
			finish();
			break;
		}
	}

	private class mySimpleAdapter extends SimpleAdapter {
		public mySimpleAdapter(List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(getBaseContext(), data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView may be a recycled row, so the tag and listener are reset on every call
			// to match the current position.
			View childView = super.getView(position, convertView, parent);
			ImageButton butBuy = (ImageButton) childView
					.findViewById(R.id.item_buy);
			butBuy.setTag(String.valueOf(position));
			butBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 列表位置从0开始，计费点编号从1开始
					int index = Integer.parseInt(v.getTag().toString());
					// Example: tapping row 0 orders code 1, which becomes "01" and credits 10
					// coins on success.
					payMM.Unity_Order(index + 1);
				}
			});
			return childView;
		}
	}
}
