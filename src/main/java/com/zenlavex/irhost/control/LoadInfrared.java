/*
 * Asks a server page for standard IR codes that match a type, brand, command and learned code, and
 * turns the JSON list into InfraredProduct entries. loadUrl resets all state and posts the
 * request. On success the list either goes to onLoadUrlResult or, when loadIr is set, each
 * product's file is downloaded on its own thread by loadIR. The download threads update the shared
 * counters and the urls map under the instance lock. Once the counts reach downCount,
 * checkLoadIrFinish keeps only the products whose URL survived and reports through onLoadResult.
 * cancleLoad sets isCanceled, which the callbacks and threads check to suppress their results.
 */
package com.zenlavex.irhost.control;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenlavex.irhost.bo.InfraredProduct;
import com.zenlavex.irhost.infrared.InfraredHelper;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.StringUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoadInfrared {
	private static final String TAG = LoadInfrared.class.getSimpleName();
	/**
	 * Built once when the class initialises, so it uses the value of MinaService.tcpHost at that
	 * moment.
	 */
	private static final String URL = "http://" + MinaService.tcpHost + ":10003/jsp/StandardIR.jsp";
	/**
	 * 15 seconds, used both for the HTTP client and for the download connection timeout.
	 */
	private static final int TIMEOUT = 1000 * 15;
	private InfraredHelper infraredHelper = new InfraredHelper();
	private List<InfraredProduct> infraredProducts = new ArrayList<InfraredProduct>();
	/**
	 * Expected number of downloads; counted up during parsing and then set to the product count
	 * before the downloads start.
	 */
	private int downCount = 0;
	private int downSuccessCount = 0;
	private int downFailCount = 0;
	/**
	 * Used as a set of URLs still considered good: parsing adds each URL, and a failed download
	 * removes its own.
	 */
	private Map<String, String> urls = new HashMap<String, String>();
	private boolean isCanceled = false;
	private AsyncHttpClient client;
	private String command;
	private boolean loadIr;

	/**
	 * Null text arguments are sent as empty strings, and the IR bytes are sent as a hex string.
	 * loadIr chooses between returning the parsed list and downloading every file.
	 */
	public void loadUrl(final Context context, String IrType, String Brand, String Order, byte[] ir,
			final boolean loadIr) {
		if (infraredProducts == null) {
			infraredProducts = new ArrayList<InfraredProduct>();
		} else if (infraredProducts.size() > 0) {
			infraredProducts.clear();
		}
		if (urls == null) {
			urls = new HashMap<String, String>();
		} else if (urls.size() > 0) {
			urls.clear();
		}
		command = Order;
		// Counters and the cancel flag are reset so that a reused instance does not carry over
		// results from an earlier request.
		downCount = 0;
		downSuccessCount = 0;
		downFailCount = 0;
		isCanceled = false;
		this.loadIr = loadIr;
		RequestParams params = new RequestParams();
		try {
			params.put("IrType", URLEncoder.encode((IrType == null ? "" : IrType), "utf-8"));
			params.put("Brand", URLEncoder.encode((Brand == null ? "" : Brand), "utf-8"));
			params.put("Order", URLEncoder.encode((Order == null ? "" : Order), "utf-8"));
			String irStr = StringUtil.bytesToHexString(ir);
			LogUtil.d(TAG, "loadUrl()-ir:" + irStr);
			params.put("IR", URLEncoder.encode((irStr == null ? "" : irStr), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client = new AsyncHttpClient();
		// This string is only logged; the request itself posts URL with params.
		String url = AsyncHttpClient.getUrlWithQueryString(false, URL, params);
		LogUtil.d(TAG, "loadUrl()-url:" + url);
		client.setTimeout(TIMEOUT);
		client.post(URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				LogUtil.i(TAG, "onSuccess()-content:" + content);
				// Parsing runs before the cancel check, so the product list is filled even when
				// the request was cancelled.
				int result = parseIrJson(context, content);
				if (isCanceled) {
					return;
				}
				// parseIrJson returns 1 for unreadable JSON or an errorcode other than "0"; this
				// is reported as failure 1.
				if (result != 0) {
					returnLoadResult(1);
					return;
				}
				if (loadIr) {
					if (infraredProducts != null && infraredProducts.size() > 0) {
						// With 3 parsed products, downCount becomes 3, and the batch ends once the
						// successes plus failures reach 3.
						downCount = infraredProducts.size();
						downSuccessCount = 0;
						downFailCount = 0;
						for (final InfraredProduct infraredProduct : infraredProducts) {
							// loadOneFile is false, so each download feeds the batch counters
							// instead of onLoadInfraredResult.
							loadIR(context, infraredProduct.getUrl(), false);
						}
					} else {
						returnLoadResult(1);
					}
				} else {
					onLoadUrlResult(infraredProducts);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] arg2, Throwable arg3) {
				LogUtil.e(TAG, "onFailure()-statusCode:" + statusCode);
				arg3.printStackTrace();
				if (!isCanceled) {
					if (!loadIr) {
						// Status 0 means no HTTP status was received; it is reported as 1 so that
						// it never reads as success 0.
						onLoadResult(infraredProducts, statusCode == 0 ? 1 : statusCode);
					} else {
						returnLoadResult(statusCode == 0 ? 1 : statusCode);
					}
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Downloads one file to the path InfraredHelper derives from the URL. With loadOneFile true,
	 * the result goes to onLoadInfraredResult: 0 with the file name, or 1 with null. Otherwise it
	 * updates the batch counters.
	 */
	public void loadIR(final Context context, final String urlStr, final boolean loadOneFile) {
		if (urlStr != null && urlStr.length() > 0) {
			// Clears the cancel flag, so a download started after cancleLoad can report again.
			isCanceled = false;
			new Thread() {
				@Override
				public void run() {
					InputStream is = null;
					InputStream istream = null;
					OutputStream output = null;
					try {
						URL url = new URL(urlStr);
						URLConnection connection = url.openConnection();
						connection.setConnectTimeout(TIMEOUT);
						connection.connect();
						connection.getContentLength();
						is = url.openStream();
						istream = connection.getInputStream();
						// The cancel flag is checked after connecting, after writing and on error;
						// a cancelled download reports nothing and counts neither as success nor
						// as failure.
						if (isCanceled) {
							return;
						}
						String fileName = InfraredHelper.parseFileName(urlStr);
						infraredHelper.initDir(context);
						File dir = new File(infraredHelper.getDir(context));
						if (!dir.exists()) {
							dir.mkdir();
						}
						// If a file already exists at this path, FileOutputStream truncates and
						// overwrites it.
						File file = new File(infraredHelper.getPath(context, urlStr));
						if (!file.exists()) {
							file.createNewFile();
						}
						output = new FileOutputStream(file);
						byte[] buffer = new byte[1024];

						// Copies in 1024-byte chunks until read returns -1 at the end of the
						// stream.
						while (true) {
							int count = is.read(buffer);
							if (count == -1) {
								break;
							}
							output.write(buffer, 0, count);
						}

						output.flush();
						output.close();
						istream.close();
						if (isCanceled) {
							return;
						}
						if (loadOneFile) {
							onLoadInfraredResult(urlStr, fileName, 0);
							return;
						}
						// Several download threads run at once, so the counters and the final
						// check are updated under the instance lock.
						synchronized (LoadInfrared.this) {
							downSuccessCount++;
							checkLoadIrFinish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (isCanceled) {
							return;
						}
						if (loadOneFile) {
							onLoadInfraredResult(urlStr, null, 1);
							return;
						}
						synchronized (LoadInfrared.this) {
							downFailCount++;
							// Removing the URL drops its product from the list that
							// checkLoadIrFinish reports.
							urls.remove(urlStr);
							checkLoadIrFinish();
						}
					} finally {
						closeQuietly(output);
						closeQuietly(istream);
						closeQuietly(is);
					}
				}
			}.start();
		} else {
			// A null or empty URL starts no download: it is counted as a success and removed from
			// urls directly on the calling thread.
			downSuccessCount++;
			urls.remove(urlStr);
		}
	}

	/**
	 * Cancels pending HTTP requests for this context and sets the flag. Running download threads
	 * keep going, but they report nothing.
	 */
	public void cancleLoad(Context context) {
		isCanceled = true;
		if (client != null) {
			client.cancelRequests(context, true);
		}
	}

	/**
	 * result is 0 for success, 1 for failure, or an HTTP status code when the request fails with
	 * one.
	 */
	public abstract void onLoadResult(List<InfraredProduct> infraredProducts, int result);

	public void onLoadInfraredResult(String url, String fileName, int result) {
	}

	public void onLoadUrlResult(List<InfraredProduct> infraredProducts) {
	}

	/**
	 * Expects an object standardIR holding errorcode and irLists, with company, match, order and
	 * url in each item. It returns 0 when errorcode is "0", including when nothing was added, and
	 * 1 otherwise or on JSONException. Items with an empty url are skipped.
	 */
	private int parseIrJson(Context context, String json) {

		try {
			JSONObject jsObject = new JSONObject(json);
			JSONObject jsonObject = jsObject.getJSONObject("standardIR");
			String errorcode = jsonObject.getString("errorcode");
			if (errorcode != null && errorcode.equals("0")) {
				JSONArray iritemJsonArray = jsonObject.getJSONArray("irLists");
				if (iritemJsonArray != null) {
					int irItemCount = iritemJsonArray.length();
					for (int itemIndex = 0; itemIndex < irItemCount; itemIndex++) {
						JSONObject productJsonObject = iritemJsonArray.getJSONObject(itemIndex);
						String company = productJsonObject.getString("company");
						String match = productJsonObject.getString("match");
						String command = productJsonObject.getString("order");
						String url = productJsonObject.getString("url");
						// stop at the first item for a different command
						if (command == null || command.length() <= 0 || command.equals(this.command)) {
							if (url != null && url.length() > 0) {
								InfraredProduct infraredProduct = new InfraredProduct();
								infraredProduct.setCommand(command);
								infraredProduct.setCompany(company);
								// match is cut at the first dot before it is parsed, so "87.5" is
								// stored as 87.
								int index = match.indexOf(".");
								if (index >= 0) {
									match = match.substring(0, index);
								}
								infraredProduct.setMatch(Integer.valueOf(match));
								// All spaces are removed, and the cleaned URL is used both for the
								// product and as its key in urls.
								url = url.replaceAll(" ", "");
								infraredProduct.setUrl(url);
								infraredProducts.add(infraredProduct);
								downCount++;
								urls.put(url, url);
							}
						} else {
							break;
						}
					}
				}
				return 0;
			} else {
				jsonObject.getString("errorMessage");
				return 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Runs only in loadIr mode. Example: 3 downloads with 1 failure give a count of 3 against a
	 * downCount of 3, so the 2 products still in urls are kept and the result is 0; if all 3 fail,
	 * the result is 1.
	 */
	private void checkLoadIrFinish() {
		int count = downFailCount + downSuccessCount;
		if (count >= downCount && loadIr) {
			List<InfraredProduct> products = new ArrayList<InfraredProduct>();
			for (int i = 0; i < infraredProducts.size(); i++) {
				InfraredProduct product = infraredProducts.get(i);
				String url = product.getUrl();
				if (urls.containsKey(url)) {
					products.add(product);
				}
			}
			// The filtered list replaces the field, so later reads see only the products whose
			// files downloaded.
			infraredProducts = products;
			returnLoadResult(downSuccessCount > 0 ? 0 : 1);
		}
	}

	private void returnLoadResult(int result) {
		onLoadResult(infraredProducts, result);
	}

	/**
	 * Closes the stream and ignores any IOException from close.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
