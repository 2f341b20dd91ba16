/*
 * Shows the outcome of an Alipay payment posted by Activity_Webview. It keeps the activity it was
 * built with; handleMessage acts only on what=1, wraps the result map in PayResult and checks the
 * status: "9000" opens a success dialog whose button opens the mall order list through
 * myDo.OpenWeexBrower, and any other status shows a failure dialog whose button finishes the
 * activity.
 */
package zalvito.jingshacf.ui.elsewin;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

import zalvito.jingshacf.alipay.PayResult;
import zalvito.jingshacf.cs.myConfige;
import zalvito.jingshacf.cs.myDo;

class PayResultHandler extends Handler
{
	final Activity_Webview activity;

	PayResultHandler(Activity_Webview activity)
	{
		this.activity = activity;
	}
  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
      case 1:
        PayResult payResult = new PayResult((Map) msg.obj);
        String resultStatus = payResult.getResultStatus();
        
        if ((TextUtils.equals(resultStatus, "9000")))
        {
          new MaterialDialog.Builder(activity.context)
          .title("支付成功")
          .content("请查看订单")
          .positiveText("立即查看")
          .onPositive((dialog, which) -> 
            myDo.OpenWeexBrower(activity.context, "商城订单",
            			myConfige.APP_APIServerHost + "dlist_js/app_zzyg/page_list_mall_order.js?list_name=mallorder&[-UrlParam-]")
          ).show();
          
        }
        else
        {
          new MaterialDialog.Builder(activity.context)
          .title("支付失败")
          .content("请返回重试")
          .positiveText("确定")
          .onPositive((dialog, which) -> 
            activity.finish()
          ).show();
        }
    }
  }
}
