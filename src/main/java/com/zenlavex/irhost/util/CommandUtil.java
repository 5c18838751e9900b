/*
 * Turns infrared command codes into localized labels, and converts between codes, device-type
 * numbers and TV key numbers. getCommandName is the entry point and dispatches on the length of
 * the code. Six-character codes are routed by their prefix, through getDeviceTypeByCommand, to one
 * of seven fixed lookup tables. Seven-character codes are unpacked field by field, and any other
 * length is looked up in CustomInfraredDao. compatCommand and getCustomCommand produce codes that
 * getCommandName later resolves through that DAO rather than the tables, and getTempCommand builds
 * codes that getAirCommandName turns back into a temperature label. Every member is static, and
 * the only field is the log tag.
 */
package com.zenlavex.irhost.util;

import android.content.Context;

import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.smartcontrol.R;

public class CommandUtil {

    /**
     * Log tag passed to LogUtil.d in getCommandName.
     */
    private static final String TAG = "CommandUtil";

    /**
     * Returns a label for any code this class knows, or null when no table entry, unpacked field
     * or DAO lookup matches. A null or empty command returns null without touching the context.
     * uid and deviceIndex are used only in the two CustomInfraredDao lookups.
     */
    public static String getCommandName(Context context, String uid, int deviceIndex, String command) {
        // Logs every request, including null or empty ones, before any check runs.
        LogUtil.d(TAG, "getCommandName()-command[" + command + "]");
        String name = null;
        if (command != null && command.length() > 0) {
            // A one-character code is read as a digit: 1 gives the on label, 0 gives off, and any
            // other digit from 2 to 9 gives stop. Integer.valueOf throws NumberFormatException if
            // the character is not a digit, so callers must pass a digit here.
            if (command.length() == 1) {
                int n = Integer.valueOf(command);
                if (n == 1) {
                    name = context.getString(R.string.on);
                } else if (n == 0) {
                    name = context.getString(R.string.off);
                } else {
                    name = context.getString(R.string.stop);
                }
            } else if (command.length() == 6) {
                // These seven codes are exactly the ones compatCommand produces for device types
                // 19, 6 and 18. They share prefixes with the fixed tables, so they must be caught
                // here first. Otherwise 310132, for example, would reach getTvCommandName, which
                // has no entry for it, and come back null.
                if (command.equals("330146") || command.equals("330147") || command.equals("310132")
                        || command.equals("310133") || command.equals("310134")
                        || command.equals("310248") || command.equals("310249")) {
                    // A new DAO is built on each call from the caller's Context, and its
                    // selCustonName result is returned unchanged.
                    CustomInfraredDao customInfraredDao = new CustomInfraredDao(context);
                    name = customInfraredDao.selCustonName(uid, deviceIndex, command);
                } else {
                    // The prefix selects a type number, and each case hands the code to one table.
                    // An unknown prefix yields type 0, which matches no case, so name stays null.
                    // Example: 340005 has prefix 340, which gives type 17, so getSoundCommandName
                    // resolves it.
                    switch (getDeviceTypeByCommand(command)) {
                    case 5:
                        name = getAirCommandName(context, command);
                        break;

                    case 6:
                        name = getTvCommandName(context, command);
                        break;

                    case 18:
                        name = getStbCommandName(context, command);
                        break;

                    case 17:
                        name = getSoundCommandName(context, command);
                        break;

                    case 19:
                        name = getDvdCommandName(context, command);
                        break;
                    case 21:
                        name = getAppleTvCommandName(context, command);
                        break;
                    case 20:
                        name = getMiRemoteCommandName(context, command);
                        break;
                    }
                }
            } else if (command.length() == 7) {
                // A seven-character code carries packed fields rather than a table key. The length
                // is already known to be 7 here, so parseNewAirCommand returns a five-entry array
                // and the joined string is what the caller receives.
                String data[] = parseNewAirCommand(context, command);
                if (data != null && data.length == 5) {
                    // Each of the five labels is followed by one space, so the result always ends
                    // in a space. Labels A to E give "A B C D E ". When the on/off field is 1, the
                    // last four entries are empty, so the result is the first label followed by
                    // five spaces.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (String string : data) {
                        stringBuffer.append(string += " ");
                    }
                    return stringBuffer.toString();
                }
            } else {
                // Codes of length 2 to 5, or 8 and more, are treated as user-defined and are
                // looked up only in the DAO. The codes built by getCustomCommand land here.
                CustomInfraredDao customInfraredDao = new CustomInfraredDao(context);
                name = customInfraredDao.selCustonName(uid, deviceIndex,command);
            }
        }
        return name;
    }

    /**
     * Exact-match table for 310100 to 310131, checked in order. Any other code, including the
     * 310132 to 310134 codes caught earlier, returns null. The first ten codes reuse the stb_c0 to
     * stb_c9 strings.
     */
    private static String getTvCommandName(Context context, String command) {
        String name = null;
        if (command.equals("310100")) {
            name = context.getString(R.string.stb_c0);
        } else if (command.equals("310101")) {
            name = context.getString(R.string.stb_c1);
        } else if (command.equals("310102")) {
            name = context.getString(R.string.stb_c2);
        } else if (command.equals("310103")) {
            name = context.getString(R.string.stb_c3);
        } else if (command.equals("310104")) {
            name = context.getString(R.string.stb_c4);
        } else if (command.equals("310105")) {
            name = context.getString(R.string.stb_c5);
        } else if (command.equals("310106")) {
            name = context.getString(R.string.stb_c6);
        } else if (command.equals("310107")) {
            name = context.getString(R.string.stb_c7);
        } else if (command.equals("310108")) {
            name = context.getString(R.string.stb_c8);
        } else if (command.equals("310109")) {
            name = context.getString(R.string.stb_c9);
        } else if (command.equals("310110")) {
            name = context.getString(R.string.tv_on);
        } else if (command.equals("310111")) {
            name = context.getString(R.string.tv_off);
        } else if (command.equals("310112")) {
            name = context.getString(R.string.ir_silence);
        } else if (command.equals("310113")) {
            name = context.getString(R.string.ir_voice_add);
        } else if (command.equals("310114")) {
            name = context.getString(R.string.ir_voice_reduce);
        } else if (command.equals("310115")) {
            name = context.getString(R.string.ir_ch_add);
        } else if (command.equals("310116")) {
            name = context.getString(R.string.ir_ch_reduce);
        } else if (command.equals("310117")) {
            name = context.getString(R.string.tv_look_back);
        } else if (command.equals("310118")) {
            name = context.getString(R.string.ir_18);
        } else if (command.equals("310119")) {
            name = context.getString(R.string.ir_menu);
        } else if (command.equals("310120")) {
            name = context.getString(R.string.ir_up);
        } else if (command.equals("310121")) {
            name = context.getString(R.string.ir_down);
        } else if (command.equals("310122")) {
            name = context.getString(R.string.ir_left);
        } else if (command.equals("310123")) {
            name = context.getString(R.string.ir_right);
        } else if (command.equals("310124")) {
            name = context.getString(R.string.ir_ok);
        } else if (command.equals("310125")) {
            name = context.getString(R.string.tv_exit);
        } else if (command.equals("310126")) {
            name = context.getString(R.string.tv_tv_av);
        } else if (command.equals("310127")) {
            name = context.getString(R.string.ir_set);
        } else if (command.equals("310128")) {
            name = context.getString(R.string.tv_like);
        } else if (command.equals("310129")) {
            name = context.getString(R.string.tv_shengdao);
        } else if (command.equals("310130")) {
            name = context.getString(R.string.tv_zimu);
        } else if (command.equals("310131")) {
            name = context.getString(R.string.tv_daiji);
        }
        return name;
    }

    /**
     * Fixed codes 311000 to 311012 are tested first, and any other code is read as a temperature.
     * Both 311008 and 311012 map to air_auto.
     */
    private static String getAirCommandName(Context context, String command) {
        String name = null;

        if (command.equals("311000")) {
            name = context.getString(R.string.air_cool);
        } else if (command.equals("311001")) {
            name = context.getString(R.string.air_dry);
        } else if (command.equals("311002")) {
            name = context.getString(R.string.air_wind);
        } else if (command.equals("311003")) {
            name = context.getString(R.string.air_hot);
        } else if (command.equals("311004")) {
            name = context.getString(R.string.ir_poweroff);
        } else if (command.equals("311005")) {
            name = context.getString(R.string.air_low_wind);
        } else if (command.equals("311006")) {
            name = context.getString(R.string.air_middle_wind);
        } else if (command.equals("311007")) {
            name = context.getString(R.string.air_hight_wind);
        } else if (command.equals("311008")) {
            name = context.getString(R.string.air_auto);
        } else if (command.equals("311009")) {
            name = context.getString(R.string.air_auto_wind);
        } else if (command.equals("311010")) {
            name = context.getString(R.string.air_stop_wind);
        } else if (command.equals("311011")) {
            name = context.getString(R.string.ir_poweron);
        } else if (command.equals("311012")) {
            name = context.getString(R.string.air_auto);
        } else if (command.substring(0, 3).equals("311")) {
            name = command.substring(4) + context.getString(R.string.air_du);
        }

        return name;
    }

    /**
     * Exact-match table for 310200 to 310247; unmatched codes return null. 310248 and 310249 are
     * caught in getCommandName and never get here. Several entries reuse the TV or generic
     * strings, such as tv_daiji, tv_exit, back and confirm.
     */
    private static String getStbCommandName(Context context, String command) {
        String name = null;
        if (command.equals("310200")) {
            name = context.getString(R.string.stb_c0);
        } else if (command.equals("310201")) {
            name = context.getString(R.string.stb_c1);
        } else if (command.equals("310202")) {
            name = context.getString(R.string.stb_c2);
        } else if (command.equals("310203")) {
            name = context.getString(R.string.stb_c3);
        } else if (command.equals("310204")) {
            name = context.getString(R.string.stb_c4);
        } else if (command.equals("310205")) {
            name = context.getString(R.string.stb_c5);
        } else if (command.equals("310206")) {
            name = context.getString(R.string.stb_c6);
        } else if (command.equals("310207")) {
            name = context.getString(R.string.stb_c7);
        } else if (command.equals("310208")) {
            name = context.getString(R.string.stb_c8);
        } else if (command.equals("310209")) {
            name = context.getString(R.string.stb_c9);
        } else if (command.equals("310210")) {
            name = context.getString(R.string.stb_power);
        } else if (command.equals("310211")) {
            name = context.getString(R.string.tv_daiji);
        } else if (command.equals("310212")) {
            name = context.getString(R.string.ir_silence);
        } else if (command.equals("310213")) {
            name = context.getString(R.string.ir_voice_add);
        } else if (command.equals("310214")) {
            name = context.getString(R.string.ir_voice_reduce);
        } else if (command.equals("310215")) {
            name = context.getString(R.string.ir_ch_add);
        } else if (command.equals("310216")) {
            name = context.getString(R.string.ir_ch_reduce);
        } else if (command.equals("310217")) {
            name = context.getString(R.string.back);
        } else if (command.equals("310218")) {
            name = context.getString(R.string.ir_18);
        } else if (command.equals("310219")) {
            name = context.getString(R.string.ir_menu);
        } else if (command.equals("310220")) {
            name = context.getString(R.string.ir_up);
        } else if (command.equals("310221")) {
            name = context.getString(R.string.ir_down);
        } else if (command.equals("310222")) {
            name = context.getString(R.string.ir_left);
        } else if (command.equals("310223")) {
            name = context.getString(R.string.ir_right);
        } else if (command.equals("310224")) {
            name = context.getString(R.string.confirm);
        } else if (command.equals("310225")) {
            name = context.getString(R.string.tv_exit);
        } else if (command.equals("310226")) {
            name = context.getString(R.string.stb_yuyue);
        } else if (command.equals("310227")) {
            name = context.getString(R.string.ir_set);
        } else if (command.equals("310228")) {
            name = context.getString(R.string.stb_like);
        } else if (command.equals("310229")) {
            name = context.getString(R.string.tv_shengdao);
        } else if (command.equals("310230")) {
            name = context.getString(R.string.stb_tv_av);
        } else if (command.equals("310231")) {
            name = context.getString(R.string.stb_new);
        } else if (command.equals("310232")) {
            name = context.getString(R.string.stb_tv);
        } else if (command.equals("310233")) {
            name = context.getString(R.string.stb_buy);
        } else if (command.equals("310234")) {
            name = context.getString(R.string.stb_dianbuo);
        } else if (command.equals("310235")) {
            name = context.getString(R.string.stb_guangbuo);
        } else if (command.equals("310236")) {
            name = context.getString(R.string.stb_previous);
        } else if (command.equals("310237")) {
            name = context.getString(R.string.stb_next);
        } else if (command.equals("310238")) {
            name = context.getString(R.string.stb_kuaitui);
        } else if (command.equals("310239")) {
            name = context.getString(R.string.stb_pause);
        } else if (command.equals("310240")) {
            name = context.getString(R.string.stb_kuaijin);
        } else if (command.equals("310241")) {
            name = context.getString(R.string.stb_index);
        } else if (command.equals("310242")) {
            name = context.getString(R.string.stb_custom1);
        } else if (command.equals("310243")) {
            name = context.getString(R.string.stb_custom2);
        } else if (command.equals("310244")) {
            name = context.getString(R.string.stb_custom3);
        } else if (command.equals("310245")) {
            name = context.getString(R.string.stb_custom4);
        } else if (command.equals("310246")) {
            name = context.getString(R.string.stb_play);
        } else if (command.equals("310247")) {
            name = context.getString(R.string.subtitle);
        }

        return name;
    }

    /**
     * Exact-match table for 340000 to 340009; any other code returns null.
     */
    private static String getSoundCommandName(Context context, String command) {
        String name = null;

        if (command.equals("340000")) {
            name = context.getString(R.string.ir_silence);
        } else if (command.equals("340001")) {
            name = context.getString(R.string.stb_power);
        } else if (command.equals("340002")) {
            name = context.getString(R.string.ir_voice_add);
        } else if (command.equals("340003")) {
            name = context.getString(R.string.ir_voice_reduce);
        } else if (command.equals("340004")) {
            name = context.getString(R.string.sound_previous);
        } else if (command.equals("340005")) {
            name = context.getString(R.string.sound_play_pause);
        } else if (command.equals("340006")) {
            name = context.getString(R.string.sound_next);
        } else if (command.equals("340007")) {
            name = context.getString(R.string.sound_sj);
        } else if (command.equals("340008")) {
            name = context.getString(R.string.sound_xh);
        } else if (command.equals("340009")) {
            name = context.getString(R.string.sound_dq_xh);
        }

        return name;
    }

    /**
     * Exact-match table for 330100 to 330145, plus 330148; unmatched codes return null. 330146 and
     * 330147 are caught in getCommandName, so the gap in this range is never looked up. Unlike the
     * TV table, most entries use the stb_* strings rather than the ir_* ones.
     */
    private static String getDvdCommandName(Context context, String command) {
        String name = null;
        if (command.equals("330100")) {
            name = context.getString(R.string.stb_c0);
        } else if (command.equals("330101")) {
            name = context.getString(R.string.stb_c1);
        } else if (command.equals("330102")) {
            name = context.getString(R.string.stb_c2);
        } else if (command.equals("330103")) {
            name = context.getString(R.string.stb_c3);
        } else if (command.equals("330104")) {
            name = context.getString(R.string.stb_c4);
        } else if (command.equals("330105")) {
            name = context.getString(R.string.stb_c5);
        } else if (command.equals("330106")) {
            name = context.getString(R.string.stb_c6);
        } else if (command.equals("330107")) {
            name = context.getString(R.string.stb_c7);
        } else if (command.equals("330108")) {
            name = context.getString(R.string.stb_c8);
        } else if (command.equals("330109")) {
            name = context.getString(R.string.stb_c9);
        } else if (command.equals("330110")) {
            name = context.getString(R.string.dvd_inout);
        } else if (command.equals("330111")) {
            name = context.getString(R.string.stb_power);
        } else if (command.equals("330112")) {
            name = context.getString(R.string.stb_silence);
        } else if (command.equals("330113")) {
            name = context.getString(R.string.stb_voice_add);
        } else if (command.equals("330114")) {
            name = context.getString(R.string.stb_voice_reduce);
        } else if (command.equals("330115")) {
            name = context.getString(R.string.stb_ch_add);
        } else if (command.equals("330116")) {
            name = context.getString(R.string.stb_ch_reduce);
        } else if (command.equals("330117")) {
            name = context.getString(R.string.stb_back);
        } else if (command.equals("330118")) {
            name = context.getString(R.string.stb_18);
        } else if (command.equals("330119")) {
            name = context.getString(R.string.stb_menu);
        } else if (command.equals("330120")) {
            name = context.getString(R.string.stb_up);
        } else if (command.equals("330121")) {
            name = context.getString(R.string.stb_down);
        } else if (command.equals("330122")) {
            name = context.getString(R.string.stb_left);
        } else if (command.equals("330123")) {
            name = context.getString(R.string.stb_right);
        } else if (command.equals("330124")) {
            name = context.getString(R.string.stb_confirm);
        } else if (command.equals("330125")) {
            name = context.getString(R.string.stb_exit);
        } else if (command.equals("330126")) {
            name = context.getString(R.string.stb_tv_av);
        } else if (command.equals("330127")) {
            name = context.getString(R.string.stb_config);
        } else if (command.equals("330128")) {
            name = context.getString(R.string.stb_like);
        } else if (command.equals("330129")) {
            name = context.getString(R.string.stb_channel);
        } else if (command.equals("330130")) {
            name = context.getString(R.string.dvd_subtitle);
        } else if (command.equals("330131")) {
            name = context.getString(R.string.stb_standby);
        } else if (command.equals("330132")) {
            name = context.getString(R.string.dvd_language);
        } else if (command.equals("330133")) {
            name = context.getString(R.string.dvd_game);
        } else if (command.equals("330134")) {
            name = context.getString(R.string.dvd_clear);
        } else if (command.equals("330135")) {
            name = context.getString(R.string.dvd_search);
        } else if (command.equals("330136")) {
            name = context.getString(R.string.stb_pause);
        } else if (command.equals("330137")) {
            name = context.getString(R.string.stb_play);
        } else if (command.equals("330138")) {
            name = context.getString(R.string.stb_mantui);
        } else if (command.equals("330139")) {
            name = context.getString(R.string.stb_manjin);
        } else if (command.equals("330140")) {
            name = context.getString(R.string.stb_kuaitui);
        } else if (command.equals("330141")) {
            name = context.getString(R.string.stb_kuaijin);
        } else if (command.equals("330142")) {
            name = context.getString(R.string.stb_custom1);
        } else if (command.equals("330143")) {
            name = context.getString(R.string.stb_custom2);
        } else if (command.equals("330144")) {
            name = context.getString(R.string.stb_custom3);
        } else if (command.equals("330145")) {
            name = context.getString(R.string.stb_custom4);
        } else if (command.equals("330148")) {
            name = context.getString(R.string.repeat);
        }
        return name;
    }

    /**
     * Exact-match table for 350000 to 350006; any other code returns null.
     */
    private static String getAppleTvCommandName(Context context, String command) {
        String name = null;
        if (command.equals("350000")) {
            name = context.getString(R.string.ir_up);
        } else if (command.equals("350001")) {
            name = context.getString(R.string.ir_down);
        } else if (command.equals("350002")) {
            name = context.getString(R.string.ir_left);
        } else if (command.equals("350003")) {
            name = context.getString(R.string.ir_right);
        } else if (command.equals("350004")) {
            name = context.getString(R.string.confirm);
        } else if (command.equals("350005")) {
            name = context.getString(R.string.ir_menu);
        } else if (command.equals("350006")) {
            name = context.getString(R.string.sound_play_pause);
        }
        return name;
    }

    /**
     * Exact-match table for 360000 to 360008; any other code returns null.
     */
    private static String getMiRemoteCommandName(Context context, String command) {
        String name = null;
        if (command.equals("360000")) {
            name = context.getString(R.string.ir_up);
        } else if (command.equals("360001")) {
            name = context.getString(R.string.ir_down);
        } else if (command.equals("360002")) {
            name = context.getString(R.string.ir_left);
        } else if (command.equals("360003")) {
            name = context.getString(R.string.ir_right);
        } else if (command.equals("360004")) {
            name = context.getString(R.string.confirm);
        } else if (command.equals("360005")) {
            name = context.getString(R.string.stb_index);
        } else if (command.equals("360006")) {
            name = context.getString(R.string.ir_menu);
        } else if (command.equals("360007")) {
            name = context.getString(R.string.back);
        } else if (command.equals("360008")) {
            name = context.getString(R.string.power);
        }
        return name;
    }

    /**
     * 根据指令获取红外设备的类型
     */
    public static int getDeviceTypeByCommand(String command) {
        // The five three-character prefixes are checked first. Only after all of them miss are the
        // four-character heads 3101 and 3102 tried, and these split the 310 range between types 6
        // and 18. The length test, more than 3 characters, also keeps substring(0, 4) in range.
        // Null, codes of three characters or fewer, and unknown prefixes return 0. Example: 310215
        // has no three-character match, and its head 3102 gives 18.
        int deviceType = 0;
        if (command != null && command.length() > 3) {
            String head = command.substring(0, 3);
            if (head.equals("311")) {
                deviceType = 5;
            } else if (head.equals("330")) {
                deviceType = 19;
            } else if (head.equals("340")) {
                deviceType = 17;
            } else if (head.equals("360")) {
                deviceType = 20;
            } else if (head.equals("350")) {
                deviceType = 21;
            } else {
                head = command.substring(0, 4);
                if (head.equals("3101")) {
                    deviceType = 6;
                } else if (head.equals("3102")) {
                    deviceType = 18;
                }
            }
        }
        return deviceType;

    }


    /**
     * 拼接气温指令
     */
    public static String getTempCommand(int temp) {
        // Appends the decimal temperature to 3110: 26 gives 311026, which getCommandName sends to
        // getAirCommandName and shows as 26 plus air_du. Single-digit values give a five-character
        // code, which takes the CustomInfraredDao branch instead. Values 10 to 12 produce the
        // fixed codes 311010 to 311012.
        return "3110" + temp;
    }

    /**
     * 根据指令查询背景图片id
     */
    public static int getBgByCommand(String cmd) {
        int bg = 0;
        String commandName = "";
        commandName.equals(cmd);
        return bg;
    }

    /**
     * 解析新指令
     *
     * @param context
     * @param command 7位指令：第1位开关状态，第2位模式，第3位风速，第4位风向，第5-6位温度
     * @return 开关、模式、风速、风向、温度五项名称，指令无效时为null
     */
    public static String[] parseNewAirCommand(Context context, String command) {
        // Null is returned only for null or non-seven-character input; otherwise a five-entry
        // array is always built. Each field is parsed with Integer.valueOf, which throws on a
        // non-digit character.
        String[] data = null;

        if (command != null && command.length() == 7) {
            // The on/off field is the digit at index 1; the character at index 0 is not read
            // anywhere in this method. Digits 0, 1 and 2 select a label, and any other digit
            // leaves onOff null.
            int on_off = Integer.valueOf(command.substring(1, 2));
            String onOff = null;
            switch (on_off) {
                case 0:
                    onOff = context.getString(R.string.air_onoff_oned);
                    break;

                case 1:
                    onOff = context.getString(R.string.air_onoff_off);
                    break;

                case 2:
                    onOff = context.getString(R.string.air_onoff_on);
                    break;
            }

            // Digit at index 2: values 0 to 4 pick a label, and any other digit leaves modeStr
            // null.
            int mode = Integer.valueOf(command.substring(2, 3));
            String modeStr = null;
            switch (mode) {
                case 0:
                    modeStr = context.getString(R.string.air_auto);
                    break;

                case 1:
                    modeStr = context.getString(R.string.air_cool);
                    break;

                case 2:
                    modeStr = context.getString(R.string.air_dry);
                    break;

                case 3:
                    modeStr = context.getString(R.string.air_wind);
                    break;

                case 4:
                    modeStr = context.getString(R.string.air_hot);
                    break;
            }

            // Digit at index 3: values 0 to 3 pick a label, and any other digit leaves
            // windValueStr null. 0 reuses the same air_auto string as mode 0.
            int windValue = Integer.valueOf(command.substring(3, 4));
            String windValueStr = null;
            switch (windValue) {
                case 0:
                    windValueStr = context.getString(R.string.air_auto);
                    break;

                case 1:
                    windValueStr = context.getString(R.string.air_low_wind);
                    break;

                case 2:
                    windValueStr = context.getString(R.string.air_middle_wind);
                    break;

                case 3:
                    windValueStr = context.getString(R.string.air_hight_wind);
                    break;
            }

            // Digit at index 4: only 0 and 1 pick a label, and any other digit leaves
            // windDirectionStr null.
            int windDirection = Integer.valueOf(command.substring(4, 5));
            String windDirectionStr = null;
            switch (windDirection) {
                case 0:
                    windDirectionStr = context.getString(R.string.air_auto_wind);
                    break;

                case 1:
                    windDirectionStr = context.getString(R.string.air_stop_wind);
                    break;
            }

            // The last two characters are kept as text without parsing, so "26" stays "26".
            String temp = command.substring(5);

            data = new String[5];
            data[0] = onOff;

            // On/off value 1 blanks entries 1 to 4 with empty strings instead of labels, so only
            // data[0] carries text. Example: 0210126 gives the air_onoff_on, air_cool, air_auto
            // and air_stop_wind strings, then 26 plus air_du.
            if (on_off == 1) {
                for (int i = 1; i < 5; i++) {
                    data[i] = "";
                }
            } else {
                data[1] = modeStr;
                data[2] = windValueStr;
                data[3] = windDirectionStr;
                // Builds the same number-plus-air_du form that getAirCommandName gives for 311
                // temperature codes.
                data[4] = temp + context.getString(R.string.air_du);
            }
        }
        return data;
    }

    /**
     * Maps a TV code to its key number. It is the exact inverse of tvKeynum2Command over the same
     * 27 pairs. Null, empty or unlisted codes, such as 310111 or 310125, return -1.
     */
    public static int command2TvKeynum(String command) {
        int n = -1;
        if (command == null || command.length() == 0) {
            return n;
        }

        if ("310110".equals(command)) {
            n = 0;
        } else if ("310117".equals(command)) {
            n = 1;
        } else if ("310131".equals(command)) {
            n = 4;
        } else if ("310101".equals(command)) {
            n = 5;
        } else if ("310102".equals(command)) {
            n = 6;
        } else if ("310103".equals(command)) {
            n = 7;
        } else if ("310104".equals(command)) {
            n = 8;
        } else if ("310105".equals(command)) {
            n = 9;
        } else if ("310106".equals(command)) {
            n = 10;
        } else if ("310107".equals(command)) {
            n = 11;
        } else if ("310108".equals(command)) {
            n = 12;
        } else if ("310109".equals(command)) {
            n = 13;
        } else if ("310118".equals(command)) {
            n = 14;
        } else if ("310100".equals(command)) {
            n = 15;
        } else if ("310129".equals(command)) {
            n = 24;
        } else if ("310120".equals(command)) {
            n = 25;
        } else if ("310121".equals(command)) {
            n = 26;
        } else if ("310122".equals(command)) {
            n = 27;
        } else if ("310123".equals(command)) {
            n = 28;
        } else if ("310119".equals(command)) {
            n = 29;
        } else if ("310126".equals(command)) {
            n = 31;
        } else if ("310124".equals(command)) {
            n = 32;
        } else if ("310113".equals(command)) {
            n = 33;
        } else if ("310114".equals(command)) {
            n = 34;
        } else if ("310115".equals(command)) {
            n = 35;
        } else if ("310116".equals(command)) {
            n = 36;
        } else if ("310112".equals(command)) {
            n = 37;
        }
        return n;
    }

    public static String tvKeynum2Command(int keynum) {
        String s = null;
        // Numbers outside 0 to 37 return null early. Within that range, 2, 3, 16 to 23 and 30 fall
        // to default and also return null. Example: 15 gives 310100, which command2TvKeynum maps
        // back to 15.
        if (keynum < 0 || keynum > 37) {
            return s;
        }

        switch (keynum) {
        case 0:
            s = "310110";
            break;
        case 1:
            s = "310117";
            break;
        case 4:
            s = "310131";
            break;
        case 5:
            s = "310101";
            break;
        case 6:
            s = "310102";
            break;
        case 7:
            s = "310103";
            break;
        case 8:
            s = "310104";
            break;
        case 9:
            s = "310105";
            break;
        case 10:
            s = "310106";
            break;
        case 11:
            s = "310107";
            break;
        case 12:
            s = "310108";
            break;
        case 13:
            s = "310109";
            break;
        case 14:
            s = "310118";
            break;
        case 15:
            s = "310100";
            break;
        case 24:
            s = "310129";
            break;
        case 25:
            s = "310120";
            break;
        case 26:
            s = "310121";
            break;
        case 27:
            s = "310122";
            break;
        case 28:
            s = "310123";
            break;
        case 29:
            s = "310119";
            break;
        case 31:
            s = "310126";
            break;
        case 32:
            s = "310124";
            break;
        case 33:
            s = "310113";
            break;
        case 34:
            s = "310114";
            break;
        case 35:
            s = "310115";
            break;
        case 36:
            s = "310116";
            break;
        case 37:
            s = "310112";
            break;
        default:
            break;
        }
        return s;
    }

    /**
     * Returns the code for button index `button` of a device type. Types 19, 6 and 18 are the
     * values getDeviceTypeByCommand returns for the 330, 3101 and 3102 prefixes, so each code maps
     * back to its own type. A negative button, a button past the last case (1, 2 and 1
     * respectively), or any other type returns null.
     */
    public static String compatCommand(int deviceType, int button) {
        String command = null;
        if (button < 0) {
            return command;
        }

        switch (deviceType) {
        case 19:
            switch (button) {
            case 0:
                command = "330146";
                break;
            case 1:
                command = "330147";
                break;
            }
            break;
        case 6:
            switch (button) {
            case 0:
                command = "310132";
                break;
            case 1:
                command = "310133";
                break;
            case 2:
                command = "310134";
                break;
            }
            break;
        case 18:
            switch (button) {
            case 0:
                command = "310248";
                break;
            case 1:
                command = "310249";
                break;
            }
            break;
        }
        return command;
    }

    public static String getCustomCommand() {
        // Uses seconds since the epoch, not milliseconds, so two calls within the same second
        // return the same code.
        long n = System.currentTimeMillis() / 1000;
        String date = String.valueOf(n);
        // Drops the first two digits. A 10-digit seconds value gives an 8-character code, a length
        // that getCommandName routes to CustomInfraredDao.
        String command = date.substring(2);
        return command;
    }
}
