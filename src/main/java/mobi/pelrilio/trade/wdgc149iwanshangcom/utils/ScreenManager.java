/*
 * Keeps a static stack of open activities so they can be finished together. Screens call
 * pushActivity as they open, and popAllActivity pops and finishes each one in turn through
 * popActivity.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Lazily created singleton holding the screens that are open, so that they can all be closed at
 * once.
 */
public class ScreenManager {
	private static ScreenManager instance;
	private static Stack<Activity> activityStack;
	
	private ScreenManager(){}
	
	public static ScreenManager getScreenManager(){
		if(instance == null){
			instance = new ScreenManager();
		}
		return instance;
	}
	
	/**
	 * 关闭界面
	 * @param activity
	 */
	public void popActivity(Activity activity){
		if(activity != null){
			activity.finish();
			// Stack.remove drops only the first equal entry, so an activity pushed twice keeps one
			// entry.
			activityStack.remove(activity);
		}
	}
	
	/**
	 * 把当前界面压入栈
	 * @param activity
	 */
	public void pushActivity(Activity activity) {
		if(activityStack == null){
			activityStack = new Stack<Activity>();
		}
		activityStack.push(activity);
	}
	
	/**
	 * 关闭所有界面
	 */
	public void popAllActivity(){
		try{
			while(activityStack != null && !activityStack.isEmpty()){
				// The entry is already popped, so the remove inside popActivity finds nothing more
				// of it unless it was pushed twice.
				popActivity(activityStack.pop());
			}
		}catch(Exception e){
			System.out.println("ScreenManager:popAllActivity---->" + e.getMessage());
		}
	}
}
