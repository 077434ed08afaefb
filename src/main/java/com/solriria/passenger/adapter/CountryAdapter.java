/*
 * Binds each OpenCountry to an adapter_country row, showing its name and its number formatted
 * through the text_country_code string.
 */
package com.solriria.passenger.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.passenger.R;
import com.work.api.open.model.client.OpenCountry;

import java.util.List;

public class CountryAdapter extends BaseQuickAdapter<OpenCountry, BaseViewHolder> {
    public CountryAdapter(List<OpenCountry> countries) {
        super(R.layout.adapter_country, countries);
    }

    @Override
    protected void convert(BaseViewHolder helper, OpenCountry item) {
        helper.setText(R.id.name, item.getName());
        // The number goes through a format string resource rather than being shown raw.
        helper.setText(R.id.code, getContext().getResources().getString(R.string.text_country_code, item.getNumber()));
    }
}
