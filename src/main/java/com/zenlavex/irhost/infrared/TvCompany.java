/*
 * Maps the entries of the tv_companys string array resource to lists of code tokens, and maps a
 * code back to entries. getTvCompanys loads the array from a Context. The array's index order is
 * the position number that getModelStrByCompanyPosition switches on to pick a space-separated
 * string of codes. getModelsByCompanyPosition splits that string into a list for one position.
 * getTvCompanysByModel runs the lookup for every index of the array and collects the entries whose
 * string contains the given code, and no state is kept between calls.
 */
package com.zenlavex.irhost.infrared;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and caches nothing, so every call reads the resources or the switch
 * table afresh.
 */
public class TvCompany {

    /**
     * Returns the array whose index order defines the position numbers used by the other methods;
     * a null context yields null rather than an empty array, so callers must check before reading
     * its length.
     */
    public static String[] getTvCompanys(Context context) {
        String[] tvCompany = null;
        if (context != null) {
            // The resource is read anew on each call, and its order must stay aligned with the
            // case numbers in getModelStrByCompanyPosition, because the methods below treat an
            // array index as a case number.
            tvCompany = context.getResources().getStringArray(com.zenlavex.smartcontrol.R.array.tv_companys);
        }
        return tvCompany;
    }

    /**
     * Returns the codes for one position as separate strings, or null when the position has no
     * case, for example -1 or 170. Example: position 13 gives a one-element list holding "013",
     * and position 12 gives eight entries starting with "000" and "243".
     */
    public static List<String> getModelsByCompanyPosition(int position) {
        List<String> modelList = null;
        String modelStr = getModelStrByCompanyPosition(position);
        // A null string means an unknown position, and the list then stays null, so callers must
        // tell null apart from a list.
        if (modelStr != null) {
            modelList = new ArrayList<String>();
            try {
                // Splits on a single space, so the strings must use exactly one space between
                // codes. An empty string, as at positions 17, 73, 97, 118, 142, 148, 153, 155, 158
                // and 160, splits into one empty element, so the returned list then holds a single
                // "" rather than being empty.
                String[] models = modelStr.split(" ");
                if (models != null && models.length > 0) {
                    for (String temp : models) {
                        // Codes are added in the order they appear in the string, so list order
                        // follows the switch table; for example, position 9 starts with "253".
                        modelList.add(temp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null for an unknown position; otherwise a list built on this call that the caller may
        // change without affecting later lookups.
        return modelList;
    }

    /**
     * Lookup table from a position, matching an index of the tv_companys array, to a
     * space-separated string of codes. Positions 0 to 169 each have a case, and any other value
     * matches none and returns null. Several positions share strings, and the same code can appear
     * under many positions, which is what lets getTvCompanysByModel report more than one entry for
     * a code.
     */
    private static String getModelStrByCompanyPosition(int position) {
        String modelStr = null;
        // Each case assigns its string and breaks, so no case runs into the next one.
        switch (position) {
            case 0://isotc
                // The zero padding keeps tokens three characters wide; getTvCompanysByModel
                // searches these strings by substring, so a searched code must use the same
                // padding to line up with a whole token.
                modelStr = "002 010 011 012 013 017 020 025 026 027 034 055 070 071 093 108 109 110 111 112 113 123 125 130 132 140 166 167 168 169 170 171 173 193 194 195 208";
                break;
            case 1://三星
                modelStr = "004 010 014 027 030 032 035 038 040 052 056 062 072 075 078 083 084 090 095 096 105 126 134 142 143 144 145 146 147 149 154 174 175 176 187 188 189 201 210 215 218 224";
                break;
            case 2://索尼
                modelStr = "000 002 004 010 014 016 019 023 024 029 031 047 057 087 091 092 097 098 099 104 106 118 119 120 121 122 124 129 131 133 150 157 158 159 160 161 162 163 164 165 177 178 179 180 190 191 192 202 203 207 216 217 219 221 225 227";
                break;
            case 3://海信
                modelStr = "010 013 016 029 031 063 066 073 074 079 086 088 089 107 127 138 139 141 181 182 183 184 185 186 199 200 205 206 211 212 213 228 229";
                break;
            case 4://夏普
                modelStr = "000 002 004 006 009 016 045 047 048 052 062 063 249 266 273 281 288 292 301 304 305 306 342 343 344 345 346 347 353 354 369";
                break;
            case 5: // LG
                modelStr = "000 011 012 014 023 024 025 028 033 043 044 053 058 059 060 061 064 065 067 068 076 077 080 081 082 085 100 101 102 103 115 117 128 151 152 153 155 156 172 196 197 198 204 222 223";
                break;
            case 6://松下
                // Codes 058 to 061 also appear under position 5, so a search for any of them
                // returns both positions.
                modelStr = "058 059 060 061 249 267 300 327 340 356 358 362 391 393 394 398 401";
                break;
            case 7://飞利浦
                modelStr = "000 002 004 006 010 011 012 013 014 016 028 032 039 044 053 064 248 256 302 348 352";
                break;
            case 8://东芝
                modelStr = "000 002 004 006 007 008 009 011 013 015 016 017 019 020 026 034 036 057 220 241 244 246 272 277 289 370 396 404 408";
                break;
            case 9://TCL
                modelStr = "253 259 275 293 312 321 322 323 332 366 382 397";
                break;
            case 10://乐华
                modelStr = "033 036 220 252 269 276 392 399";
                break;
            case 11://创维
                modelStr = "012 025 028 033 048 251 303 331 357 402";
                break;
            case 12://王牌
                modelStr = "000 243 245 273 326 328 329 355";
                break;
            case 13://海尔
                // A single code with no spaces still yields a one-element list, here holding
                // "013".
                modelStr = "013";
                break;
            case 14://长虹
                modelStr = "002 004 009 012 026 028 033 048 055 234 244 278 279 280 333 339";
                break;
            case 15://奥运
                modelStr = "006 007 008 015 039 248 324 325 334 360 361 400";
                break;
            case 16://厦华
                modelStr = "000 002 006 007 008 012 013 030 036 039 042 051 069 114 209 230";
                break;
            case 17:////熊猫
                // An empty string is still non-null, so this position counts as known.
                // getModelsByCompanyPosition returns a list with one empty element for it, and
                // getTvCompanysByModel never matches it for a non-empty code.
                modelStr = "";
                break;
            case 18://华录
                modelStr = "006 007 008 045 054 226 231 232 233";
                break;
            case 19:////康佳
                modelStr = "002 004 009 012 028 033 258 308 309 310 330 336 337 338 395";
                break;
            case 20:////冠捷
                modelStr = "000 002 004 006 009 268";
                break;
            case 21:////西湖
                modelStr = "002 004 006 007 008 015 043 045 241 250 294 295 296 297";
                break;
            case 22:////大信
                modelStr = "046 235 236 260";
                break;
            case 23:////新科
                modelStr = "000 002 004 006 007 008 009 012 013 015 026 034 035 036 039 046 048 051 065 067 069 234 235 236 284 291 335 389";
                break;
            case 24:////宝花
                modelStr = "000 002 009 012 016 023 024 025 028 043 241 251 266 274 365";
                break;
            case 25:////西欧
                modelStr = "000 006 007 008 015 066 248 290 307 386";
                break;
            case 26:////康利达
                modelStr = "000 002 004 009 019 040";
                break;
            case 27:////TPV
                modelStr = "002 004 006 007 008 009 015 026 028 033 044 047 256 277";
                break;
            case 28:////鸿日通
                modelStr = "032 038 220 242";
                break;
            case 29:////飞跃
                modelStr = "000 002 004 009";
                break;
            case 30:////奥视达
                modelStr = "006 007 008 015";
                break;
            case 31:////奇美
                modelStr = "000 026 034 035 046 048 234 235 236";
                break;
            case 32:////高登
                modelStr = "000";
                break;
            case 33:////曙光
                modelStr = "002 004 009";
                break;
            case 34:////欧视达
                modelStr = "000";
                break;
            case 35:////中源通
                modelStr = "006 007 008 015 016";
                break;
            case 36:////福日
                modelStr = "000 002 004 006 007 008 009 015 026 034 035 038 046 048 220 234 235 236";
                break;
            case 37:////中亿丰
                modelStr = "000";
                break;
            case 38:////歌美斯特
                modelStr = "002 004 006 009 023 024";
                break;
            case 39:////联合晶
                modelStr = "000 042 046";
                break;
            case 40:////松乐
                modelStr = "000 042";
                break;
            case 41:////嘉华
                modelStr = "014 043 341";
                break;
            case 42:////海润
                modelStr = "000 002 004 009 246";
                break;
            case 43:////凯歌
                modelStr = "000";
                break;
            case 44:////ViewSonic
                modelStr = "000";
                break;
            case 45:////基宏
                modelStr = "000";
                break;
            case 46:////CIBN
                modelStr = "000";
                break;
            case 47:////RCA
                modelStr = "000 006 007 008 013 015 272 387";
                break;
            case 48:////海视
                modelStr = "000";
                break;
            case 49:////华联
                modelStr = "000 002 004 006 007 008 009 015 032";
                break;
            case 50:////安凯尔
                modelStr = "002 004 009 028";
                break;
            case 51:////日牌
                modelStr = "002 004 006 007 008 009 015";
                break;
            case 52:////夏华
                modelStr = "000 026 034 035 040 048 234";
                break;
            case 53:////菱星
                modelStr = "032 242";
                break;
            case 54:////无线王
                modelStr = "002 004 006 007 008 009 011 015 017 020 033";
                break;
            case 55:////恒基
                modelStr = "000 002 004 006 007 008 009 011 015 017 020 243 245";
                break;
            case 56:////千叶
                modelStr = "002 004 009";
                break;
            case 57:////宏图通
                modelStr = "002 004 006 007 008 009 015";
                break;
            case 58:////人牌
                modelStr = "011 017 020 274";
                break;
            case 59:////7UP
                modelStr = "036 220";
                break;
            case 60:////三美
                modelStr = "000 002 004 006 007 008 009 011 015 017 020";
                break;
            case 61:////真美
                modelStr = "000";
                break;
            case 62:////富星
                modelStr = "002 004 009 032";
                break;
            case 63:////斯汤加
                modelStr = "002 019 032 038 220 242 270 403";
                break;
            case 64:////梦麦得
                modelStr = "000 002 007 036 039 046 220 236";
                break;
            case 65:////CMK
                modelStr = "000 002 004 006 007 008 009 015";
                break;
            case 66:////WELLTECH
                modelStr = "000 002 016 026 034 048 068 234 235 236 241 367";
                break;
            case 67:////彩祥
                modelStr = "017 020 252";
                break;
            case 68:////二冶
                modelStr = "000 006 007 008 015 026 034 035 046 048 275";
                break;
            case 69:////龙象
                modelStr = "000 002 004 009 388";
                break;
            case 70:////奥视
                modelStr = "000 002 006 007 008 015 246 253";
                break;
            case 71:////隆顺昕
                modelStr = "000 002 004 009";
                break;
            case 72:////乐视
                modelStr = "002 004 009";
                break;
            case 73:////立麦德
                modelStr = "";
                break;
            case 74:////晶馨
                modelStr = "000 002 004 007 008 009 014 019 032 036 039 056 220 249 252 256 258 269 270 276 359 363";
                break;
            case 75:////金松
                modelStr = "002 004 006 007 008 009 011 015 017 020";
                break;
            case 76:////富丽尔
                modelStr = "006 007 008 015";
                break;
            case 77:////金电
                modelStr = "002 004 009";
                break;
            case 78:////绿城
                modelStr = "002 004 009 036 220";
                break;
            case 79:////福华
                modelStr = "006 007 008 015 033";
                break;
            case 80:////贝安
                modelStr = "000 002 004 009 011 019 028";
                break;
            case 81:////西蒙
                modelStr = "002 004 009";
                break;
            case 82:////红日
                modelStr = "000 002 004 006 007 008 009 011 015 017 020 038 042";
                break;
            case 83:////长城
                modelStr = "015 028 033";
                break;
            case 84:////上广电
                modelStr = "000 002 023 024";
                break;
            case 85:////瑞通
                modelStr = "000";
                break;
            case 86:////科尼达
                modelStr = "000";
                break;
            case 87:////永新视博
                modelStr = "000 006 007 008 015 243 245";
                break;
            case 88:////厦新
                modelStr = "002 004 009";
                break;
            case 89:////华巨
                modelStr = "000 026 035 046 048 234 235 250";
                break;
            case 90:////创科
                modelStr = "243 245";
                break;
            case 91:////永多
                modelStr = "002 004 009";
                break;
            case 92:////希凌
                modelStr = "000";
                break;
            case 93:////美多源
                modelStr = "000 032";
                break;
            case 94:////福视通
                modelStr = "006 007 008 011 015 017 020";
                break;
            case 95:////乾丰
                modelStr = "000 002 004 009";
                break;
            case 96:////高华
                modelStr = "012";
                break;
            case 97:////金通宝
                modelStr = "";
                break;
            case 98:////远程
                modelStr = "002 004 009";
                break;
            case 99:////维庭
                modelStr = "000";
                break;
            case 100:////现代
                modelStr = "011 017 019 020";
                break;
            case 101:////日塔
                modelStr = "000 006 007 008 015";
                break;
            case 102:////君指尖
                modelStr = "000";
                break;
            case 103:////海华
                modelStr = "000 006 007 008 015";
                break;
            case 104:////耐克
                modelStr = "011 017 020";
                break;
            case 105:////西卡
                modelStr = "000 046";
                break;
            case 106:////金诚
                modelStr = "002 004 009";
                break;
            case 107:////金帝
                modelStr = "006 007 008 015 038 048 253";
                break;
            case 108:////北欧
                modelStr = "000 028";
                break;
            case 109:////雅鑫
                modelStr = "002 004 009 311";
                break;
            case 110:////博视达
                modelStr = "244";
                break;
            case 111:////金科立德
                modelStr = "000 006 007 008 015";
                break;
            case 112:////凯华
                modelStr = "000";
                break;
            case 113:////华宝
                modelStr = "000 002 004 009 011 017 020";
                break;
            case 114:////英科
                modelStr = "002 004 009";
                break;
            case 115:////朗天
                modelStr = "042";
                break;
            case 116:////新得丽
                modelStr = "054 244";
                break;
            case 117:////飞歌
                modelStr = "044";
                break;
            case 118:////伟视达
                modelStr = "";
                break;
            case 119:////威视康
                modelStr = "299 390";
                break;
            case 120:////松华
                modelStr = "046 235 236";
                break;
            case 121:////凯西亚
                modelStr = "006 007 008 015";
                break;
            case 122:////美的
                modelStr = "006 007 008 015 017 045 054";
                break;
            case 123:////索贝克
                modelStr = "000 011 017 020";
                break;
            case 124:////尚赛电子
                modelStr = "011 017 020";
                break;
            case 125:////奇德
                modelStr = "032 038 220 242";
                break;
            case 126:////创佳
                modelStr = "000 002 004 009 026 246";
                break;
            case 127:////淮海
                modelStr = "002 004 009";
                break;
            case 128:////68K
                modelStr = "268";
                break;
            case 129:////金玉美
                modelStr = "000";
                break;
            case 130:////东光
                modelStr = "002 004 009";
                break;
            case 131:////神电
                modelStr = "000 002 004 009 026 034 035 046 048 234 235 236";
                break;
            case 132:////路顺
                modelStr = "251";
                break;
            case 133:////维克杰
                modelStr = "011 017 020";
                break;
            case 134:////俞华君
                modelStr = "263";
                break;
            case 135:////凯歌
                // Same string as position 167, so a search for "255" lists both positions, and
                // position 169 as well.
                modelStr = "255";
                break;
            case 136:////乔代
                modelStr = "264";
                break;
            case 137:////三角牌
                modelStr = "283";
                break;
            case 138:////辉泰
                modelStr = "247";
                break;
            case 139:////东信通
                modelStr = "247 364 368";
                break;
            case 140:////捷星
                modelStr = "285";
                break;
            case 141:////华林
                modelStr = "247 262 385";
                break;
            case 142:////美高
                modelStr = "";
                break;
            case 143:////文昊
                modelStr = "287";
                break;
            case 144:////浩华
                modelStr = "261 271";
                break;
            case 145:////三维电器（中国）
                modelStr = "016 019";
                break;
            case 146:////三维电器（中国）
                // Identical to position 145, so both indexes resolve to the same codes and both
                // appear in a code search.
                modelStr = "016 019";
                break;
            case 147:////飞顺
                modelStr = "011 250";
                break;
            case 148:////维尔康
                modelStr = "";
                break;
            case 149:////顺创
                modelStr = "019 040";
                break;
            case 150:////金海
                modelStr = "043 241";
                break;
            case 151:////果美
                modelStr = "016";
                break;
            case 152:////梅兰龙
                modelStr = "019";
                break;
            case 153:////恒信电子
                modelStr = "";
                break;
            case 154:////龙丰
                modelStr = "257";
                break;
            case 155:////齐诺尔
                modelStr = "";
                break;
            case 156:////宝新电器
                modelStr = "019";
                break;
            case 157:////锋绘
                modelStr = "019";
                break;
            case 158:////庆龙
                modelStr = "";
                break;
            case 159:////三易
                modelStr = "016";
                break;
            case 160:////盐谷
                modelStr = "";
                break;
            case 161:////万声海电子
                modelStr = "019";
                break;
            case 162:////万堂
                modelStr = "019";
                break;
            case 163:////维视康
                modelStr = "040";
                break;
            case 164:////南国翼
                modelStr = "282";
                break;
            case 165:////永威欣
                modelStr = "000";
                break;
            case 166:////一汽马自达
                modelStr = "409";
                break;
            case 167:////凯歌
                modelStr = "255";
                break;
            case 168:////(旧/未知控制库)
                // Unlike the other entries this is a single token that is not zero-padded digits.
                // With no space it splits into a one-element list, and a code search matches it
                // only when the searched text occurs inside this token.
                modelStr = "TV_600";
                break;
            case 169:////通用
                // Position 169 is the highest case. Its broad list overlaps many other entries, so
                // codes such as "011" or "019" also match this position in getTvCompanysByModel.
                modelStr = "011 016 019 040 044 070 071 072 073 226 255 257 259 260 261 262 263 264 267 271 286 313 314 315 316 317 318 319 320 372 373 378 379 380 381";
                break;
        }
        // Stays null for any position outside 0 to 169.
        return modelStr;
    }

    /**
     * Reverse lookup: finds every position whose code string contains the given text and returns
     * entries of the form name|position. For example, a search for "409" includes the name at
     * index 166 followed by "|166". Returns null when the context is null or the code is null or
     * empty, and an empty list when nothing matches.
     */
    public static List<String> getTvCompanysByModel(Context context, String model) {
        List<String> companyList = null;
        // The length check keeps an empty code out, since indexOf("") returns 0 and would match
        // every position.
        if (context != null && model != null && model.length() > 0){
            companyList = new ArrayList<String>();
            // The array is reread here rather than taken from getTvCompanys. Its length sets how
            // many positions are scanned, so it must not exceed the 170 cases: an index without a
            // case gives null, and the indexOf call below would then throw a NullPointerException.
            String tvCompanys[] = context.getResources().getStringArray(com.zenlavex.smartcontrol.R.array.tv_companys);
            int companyLength = tvCompanys.length;
            for (int i = 0 ; i<companyLength; i++){
                // indexOf matches any substring, not whole tokens. For example, "01" is found in
                // position 0's string because it occurs inside "010", and "13" is found in
                // position 13's "013".
                int index = getModelStrByCompanyPosition(i).indexOf(model);
                if (index >= 0){
                    // The position is appended after a pipe so the caller can recover the index
                    // for getModelsByCompanyPosition. Entries are added in ascending index order.
                    companyList.add(tvCompanys[i]+"|"+i);
                }
            }
        }
        // Null only when the inputs were rejected; an empty list means the code appears in no
        // string.
        return companyList;
    }
}
