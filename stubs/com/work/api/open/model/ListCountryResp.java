// Stand-in for the app's API client library (com.work.api.open): answer of listCountry.
package com.work.api.open.model;

import com.http.network.model.ResponseWork;
import com.work.api.open.model.client.OpenCountry;

import java.util.List;

public class ListCountryResp extends ResponseWork {
    private List<OpenCountry> data;

    public List<OpenCountry> getData() {
        return data;
    }
}
