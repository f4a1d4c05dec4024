/*
 * Declares the Retrofit endpoints the app calls: four GETs that send their argument as the dtype
 * query parameter, and two form-encoded POSTs whose map entries become form fields. Each returns
 * an RxJava Observable of ResultBean<Any>, decoded by whatever converter the Retrofit instance
 * carries.
 */
package com.solvivel.app.net

import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards // Retrofit rejects the wildcard that Map<String, Any> compiles to in @FieldMap
interface ApiCall {

    /**广告列表*/
    @GET("app/index_ad")
    fun getIndexAd(@Query("dtype") tid: String): Observable<ResultBean<Any>>
    /**文档列表*/
    @GET("/app/document_list")
    fun getDocument(@Query("dtype") tid: String): Observable<ResultBean<Any>>
    /**国家列表*/
    @GET("/sign/area_list")
    fun getAreaList(@Query("dtype") tid: String): Observable<ResultBean<Any>>
    /**登录操作*/
    @FormUrlEncoded
    @POST("/sign/login")
    fun login(@FieldMap params: Map<String, Any>): Observable<ResultBean<Any>>
    /**我的*/
    @GET("/setting/brief_info")
    fun getUserInfo(@Query("dtype") tid: String): Observable<ResultBean<Any>>
    /**退出登录*/
    @FormUrlEncoded
    @POST("/sign/out")
    fun loginout(@FieldMap params: Map<String, Any>): Observable<ResultBean<Any>>
}
