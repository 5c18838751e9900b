/*
 * Sends company and model lookups on by a numeric device type: 5 goes to AirCompany and 6 to
 * TvCompany. For any other type, or a null context in getAllCompanys, the first two methods return
 * null and getCompanyByModel returns a placeholder list.
 */
package com.zenlavex.irhost.infrared;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CompanyHelper {
    private static String TAG = "CompanyHelper";
    
    public static String[] getAllCompanys(Context context, int type){
        String[] companys = null;
        if(context != null){
            if(type == 5){
                companys = AirCompany.getAirCompanys(context);
            }else if(type == 6){
                companys = TvCompany.getTvCompanys(context);
            }
        }
        return companys;
    }
    
    public static List<String> getModelsByCompanyPosition(int type, int position){
        List<String> models = null;
        if(type == 5){
            models = AirCompany.getModelsByCompanyPosition(position);
        }else if(type == 6){
            models = TvCompany.getModelsByCompanyPosition(position);
        }
        return models;
    }
    
    /**
     * The list always starts with "". Type 5 appends AirCompany's "name|position" string, which is
     * itself "" when nothing matches. Type 6 replaces the whole list with TvCompany's result. Null
     * arguments or any other type return just [""].
     */
    public static List<String> getCompanyByModel(Context context, int type, String model){
        List<String> companys = new ArrayList<String>();
        companys.add("");
        if(context != null && model != null){
            switch (type) {
                case 5:
                    companys.add(AirCompany.getCompanyByModel(context,model));
                    break;
                case 6:
                    companys = TvCompany.getTvCompanysByModel(context,model);
                    break;
                default:
                    break;
            }
        }
        return companys;
    }
}
