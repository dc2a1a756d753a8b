/*
 * Callback given a data item result; it asks the result's status for c() and does nothing with the
 * answer.
 */
package com.privenix.findhigh;

import com.google.android.gms.common.api.k;
import com.google.android.gms.wearable.DataApi;

/**
 * Result callback for a data item request; it touches only the status.
 */
final class DataItemResultCallback implements k<DataApi.DataItemResult> {
    @Override
    public void a(DataApi.DataItemResult result) {
        result.getStatus().c();
    }
}
