/*
 * Fetches the raw text at the WS_conductor URL for one given day. The requested date is cut to
 * local midnight and turned into a number with CommonUtilities, and the zone offset in seconds is
 * added to it. That number replaces [DATE] in the URL template, and a time-based query string is
 * appended. The GET then goes through the shared request queue, and the result reaches the
 * caller's listeners unchanged.
 */
package com.talviren.radio.android.backoffice.webservices;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.utilities.CommonUtilities;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ConductorWS extends WebService {

    public ConductorWS(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    protected String getWebServiceUrl() {
        return null;
    }

    @Override
    protected String getTag() {
        // Tag set on every request from this class; cancel() in the base class drops all pending
        // requests carrying it.
        return "ConductorWS";
    }

    @Override
    protected HashMap<String, String> getAdditionnalHeader() {
        return null;
    }

    public void getConductor(final Response.Listener<String> responseListener,
                             final Response.ErrorListener errorListener, Date date) {
        // With a null context nothing is sent and neither listener is ever called.
        if (context != null) {
            // On récupére le Timestamp de la date demandée à 00:00.
            Calendar inputDate = Calendar.getInstance();
            inputDate.setTime(date);
            inputDate.set(Calendar.HOUR_OF_DAY, 0);
            inputDate.set(Calendar.MINUTE, 0);
            inputDate.set(Calendar.SECOND, 0);
            inputDate.set(Calendar.MILLISECOND, 0);

            // Offset of local time from UTC in seconds, including daylight saving; at UTC+1 in
            // summer this is (3600000 + 3600000) / 1000 = 7200.
            int diff = (inputDate.get(Calendar.ZONE_OFFSET) + inputDate.get(Calendar.DST_OFFSET)) / 1000;

            // Adds that offset to the value putDateToUnixTimeStamp gives for local midnight; the
            // sum is what replaces [DATE] below.
            long paramTime = CommonUtilities.putDateToUnixTimeStamp(inputDate.getTime().getTime()).getTime() + diff;

            String url = context.getResources().getString(R.string.WS_conductor);
            url = url.replace("[DATE]", String.valueOf(paramTime));

            // Anti Cache
            url += "?" + CommonUtilities.putDateToUnixTimeStamp(new Date().getTime() - 60L)
                    .getTime();

            final Response.Listener<String> localResponseListener = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    responseListener.onResponse(response);
                }
            };
            // Passing a non-null wrapper means the base class's logging errorListener is not used
            // here, so errorListener itself must be non-null.
            final Response.ErrorListener localErrorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    errorListener.onErrorResponse(error);
                }
            };
            makeRawRequest(url, localResponseListener, localErrorListener);
        }
    }

}
