/*
 * Robolectric tests that drive the menu, shop and game screens through clicks and check the
 * "player" shared preferences they share. menu() runs MainActivity, which grants the starting
 * items; game(left) does that, then overwrites tips and refreshes with left before opening
 * GameActivity. buy() clicks a shop row's buy button and idles the main looper so posted work
 * runs. Game tests reach into board, hint, findPair and canLink directly, addressing cells as row
 * * W + col.
 */
package melvorio.game.android;

import static melvorio.game.android.GameActivity.W;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import melvorio.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * The same file the activities use; mode 0 is MODE_PRIVATE.
	 */
	SharedPreferences player = RuntimeEnvironment.getApplication().getSharedPreferences("player", 0);

	MainActivity menu() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	String opens(MainActivity menu, int button) {
		menu.findViewById(button).performClick();
		// Class name of the activity that the click started.
		return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startGrantsItemsOnFirstStartOnly() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).create().get();
		for (int id : new int[] { R.id.but_start, R.id.but_shop, R.id.but_exit })
			assertNotNull(menu.findViewById(id).getAnimation());
		// A first start must grant 2005 coins, 3 tips and 3 refreshes.
		assertEquals("2005 3 3", player.getInt("Coins", 0) + " " + player.getInt("Tips", 0) + " " + player.getInt("Refreshs", 0));
		player.edit().putInt("Coins", 0).commit();
		menu();
		// Default 9 would show if the key vanished; 0 shows the second start left Coins alone.
		assertEquals(0, player.getInt("Coins", 9));
	}

	@Test
	public void startOpensGame() {
		assertEquals(GameActivity.class.getName(), opens(menu(), R.id.but_start));
	}

	@Test
	public void shopOpensMarket() {
		assertEquals(MarketActivity.class.getName(), opens(menu(), R.id.but_shop));
	}

	@Test
	public void exitAsksFirst() {
		MainActivity menu = menu();
		menu.findViewById(R.id.but_exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage());
		// The negative button must leave the menu open; then the back key raises a dialog whose
		// positive button finishes it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Lets the dialog's click handling run before checking.
		ShadowLooper.idleMainLooper();
		assertFalse(menu.isFinishing());
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(menu.isFinishing());
	}

	View buy(MarketActivity shop, int row) {
		ListView list = (ListView) shop.findViewById(R.id.list_market);
		// Row view built straight from the adapter, without list layout.
		View item = list.getAdapter().getView(row, null, list);
		// Cleared so the check after the click sees only what this click set.
		IAPListener.PAY_CODE = null;
		item.findViewById(R.id.item_buy).performClick();
		ShadowLooper.idleMainLooper();
		return item;
	}

	@Test
	public void shopListsItemsAndLetsOrdersThrough() {
		MarketActivity shop = Robolectric.buildActivity(MarketActivity.class).setup().get();
		assertEquals(10, ((ListView) shop.findViewById(R.id.list_market)).getAdapter().getCount());
		// Row 9 is the last of 10.
		View item = buy(shop, 9);
		assertEquals("重排X500", ((TextView) item.findViewById(R.id.item_name)).getText().toString());
		assertEquals("YOUR_APP_ID10", IAPListener.PAY_CODE);
	}

	@Test
	public void buyCreditsOnlyPaidOrders() {
		MarketActivity shop = Robolectric.buildActivity(MarketActivity.class).setup().get();
		// The buy click alone must leave Tips at 0; only the code-104 answer below should add 100.
		buy(shop, 5);
		assertEquals(0, player.getInt("Tips", 0));
		// 测试代替计费服务答复付款成功
		new IAPListener(shop).onBillingFinish(104, null);
		assertEquals(100, player.getInt("Tips", 0));
	}

	@Test
	public void shopClosesByEitherButton() {
		MarketActivity shop = Robolectric.buildActivity(MarketActivity.class).setup().get();
		shop.findViewById(R.id.but_exit).performClick();
		assertTrue(shop.isFinishing());
		shop = Robolectric.buildActivity(MarketActivity.class).setup().get();
		((ViewGroup) shop.findViewById(R.id.but_exit).getParent()).getChildAt(0).performClick();
		assertTrue(shop.isFinishing());
	}

	GameActivity game(int left) {
		menu();
		// Written after menu() so the grant is replaced by exactly left of each.
		player.edit().putInt("Tips", left).putInt("Refreshs", left).commit();
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	TextView tap(GameActivity game, int p) {
		// Tiles are found by their board-index tag.
		TextView tile = (TextView) game.findViewById(R.id.game_board).findViewWithTag(p);
		tile.performClick();
		return tile;
	}

	/**
	 * Ascending kinds, ring zeros included, so two boards compare as multisets.
	 */
	int[] sorted(int[] board) {
		int[] kinds = board.clone();
		Arrays.sort(kinds);
		return kinds;
	}

	@Test
	public void playRemovesAJoinedPair() {
		GameActivity game = game(3);
		int[] kinds = sorted(game.board);
		// The 32 ring zeros and all kinds come in pairs: every count is even.
		for (int i = 0; i < kinds.length; i += 2)
			assertEquals(kinds[i], kinds[i + 1]);
		int[] pair = game.findPair();
		int other = 0;
		// First occupied cell of another kind, so tapping it and then pair[0] shows a failed link
		// moving the selection.
		while (game.board[other] == 0 || game.board[other] == game.board[pair[0]])
			other++;
		tap(game, other);
		TextView first = tap(game, pair[0]);
		assertEquals(Color.YELLOW, ((ColorDrawable) first.getBackground()).getColor());
		tap(game, pair[1]);
		assertEquals(0, game.board[pair[0]] + game.board[pair[1]]);
		assertNotEquals(0, game.board[other]);
		assertEquals("", first.getText().toString());
	}

	@Test
	public void tipMarksAPairAndRefreshReshuffles() {
		GameActivity game = game(3);
		int[] kinds = sorted(game.board);
		game.findViewById(R.id.but_tip).performClick();
		// The paid tip must point at a pair that really links.
		assertTrue(game.canLink(game.hint[0], game.hint[1]));
		game.findViewById(R.id.but_refresh).performClick();
		// Refresh keeps the same multiset of kinds.
		assertArrayEquals(kinds, sorted(game.board));
		// Coins from the grant; tips and refreshes are 3 each minus one spend.
		assertEquals("金币:2005  提示:2  重排:2", ((TextView) game.findViewById(R.id.game_info)).getText().toString());
	}

	@Test
	public void tipAndRefreshWithNoneLeftSpendNothing() {
		GameActivity game = game(0);
		int[] board = game.board.clone();
		game.findViewById(R.id.but_tip).performClick();
		assertEquals("提示已用完", ShadowToast.getTextOfLatestToast());
		game.findViewById(R.id.but_refresh).performClick();
		assertEquals("重排已用完", ShadowToast.getTextOfLatestToast());
		assertNull(game.hint);
		// With none left neither button changes hint, board or counts.
		assertArrayEquals(board, game.board);
		assertEquals(0, player.getInt("Tips", 0) + player.getInt("Refreshs", 0));
	}

	@Test
	public void lastPairDealsANewBoard() {
		GameActivity game = game(3);
		Arrays.fill(game.board, 0);
		// Opposite corners of the play area; on an otherwise empty board they always link.
		game.board[W + 1] = game.board[8 * W + 6] = 5;
		tap(game, W + 1);
		tap(game, 8 * W + 6);
		assertEquals("恭喜过关！再来一局", ShadowToast.getTextOfLatestToast());
		// Removing the last pair must deal all 48 tiles again.
		assertEquals(48, Arrays.stream(game.board).filter(kind -> kind != 0).count());
	}

	@Test
	public void pairsJoinWithAtMostTwoTurns() {
		GameActivity game = game(3);
		int[] b = game.board;
		Arrays.fill(b, 0);
		b[6 * W + 1] = b[6 * W + 6] = 1; // 直线
		assertTrue(game.canLink(6 * W + 1, 6 * W + 6));
		b[8 * W + 1] = b[7 * W + 3] = 2; // 一个拐角
		assertTrue(game.canLink(8 * W + 1, 7 * W + 3));
		b[2 * W + 2] = b[4 * W + 4] = 5;
		// a's only open side is up and b's only open side is down, so no two-turn route exists.
		b[2 * W + 1] = b[2 * W + 3] = b[3 * W + 2] = b[4 * W + 3] = b[4 * W + 5] = b[3 * W + 4] = 4; // 要三个拐角
		assertFalse(game.canLink(2 * W + 2, 4 * W + 4));
		b[W + 1] = b[W + 3] = 3;
		b[W + 2] = 4; // 只能从外圈绕两个拐角
		assertTrue(game.canLink(W + 1, W + 3));
		b[3 * W + 6] = b[5 * W + 6] = 6;
		b[4 * W + 6] = 4;
		// Mirrors the previous case: column c = W-1 on the ring gives right, down, left.
		assertTrue(game.canLink(3 * W + 6, 5 * W + 6));
		assertFalse(game.canLink(W + 1, W + 2)); // 种类不同
	}
}
