/*
 * RecyclerView adapter that shows HistoryBean records, one inflated row per entry, and opens a
 * record's return_url in CommonWebViewActivity when its row is tapped. The hosting BaseActivity
 * supplies the inflater context, the string resources and startActivity. loadData swaps in a new
 * list and redraws every row.
 */
package com.dornevex.app.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevex.app.BaseActivity;
import com.dornevex.app.CommonWebViewActivity;
import com.dornevex.app.R;
import com.dornevex.app.bean.HistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录列表适配器
 */
public class HistoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity mContext;
    /**
     * Starts empty. loadData replaces this reference with the caller's list instead of copying it,
     * so later edits to that list show up only after another notify call.
     */
    private List<HistoryBean> mBeans = new ArrayList<>();

    public HistoryRecyclerAdapter(BaseActivity context) {
        this.mContext = context;
    }

    /**
     * Null is accepted here, because getItemCount then reports zero rows and nothing is bound.
     */
    public void loadData(List<HistoryBean> list) {
        mBeans = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_history_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HistoryBean bean = mBeans.get(position);
        final MyViewHolder mHolder = (MyViewHolder) holder;
        // A null entry is skipped, so the recycled row keeps whatever text and click listener it
        // last had.
        if (bean != null) {
            mHolder.txt_content.setText(bean.pid);
            mHolder.txt_addree.setText(bean.addr);
            mHolder.txt_create_time.setText(bean.create_date);
            // bean is final so that each listener captures its own row's record. The title extra
            // comes from a string resource and the url extra is that record's return_url.
            mHolder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                    intent.putExtra("title", mContext.getResources().getString(R.string.code_str1));
                    intent.putExtra("url", bean.return_url);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mBeans != null ? mBeans.size() : 0;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout content_view;
        TextView txt_content, txt_addree, txt_create_time;

        MyViewHolder(View view) {
            super(view);
            content_view = view.findViewById(R.id.content_view);
            txt_content = view.findViewById(R.id.txt_content);
            txt_addree = view.findViewById(R.id.txt_addree);
            txt_create_time = view.findViewById(R.id.txt_create_time);
        }
    }

}
