/*
 * Maps company positions to lists of three-digit model code strings, and maps codes back to
 * positions. A position is an index into the companys string array resource: getAirCompanys loads
 * that array, and getCompanyByModel pairs entry i with getModelsByCompanyPosition(i). The forward
 * lists are built from inclusive ranges by addModels, which pads each number to three digits.
 * getCompanybyModel is a separate hand-written reverse table over int codes, while
 * getCompanyByModel reverses by scanning the forward lists. A code can sit under several
 * positions, and each reverse lookup returns the first position it reaches in its own search
 * order.
 */
package com.zenlavex.irhost.infrared;

import android.content.Context;

import com.zenlavex.smartcontrol.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All members are static and the class keeps no state, so each call depends only on its arguments
 * and the resource array.
 */
public class AirCompany {
    
    
    /**
     * The index of each entry in the returned array is the position that
     * getModelsByCompanyPosition and getCompanyByModel use for that entry. When context is null
     * the method returns null instead of throwing.
     */
    public static String[] getAirCompanys(Context context){
        String[] airCompanyStrings = null;
        if(context != null){
            airCompanyStrings = context.getResources().getStringArray(R.array.companys);
        }
        return airCompanyStrings;
    }

    /**
     * Builds a new list for each call, appending padded codes in the order of this case's
     * addModels calls. Positions outside 0..144, negatives included, reach the default branch and
     * return an empty list, not null. Lists overlap across positions. For example, "190" comes
     * from positions 11, 12 and 13, and "044" from positions 2, 97 and 143.
     */
    public static List<String> getModelsByCompanyPosition(int position){
        List<String> models = new ArrayList<String>();
        switch (position) {
            case 0:
                // The literal "000" is added before the range, so the list is "000" followed by
                // "020" to "039", 21 entries in all.
                models.add("000");
                addModels(models, 20, 39);
                break;
            case 1:
                // Position 1 holds the lower codes "001" to "019", although position 0 holds
                // higher numbers.
                addModels(models, 1, 19);
                break;
            case 2:
                addModels(models, 40, 59);
                break;
            case 3:
                addModels(models, 60, 79);
                break;
            case 4:
                addModels(models, 80, 99);
                break;
            case 5:
                addModels(models, 100, 109);
                break;
            case 6:
                addModels(models, 110, 119);
                break;
            case 7:
                addModels(models, 120, 139);
                break;
            case 8:
                addModels(models, 140, 149);
                break;
            case 9:
                addModels(models, 150, 169);
                break;
            case 10:
                addModels(models, 170, 179);
                break;
            case 11:
                addModels(models, 180, 199);
                break;
            case 12:
                // Positions 12 and 13 each hold only "190", which also lies in position 11's
                // 180..199 range. A string lookup for "190" therefore stops at position 11.
                models.add("190");
                break;
            case 13:
                models.add("190");
                break;
            case 14:
                addModels(models, 200, 209);
                break;
            case 15:
                addModels(models, 210, 229);
                break;
            case 16:
                addModels(models, 230, 239);
                break;
            case 17:
                addModels(models, 240, 249);

                break;
            case 18:
                addModels(models, 250, 269);
                break;
            case 19:
                // 260..268 lies wholly inside position 18's 250..269, so every code in this list
                // is also listed under 18.
                addModels(models, 260, 268);
                break;
            case 20:
                addModels(models, 270, 279);
                break;
            case 21:
                models.add("280");
                break;
            case 22:
                models.add("281");
                break;
            case 23:
                models.add("282");
                break;
            case 24:
                models.add("283");
                break;
            case 25:
                models.add("284");
                break;
            case 26:
                models.add("285");
                break;
            case 27:
                models.add("287");
                break;
            case 28:
                models.add("288");
                break;
            case 29:
                models.add("289");
                break;
            case 30:
                models.add("291");
                break;
            case 31:
                addModels(models, 293, 295);
                break;
            case 32:
                addModels(models, 296, 299);
                break;
            case 33:
                models.add("300");
                break;
            case 34:
                addModels(models, 301, 302);
                break;
            case 35:
                // 299 is also the last code of position 32's 296..299 range.
                models.add("299");
                break;
            case 36:
                models.add("303");
                break;
            case 37:
                models.add("304");
                break;
            case 38:
                addModels(models, 305, 306);
                break;
            case 39:
                // Equal bounds add exactly one entry, here "307".
                addModels(models, 307, 307);
                break;
            case 40:
                addModels(models, 308, 309);
                break;
            case 41:
                addModels(models, 310, 310);
                break;
            case 42:
                addModels(models, 311, 311);
                break;
            case 43:
                addModels(models, 312, 323);
                break;
            case 44:
                addModels(models, 324, 324);
                break;
            case 45:
                addModels(models, 325, 328);
                break;
            case 46:
                addModels(models, 329, 330);
                break;
            case 47:
                addModels(models, 331, 331);
                break;
            case 48:
                addModels(models, 334, 335);
                break;
            case 49:
                addModels(models, 336, 336);
                break;
            case 50:
                // 337..343 overlaps position 51's 342..343, so "342" and "343" appear in both
                // lists.
                addModels(models, 337, 343);
                break;
            case 51:
                addModels(models, 342, 343);
                break;
            case 52:
                addModels(models, 344, 344);
                break;
            case 53:
                addModels(models, 345, 346);
                break;
            case 54:
                addModels(models, 348, 348);
                break;
            case 55:
                addModels(models, 353, 353);
                break;
            case 56:
                addModels(models, 354, 356);
                break;
            case 57:
                // The two single-code calls give "357" and then "360". "360" is also the only code
                // of position 59.
                addModels(models, 357, 357);
                addModels(models, 360, 360);
                break;
            case 58:
                addModels(models, 358, 358);
                break;
            case 59:
                addModels(models, 360, 360);
                break;
            case 60:
                addModels(models, 363, 365);
                break;
            case 61:
                addModels(models, 366, 367);
                break;
            case 62:
                addModels(models, 368, 369);
                break;
            case 63:
                // 368 and 369 also belong to position 62.
                addModels(models, 368, 370);
                break;
            case 64:
                addModels(models, 371, 383);
                break;
            case 65:
                // 383 is both the last code of position 64's 371..383 and the first code of this
                // range.
                addModels(models, 383, 385);
                break;
            case 66:
                addModels(models, 386, 387);
                break;
            case 67:
                addModels(models, 391, 392);
                break;
            case 68:
                addModels(models, 393, 393);
                break;
            case 69:
                addModels(models, 394, 394);
                break;
            case 70:
                addModels(models, 395, 397);
                break;
            case 71:
                addModels(models, 398, 399);
                break;
            case 72:
                addModels(models, 400, 400);
                break;
            case 73:
                addModels(models, 401, 402);
                break;
            case 74:
                addModels(models, 403, 409);
                break;
            case 75:
                addModels(models, 410, 411);
                break;
            case 76:
                addModels(models, 412, 412);
                break;
            case 77:
                addModels(models, 413, 413);
                break;
            case 78:
                addModels(models, 414, 414);
                break;
            case 79:
                addModels(models, 415, 415);
                break;
            case 80:
                addModels(models, 416, 418);
                break;
            case 81:
                addModels(models, 419, 419);
                break;
            case 82:
                addModels(models, 421, 422);
                break;
            case 83:
                addModels(models, 425, 428);
                break;
            case 84:
                addModels(models, 431, 433);
                break;
            case 85:
                // Two disjoint ranges give 434..443 followed by 553..576, 34 entries. The second
                // range also falls inside position 107's 551..599.
                addModels(models, 434, 443);
                addModels(models, 553, 576);
                break;
            case 86:
                addModels(models, 444, 444);
                break;
            case 87:
                addModels(models, 445, 446);
                break;
            case 88:
                addModels(models, 447, 447);
                break;
            case 89:
                addModels(models, 448, 449);
                break;
            case 90:
                addModels(models, 450, 452);
                break;
            case 91:
                addModels(models, 453, 453);
                break;
            case 92:
                addModels(models, 454, 456);
                break;
            case 93:
                addModels(models, 457, 460);
                break;
            case 94:
                addModels(models, 461, 461);
                break;
            case 95:
                addModels(models, 462, 463);
                break;
            case 96:
                addModels(models, 464, 466);
                break;
            case 97:
                // The list is "044" followed by 467..471, six entries. 470 and 471 are also listed
                // under positions 98 and 99.
                addModels(models, 44, 44);
                addModels(models, 467, 471);
                break;
            case 98:
                addModels(models, 470, 470);
                break;
            case 99:
                addModels(models, 471, 474);
                break;
            case 100:
                addModels(models, 475, 483);
                break;
            case 101:
                addModels(models, 484, 490);
                break;
            case 102:
                addModels(models, 493, 494);
                break;
            case 103:
                addModels(models, 495, 495);
                break;
            case 104:
                addModels(models, 497, 497);
                break;
            case 105:
                // Positions 105 and 106 build identical lists: 500..550 followed by "860", 52
                // entries.
                addModels(models, 500, 550);
                addModels(models, 860, 860);
                break;
            case 106:
                addModels(models, 500, 550);
                addModels(models, 860, 860);
                break;
            case 107:
                addModels(models, 551, 599);
                break;
            case 108:
                addModels(models, 600, 609);
                break;
            case 109:
                addModels(models, 610, 629);
                break;
            case 110:
                addModels(models, 630, 639);
                break;
            case 111:
                addModels(models, 640, 659);
                break;
            case 112:
                addModels(models, 660, 689);
                break;
            case 113:
                addModels(models, 690, 699);
                // 690..699 followed by 890..899 gives 20 codes in that order.
                addModels(models, 890, 899);
                break;
            case 114:
                addModels(models, 700, 719);
                break;
            case 115:
                addModels(models, 720, 739);
                break;
            case 116:
                addModels(models, 740, 759);
                break;
            case 117:
                addModels(models, 770, 774);
                break;
            case 118:
                addModels(models, 775, 779);
                break;
            case 119:
                addModels(models, 780, 780);
                break;
            case 120:
                // 780 is also the single code of position 119.
                addModels(models, 780, 789);
                break;
            case 121:
                addModels(models, 796, 797);
                break;
            case 122:
                // 797 is also the last code of position 121's 796..797.
                addModels(models, 797, 800);
                break;
            case 123:
                addModels(models, 801, 803);
                break;
            case 124:
                addModels(models, 810, 811);
                break;
            case 125:
                addModels(models, 817, 820);
                break;
            case 126:
                addModels(models, 821, 824);
                break;
            case 127:
                addModels(models, 825, 828);
                break;
            case 128:
                addModels(models, 829, 830);
                break;
            case 129:
                addModels(models, 835, 838);
                break;
            case 130:
                addModels(models, 850, 859);
                break;
            case 131:
                addModels(models, 989, 991);
                addModels(models, 998, 998);
                break;
            case 132:
                // The single-code calls collect scattered codes 501, 508, 509, 532, 673, 978 and
                // 979, seven entries. Several of these also lie in wider ranges, such as 500..550
                // of positions 105 and 106, and 660..689 of position 112.
                addModels(models, 501, 501);
                addModels(models, 508, 508);
                addModels(models, 509, 509);
                addModels(models, 532, 532);
                addModels(models, 673, 673);
                addModels(models, 978, 979);
                break;
            case 133:
                addModels(models, 982, 982);
                break;
            case 134:
                // The list holds only 630, which is also the first code of position 110's
                // 630..639.
                addModels(models, 630, 630);
                break;
            case 135:
                addModels(models, 993, 993);
                break;
            case 136:
                addModels(models, 982, 982);
                break;
            case 137:
                addModels(models, 981, 986);
                break;
            case 138:
                addModels(models, 878, 878);
                break;
            case 139:
                addModels(models, 994, 994);
                break;
            case 140:
                addModels(models, 987, 987);
                break;
            case 141:
                addModels(models, 501, 501);
                addModels(models, 508, 509);
                addModels(models, 532, 532);
                break;
            case 142:
                addModels(models, 501, 501);
                addModels(models, 508, 509);
                addModels(models, 532, 532);
                // Extends position 141's four codes (501, 508, 509, 532) with 630, 969, 978, 979
                // and 991, nine entries in all.
                addModels(models, 630, 630);
                addModels(models, 969, 969);
                addModels(models, 978, 979);
                addModels(models, 991, 991);
                break;
            case 143:
                addModels(models, 44, 44);
                // addModels pads these low codes, giving "044", "090", "092" and "095".
                addModels(models, 90, 90);
                addModels(models, 92, 92);
                addModels(models, 95, 95);
                break;
            case 144:
                addModels(models, 496, 496);
                addModels(models, 498, 498);
                // The seven calls give 1 + 1 + 8 + 11 + 13 + 72 + 1 = 107 entries. Codes 821..828
                // also belong to positions 126 and 127.
                addModels(models, 821, 828);
                addModels(models, 839, 849);
                addModels(models, 865, 877);
                addModels(models, 905, 976);
                addModels(models, 999, 999);
                break;
            default:
                // An unknown position leaves the list empty, so getCompanyByModel finds nothing at
                // that index.
                break;
        }
        return models;
    }
    
    
    
    /**
     * Reverse lookup on a numeric code, kept apart from the string lists above. The branches are
     * tested from top to bottom and the first match sets the result. The result stays -1 when
     * nothing matches, as for negative codes or a gap such as 290. Because the ranges overlap and
     * are not in numeric order, position in the chain decides the answer: 44 gives 2 through
     * 40..59, 299 gives 32, 360 gives 57, 501 gives 106 and 630 gives 110.
     */
    public static int getCompanybyModel(int modelCode){
        int companyPosition = -1;
        // The 20..39 band is tested before 1..19, in the same order as positions 0 and 1 in the
        // switch above.
        if(modelCode >= 20 && modelCode <= 39){
            companyPosition = 0;
        }else if(modelCode >= 1 && modelCode <= 19){
            companyPosition = 1;
        }else if(modelCode >= 40 && modelCode <= 59){
            companyPosition = 2;
        }else if(modelCode >= 60 && modelCode <= 79){
            companyPosition = 3;
        }else if(modelCode >= 80 && modelCode <= 99){
            companyPosition = 4;
        }else if(modelCode >= 100 && modelCode <= 109){
            companyPosition = 5;
        }else if(modelCode >= 110 && modelCode <= 119){
            companyPosition = 6;
        }else if(modelCode >= 120 && modelCode <= 139){
            companyPosition = 7;
        }else if(modelCode >= 140 && modelCode <= 149){
            companyPosition = 8;
        }else if(modelCode >= 150 && modelCode <= 169){
            companyPosition = 9;
        }else if(modelCode >= 170 && modelCode <= 179){
            companyPosition = 10;
        }else if(modelCode >= 180 && modelCode <= 199){
            companyPosition = 11;
        }else if(modelCode == 190){
            companyPosition = 12;
        }else if(modelCode == 190){
            companyPosition = 13;
        }else if(modelCode >= 200 && modelCode <= 209){
            companyPosition = 14;
        }else if(modelCode >= 210 && modelCode <= 229){
            companyPosition = 15;
        }else if(modelCode >= 230 && modelCode <= 239){
            companyPosition = 16;
        }else if(modelCode >= 240 && modelCode <= 249){
            companyPosition = 17;
        }else if(modelCode >= 250 && modelCode <= 269){
            companyPosition = 18;
        }else if(modelCode >= 270 && modelCode <= 279){
            // A code such as 265 already matched the 250..269 test above and got 18. This branch
            // covers 270..279.
            companyPosition = 20;
        }else if(modelCode == 280){
            companyPosition = 21;
        }else if(modelCode == 281){
            companyPosition = 22;
        }else if(modelCode == 282){
            companyPosition = 23;
        }else if(modelCode == 283){
            companyPosition = 24;
        }else if(modelCode == 284){
            companyPosition = 25;
        }else if(modelCode == 285){
            companyPosition = 26;
        }else if(modelCode == 286){
            companyPosition = 26;
        }else if(modelCode == 287){
            companyPosition = 27;
        }else if(modelCode == 288){
            companyPosition = 28;
        }else if(modelCode == 289){
            companyPosition = 29;
        }else if(modelCode == 291){
            companyPosition = 30;
        }else if(modelCode >= 293 && modelCode <= 295){
            companyPosition = 31;
        }else if(modelCode >= 296 && modelCode <= 299){
            companyPosition = 32;
        }else if(modelCode == 300){
            companyPosition = 33;
        }else if(modelCode >= 301 && modelCode <= 302){
            companyPosition = 34;
        }else if(modelCode == 299){
            companyPosition = 35;
        }else if(modelCode == 303){
            companyPosition = 36;
        }else if(modelCode == 304){
            companyPosition = 37;
        }else if(modelCode >= 305 && modelCode <= 306){
            companyPosition = 38;
        }else if(modelCode == 307){
            companyPosition = 39;
        }else if(modelCode >= 308 && modelCode <= 309){
            companyPosition = 40;
        }else if(modelCode == 310){
            companyPosition = 41;
        }else if(modelCode == 311){
            companyPosition = 42;
        }else if(modelCode >= 312 && modelCode <= 323){
            companyPosition = 43;
        }else if(modelCode == 324){
            companyPosition = 44;
        }else if(modelCode >= 325 && modelCode <= 328){
            companyPosition = 45;
        }else if(modelCode >= 329 && modelCode <= 330){
            companyPosition = 46;
        }else if(modelCode >= 331 && modelCode <= 331){
            companyPosition = 47;
        }else if(modelCode >= 334 && modelCode <= 335){
            companyPosition = 48;
        }else if(modelCode >= 336 && modelCode <= 336){
            companyPosition = 49;
        }else if(modelCode >= 337 && modelCode <= 343){
            companyPosition = 50;
        }else if(modelCode >= 342 && modelCode <= 343){
            companyPosition = 51;
        }else if(modelCode >= 344 && modelCode <= 344){
            companyPosition = 52;
        }else if(modelCode >= 345 && modelCode <= 346){
            companyPosition = 53;
        }else if(modelCode >= 348 && modelCode <= 348){
            companyPosition = 54;
        }else if(modelCode >= 353 && modelCode <= 353){
            companyPosition = 55;
        }else if(modelCode >= 354 && modelCode <= 356){
            companyPosition = 56;
        }else if(modelCode >= 357 && modelCode <= 357){
            companyPosition = 57;
        }else if(modelCode >= 360 && modelCode <= 360){
            companyPosition = 57;
        }else if(modelCode >= 358 && modelCode <= 358){
            companyPosition = 58;
        }else if(modelCode >= 360 && modelCode <= 360){
            companyPosition = 59;
        }else if(modelCode >= 363 && modelCode <= 365){
            companyPosition = 60;
        }else if(modelCode >= 366 && modelCode <= 367){
            companyPosition = 61;
        }else if(modelCode >= 368 && modelCode <= 369){
            companyPosition = 62;
        }else if(modelCode >= 368 && modelCode <= 370){
            companyPosition = 63;
        }else if(modelCode >= 371 && modelCode <= 383){
            companyPosition = 64;
        }else if(modelCode >= 383 && modelCode <= 385){
            companyPosition = 65;
        }else if(modelCode >= 386 && modelCode <= 387){
            companyPosition = 66;
        }else if(modelCode >= 391 && modelCode <= 392){
            companyPosition = 67;
        }else if(modelCode >= 393 && modelCode <= 393){
            companyPosition = 68;
        }else if(modelCode >= 394 && modelCode <= 394){
            companyPosition = 69;
        }else if(modelCode >= 395 && modelCode <= 397){
            companyPosition = 70;
        }else if(modelCode >= 398 && modelCode <= 399){
            companyPosition = 71;
        }else if(modelCode >= 400 && modelCode <= 400){
            companyPosition = 72;
        }else if(modelCode >= 401 && modelCode <= 402){
            companyPosition = 73;
        }else if(modelCode >= 403 && modelCode <= 409){
            companyPosition = 74;
        }else if(modelCode >= 410 && modelCode <= 411){
            companyPosition = 75;
        }else if(modelCode >= 412 && modelCode <= 412){
            companyPosition = 76;
        }else if(modelCode >= 413 && modelCode <= 413){
            companyPosition = 77;
        }else if(modelCode >= 414 && modelCode <= 414){
            companyPosition = 78;
        }else if(modelCode >= 415 && modelCode <= 415){
            companyPosition = 79;
        }else if(modelCode >= 416 && modelCode <= 418){
            companyPosition = 80;
        }else if(modelCode >= 419 && modelCode <= 419){
            companyPosition = 81;
        }else if(modelCode >= 421 && modelCode <= 422){
            companyPosition = 82;
        }else if(modelCode >= 425 && modelCode <= 428){
            companyPosition = 83;
        }else if(modelCode >= 431 && modelCode <= 433){
            companyPosition = 84;
        }else if(modelCode >= 434 && modelCode <= 443){
            companyPosition = 85;
        }else if(modelCode >= 553 && modelCode <= 576){
            companyPosition = 85;
        }else if(modelCode >= 444 && modelCode <= 444){
            companyPosition = 86;
        }else if(modelCode >= 445 && modelCode <= 446){
            companyPosition = 87;
        }else if(modelCode == 447){
            companyPosition = 88;
        }else if(modelCode >= 448 && modelCode <= 449){
            companyPosition = 89;
        }else if(modelCode >= 450 && modelCode <= 452){
            companyPosition = 90;
        }else if(modelCode >= 453 && modelCode <= 453){
            companyPosition = 91;
        }else if(modelCode >= 454 && modelCode <= 456){
            companyPosition = 92;
        }else if(modelCode >= 457 && modelCode <= 460){
            companyPosition = 93;
        }else if(modelCode >= 461 && modelCode <= 461){
            companyPosition = 94;
        }else if(modelCode >= 462 && modelCode <= 463){
            companyPosition = 95;
        }else if(modelCode >= 464 && modelCode <= 466){
            companyPosition = 96;
        }else if(modelCode >= 467 && modelCode <= 471){
            companyPosition = 97;
        }else if(modelCode >= 44 && modelCode <= 44){
            companyPosition = 97;
        }else if(modelCode >= 470 && modelCode <= 470){
            companyPosition = 98;
        }else if(modelCode >= 471 && modelCode <= 474){
            companyPosition = 99;
        }else if(modelCode >= 475 && modelCode <= 483){
            companyPosition = 100;
        }else if(modelCode >= 484 && modelCode <= 490){
            companyPosition = 101;
        }else if(modelCode >= 493 && modelCode <= 494){
            companyPosition = 102;
        }else if(modelCode >= 495 && modelCode <= 495){
            companyPosition = 103;
        }else if(modelCode >= 497 && modelCode <= 497){
            companyPosition = 104;
        }else if(modelCode >= 500 && modelCode <= 500){
            companyPosition = 105;
        }else if(modelCode >= 860 && modelCode <= 860){
            companyPosition = 105;
        }else if(modelCode >= 500 && modelCode <= 550){
            companyPosition = 106;
        }else if(modelCode >= 860 && modelCode <= 860){
            companyPosition = 106;
        }else if(modelCode >= 551 && modelCode <= 599){
            companyPosition = 107;
        }else if(modelCode >= 600 && modelCode <= 609){
            companyPosition = 108;
        }else if(modelCode >= 610 && modelCode <= 629){
            companyPosition = 109;
        }else if(modelCode >= 630 && modelCode <= 639){
            companyPosition = 110;
        }else if(modelCode >= 640 && modelCode <= 659){
            companyPosition = 111;
        }else if(modelCode >= 660 && modelCode <= 689){
            companyPosition = 112;
        }else if(modelCode >= 690 && modelCode <= 699){
            companyPosition = 113;
        }else if(modelCode >= 890 && modelCode <= 899){
            companyPosition = 113;
        }else if(modelCode >= 700 && modelCode <= 719){
            companyPosition = 114;
        }else if(modelCode >= 720 && modelCode <= 739){
            companyPosition = 115;
        }else if(modelCode >= 740 && modelCode <= 759){
            companyPosition = 116;
        }else if(modelCode >= 770 && modelCode <= 774){
            companyPosition = 117;
        }else if(modelCode >= 775 && modelCode <= 779){
            companyPosition = 118;
        }else if(modelCode >= 780 && modelCode <= 780){
            companyPosition = 119;
        }else if(modelCode >= 780 && modelCode <= 789){
            companyPosition = 120;
        }else if(modelCode >= 796 && modelCode <= 797){
            companyPosition = 121;
        }else if(modelCode >= 797 && modelCode <= 800){
            companyPosition = 122;
        }else if(modelCode >= 801 && modelCode <= 803){
            companyPosition = 123;
        }else if(modelCode >= 810 && modelCode <= 811){
            companyPosition = 124;
        }else if(modelCode >= 817 && modelCode <= 820){
            companyPosition = 125;
        }else if(modelCode >= 821 && modelCode <= 824){
            companyPosition = 126;
        }else if(modelCode >= 825 && modelCode <= 828){
            companyPosition = 127;
        }else if(modelCode >= 829 && modelCode <= 830){
            companyPosition = 128;
        }else if(modelCode >= 835 && modelCode <= 838){
            companyPosition = 129;
        }else if(modelCode >= 850 && modelCode <= 859){
            companyPosition = 130;
        }else if(modelCode >= 989 && modelCode <= 991){
            companyPosition = 131;
        }else if(modelCode >= 998 && modelCode <= 998){
            companyPosition = 131;
        }else if(modelCode >= 501 && modelCode <= 501){
            companyPosition = 132;
        }else if(modelCode >= 508 && modelCode <= 508){
            companyPosition = 132;
        }else if(modelCode >= 509 && modelCode <= 509){
            companyPosition = 132;
        }else if(modelCode >= 532 && modelCode <= 532){
            companyPosition = 132;
        }else if(modelCode >= 673 && modelCode <= 673){
            companyPosition = 132;
        }else if(modelCode >= 978 && modelCode <= 979){
            companyPosition = 132;
        }else if(modelCode >= 982 && modelCode <= 982){
            companyPosition = 133;
        }else if(modelCode >= 630 && modelCode <= 630){
            companyPosition = 134;
        }else if(modelCode >= 993 && modelCode <= 993){
            companyPosition = 135;
        }else if(modelCode >= 982 && modelCode <= 982){
            companyPosition = 136;
        }else if(modelCode >= 981 && modelCode <= 986){
            companyPosition = 137;
        }else if(modelCode >= 878 && modelCode <= 878){
            companyPosition = 138;
        }else if(modelCode >= 994 && modelCode <= 994){
            companyPosition = 139;
        }else if(modelCode >= 987 && modelCode <= 987){
            companyPosition = 140;
        }else if(modelCode >= 501 && modelCode <= 501){
            companyPosition = 141;
        }else if(modelCode >= 508 && modelCode <= 509){
            companyPosition = 141;
        }else if(modelCode >= 532 && modelCode <= 532){
            companyPosition = 141;
        }else if(modelCode >= 501 && modelCode <= 501){
            companyPosition = 142;
        }else if(modelCode >= 508 && modelCode <= 509){
            companyPosition = 142;
        }else if(modelCode >= 532 && modelCode <= 532){
            companyPosition = 142;
        }else if(modelCode >= 630 && modelCode <= 630){
            companyPosition = 142;
        }else if(modelCode >= 969 && modelCode <= 969){
            companyPosition = 142;
        }else if(modelCode >= 978 && modelCode <= 979){
            companyPosition = 142;
        }else if(modelCode >= 991 && modelCode <= 991){
            companyPosition = 142;
        }else if(modelCode >= 44 && modelCode <= 44){
            companyPosition = 143;
        }else if(modelCode >= 90 && modelCode <= 90){
            companyPosition = 143;
        }else if(modelCode >= 92 && modelCode <= 92){
            companyPosition = 143;
        }else if(modelCode >= 95 && modelCode <= 95){
            companyPosition = 143;
        }else if(modelCode >= 496 && modelCode <= 496){
            companyPosition = 144;
        }else if(modelCode >= 498 && modelCode <= 498){
            companyPosition = 144;
        }else if(modelCode >= 821 && modelCode <= 828){
            companyPosition = 144;
        }else if(modelCode >= 839 && modelCode <= 849){
            companyPosition = 144;
        }else if(modelCode >= 865 && modelCode <= 877){
            companyPosition = 144;
        }else if(modelCode >= 905 && modelCode <= 976){
            companyPosition = 144;
        }else if(modelCode >= 999 && modelCode <= 999){
            companyPosition = 144;
        }
        return companyPosition;
    }
    
    /**
     * Appends every integer from startPos to endPos, both inclusive, as a string padded to at
     * least three digits: 0 becomes "000", 7 becomes "007", 42 becomes "042" and 120 stays "120".
     * When startPos is greater than endPos the loop body never runs and nothing is added. Nothing
     * is truncated, so 1000 or more would give four digits.
     */
    private static void addModels(List<String> models, int startPos, int endPos){
        for (int i = startPos; i <= endPos; i++) {
            if(i == 0){
                models.add("000");
            }else if(i < 10){
                models.add("00" + i);
            }else if(i < 100){
                models.add("0" + i);
            }else{
                models.add(i + "");
            }
        }
    }
    
    /**
     * Turns a model code string into "companyName|position". It scans positions from 0 up to the
     * length of the resource array and stops at the first list that holds an exactly equal string.
     * A null code, an empty array or no match returns "". The match is on text, so the padded form
     * is needed: "044" finds position 2, but "44" finds nothing. context is dereferenced without a
     * check, so it must not be null.
     */
    public static String getCompanyByModel(Context context, String modelCode){
        String company = "";
        String[] companys = context.getResources().getStringArray(R.array.companys);
        if(companys != null && companys.length > 0 && modelCode != null){
            // The number of positions scanned comes from the array length, not from the 0..144
            // switch. Any index past 144 gets an empty list and is passed over.
            int length = companys.length;
            // The labelled break leaves both loops at once, so the lowest matching position wins.
            // For example, "190" gives index 11, even though positions 12 and 13 also list it.
            companyLoop:
                for (int i = 0; i < length; i++) {
                    List<String> models = getModelsByCompanyPosition(i);
                    if(models != null){
                        for (String model : models) {
                            if(modelCode.equals(model)){
                                // The display name and its index are joined by "|", so one string
                                // carries both. For "044" the result is the name at index 2
                                // followed by "|2".
                                company = companys[i] + "|" + i;
                                break companyLoop;
                            }
                        }
                    }
                }
        }
        
        return company; 
        
    }
}
