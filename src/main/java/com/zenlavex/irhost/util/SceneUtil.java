/*
 * Maps a stored scene picture number to the drawable resource used to show that scene. Numbers 1
 * to 6 each select one icon, and any other number falls back to the home icon. Both methods return
 * the same icon for the same number. The checked flag in the two-argument version does not change
 * the result, because both of its branches pick the normal-state icons.
 */
package com.zenlavex.irhost.util;

import com.zenlavex.smartcontrol.R;

/**
 * Holds only static lookup methods and no state.
 */
public class SceneUtil {


    /**
     * 场景图标id，选中与未选中均使用正常状态图标
     */
    public static int getScenePicId(int picId, boolean checked) {
        int result;
        // The checked and unchecked branches map the same way, so for example getScenePicId(3,
        // true) and getScenePicId(3, false) both give icon_scene_getup_normal.
        if (checked) {
            switch (picId) {
                case 1:
                    result = R.drawable.icon_scene_home_normal;
                    break;
                case 2:
                    result = R.drawable.icon_scene_out_normal;
                    break;
                case 3:
                    result = R.drawable.icon_scene_getup_normal;
                    break;
                case 4:
                    result = R.drawable.icon_scene_meeting_normal;
                    break;
                case 5:
                    result = R.drawable.icon_scene_reading_normal;
                    break;
                case 6:
                    result = R.drawable.icon_scene_visiting_normal;
                    break;
                // Zero, negative or unknown numbers, such as 7, resolve to the home icon rather
                // than failing.
                default:
                    result = R.drawable.icon_scene_home_normal;
                    break;
            }
        } else {
            switch (picId) {
                case 1:
                    result = R.drawable.icon_scene_home_normal;
                    break;
                case 2:
                    result = R.drawable.icon_scene_out_normal;
                    break;
                case 3:
                    result = R.drawable.icon_scene_getup_normal;
                    break;
                case 4:
                    result = R.drawable.icon_scene_meeting_normal;
                    break;
                case 5:
                    result = R.drawable.icon_scene_reading_normal;
                    break;
                case 6:
                    result = R.drawable.icon_scene_visiting_normal;
                    break;
                default:
                    result = R.drawable.icon_scene_home_normal;
                    break;
            }
        }
        return result;
    }

    /**
     * 场景的图标id
     */
    public static int getScenePicId(int imgId) {
        int result;
        // Same table as the two-argument version, so getScenePicId(n) equals getScenePicId(n,
        // checked) for every n.
        switch (imgId) {
            case 1:
                result = R.drawable.icon_scene_home_normal;
                break;
            case 2:
                result = R.drawable.icon_scene_out_normal;
                break;
            case 3:
                result = R.drawable.icon_scene_getup_normal;
                break;
            case 4:
                result = R.drawable.icon_scene_meeting_normal;
                break;
            case 5:
                result = R.drawable.icon_scene_reading_normal;
                break;
            case 6:
                result = R.drawable.icon_scene_visiting_normal;
                break;
            // Numbers outside 1 to 6 fall back to the home icon, matching the other overload.
            default:
                result = R.drawable.icon_scene_home_normal;
                break;
        }
        return result;
    }

}
