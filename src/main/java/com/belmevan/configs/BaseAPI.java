/*
 * Base for every request class. The constructor reads the subclass's BHttp annotation, resolves
 * its URL and pairs parameter names with the caller's values by position. sendRequestPost and
 * sendRequestGet then turn these into RequestParams and pass them, with the caller's callback, to
 * the framework's HTTP client.
 */
package com.belmevan.configs;

import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.common.Callback;
import com.framework.xutils.http.RequestParams;
import com.framework.xutils.x;
import com.utils.packagescanner.PackageScanner;
import com.belmevan.Applica;

import java.lang.annotation.Annotation;

public class BaseAPI<Type>
{
    public String url = "";

    /**
     * paramsName and paramsValue are parallel arrays; index i of one names index i of the other.
     */
    public String[] paramsName = null;

    public Object[] paramsValue = null;

    public BaseAPI()
    {
        // Passes null, which yields an all-null value array sized to the annotation's names.
        this(null);
    }

    public BaseAPI(Object[] paramsValue)
    {
        Annotation annota = PackageScanner.getAnnota(this, BHttp.class);
        if (annota == null)
        {
            // Throws when the concrete class has no BHttp annotation, and names the class in the
            // message.
            throw new NullPointerException("当前不是Bhttp接口注释对象:"+getName());
        }
        else
        {
            BHttp bhttp = (BHttp) annota;
            StringBuffer sb = new StringBuffer("");
            if (bhttp.path().startsWith("http://") || bhttp.path().startsWith("https://")) {
                sb.append(bhttp.path());
            } else {
                sb.append(API.BASE_URL);
                sb.append(bhttp.path());
            }
            this.url = sb.toString();

            this.paramsName = bhttp.paramsName();
            // A null array becomes an array of nulls with the right length; a non-null array of
            // any other length throws.
            if (paramsValue == null) {
                this.paramsValue = new String[this.paramsName.length];
            } else {
                if (this.paramsName.length != paramsValue.length) {
                    throw new NullPointerException("指定参数长度和参数名称不一致:"+getName());
                } else {
                    this.paramsValue = paramsValue;
                }
            }
        }
    }

    /**
     * 发送请求
     */
    public Callback.Cancelable sendRequestPost(AbsCallback<Type> callback)
    {
        return x.http().post(getRequestParams(), callback);
    }

    public Callback.Cancelable sendRequestGet(AbsCallback<Type> callback)
    {
        return x.http().get(getRequestParamsGet(), callback);
    }

    /**
     * 获取参数
     */
    protected RequestParams getRequestParams()
    {
        RequestParams params = new RequestParams(url);
        // Cache age 0 keeps every POST fresh, and only POST adds the TOKEN header from the
        // application instance.
        params.setCacheMaxAge(0);
        for (int in = 0; in < paramsName.length; in++)
        {
            params.addParameter(paramsName[in], paramsValue[in]);
        }
        params.setHeader("TOKEN", Applica.getInstance().getToken());
        return params;
    }

    protected RequestParams getRequestParamsGet()
    {
        RequestParams params = new RequestParams(url);
        for (int in = 0; in < paramsName.length; in++)
        {
            // Each value must be non-null here, since toString is called on it.
            params.addQueryStringParameter(paramsName[in], paramsValue[in].toString());
        }
        return params;
    }

    protected String getName()
    {
        return this.getClass().getName();
    }

}
