/*
 * Connects script calls to the Alipay SDK. One shared instance from getInstance receives actions
 * through execute: "setListen" stores a callback id, and "alipay" starts a payment using the order
 * string passed as the first argument. The payment runs PayTask.payV2 on a new thread, which posts
 * the result map to m_Handler. The handler wraps the map in a PayResult and, if a callback id was
 * stored, sends the result status back through LuaManager.nativeAsyncRet. setListen must therefore
 * come before a payment, or its result is not delivered.
 */
package com.elmerex.video.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.lib.luatojava.base.LuaResult.Status;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class AlipayObserver extends LuaContent {
    public Context                mContext       = null;
    /**
     * Shared instance, created on the first getInstance call; the constructor takes its context
     * from VenusActivity.appActivity.
     */
    private static AlipayObserver instance       = null;
    private final static String   TAG            = "AlipayObserver";
    private final static String   ACTION_Loading = "setListen";
    private final static String   ACTION_Alipay  = "alipay";
    String mOrderinfoFromServer;

    /**
     * Callback id from the last setListen call; every payment result goes to this id, and while it
     * is null results are not sent.
     */
    private  String CBID_Loading = null;

    public AlipayObserver(){
        mContext = VenusActivity.appActivity;
    }
    public static AlipayObserver getInstance(){
        if(instance == null){
            instance = new AlipayObserver();
        }
        return instance;
    }
    @Override
    public LuaResult execute(String action,JSONArray args, final String callbackId) {
        Status status = Status.OK;
        String result = "";
        LuaResult lr = null;
        Log.d(TAG, "action ="+action );
        try {
            if (action.equals(ACTION_Loading)) {
                CBID_Loading = callbackId;
                lr = null;
            }else
            if (action.equals(ACTION_Alipay))
            {
                // All seven arguments must be present, because getString throws JSONException for
                // a missing one before the payment starts.
                alipayByJar(args.getString(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4), args.getString(5),args.getString(6) );
                lr = null;
            }
            else
                lr = new LuaResult(status, result);
        } catch (JSONException e) {
            lr = new LuaResult(Status.JSON_EXCEPTION);
        }
        return lr;
    }

    /**
     * Joins a ten-character MMddHHmmss stamp with a random int and keeps the first 15 characters,
     * so at most five characters of the random part remain, and a negative value keeps its minus
     * sign among them.
     */
    public String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, Math.min(15, key.length()));
        return key;
    }

    @Override
    public boolean isSynch(String action) {
        // Reports every action as asynchronous.
        return false;
    }
    /**
     * what values for m_Handler: SDK_PAY_FLAG marks a payment result posted by the pay thread, and
     * SDK_CHECK_FLAG shows msg.obj in a toast.
     */
    private final static int SDK_PAY_FLAG = 1;
    private final static int SDK_CHECK_FLAG = 2;

    /**
     * 调用支付宝，第一个参数为服务端返回的订单信息
     */
   public void alipayByJar(final String orderInfo,String out_trade_no,String subject,String body,String total_fee,String seller_id,String notify_url) {
       mOrderinfoFromServer = orderInfo;
       Util.Trace("alipayByJar===mOrderinfoFromServer===" + mOrderinfoFromServer);
       Runnable payRunnable = new Runnable() {

           @Override
           public void run() {
               // 构造PayTask 对象
               PayTask alipay = new PayTask(VenusActivity.appActivity);
               // 调用支付接口，获取支付结果
               Map<String, String> result = alipay.payV2(orderInfo,true );
               Util.Trace("alipayByJar===result=toString==" + result.toString());
               // The result map travels as msg.obj under SDK_PAY_FLAG, so it is handled on
               // m_Handler's thread rather than on the pay thread.
               Message msg = new Message();
               msg.what = SDK_PAY_FLAG;
               msg.obj = result;
               m_Handler.sendMessage(msg);
           }
       };

       // 必须异步调用
       Thread payThread = new Thread(payRunnable);
       payThread.start();
   }

    /**
     * get the sign type we use. 获取签名方式
     *
     */
    private String getSignType() {
        // Returns the sign type in the same quoted key="value" form that getNewOrderInfo uses for
        // its fields.
        return "sign_type=\"RSA\"";
    }

    /**
     * create the order info. 创建订单信息
     *
     */
    private String getNewOrderInfo(String partner,String out_trade_no,String subject,String body,String total_fee,String seller_id,String notify_url) {
        // Appends each argument as given inside double quotes, joined by &, and then adds fixed
        // service, payment type, charset, timeout and return_url fields.
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"");
        sb.append(partner);
        sb.append("\"");

        sb.append("&seller_id=\"");
        sb.append(seller_id);
        sb.append("\"");

        sb.append("&out_trade_no=\"");
        sb.append(out_trade_no);
        sb.append("\"");

        sb.append("&subject=\"");
        sb.append(subject);
        sb.append("\"");

        sb.append("&body=\"");
        sb.append(body);
        sb.append("\"");

        sb.append("&total_fee=\"");
        sb.append(total_fee);
        sb.append("\"");

        sb.append("&notify_url=\"");
        sb.append(notify_url);
        sb.append("\"");

        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        // 设置未付款交易的超时时间为30分钟
        sb.append("&it_b_pay=\"30m\"");

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        sb.append("&return_url=\"");
        sb.append("m.alipay.com");
        sb.append("\"");

        return sb.toString();
    }

    /**
     * new Handler() binds to the looper of the thread that builds the instance, so getInstance
     * must first be called on a thread that has a looper, such as the main thread.
     */
    Handler m_Handler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Util.Trace("alipayByJar===SDK_PAY_FLAG=resultStatus=="+resultStatus+"===resultInfo==="+resultInfo);
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                       ;
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                        	;
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                           ;
                        }
                    }
                    // The raw resultStatus is sent whichever branch above matched, wrapped as JSON
                    // in an OK LuaResult, so the script side decides between success, pending and
                    // failure.
                    if (CBID_Loading != null) {
                        LuaManager.getInstance().nativeAsyncRet(CBID_Loading, new LuaResult(Status.OK, resultStatus).getJSONString());
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows whatever was sent as msg.obj, converted to text by string
                    // concatenation.
                    Toast.makeText(VenusActivity.appActivity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };


}
