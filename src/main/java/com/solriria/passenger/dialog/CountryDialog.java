/*
 * Shows a searchable country list in a dialog and remembers the chosen country. onInitView finds
 * the list and search box, and onInitValue wires the text watcher and adapter. The first time,
 * onInitValue asks the session for the list, and onResult stores it in mCountries and feeds it to
 * the adapter. Each text change filters mCountries through SearchModelTask. The chosen country is
 * kept as JSON in shared storage under one key, written by setSelectCountry and read by
 * getSelectCountry.
 */
package com.solriria.passenger.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.passenger.R;
import com.solriria.passenger.adapter.CountryAdapter;
import com.solriria.passenger.task.SearchModelTask;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.http.network.task.ObjectMapperFactory;
import com.pull.refresh.divider.HorizontalDividerItemDecoration;
import com.work.api.open.Cheoa;
import com.work.api.open.model.ListCountryResp;
import com.work.api.open.model.client.OpenCountry;
import com.work.util.SharedUtils;
import com.work.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**文件描述：国家码选择弹窗
 * ===========================================================*/
public class CountryDialog extends BaseDialog implements TextWatcher,OnResultDataListener {

    /**
     * Full list from the server; it stays null until onResult succeeds, and both the search and
     * the reuse branch of onInitValue depend on it.
     */
    private List<OpenCountry> mCountries;

    private OpenCountry mSelectCountry;

    /**
     * Handed to the adapter only when the adapter is created in onInitValue, so
     * setItemClickListener must be called before the dialog initialises its values.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener;

    private RecyclerView mRecyclerView;

    private EditText mSearch;

    private CountryAdapter mAdapter;

    private static final String COUNTRY_CODE="country_code";

    @Override
    public void onInitView() {
        super.onInitView();
        mRecyclerView=(RecyclerView) findViewById(R.id.recycler_view);
        mSearch=(EditText) findViewById(R.id.search);
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        mSearch.addTextChangedListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getDialogContext()));

        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getDialogContext())
                .colorResId(R.color.background_color).build());

        // mCountries is assigned only in onResult, after mAdapter exists, so the else branch
        // always has an adapter to refill instead of fetching again.
        if(mCountries==null) {
            mAdapter=new CountryAdapter(null);
            mAdapter.setOnItemClickListener(itemClickListener);
            Cheoa.getSession().listCountry(this);
        }else {
            mAdapter.setNewData(mCountries);
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    public OpenCountry getSelectCountry() {

        // Reads the stored JSON on every call; if it is empty or fails to parse, the
        // mSelectCountry already held is kept.
        String json=SharedUtils.getString(COUNTRY_CODE);
        if(!TextUtils.isEmpty(json)) {
            try {
                mSelectCountry=ObjectMapperFactory.getObjectMapper().json2Model(json, OpenCountry.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Falls back to a built-in default when nothing was stored or parsed, so callers never
        // receive null.
        if(mSelectCountry==null) {
            mSelectCountry=new OpenCountry();
            mSelectCountry.setNumber("86");
            mSelectCountry.setCode("CHN");
            mSelectCountry.setName("中国");
        }
        return mSelectCountry;
    }

    public void setSelectCountry(OpenCountry selectCountry) {
        this.mSelectCountry = selectCountry;
        // A null argument clears the field but leaves storage untouched, so getSelectCountry will
        // load the last stored country again.
        if(mSelectCountry!=null) {
            String json = ObjectMapperFactory.getObjectMapper().model2JsonStr(mSelectCountry);
            SharedUtils.putData(COUNTRY_CODE,json);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing before the list has loaded, or while it is empty, does nothing.
        if(mCountries==null||mCountries.size()==0) {
            return ;
        }

        final String keyword=s.toString().trim();

        // A blank keyword restores the full list through the same ordered worker, after any
        // search still running.
        if(TextUtils.isEmpty(keyword)) {
            new SearchModelTask<>(mCountries, mAdapter, (listData, k) -> listData).execute(keyword);
            return;
        }
        //启动异步线程搜索
        SearchModelTask<OpenCountry> task=new SearchModelTask<>(mCountries, mAdapter, new SearchModelTask.OnSearchModelDoInBackgroundListener<OpenCountry>() {
            @Override
            public List<OpenCountry> doInBackground(List<OpenCountry> listData, String keyword) {
                List<OpenCountry> datas=new ArrayList<>();
                for(OpenCountry model:listData) {
                    // Case-sensitive substring match on name or number: keyword "86" keeps a
                    // country numbered "86" or "860", and any whose name contains "86".
                    if(model.getName().contains(keyword)|| String.valueOf(model.getNumber()).contains(keyword)) {
                        datas.add(model);
                    }
                }
                return datas;
            }
        });
        task.execute(keyword);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public CountryDialog setItemClickListener(BaseQuickAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public void onResult(RequestWork work,ResponseWork response) throws Exception {
        // A successful response of another type is ignored, and a failed one only shows its
        // message, leaving mCountries unchanged.
        if(response.isSuccess()) {
            if(response instanceof ListCountryResp) {
                mCountries=((ListCountryResp)response).getData();
                mAdapter.setNewData(mCountries);
            }
        }else {
            ToastUtil.warning(getDialogContext(),response.getMessage());
        }
    }
}
