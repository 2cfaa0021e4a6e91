/*
 * Shows confirm dialogs and handles the press-twice-to-exit gesture. Both exit paths end by
 * closing every activity through ScreenManager and every service through ServiceManager. The
 * static isExit flag is the only state shared between calls.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtils {
	public static final String STR_SURE = "确定";
	public static final String STR_CANCLE = "取消";
	public static final String STR_CLICK_EXIT = "再按一次退出程序";
	/**
	 * Shared across the whole process, this is true only in the two seconds after a first press.
	 */
	public static Boolean isExit = false;

	/**
	 * 两次点击 退出
	 */
	public static void ExitByTwoClick(Context context) {
		if (!isExit) {
			isExit = true;
			Toast.makeText(context,
					DialogUtils.STR_CLICK_EXIT,
					Toast.LENGTH_SHORT).show();
			// Each first press starts a new Timer whose task clears the flag after 2000 ms. A
			// second call inside that window exits, and a later call starts over.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);

		} else {
			//关闭所有activity
			ScreenManager.getScreenManager().popAllActivity();

			//关闭所有服务
			ServiceManager.getServiceManager().popAllService();
		}
	}
	
	/**
	 * 退出应用
	 */
	public static void ExitSystem(final Context context,String title, String message) {
		// The shutdown runs only if the user presses the positive button.
		ShowDialog(context, title, message, new DialogCallBack(){
			public void callBack(){
				//关闭所有activity
				ScreenManager.getScreenManager().popAllActivity();
				//关闭所有服务
				ServiceManager.getServiceManager().popAllService();
			}
		});
	}
	
	/**
	 * 显示对话框
	 */
	public static void ShowDialog(final Context context,String title, String message,
			final DialogCallBack callBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(DialogUtils.STR_SURE,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed before the callback runs; callBack must be
						// non-null or this click throws.
						callBack.callBack();
					}
				});

		builder.setNegativeButton(DialogUtils.STR_CANCLE,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	
	public interface DialogCallBack{
		public void callBack();
	}

}
