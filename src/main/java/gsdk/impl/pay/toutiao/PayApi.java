/*
 * Declares the four pay endpoints as Retrofit-style POST calls, each sending one form field and
 * answering with the server's V4Response.
 */
package gsdk.impl.pay.toutiao;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.ttgame.channel.adapter.v4.V4Response;

/** The SDK server's pay API; each call takes its parameters encrypted by IPayService into "data". */
public interface PayApi {
    /**
     * Paths are relative to the base url of the Retrofit instance that builds this interface.
     */
    @POST("/gsdk/pay/query_goods")
    Call<V4Response> queryGoods(@Field("data") String data);

    @POST("/gsdk/pay/create_order")
    Call<V4Response> createOrder(@Field("data") String data);

    @POST("/gsdk/pay/set_minor_limit")
    Call<V4Response> setMinorLimit(@Field("data") String data);

    @POST("/gsdk/pay/get_minor_limit")
    Call<V4Response> getMinorLimit(@Field("data") String data);
}
