package com.dratara.jsom;

/**
 * 异步请求响应接口
 */
public interface AsyncJsonResponseHandler {
	/**
	 * 成功处理响应（code为"0"）
	 *
	 * @param jsonmessage 响应内容
	 */
	public void onSuccess(JsonResponse jsonmessage);

	/**
	 * 处理失败
	 *
	 * @param jsonmessage 响应内容
	 */
	public void onFailure(JsonResponse jsonmessage);

	/**
	 * 进度
	 *
	 * @param count 进度值（0-100）
	 */
	void onProcess(int count);
}
