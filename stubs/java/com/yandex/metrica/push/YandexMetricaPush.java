// Stand-in for Yandex Metrica's YandexMetricaPush, whose set-up the app calls under the one-letter
// name a: it only accepts the call.
package com.yandex.metrica.push;

import android.content.Context;

public final class YandexMetricaPush {
    private YandexMetricaPush() {
    }

    public static void a(Context context) {
    }
}
