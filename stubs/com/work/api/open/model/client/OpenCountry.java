// Stand-in for the app's API client library (com.work.api.open): a country of listCountry (name, dialling
// number, ISO code), also stored as JSON by CountryDialog.
package com.work.api.open.model.client;

public class OpenCountry {
    private String name;
    private String number;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
