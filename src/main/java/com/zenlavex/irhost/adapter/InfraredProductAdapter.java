/*
 * Lists infrared products and shows a company label for each one. The constructor rewrites each
 * product's company in place as "company|original". It uses the companies that CompanyHelper
 * returns for that deviceType and original value. Products with no companies are left untouched.
 * getView then shows each product from the given list with the label reduced by getCompany, and it
 * attaches the product to the row.
 */
package com.zenlavex.irhost.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.irhost.bo.InfraredProduct;
import com.zenlavex.irhost.infrared.CompanyHelper;
import com.zenlavex.smartcontrol.R;

import java.util.ArrayList;
import java.util.List;

public class InfraredProductAdapter extends BaseAdapter{
	private static final String TAG = "InfraredProductAdapter";
	/**
	 * 分割符
	 */
	private final String separator = "|";
	private List<InfraredProduct> products;	
	private LayoutInflater inflater;

	public InfraredProductAdapter(Activity context,
			List<InfraredProduct> products, int deviceType) {
		this.products = products;
		inflater = LayoutInflater.from(context);
		
		if(products != null){
			List<InfraredProduct> list = new ArrayList<InfraredProduct>();
			for (InfraredProduct infraredProduct : products) {
				final String infraredPro = infraredProduct.getCompany();
				// The lookup uses the product's company value as read before it is rewritten
				// below.
				List<String> companys = CompanyHelper.getCompanyByModel(context, deviceType, infraredPro);
				if(companys != null && companys.size() > 0){
					int len = companys.size(); 
					if(len == 1){
						final String company = companys.get(0);
						final String com = company + separator + infraredPro;
						infraredProduct.setCompany(com);
						list.add(infraredProduct);
					}else{
						// Every pass writes to the same product object, so its final company comes
						// from the last entry. For example, companies [A, B] for original "X"
						// leave "B|X".
						for (int i = 0; i < len; i++) {
							final String company = companys.get(i);
							final String com = company + separator + infraredPro;				
							infraredProduct.setCompany(com);
							list.add(infraredProduct);
						}
					}
				}
				
			}
		}
		
	}

	@Override
	public int getCount() {
		return this.products.size();
	}

	@Override
	public Object getItem(int position) {
		return this.products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.infraredproduct_item, null);
			holder = new ViewHolder();
			holder.company_tv = (TextView)convertView.findViewById(R.id.company_tv);
			holder.model_tv = (TextView)convertView.findViewById(R.id.model_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		InfraredProduct infraredProduct = this.products.get(position);
		String company = infraredProduct.getCompany();
		
		company = getCompany(company);
		
		holder.company_tv.setText(company);
		
		//save infraredProduct
		convertView.setTag(R.id.tag_infraredproduct, infraredProduct);
		return convertView;
	}
	/**
	 * 获取厂商
	 * 
	 * @param sourceCompany
	 * @return eg str="PN|11|PN";
	 * 
	 * return PNPN
	 */
	private String getCompany(final String sourceCompany) {
		// Only a value that splits into exactly three parts is changed. "A|X" has two parts and is
		// returned as it is. A null input throws inside the try, and null is returned.
		String company = sourceCompany;// "PN|11|PN"
		try {
			String[] tempArr = company.split("\\|");
			if (tempArr != null && tempArr.length == 3) {
				company = tempArr[0] + tempArr[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return company;
	}
	
	private class ViewHolder{
		private TextView company_tv;
		private TextView model_tv;
	}
}
