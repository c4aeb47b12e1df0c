// Stand-in for the Alipay wrapper's result callback (com.eltator.alipay.callback.AlipayResultCallBack),
// part of an outside payment SDK that no registry serves. Each method gets Alipay's result code, the
// order info that was paid for and a message.
package com.eltator.alipay.callback;

public interface AlipayResultCallBack {
    void payFail(int code, String orderInfo, String msg);

    void paySuccess(int code, String orderInfo, String msg);

    void payCancel(int code, String orderInfo, String msg);
}
