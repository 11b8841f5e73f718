/*
 * Fetches the print subscription providers and hands them to the generic listener as
 * MagazineProductExtsub objects, the same type MagazineProductsApiCall uses for a magazine's
 * provider. If no list comes back, it reports an abort with the error text taken from the body.
 */
package com.zenratra.keosklib.serverapi.pak;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenratra.keosklib.serverapi.overview.AbstractGenericOverviewApiCall;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;
import com.zenratra.keosklib.util.Util;

import java.util.List;

/**
 * HTTP(S) GET call for the print subscription providers, with the user's activation state.
 */
public class PrintAboConnectionListProviders extends AbstractGenericOverviewApiCall<List<MagazineProductsApiCall.MagazineProductExtsub>> {

    public PrintAboConnectionListProviders(Context context) {
        super(context);
        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/pak/providers");
    }

    @Override
    protected void onOverviewApiCallResponseReceived(String responseString, int statusCode) {
        // Without a listener the answer is dropped without being parsed.
        if (getGenericListener() == null) {
            return;
        }
        List<MagazineProductsApiCall.MagazineProductExtsub> providers = null;
        // Only 2xx bodies are parsed. A body that fails to parse, or parses to null (such as an
        // empty one), is reported as an abort, and so is every other status. For example, a 404
        // leads to onCallAborted with the text from Util.parseErrorJson.
        if (statusCode / 100 == 2) {
            try {
                providers = new Gson().fromJson(responseString, new TypeToken<List<MagazineProductsApiCall.MagazineProductExtsub>>() {}.getType());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (providers != null) {
            getGenericListener().onCallFinished(getUrlString(), providers, statusCode);
        } else {
            getGenericListener().onCallAborted(getUrlString(), false, statusCode, Util.parseErrorJson(responseString));
        }
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }
}
