package com.calnedex.babycaret6.connect;

import com.calnedex.babycaret6.bean.DataBean;

/**
 * 异步请求响应接口
 */
public interface AsyncJsonResponseHandler {
  /**
   * 成功处理响应
   *
   * @param dataBean 响应内容
   */
  public void onSuccess(DataBean dataBean);

  /**
   * 处理失败
   *
   * @param dataBean 响应内容
   */
  public void onFailure(DataBean dataBean);

  /**
   * 进度
   *
   * @param count 进度值
   */
  @Deprecated
  void onProcess(int count);
}
