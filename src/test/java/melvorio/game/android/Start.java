/*
 * Saves a picture of the menu screen as a test: it builds MainActivity, stops the button
 * animations, draws the window's decor view into a bitmap and writes it as PNG.
 */
package melvorio.game.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import melvorio.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// mvn test -Dtest=Start：启动游戏，菜单画面存为 target/start.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric 不按帧推进动画：画出缩放动画结束后的样子
		for (int id : new int[] { R.id.but_start, R.id.but_shop, R.id.but_exit })
			menu.findViewById(id).clearAnimation();
		View screen = menu.getWindow().getDecorView();
		// Bitmap size comes from the decor view as laid out by setup().
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
