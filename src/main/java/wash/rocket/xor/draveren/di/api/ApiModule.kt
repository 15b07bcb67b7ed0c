/*
 * Builds the app-wide network stack: an OkHttp client feeds Retrofit, which adds a Gson converter
 * and a coroutine call adapter and then generates the Api implementation. Every binding is
 * AppScope, so the chain is created once and shared. Dagger orders creation from the parameters:
 * OkHttpClient and Gson first, then Retrofit, then Api.
 */
package wash.rocket.xor.draveren.di.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import me.draveren.client.data.api.mapper.ApiMapper
import me.draveren.client.data.api.support.ApiSupportImpl

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import wash.rocket.xor.draveren.data.api.Api
import wash.rocket.xor.draveren.di.AppScope

@Module
class ApiModule {

    @Provides
    @AppScope
    fun provideApiInterface(retrofit: Retrofit): Api = retrofit.create(Api::class.java)

    @Provides
    @AppScope
    fun provideRetrofit(gson: Gson, client: OkHttpClient): Retrofit {
        // The base URL comes from ApiSupportImpl; the coroutine adapter lets Api methods return
        // Deferred results, and Gson maps JSON bodies to and from Kotlin types.
        return Retrofit.Builder()
            .baseUrl(ApiSupportImpl.BASE_URL)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()
    }

    @Provides
    @AppScope
    fun provideGson(): Gson {
        return GsonBuilder().create()
    }

    @Provides
    @AppScope
    fun provideOkHttpClient(loggingInterceptor: HttpLoggingInterceptor): OkHttpClient {
        // OkHttp retries connectivity failures; connect, read and write each wait up to 60 seconds
        // before timing out.
        return OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(CONNECT_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .build()
    }

    @Provides
    @AppScope
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    @Provides
    @AppScope
    fun provideApiMapper(): ApiMapper {
        return ApiMapper()
    }

    companion object {
        private const val CONNECT_TIMEOUT_SECONDS = 60
        private const val READ_TIMEOUT_SECONDS = 60
        private const val WRITE_TIMEOUT_SECONDS = 60
    }
}
