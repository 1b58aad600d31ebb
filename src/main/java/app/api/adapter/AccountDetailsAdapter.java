/*
 * Fills AccountDetails from the "features" key that the base factory is told to select. For that
 * key it reads the nested "ifta" boolean and stores it as the IFTA flag; other keys are not
 * handled here. For example {"features":{"ifta":true}} sets IftaEnabled to true.
 */
package app.api.adapter;

import app.gson.FieldSelectingTypeAdapterFactory;

import com.google.gson.JsonElement;
import com.solnonia.vtlib.model.impl.AccountDetails;

import java.util.Map;

public final class AccountDetailsAdapter extends FieldSelectingTypeAdapterFactory {
    public AccountDetailsAdapter() {
        super(AccountDetails.class);
        this.addFields("features");
    }

    @Override
    public Object applyFields(Object model, Map json) {
        AccountDetails aDetail = (AccountDetails) model;
        applyMap(aDetail, json);
        return model;
    }

    /**
     * The features value must be a JSON object holding an ifta element readable as a boolean, or
     * the Gson accessors throw.
     */
    protected AccountDetails applyMap(AccountDetails accountDetails, Map<String, ? extends JsonElement> map) {
        for (Map.Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            if (key.equals("features")) {
                JsonElement iftaElement = value.getAsJsonObject().get("ifta");
                accountDetails.setIftaEnabled(iftaElement.getAsBoolean());
            }
        }

        return accountDetails;
    }
}
