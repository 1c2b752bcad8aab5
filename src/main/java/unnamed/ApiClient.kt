/*
 * Lazily builds one Retrofit ApiService on a client that logs requests and responses, and reuses
 * it until the api.base system property changes. getInstance is synchronized, so concurrent
 * callers never build two at once.
 */
package unnamed

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 唯一的接口服务。地址取自系统属性 api.base（默认本机 8088 端口），属性改变时重建。
 */
object ApiClient {
    private var baseUrl: String? = null
    private var service: ApiService? = null

    @JvmStatic
    @Synchronized
    fun getInstance(): ApiService {
        val url = System.getProperty("api.base", "http://127.0.0.1:8088/")
        // Example: setting api.base to another host makes the next call rebuild; services handed
        // out earlier keep the old base URL.
        if (service == null || url != baseUrl) {
            val logging = LoggingInterceptor.Builder()
                .setEnabled(true)
                .enableRequestLogs()
                .enableResponseLogs()
                .setRequestTag("Request")
                .setResponseTag("Response")
                .build()
            service = Retrofit.Builder()
                .baseUrl(url)
                .client(OkHttpClient.Builder().addInterceptor(logging).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
            baseUrl = url
        }
        return service!!
    }
}
