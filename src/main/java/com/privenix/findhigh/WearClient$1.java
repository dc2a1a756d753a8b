package com.privenix.findhigh;

import com.google.android.gms.common.api.k;
import com.google.android.gms.wearable.DataApi;

/**
 * Result callback for a data item request; it touches only the status.
 */
final class WearClient$1 implements k<DataApi.DataItemResult> { WearClient$1(){}
    @Override
    public void a(DataApi.DataItemResult result) {
        result.getStatus().c();
    }
}
