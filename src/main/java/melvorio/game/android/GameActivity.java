/*
 * Runs a tile-matching game on an 8 by 6 grid: the player taps two tiles of the same kind, and
 * both vanish when a path of empty cells with at most two turns joins them. The board is a flat
 * array with an always-empty ring around the play area, so paths may run outside it. Each tile
 * view carries its board index as its tag, and show() repaints every view from board, sel and hint
 * after each click. Tips and reshuffles are paid from counts kept in the "player" shared
 * preferences, and deal() refills the board at start and after the last pair goes.
 */
package melvorio.game.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melvorio.game.R;

public class GameActivity extends Activity implements View.OnClickListener {
	static final int ROWS = 8;
	static final int COLS = 6;
	static final int KINDS = 8;
	// 棋盘外加一圈空位，连线可以从外圈绕过
	static final int W = COLS + 2;

	/**
	 * Cell (row, col) sits at row * W + col; 0 means empty and 1..KINDS a tile kind, so 80 cells
	 * hold 48 tiles.
	 */
	int[] board = new int[(ROWS + 2) * W];
	/**
	 * Board index of the selected tile, or -1 for none.
	 */
	int sel = -1;
	/**
	 * Indices of the pair shown by the last paid tip; reset whenever tiles move or vanish.
	 */
	int[] hint;
	private GridLayout grid;
	private TextView txtInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		txtInfo = (TextView) findViewById(R.id.game_info);
		findViewById(R.id.but_tip).setOnClickListener(this);
		findViewById(R.id.but_refresh).setOnClickListener(this);
		grid = (GridLayout) findViewById(R.id.game_board);
		grid.setColumnCount(COLS);
		// 36 dp turned into pixels for each square tile.
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < ROWS * COLS; i++) {
			TextView tile = new TextView(this);
			tile.setGravity(Gravity.CENTER);
			tile.setTextSize(20);
			tile.setTextColor(Color.BLACK);
			// Grid child i maps one row and column in from the ring: i = 7 is grid row 1, column
			// 1, tag (1+1)*8 + 1+1 = 18.
			tile.setTag((i / COLS + 1) * W + i % COLS + 1);
			tile.setOnClickListener(this);
			grid.addView(tile, size, size);
		}
		deal();
	}

	@Override
	protected void onResume() {
		super.onResume();
		show();
	}

	@Override
	public void onClick(View v) {
		// Tiles are given no id, so they reach the default branch.
		switch (v.getId()) {
		case R.id.but_tip:
			// The pair is sought before paying, so a tip is charged only when one exists.
			int[] pair = findPair();
			if (pair == null)
				say("没有可消除的一对，请重排");
			else if (spend("Tips", "提示已用完"))
				hint = pair;
			break;
		case R.id.but_refresh:
			if (spend("Refreshs", "重排已用完"))
				shuffle();
			break;
		default:
			onTile((Integer) v.getTag());
			break;
		}
		show();
	}

	private void onTile(int p) {
		if (board[p] == 0)
			return;
		// A failed link, including a second tap on the selected tile, just moves the selection to
		// p.
		if (sel >= 0 && canLink(sel, p)) {
			board[sel] = board[p] = 0;
			sel = -1;
			hint = null;
			boolean cleared = true;
			// Ring cells are always 0, so scanning the whole array tests the 48 inner cells.
			for (int kind : board)
				cleared &= kind == 0;
			if (cleared) {
				say("恭喜过关！再来一局");
				deal();
			}
		} else
			sel = p;
	}

	void deal() {
		for (int i = 0; i < ROWS * COLS; i++)
			board[(i / COLS + 1) * W + i % COLS + 1] = i / 2 % KINDS + 1;
		shuffle();
	}

	// 剩下的牌在原来的空位中重新洗牌
	void shuffle() {
		List<Integer> left = new ArrayList<Integer>();
		for (int kind : board)
			if (kind != 0)
				left.add(kind);
		Collections.shuffle(left);
		// Only occupied cells are refilled, in index order, so holes and the ring stay empty and
		// kind counts are kept.
		for (int p = 0; p < board.length; p++)
			if (board[p] != 0)
				board[p] = left.remove(0);
		sel = -1;
		hint = null;
	}

	int[] findPair() {
		// Tries every index pair over all 80 cells and returns the lowest linkable pair, or null.
		for (int a = 0; a < board.length; a++)
			for (int b = a + 1; b < board.length; b++)
				if (canLink(a, b))
					return new int[] { a, b };
		return null;
	}

	// 同种的两张牌，用最多三段直线（两个拐角）经空位连通即可消除
	boolean canLink(int a, int b) {
		int kind = board[a];
		if (a == b || kind == 0 || kind != board[b])
			return false;
		// Both ends are emptied so segments may start and stop on them, as in clear(a, a) when r
		// is a's own row; they are restored before returning.
		board[a] = board[b] = 0;
		boolean found = false;
		// Vertical from a to row r, along row r, vertical to b; r = 0 or ROWS+1 runs through the
		// ring.
		for (int r = 0; r < ROWS + 2 && !found; r++)
			found = clear(a, r * W + a % W) && clear(r * W + a % W, r * W + b % W) && clear(r * W + b % W, b);
		// The same shape turned: horizontal to column c, down or up column c, horizontal to b.
		// Straight and one-turn links are the cases where a segment has zero length.
		for (int c = 0; c < W && !found; c++)
			found = clear(a, a - a % W + c) && clear(a - a % W + c, b - b % W + c) && clear(b - b % W + c, b);
		board[a] = board[b] = kind;
		return found;
	}

	private boolean clear(int p, int q) {
		// Callers always pass two cells sharing a row or column: same row steps by 1, else by W
		// down the column, and both ends are checked.
		int step = p / W == q / W ? 1 : W;
		for (int i = Math.min(p, q); i <= Math.max(p, q); i += step)
			if (board[i] != 0)
				return false;
		return true;
	}

	private boolean spend(String key, String none) {
		SharedPreferences player = getSharedPreferences("player", MODE_PRIVATE);
		// A missing key reads as 0, so nothing is spent.
		int count = player.getInt(key, 0);
		if (count <= 0) {
			say(none);
			return false;
		}
		SharedPreferences.Editor editor = player.edit();
		editor.putInt(key, count - 1);
		editor.commit();
		return true;
	}

	private void say(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	void show() {
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView tile = (TextView) grid.getChildAt(i);
			int p = (Integer) tile.getTag();
			tile.setText(board[p] == 0 ? "" : String.valueOf(board[p]));
			// 选中的牌为黄色，提示的一对为绿色
			tile.setBackgroundColor(board[p] == 0 ? Color.TRANSPARENT : p == sel ? Color.YELLOW
					: hint != null && (p == hint[0] || p == hint[1]) ? Color.GREEN : Color.LTGRAY);
		}
		// Counts are re-read on every repaint, so a spend shows at once.
		SharedPreferences player = getSharedPreferences("player", MODE_PRIVATE);
		txtInfo.setText("金币:" + player.getInt("Coins", 0) + "  提示:" + player.getInt("Tips", 0)
				+ "  重排:" + player.getInt("Refreshs", 0));
	}
}
