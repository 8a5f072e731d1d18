/*
 * Shows the title screen with start, shop and exit buttons, each scaled in on display and scaled
 * out when tapped. On first launch it seeds the "player" preferences with starting coins,
 * refreshes and tips, the same keys IAPListener later increases. Start opens GameActivity and shop
 * opens MarketActivity. The exit button and the back key both go through exitGame's confirmation
 * dialog.
 */
package melvorio.game.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import melvorio.game.R;

public class MainActivity extends Activity implements View.OnClickListener{	
	private ImageButton btnStart;
	private ImageButton btnExit;
	private ImageButton btnShop ;
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main);
      btnStart = (ImageButton) findViewById(R.id.but_start);
      btnExit = (ImageButton) findViewById(R.id.but_exit);
      btnShop = (ImageButton) findViewById(R.id.but_shop);          
      btnStart.setOnClickListener(this);
      btnExit.setOnClickListener(this);
      btnShop.setOnClickListener(this);
      
      // One Animation instance drives all three buttons, so they scale together.
      Animation Scale = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
      btnStart.startAnimation(Scale);
      btnExit.startAnimation(Scale);
      btnShop.startAnimation(Scale);
      
      // 首次进入游戏时发放初始道具
      if (!this.getSharedPreferences("player", Activity.MODE_PRIVATE).contains("Coins")){
	      // Runs only while no "Coins" key exists, so later launches never reset balances. Only
	      // "Coins" decides this, whatever "Refreshs" and "Tips" hold.
	      SharedPreferences.Editor editor = this.getSharedPreferences("player", Activity.MODE_PRIVATE).edit();
	      editor.putInt("Coins", 2005);
	      editor.putInt("Refreshs", 3);
	      editor.putInt("Tips", 3);
	      editor.commit();
      }	     
     }
    
   @Override
   public void onClick(View v) {   
	   // Loaded fresh on each click. The next activity starts right after the animation begins,
	   // not after it ends.
	   Animation ScaleOut = AnimationUtils.loadAnimation(this, R.anim.scale_anim_out);
    switch(v.getId()){     
	    case R.id.but_start:
	    	btnStart.startAnimation(ScaleOut);
	     	startActivity(new Intent(MainActivity.this,GameActivity.class));  
	    	break;   
	    case R.id.but_shop:
	    	btnShop.startAnimation(ScaleOut);
	   	 startActivity(new Intent(MainActivity.this,MarketActivity.class)); 
	    	break;
	    case R.id.but_exit:
	   	 btnExit.startAnimation(ScaleOut);
	    	exitGame(); 
	   	break;
    }    
   }
    
    @Override
    public boolean onKeyDown(int Keycode, KeyEvent e) {
    	boolean bool = false;
    	// Returning true consumes the back key, so the activity does not close by default; the
    	// dialog decides instead.
    	if (Keycode == KeyEvent.KEYCODE_BACK) {
    		MainActivity.this.exitGame();
    		bool = true;
    	}else
    		bool = super.onKeyDown(Keycode, e);
    	
    	return bool;
    }
    
    private void exitGame() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出游戏吗?");
        builder.setTitle("提示");
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only this positive button finishes the activity; the negative button just closes
                // the dialog.
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The back key and taps outside the dialog cannot dismiss it, so the user must pick one of
        // the buttons.
        builder.setCancelable(false);
        builder.create().show();
    }
}
