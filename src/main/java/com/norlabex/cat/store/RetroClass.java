/*
 * Builds a Retrofit client for APIService at a given base URL and runs its callbacks on the
 * Android main thread. Response bodies typed RSS are parsed as non-strict XML, and every other
 * type falls through to Gson.
 */
package com.norlabex.cat.store;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RetroClass {

    public static APIService getAPIService(String baseUrl) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        return type == RSS.class
                                ? SimpleXmlConverterFactory.createNonStrict().responseBodyConverter(type, annotations, retrofit)
                                : null;
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);
    }
}
