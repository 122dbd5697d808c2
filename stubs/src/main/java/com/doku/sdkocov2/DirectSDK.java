// Stand-in for the DOKU SDK (billing): no card screen and no charge; getResponse answers a declined
// (unpaid) result through onError, on the main thread, unless a test has switched it to approve.
package com.doku.sdkocov2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.doku.sdkocov2.interfaces.iPaymentCallback;
import com.doku.sdkocov2.model.LayoutItems;
import com.doku.sdkocov2.model.PaymentItems;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class DirectSDK {
    private static boolean approve;

    private LayoutItems layout;
    private PaymentItems cart;
    private int paymentChannel;

    /** Only a test may call this; nothing in the app or the stand-ins does. Default: declined. */
    public static void setApproveForTest(boolean approveForTest) {
        approve = approveForTest;
    }

    public void setLayout(LayoutItems layout) {
        this.layout = layout;
    }

    public void setCart_details(PaymentItems cart) {
        this.cart = cart;
    }

    public void setPaymentChannel(int paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    public void getResponse(final iPaymentCallback callback, Context context) {
        final PaymentItems items = cart;
        final boolean approved = approve;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    if (approved) {
                        Random random = new Random();
                        String customer = items.getCustomerID();
                        json.put("res_response_code", "0000");
                        json.put("res_response_msg", "SUCCESS");
                        json.put("res_token_id", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
                        json.put("res_device_id", items.getDataImei());
                        json.put("res_transaction_id", items.getDataTransactionID());
                        json.put("res_pairing_code", String.valueOf(100000000000L + (random.nextLong() >>> 1) % 900000000000L));
                        json.put("res_amount", items.getDataAmount());
                        json.put("res_name", ("Card Holder " + customer).trim());
                        json.put("res_data_email", "cardholder" + customer + "@example.com");
                        json.put("res_data_mobile_phone", items.getMobilePhone());
                    } else {
                        json.put("res_response_code", "5548");
                        json.put("res_response_msg", "DECLINED");
                    }
                } catch (JSONException e) {
                    callback.onException(e);
                    return;
                }
                if (approved) {
                    callback.onSuccess(json.toString());
                } else {
                    callback.onError(json.toString());
                }
            }
        });
    }
}
