/*
 * Runs a caller-supplied filter over a list off the main thread and shows the result in an
 * adapter. execute hands the listener's doInBackground to one static daemon worker, so calls from
 * all instances run one at a time in the order they were submitted. Each result is posted to the
 * main looper for setNewData.
 */
package com.solriria.passenger.task;

import android.os.Handler;
import android.os.Looper;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**文件描述：后台线程过滤列表，主线程把结果交给适配器
 * ===========================================================*/
public class SearchModelTask<T> {

    // One worker keeps the searches in the order they were typed.
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SearchModelTask");
        thread.setDaemon(true);
        return thread;
    });

    private final List<T> mListData;
    private final BaseQuickAdapter mAdapter;
    private final OnSearchModelDoInBackgroundListener<T> mListener;

    public SearchModelTask(List<T> listData, BaseQuickAdapter adapter, OnSearchModelDoInBackgroundListener<T> listener) {
        mListData = listData;
        mAdapter = adapter;
        mListener = listener;
    }

    public void execute(String keyword) {
        Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            List<T> result = mListener.doInBackground(mListData, keyword);
            // Posts arrive in submission order, so the adapter ends up showing the result for the
            // last keyword submitted.
            handler.post(() -> mAdapter.setNewData(result));
        });
    }

    public interface OnSearchModelDoInBackgroundListener<T> {
        List<T> doInBackground(List<T> listData, String keyword);
    }
}
