package com.example.mgapp.data.sync

import com.example.mgapp.config.ApiConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/** Lista de trabajos de la API REST. */
interface TrabajosApi {
    @GET("requests")
    suspend fun getTrabajos(): List<Trabajo>
}

/** Cliente Retrofit sobre ApiConfig (URL base y clave en la cabecera X-Api-Key). */
object RetrofitClient {
    val trabajosApi: TrabajosApi
        get() = Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl.trimEnd('/') + "/")
            .client(
                OkHttpClient.Builder()
                    .addInterceptor { chain ->
                        chain.proceed(chain.request().newBuilder().header("X-Api-Key", ApiConfig.apiKey).build())
                    }
                    .build()
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TrabajosApi::class.java)
}
