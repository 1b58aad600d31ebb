/*
 * Endpoint for VbusData that adds nothing to ApiService except a Gson list converter for VbusData.
 */
package app.api;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.impl.VbusData;

public final class VbusDataApi extends ApiService<VbusData> {

    public VbusDataApi(String apiPath, ApiClient okHttpHelper, Gson gson) {
        super(okHttpHelper, apiPath, new ListConverter<>(VbusData.class, gson));
    }
}
