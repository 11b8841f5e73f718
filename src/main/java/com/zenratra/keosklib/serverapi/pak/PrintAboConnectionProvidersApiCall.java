package com.zenratra.keosklib.serverapi.pak;

import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.util.Util;

import java.util.Collections;
import java.util.Map;

/**
 * HTTP(S) POST calls of a print subscription provider: connect a code, connect the Auth0 login's
 * app_metadata, or log out (of a provider, or of Auth0). Outcomes as in PrintAboConnectionMagazineApiCall.
 */
public class PrintAboConnectionProvidersApiCall extends PrintAboConnectionMagazineApiCall {

    public PrintAboConnectionProvidersApiCall(Context context, String providerId, String code, String optionalParam, boolean reassign) {
        super(context, Util.getServerUrlBase() + "/clientapi/v1/pak/providers/" + providerId);
        // Runs after the super constructor has set the provider path and POST.
        putCode(code, optionalParam, reassign);
    }

    public PrintAboConnectionProvidersApiCall(Context context, Map<String, Object> auth0AppMetadata) {
        super(context, Util.getServerUrlBase() + "/clientapi/v1/pak/auth0");
        // Switches the request to JSON. The body {"app_metadata": ...} is stored under the JSON
        // type's name as its key.
        setPutParamDataType(PutParamDataType.JSON);
        getPutParameters().put(PutParamDataType.JSON.toString(),
                new Gson().toJson(Collections.singletonMap("app_metadata", auth0AppMetadata)));
    }

    /** Logout of Auth0. */
    public PrintAboConnectionProvidersApiCall(Context context) {
        // The logout calls post no parameters, and their outcomes reach the same listener as the
        // code calls.
        super(context, Util.getServerUrlBase() + "/clientapi/v1/pak/auth0/logout");
    }

    /** Logout of a provider. */
    public PrintAboConnectionProvidersApiCall(Context context, String providerId) {
        super(context, Util.getServerUrlBase() + "/clientapi/v1/pak/providers/" + providerId + "/logout");
    }
}
