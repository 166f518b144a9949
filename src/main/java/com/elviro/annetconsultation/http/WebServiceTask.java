/*
 * Calls a SOAP web service in the background and returns the text of the first property of the
 * response body. Callers start it through executeProxy with a request code, an array of parameter
 * names and an array of values. ServiceRequest turns these into the namespace, URL, action,
 * operation and SOAP version, and getJsonFromWebService sends the call through ksoap2. Transport
 * and parse failures give an empty string instead of an exception.
 */
package com.elviro.annetconsultation.http;

import android.content.Context;
import android.os.AsyncTask;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.engine.ServiceRequest;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.NetworkUtils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * WebServiceTask<br>
 *         作用: 基于WebService服务,创建请求任务的模板类<br>
 */

public class WebServiceTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

    @Override
    @SuppressWarnings("unchecked")
    protected Result doInBackground(Params... params) {
        // The cast is unchecked. Whatever Result is declared as, the value passed to onPostExecute
        // is a String.
        return (Result) requestWebService(params);
    }

    /**
     * 重写执行Task
     */
    public final AsyncTask<Params, Progress, Result> executeProxy(Params... params) {
        Context context = CCPApplication.getInstance().getApplicationContext();
        // With no network, a dialog is shown and null is returned without executing, so callers
        // must handle a null task.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            DialogUtil.showNoNetworkDialog(context);
            return null;
        }
        return super.execute(params);
    }

    /**
     * 执行请求并获取结果
     */
    protected String requestWebService(Params... params) {
        if (params == null) return "";
        String result = "";
        // params[0] must be a numeric request code, because parseInt throws on anything else; for
        // example, "12" becomes 12.
        String requestType = String.valueOf(params[0]);
        // callers pass (code, names, values)
        String[] extraNames = (String[]) params[1];
        String[] extraParams = (String[]) params[2];
        ServiceRequest req = new ServiceRequest().createRequest(Integer.parseInt(requestType), extraParams, extraNames);
        result = getJsonFromWebService(req.getNamespace(), req.getServiceUrl(),
                req.getToken(), req.getOperation(), req.getParams(),
                req.getParamNames(), req.isSecure(), req.getVersion());
        // A result that fails to parse or does not report success is logged along with the
        // operation and the request code. The raw result is returned either way.
        RequestNetDataBean requestSuc = JsonBeanParser.parseRequestNetData(result);
        if (requestSuc == null || !requestSuc.checkRequestSucces()) {
            Logger.logInfo(WebServiceTask.class, "调用接口:" + req.getOperation() + "（" + requestType + "）;返回结果："
                    + result);
        }
        return result;
    }

    /**
     * 执行网络连接，返回JSON数据
     */
    protected String getJsonFromWebService(String namespace, String url,
                                           String soapAction, String operation, String[] params, String[] paramNames,
                                           boolean serialized, String WebServiceVersion) {
        SoapObject request = new SoapObject(namespace, operation);
        if (null != params) {
            // paramNames must be at least as long as params, or indexing it throws.
            for (int i = 0; i < params.length; i++) {
                request.addProperty(paramNames[i], params[i]);
            }
        }
        SoapSerializationEnvelope envelope = null;
        if (WebServiceVersion == "10") {
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER10);
        } else if (WebServiceVersion == "11") {
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
        } else {
            // Any version not matched above, including null, gets a SOAP 1.2 envelope.
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER12);
        }
        envelope.bodyOut = request;// 服务对象设置请求对象
        envelope.dotNet = serialized;// 序列化
        envelope.setOutputSoapObject(request);// 封套设置请求对象（soapObject对象收集属性 然后把收集到的属性给envelope）
        // The 5000 ms value is the transport's timeout for this call.
        HttpTransportSE transport = new HttpTransportSE(url, 5000);
        Object result;// 需要结果强制转换成soapObject
        try {
            // The token from ServiceRequest is used as the SOAP action.
            transport.call(soapAction, envelope);
            // When the service returns a fault, bodyIn holds a SoapFault instead of a SoapObject.
            // The cast then throws and the catch returns "".
            result = (SoapObject) envelope.bodyIn;// 对象接收解析出的结果
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        if (result != null) {
            try {
                SoapObject obj = (SoapObject) result;
                obj.getPropertyCount();
                // Only property 0 is read. A response with no properties throws, and the catch
                // returns "".
                return obj.getProperty(0).toString();// 获取主干数据中的那段json
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

}
