/*
 * Maps integer codes to drawable resource ids through two static tables. defaultMap is keyed by
 * Device type codes plus -1 and 255. customMap is keyed by the Icon_ constants. The two key spaces
 * overlap numerically but mean different things: key 5 gives the air-condition icon in defaultMap
 * (Device_Air) but the Apple TV icon in customMap (Icon_Apple). Code must pick the map that
 * matches where the number came from.
 */
package com.zenlavex.irhost.bo;

import com.zenlavex.smartcontrol.R;

import java.util.HashMap;

public class Icon {
	/**
	 * Icon-style codes 1 to 15, used only as customMap keys.
	 */
	public static final int Icon_Allone    = 1;
	public static final int Icon_Socket    = 2;
	public static final int Icon_Audio     = 3;
	public static final int Icon_Light     = 4;
	public static final int Icon_Apple     = 5;
	public static final int Icon_Mi        = 6;
	public static final int Icon_Air       = 7;
	public static final int Icon_Switch    = 8;
	public static final int Icon_TV        = 9;
	public static final int Icon_TGD       = 10;
	public static final int Icon_RF        = 11;
	public static final int Icon_JDH       = 12;
	public static final int Icon_DVD       = 13;
	public static final int Icon_Kepler    = 14;
	public static final int Icon_Curtain   = 15;
	  
	/**
	 * An anonymous HashMap subclass filled by an instance initializer when the class loads. The
	 * field is public, static and not final, so other code can replace or change it. get returns
	 * null for a code missing here, and unboxing that null into an int throws
	 * NullPointerException.
	 */
	public static HashMap<Integer,Integer> defaultMap = new HashMap<Integer,Integer>(){
		{
			// Two extra keys beyond the Device constants. -1 shows the socket icon and 255 shows
			// the allone icon.
			put(new Integer(-1),				new Integer(R.drawable.icon_socket));  
			put(new Integer(255),			    new Integer(R.drawable.icon_allone));  
			// Device_TGD and Device_Light both resolve to the same light drawable.
			put(new Integer(Device.Device_TGD),				new Integer(R.drawable.icon_light));
			put(new Integer(Device.Device_Light),	    		new Integer(R.drawable.icon_light));
			put(new Integer(Device.Device_Air),				new Integer(R.drawable.icon_air_condition));
			put(new Integer(Device.Device_TV),	    		new Integer(R.drawable.icon_tv));
			put(new Integer(Device.Device_Curtain),	    		new Integer(R.drawable.icon_curtain_normal));
			put(new Integer(Device.Device_IF),				new Integer(R.drawable.icon_tongyonghongwai));
			put(new Integer(Device.Device_Audio),			new Integer(R.drawable.icon_audio));
			put(new Integer(Device.Device_STB),				new Integer(R.drawable.icon_jidinghe_normal));
			put(new Integer(Device.Device_DVD),	    		new Integer(R.drawable.icon_dvd_normal));
			put(new Integer(Device.Device_Mi),				new Integer(R.drawable.icon_mi));
			put(new Integer(Device.Device_Apple),			new Integer(R.drawable.icon_appletv));
			put(new Integer(Device.Device_Switch),			new Integer(R.drawable.icon_switch));
		}
	} ; 
	
	/**
	 * Built the same way as defaultMap and covers every Icon_ constant from 1 to 15. For example,
	 * Icon_Curtain (15) maps to the same curtain drawable as Device_Curtain (8) does in
	 * defaultMap.
	 */
	public static HashMap<Integer,Integer> customMap = new HashMap<Integer,Integer>(){
		{
			put(new Integer(Icon.Icon_Allone),			    new Integer(R.drawable.icon_allone)); 
			put(new Integer(Icon.Icon_Socket),				new Integer(R.drawable.icon_socket));
			put(new Integer(Icon.Icon_Audio),				new Integer(R.drawable.icon_audio));
			put(new Integer(Icon.Icon_Light),				new Integer(R.drawable.icon_light));
			put(new Integer(Icon.Icon_Apple),				new Integer(R.drawable.icon_appletv));
			put(new Integer(Icon.Icon_Mi),				    new Integer(R.drawable.icon_mi));
			put(new Integer(Icon.Icon_Air),				    new Integer(R.drawable.icon_air_condition));
			put(new Integer(Icon.Icon_Switch),				new Integer(R.drawable.icon_switch));
			put(new Integer(Icon.Icon_TV),				    new Integer(R.drawable.icon_tv));
			// Icon_TGD and Icon_Light both resolve to the light drawable.
			put(new Integer(Icon.Icon_TGD),				    new Integer(R.drawable.icon_light));
		    put(new Integer(Icon.Icon_RF),				    new Integer(R.drawable.icon_tongyonghongwai));
		    put(new Integer(Icon.Icon_JDH),				    new Integer(R.drawable.icon_jidinghe_normal));
			put(new Integer(Icon.Icon_DVD),				    new Integer(R.drawable.icon_dvd_normal));
			put(new Integer(Icon.Icon_Kepler),				new Integer(R.drawable.icon_kelper));
			put(new Integer(Icon.Icon_Curtain),				new Integer(R.drawable.icon_curtain_normal));
		}
	} ; 
}
