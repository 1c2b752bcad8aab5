/*
 * Declares the backend's endpoints as Retrofit suspend functions, each returning the server's
 * BaseBean envelope. Paths have no leading slash, so they are appended to the base URL's path.
 * POST endpoints take their fields wrapped in an ApiRequest; GET endpoints pass employeeID and
 * other values as query parameters. BaseBean<Any> marks calls whose body is not read as a typed
 * value.
 */
package unnamed

import com.zd.corelibrary.base.BaseBean
import com.zd.partnerapp.moudle.net.api.bean.Attention
import com.zd.partnerapp.moudle.net.api.bean.Banner
import com.zd.partnerapp.moudle.net.api.bean.BusNo
import com.zd.partnerapp.moudle.net.api.bean.CheckList
import com.zd.partnerapp.moudle.net.api.bean.DriverArrange
import com.zd.partnerapp.moudle.net.api.bean.DriverRecord
import com.zd.partnerapp.moudle.net.api.bean.KqState
import com.zd.partnerapp.moudle.net.api.bean.ToolMenu
import com.zd.partnerapp.moudle.net.api.bean.Upgrade
import com.zd.partnerapp.moudle.net.api.bean.User
import com.zd.partnerapp.moudle.net.api.bean.WenBan
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 后台接口：POST 的请求体为 ApiRequest，应答均为 BaseBean
 */
interface ApiService {

    /**
     * Password and code logins both answer with the User in the response body.
     */
    @POST("api/login")
    suspend fun login(@Body request: ApiRequest): BaseBean<User>

    @POST("api/loginByCode")
    suspend fun loginByCode(@Body request: ApiRequest): BaseBean<User>

    /** 短信验证码 {phoneNo} */
    @POST("api/getCodeByPhone")
    suspend fun getCodeByPhone(@Body request: ApiRequest): BaseBean<Any>

    @POST("api/register")
    suspend fun register(@Body request: ApiRequest): BaseBean<Any>

    /** 验证码找回（idCode）或用原密码修改（oldPassword） */
    @POST("api/resetPassword")
    suspend fun resetPassword(@Body request: ApiRequest): BaseBean<Any>

    @POST("api/updatePhone")
    suspend fun updatePhone(@Body request: ApiRequest): BaseBean<Any>

    /**
     * Every parameter is nullable; Retrofit leaves a null query parameter out of the URL, so the
     * request carries only the values given.
     */
    @GET("api/upgrade")
    suspend fun upgrade(
        @Query("employeeID") employeeID: String?,
        @Query("role") role: Int?,
        @Query("version") version: String?,
        @Query("lineid") lineid: String?,
        @Query("motorcadeId") motorcadeId: String?,
        @Query("companyId") companyId: String?
    ): BaseBean<Upgrade>

    @GET("api/getBanners")
    suspend fun getBanners(@Query("employeeID") employeeID: String): BaseBean<List<Banner>>

    @POST("api/submitQrCode")
    suspend fun submitQrCode(@Body request: ApiRequest): BaseBean<Any>

    /**
     * role is a primitive Int, so it is always sent.
     */
    @GET("api/getTools")
    suspend fun getTools(@Query("employeeID") employeeID: String, @Query("role") role: Int): BaseBean<ToolMenu>

    @GET("api/getDriverArrange")
    suspend fun getDriverArrange(@Query("employeeID") employeeID: String): BaseBean<DriverArrange>

    @GET("api/fetchWenBan")
    suspend fun fetchWenBan(@Query("employeeID") employeeID: String, @Query("date") date: String): BaseBean<WenBan>

    @GET("api/fetchDriverRecord")
    suspend fun fetchDriverRecord(@Query("employeeID") employeeID: String, @Query("date") date: String): BaseBean<DriverRecord>

    /**
     * A null employeeID sends the request with no employeeID parameter.
     */
    @GET("api/getKqState")
    suspend fun getKqState(@Query("employeeID") employeeID: String?): BaseBean<KqState>

    @GET("api/getAttention")
    suspend fun getAttention(@Query("employeeID") employeeID: String?): BaseBean<Attention>

    @POST("api/postAttention")
    suspend fun postAttention(@Body request: ApiRequest): BaseBean<Any>

    @POST("api/confirmOath")
    suspend fun confirmOath(@Body request: ApiRequest): BaseBean<Any>

    /** 私款 {employeeNo, privateMoney} */
    @POST("api/submit")
    suspend fun submit(@Body request: ApiRequest): BaseBean<String>

    @POST("api/signOut")
    suspend fun signOut(@Body request: ApiRequest): BaseBean<Any>

    @GET("api/getBusNo")
    suspend fun getBusNo(@Query("employeeID") employeeID: String?): BaseBean<BusNo>

    /**
     * Called by BusNo.baseBean with the bus number taken from getBusNo's answer; a null busNo
     * omits the parameter.
     */
    @GET("api/getCheckList")
    suspend fun getCheckList(@Query("busNo") busNo: String?): BaseBean<CheckList>

    /** 出车(checkType "1")/回场(checkType "2")检查 */
    @POST("api/postCheck")
    suspend fun postCheck(@Body request: ApiRequest): BaseBean<Any>
}
