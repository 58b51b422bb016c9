/*
 * Runs a payment for one VIP item inside a container view. setConfig starts it by posting the item
 * id to an order endpoint. If the server returns an orderid and an orderStr, the payment SDK's
 * PayTask runs on a worker thread and its result comes back on the UI thread. A 9000 status shows
 * a blocking loading dialog and polls a query endpoint about once a second, for at most ten
 * seconds, until paystatus is "1"; the delegate then hears pay_success. Each exit path goes
 * through Close, which dismisses the dialog, cancels pending polls and hides and empties the
 * parent container.
 */
package com.lz.localgamewywlx.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alipay.sdk.app.PayTask;
import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.VipWaresBean;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.JsonUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.ToastUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class AliPayFloatView extends FrameLayout {
	public AliPayFloatView(Context context) {
		this(context, null, 0);
	}

	public AliPayFloatView(Context context,
			AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private VipWaresBean.ItemsBean waresBean;
	private IAliPayFloatDelegate delegate;
	private Handler mHandler;
	/**
	 * 提示框
	 */
	private Dialog mDialogLoading;

	/**
	 * Call with a non-null handler, since polling posts on it. A null item closes the view at
	 * once; otherwise order creation starts immediately.
	 */
	public void setConfig(VipWaresBean.ItemsBean mWaresBean, Handler mHandler,
			IAliPayFloatDelegate delegate) {
		this.waresBean = mWaresBean;
		this.mHandler = mHandler;
		this.delegate = delegate;
		if (waresBean == null) {
			Close();
			return;
		}
		CreateOrder(waresBean.getWaresid());
	}

	/**
	 * 生成支付宝订单
	 * 
	 * @param waresid
	 */
	private void CreateOrder(String waresid) {
		// The callback closes the view on an empty body, a non-zero status (an absent status reads
		// as -1), a missing orderid or orderStr, or a network failure. Only a complete order
		// launches payment.
		HashMap<String, String> RequestData = new HashMap<>();
		RequestData.put("waresid", waresid);
		String url = "https://app.pay-host.example//miniapp/com/vip/pay/alipay/createOrder.ashx";
		HttpUtil.getInstance().postFormRequest(getContext(), url, RequestData,
				"", new HttpUtil.DataCallBack() {
					@Override
					public void requestSuccess(String result) throws Exception {
						if (TextUtils.isEmpty(result)) {
							Close();
							return;
						}
						JSONObject object = new JSONObject(result);
						int status = JsonUtil.getIntInJson(object, "status", -1);
						if (status == 0) {
							String orderid = "";
							String orderStr = "";
							if (object.has("orderid")) {
								orderid = object.getString("orderid");
							}
							if (object.has("orderStr")) {
								orderStr = object.getString("orderStr");
							}

							if (TextUtils.isEmpty(orderid) || TextUtils.isEmpty(orderStr)) {
								ToastUtils.showShortToast("支付订单创建失败，请稍后再试");
								Close();
								return;
							}

							// orderStr is URL-decoded before it reaches payV2; orderid stays as
							// received for the status queries.
							final String finalOrderStr = URLDecoder
									.decode(orderStr);
							final String finalOrderid = orderid;
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									// The view's context must be an Activity, because it builds
									// the PayTask and returns to the UI thread. payV2 blocks until
									// the payment flow ends, which is why it runs on the worker
									// thread started below.
									Activity mActivity = (Activity) getContext();
									PayTask alipay = new PayTask(mActivity);
									Map<String, String> result = alipay
											.payV2(finalOrderStr, true);

									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// A null result map leaves resultStatus null, which
											// fails the 9000 check and closes the view.
											PayResult payResult = new PayResult(
													result);
											/**
											 * 对于支付结果，请商户依赖服务端的异步通知结果。
											 * 同步通知结果，仅作为支付结束的通知。
											 */
											String resultInfo = payResult
													.getResult();// 同步返回需要验证的信息
											String resultStatus = payResult
													.getResultStatus();
											// 判断resultStatus 为9000则代表支付成功
											if (TextUtils.equals(resultStatus,
													"9000")) {
												createProgressDialog();
												// The start time is recorded before the first check,
												// so the ten-second limit counts from here. The
												// runnable is built once and reused, so a single
												// removeCallbacks in Close cancels every pending
												// check.
												AliPayFloatView.this.startCheckTime = System
														.currentTimeMillis();
												if (AliPayFloatView.this.mRunnableCheckPayinfo == null)
													AliPayFloatView.this.mRunnableCheckPayinfo = new Runnable() {
														@Override
														public void run() {
															startCheckPayResult(finalOrderid);
														}
													};
												startCheckPayResult(finalOrderid);
											} else {
												// 判断resultStatus
												// 为非“9000”则代表可能支付失败
												ToastUtils.showShortToast("支付失败");
												Close();
											}
										}
									});
								}
							};

							// 在子线程中发起支付
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						} else {
							// The raw response goes to RequestFailStausUtil before the view
							// closes.
							RequestFailStausUtil.handlerRequestErrorStatus(
									getContext(), result, true);
							Close();
						}
					}

					@Override
					public void requestFailure(Request request, IOException e) {
						Close();
					}
				});

	}

	/**
	 * 开始检测订单状态
	 */
	private void startCheckPayResult(String orderid) {
		// Each call reschedules itself one second later, either in the in-flight branch or at the
		// end. Checks therefore repeat until a paid status, the time limit or another Close
		// removes the pending runnable. With checks near 0 s, 1 s, 2 s and so on, the first call
		// after 10 000 ms has elapsed closes.
		long nowTime = System.currentTimeMillis();
		// After 10 seconds polling ends with a toast, and the view and the loading dialog close.
		if (nowTime - startCheckTime > 10 * 1000) {
			ToastUtils.showShortToast(getContext(), "未查询到支付信息，请联系客服");
			Close();
			return;
		}
		// At most one query is in flight. Both callbacks clear the flag; meanwhile the check
		// comes back a second later.
		if (isCheckPayinfo) {
			mHandler.postDelayed(mRunnableCheckPayinfo, 1000);
			return;
		}
		isCheckPayinfo = true;
		HashMap<String, String> RequestData = new HashMap<>();
		RequestData.put("orderid", orderid);
		String url = "https://app.pay-host.example//miniapp/com/vip/pay/alipay/queryOrder.ashx";
		HttpUtil.getInstance().postFormRequest(getContext(), url, RequestData,
				"", new HttpUtil.DataCallBack() {
					@Override
					public void requestSuccess(String result) throws Exception {
						// The flag is cleared before parsing, so even a malformed body lets the
						// next scheduled check send a query. An empty body, or any paystatus other
						// than "1", just waits for that next check.
						isCheckPayinfo = false;
						if (TextUtils.isEmpty(result))
							return;
						JSONObject object = new JSONObject(result);
						String paystatus = "0";// 0-未支付 1-已支付
						if (object.has("paystatus")) {
							paystatus = object.getString("paystatus");
						}
						if ("1".equals(paystatus)) {
							// 支付成功
							if (delegate != null)
								delegate.pay_success();
							// Close removes the pending runnable, so polling stops after success.
							Close();
						}
					}

					@Override
					public void requestFailure(Request request, IOException e) {
						isCheckPayinfo = false;
					}
				});
		mHandler.postDelayed(mRunnableCheckPayinfo, 1000);
	}

	/**
	 * 关闭支付框时执行
	 */
	private void Close() {
		// The dialog is still null if the view closes before a successful payment, and the
		// runnable is null before polling starts. Hiding and emptying the parent also detaches
		// this view.
		if (mDialogLoading != null)
			mDialogLoading.dismiss();
		if (mRunnableCheckPayinfo != null)
			mHandler.removeCallbacks(mRunnableCheckPayinfo);
		ViewGroup rootView = (ViewGroup) getParent();
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
			rootView.removeAllViews();
		}

	}

	/**
	 * Poll state shared by the UI-thread payment callback and startCheckPayResult: the start of
	 * the time limit, the reusable poll runnable and the in-flight flag.
	 */
	private long startCheckTime;// 开始检测支付结果的时间
	private Runnable mRunnableCheckPayinfo;
	private boolean isCheckPayinfo;

	private void createProgressDialog() {
		// show() comes before setContentView because AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier. The dialog fills the width and
		// the screen height and cannot be cancelled, so it stays until Close dismisses it.
		mDialogLoading = new AlertDialog.Builder(getContext(),
				R.style.AlertDialog).create();
		mDialogLoading.show();
		Window window = mDialogLoading.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				ScreenUtils.getScreenHeight(getContext()));
		// 设置窗口的内容页面
		window.setContentView(R.layout.view_pay_loading);
		mDialogLoading.setCancelable(false);
	}

	/**
	 * 支付宝结果实体类
	 */
	public class PayResult {

		private String resultStatus;
		private String result;
		private String memo;

		/**
		 * Copies only the resultStatus, result and memo entries. Other keys are ignored, and
		 * absent ones stay null.
		 */
		public PayResult(Map<String, String> rawResult) {

			if (rawResult == null) {
				return;
			}

			for (String key : rawResult.keySet()) {
				if (TextUtils.equals(key, "resultStatus")) {
					resultStatus = rawResult.get(key);
				} else if (TextUtils.equals(key, "result")) {
					result = rawResult.get(key);
				} else if (TextUtils.equals(key, "memo")) {
					memo = rawResult.get(key);
				}
			}
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo
					+ "};result={" + result + "}";
		}

		/**
		 * @return the resultStatus
		 */
		public String getResultStatus() {
			return resultStatus;
		}

		/**
		 * @return the memo
		 */
		public String getMemo() {
			return memo;
		}

		/**
		 * @return the result
		 */
		public String getResult() {
			return result;
		}
	}

	public interface IAliPayFloatDelegate {
		/**
		 * 取消时执行
		 */
		void close();

		/**
		 * 支付成功
		 */
		void pay_success();
	}
}
