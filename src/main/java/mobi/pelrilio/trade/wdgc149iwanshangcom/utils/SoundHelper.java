package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import android.content.Context;

/**
 * Click and background sound switches, held in static fields and mirrored as the strings "true" or
 * "false" in the preference file "sound_set".
 */
public class SoundHelper {
	public static final String PRE_NAME="sound_set";
	public static final String PRE_KEY_CLICK="click_sound";
	public static final String PRE_KEY_BG="bg_sound";
	
	
	public static boolean ClickSound_State=true;
	public static boolean BgSound_State=true;
	
	
	/**
	 * 
	 * @Description: 初始化声音开关设置
	 * @param @param context    
	 * @return void    返回 
	 * @throws  
	 */
	public static void initSet(Context context){
		try {
			String clickSet=CommonUtil.getStringFromPre(context, PRE_NAME, PRE_KEY_CLICK);
			// Only the exact string "false" turns a switch off; any other stored string leaves it
			// on.
			if(clickSet.equals("false")){
				ClickSound_State=false;
				}else{
					ClickSound_State=true;
				}
			String bgSet=CommonUtil.getStringFromPre(context, PRE_NAME, PRE_KEY_BG);
			if(bgSet.equals("false")){
				BgSound_State=false;
				}else{
					BgSound_State=true;
				}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// Any exception while reading, such as equals on a null value, turns both sounds off.
			ClickSound_State=false;
			BgSound_State=false;
		}
	}
	/**
	 * 
	 * @Description: 设置点击音效开关
	 * @param @param context
	 * @param @param state    
	 * @return void    返回 
	 * @throws  
	 */
	public static void setClickSound(Context context,boolean state){
		// The in-memory flag changes before the preference write, so it takes effect at once.
		ClickSound_State=state;
		if (state) {
			CommonUtil.editPre(context, PRE_NAME, PRE_KEY_CLICK, "true");
		}else {
			CommonUtil.editPre(context, PRE_NAME, PRE_KEY_CLICK, "false");
		}
	}
	/**
	 * 
	 * @Description: 设置背景音乐开关
	 * @param @param context
	 * @param @param state    
	 * @return void    返回 
	 * @throws  
	 */
	public static void setBgSound(Context context,boolean state){
		BgSound_State=state;
		if (state) {
			CommonUtil.editPre(context, PRE_NAME, PRE_KEY_BG, "true");
		}else {
			CommonUtil.editPre(context, PRE_NAME, PRE_KEY_BG, "false");
		}
	}
	/**   
	 * @Description: 点击音效播放入口（暂无实现）
	 * @param @param context    
	 * @return void    返回 
	 * @throws   
	 */
	public static void playClickSound(Context context){
		if (ClickSound_State) {
		}
	}
	/**   
	 * @Description: 背景音乐播放入口（暂无实现）
	 * @param @param context    
	 * @return void    返回 
	 * @throws   
	 */
	public static void playBgSound(Context context){
		if (BgSound_State) {
		}
	}
}
