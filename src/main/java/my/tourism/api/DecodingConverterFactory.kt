/*
 * Adapts Retrofit serialization: requests always go through the stock Gson converter, while
 * responses go to that converter or, when gsonEnabled is true, to JsonBodyConverter.
 * JsonBodyConverter reads the whole body as text, runs it through decodePayload, and hands the
 * result to a Gson TypeAdapter resolved for the endpoint's return type.
 */
package my.tourism.api

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import my.tourism.util.decodePayload
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * Class used as Retrofit converter. If [gsonEnabled] is set, every response body is decoded first
 * (falling back to the raw text when decoding yields nothing) and then deserialized using [Gson].
 */
class DecodingConverterFactory(private val gsonEnabled: Boolean) : Converter.Factory() {

  private val delegate = GsonConverterFactory.create()
  private val gson = Gson()

  override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>,
                                    retrofit: Retrofit): Converter<*, RequestBody>? {
    return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
  }

  override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
      gson.getAdapter(TypeToken.get(type)).let { if (!gsonEnabled) delegate.responseBodyConverter(type, annotations, retrofit) else JsonBodyConverter(it) }

  internal class JsonBodyConverter<T>(private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody?): T? {
      try {
        // A null body becomes an empty string before decoding.
        var json = value?.string() ?: ""
        // When decodePayload returns null, the original text is parsed unchanged.
        json = json.decodePayload(true, false) ?: json
        return adapter.fromJson(json)
      } finally {
        // Closing in finally releases the body even when reading or parsing throws.
        value?.close()
      }
    }
  }
}
