// Part of the billing stand-ins (Alipay's PayTask, WeChat's IWXAPI): the pay provider's notice to the shop's server.
package billing;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sent only for a payment that test code set paid: posts the form to the shop's notify URL, off the caller's thread. */
public final class PayNotice {
    private PayNotice() {
    }

    public static void post(String url, String form) {
        Thread t = new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                Log.i("PayNotice", form + ": HTTP " + c.getResponseCode());
            } catch (Exception e) {
                Log.w("PayNotice", form + " not delivered", e);
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
