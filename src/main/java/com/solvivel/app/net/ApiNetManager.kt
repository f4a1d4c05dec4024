/*
 * Builds one shared OkHttp client and offers one method per ApiCall endpoint. Each method builds a
 * Retrofit service on that client, runs the request on the IO scheduler, moves results to the
 * Android main thread and subscribes a BaseObserver wrapping the caller's ResponseCallBack. Ads
 * and documents go to the www host; areas, login, user info and logout go to the passport host.
 */
package com.solvivel.app.net

import com.solvivel.app.base.YLApplication
import com.solvivel.app.utils.ConfigSharedPreferenceUitls
import com.solvivel.app.utils.RSAUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import android.util.Log
import java.util.HashMap
import java.util.concurrent.TimeUnit

object ApiNetManager {
    /**
     * Created once in init and shared by every Retrofit instance this object builds.
     */
    @Volatile
    private var okHttpClient: OkHttpClient? = null
    /**
     * Replaced on each getApiService or getApiService2 call; each caller uses only the instance it
     * just built.
     */
    @Volatile
    private var mRetrofit: Retrofit? = null

    /**
     * Runs on first access to the object, so the client and the RxJava error handler exist before
     * any request method runs.
     */
    init {
        init()
    }

    private fun init() {
        val headInterceptor = Interceptor { chain ->
            val builder = chain.request().newBuilder()
            // Looked up on each request, so a vk stored after login is sent without rebuilding the
            // client.
            val loginVk = ConfigSharedPreferenceUitls.getLoginVk(YLApplication.getInstance())
            if (loginVk != null) {
                builder.addHeader("vk", loginVk)
            }
            builder.addHeader("clienttype", "3") // 客户端类型
            builder.addHeader("dtype", "json") // 请求返回json格式
            chain.proceed(builder.build())
        }

        val logger = HttpLoggingInterceptor(HttpLogger())
        logger.level = HttpLoggingInterceptor.Level.BODY
        logger.redactHeader("vk")
        // The header interceptor is added before the logger, so logged requests already show the
        // added headers, with vk masked.
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(headInterceptor)
            .addInterceptor(logger)
            .build()
        // Applies to the whole process: errors RxJava cannot deliver, such as ones raised after
        // disposal, are logged instead of going to the default handler that would crash the app.
        RxJavaPlugins.setErrorHandler { e ->
            Log.d("RxJavaError", e.message ?: "RxJavaError")
        }
    }

    fun <T> getApiService(reqServer: Class<T>): T {
        mRetrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("solvivel.www.url", "https://www.solvivel.com/"))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
        return mRetrofit!!.create(reqServer)
    }

    /**
     * Same as getApiService, but on the passport host, which solvivel.passport.url can override.
     */
    fun <T> getApiService2(reqServer: Class<T>): T {
        mRetrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("solvivel.passport.url", "https://passport.solvivel.com/"))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
        return mRetrofit!!.create(reqServer)
    }

    /**
     * The network call and its disposal run on the IO pool, and emissions arrive on the main
     * thread, where callbacks may touch views.
     */
    fun <T> observe(observable: Observable<T>): Observable<T> {
        return observable.subscribeOn(Schedulers.io()).unsubscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
    }

    private fun defaultCreate(): ApiCall {
        return getApiService<ApiCall>(ApiCall::class.java)
    }

    private fun defaultCreate_2(): ApiCall {
        return getApiService2<ApiCall>(ApiCall::class.java)
    }


    fun getIndex(callBack: ResponseCallBack<ResultBean<Any>>): Unit {
        observe<ResultBean<Any>>(defaultCreate().getIndexAd("json"))
            .subscribe(BaseObserver<ResultBean<Any>>(callBack))
    }

    fun getDocument(callBack: ResponseCallBack<ResultBean<Any>>): Unit {
        observe<ResultBean<Any>>(defaultCreate().getDocument("json"))
            .subscribe(BaseObserver<ResultBean<Any>>(callBack))
    }

    fun getAreaList(callBack: ResponseCallBack<ResultBean<Any>>): Unit {
        observe<ResultBean<Any>>(defaultCreate_2().getAreaList("json"))
            .subscribe(BaseObserver<ResultBean<Any>>(callBack))
    }

    fun login(
        areaCode: Int,
        account: String,
        password: String,
        callBack: ResponseCallBack<ResultBean<Any>>
    ): Unit {
        var map: HashMap<String, Any> = hashMapOf()
        map.put("area_code", areaCode)
        // If rsaEncode returns null, !! throws here on the caller's thread before any request is
        // sent, so the callback is never invoked.
        map.put("identity", RSAUtils.rsaEncode(account)!!)
        map.put("password", RSAUtils.rsaEncode(password)!!)
        map.put("dtype", "json")
        observe<ResultBean<Any>>(defaultCreate_2().login(map))
            .subscribe(BaseObserver<ResultBean<Any>>(callBack))
    }

    fun getUserInfo(callBack: ResponseCallBack<ResultBean<Any>>): Unit {
        observe<ResultBean<Any>>(defaultCreate_2().getUserInfo("json"))
            .subscribe(BaseObserver<ResultBean<Any>>(callBack))
    }

    fun loginout(callBack: ResponseCallBack<ResultBean<Any>>): Unit {
        // Sends only dtype as a form field; any stored vk goes out as the header.
        var map: HashMap<String, Any> = hashMapOf()
        map.put("dtype", "json")
        observe<ResultBean<Any>>(defaultCreate_2().loginout(map))
            .subscribe(BaseObserver<ResultBean<Any>>(callBack))
    }
}
