/*
 * Gathers the server calls the app makes. Instance methods send fixed named parameters through the
 * app's HttpClient to a path under BASE_URL, return the reply as a JSONObject and pass
 * SystemException on to the caller. The static get, post and orderResetting go through one shared
 * AsyncHttpClient and take a path relative to BASE_URL.
 */
package com.draroria.help;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroria.SystemException;
import com.draroria.internet.HttpClient;
import com.draroria.internet.PostParameter;

import org.json.JSONObject;

public class YueDriverHelper {
	// 服务器地址取自系统属性 draroria.server，默认为原域名
	public static String IMAGE_URL = System.getProperty("draroria.server", "http://203.0.113.10/");
	// BASE_URL为域名
	public static final String BASE_URL = IMAGE_URL + "Api.php/";
	public static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * One RequestParams is shared by every static caller, so entries put earlier remain in later
	 * requests that use it.
	 */
	public static RequestParams params = new RequestParams();

	/**
	 * Each helper instance has its own HttpClient.
	 */
	HttpClient httpClient = new HttpClient();

	// 获取在线司机还是仅仅是在线
	public JSONObject getCheckLogout(String driver_id, String type)
			throws SystemException {
		// The Driver/ status queries use GET, while the Driver_order and password calls use POST.
		return httpClient
				.get(BASE_URL + "Driver/checkLogout",
						new PostParameter[] {
								new PostParameter("driver_id", driver_id),
								new PostParameter("type", type) }).asJSONObject();
	}

	// 订单详细
	public JSONObject getOrderDetail(String driverId, String order_id)
			throws SystemException {
		return httpClient
				.get(BASE_URL + "Driver/driverOrderDetail",
						new PostParameter[] {
								new PostParameter("driver_id", driverId),
								new PostParameter("order_id", order_id) }).asJSONObject();
	}

	/** 获取司机状态 **/
	public JSONObject getDriverStatus(String driver_id) throws SystemException {
		return httpClient
				.get(BASE_URL + "Driver/driverStatus",
						new PostParameter[] { new PostParameter("driver_id", driver_id) })
				.asJSONObject();
	}

	/** 司机到达乘客指定地址 **/
	public JSONObject getDriverArrive(String order_id) throws SystemException {
		return httpClient
				.post(BASE_URL + "Driver_order/Api/driver_arrive",
						new PostParameter[] { new PostParameter("order_id", order_id) }).asJSONObject();
	}

	/** 接受订单 **/
	public JSONObject getAcceptOrder(String id, String orderid)
			throws SystemException {
		return httpClient
				.post(BASE_URL + "Driver_order/Api/accept_order",
						new PostParameter[] { new PostParameter("driver_id", id), new PostParameter(
								"order_id", orderid) }).asJSONObject();
	}

	/** 修改密码 **/
	public JSONObject ModifyPwd(String id, String password, String newPwd)
			throws SystemException {
		return httpClient
				.post(BASE_URL + "Driver/Api/edit_password",
						new PostParameter[] {
								new PostParameter("driver_id", id),
								new PostParameter("old_password", password),
								new PostParameter("new_password", newPwd) })
				.asJSONObject();
	}

	/** 订单重置 **/

	public static void orderResetting(String order_id) {
		// The reset is fire-and-forget: both handlers are empty, so the caller never learns
		// whether it succeeded.
		params.put("order_id", order_id);
		post("Driver_order/Api/order_resetting", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {

					}

					@Override
					public void onFailure(Throwable e, String response) {

					}
				});
	}

	// 司机获取自己订单
	public JSONObject getMyOrder(String id) throws SystemException {
		return httpClient
				.post(BASE_URL + "Driver_order/Api/driver_now_order",
						new PostParameter[] { new PostParameter("driver_id", id) }).asJSONObject();

	}

	// 获取积分
	public JSONObject getIntegral(String driver_id) throws SystemException {
		return httpClient
				.post(BASE_URL + "Driver/Api/driver_score_scale",
						new PostParameter[] { new PostParameter("driver_id", driver_id) })
				.asJSONObject();

	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// url is relative; for example "Driver_order/Api/order_resetting" is sent to BASE_URL
		// followed by that path.
		asyncHttpClient.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Same relative-path rule as get, sent as a POST on the shared client.
		asyncHttpClient.post(getAbsoluteUrl(url), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
}
