/*
 * RecyclerView adapter that lists NewsBean items with their name and a formatted creation time.
 * Tapping a row opens NewsDetailsActivity with the whole bean passed as the serializable "data"
 * extra. The hosting BaseActivity supplies the context, and loadData swaps in a new list and
 * redraws every row.
 */
package com.dornevex.app.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornevex.app.BaseActivity;
import com.dornevex.app.R;
import com.dornevex.app.activity.NewsDetailsActivity;
import com.dornevex.app.bean.NewsBean;
import com.dornevex.app.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器
 */
public class NewsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity mContext;
    private List<NewsBean> mBeans = new ArrayList<>();

    public NewsRecyclerAdapter(BaseActivity context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy. Null is allowed and gives zero rows
     * through getItemCount.
     */
    public void loadData(List<NewsBean> list) {
        mBeans = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_news_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NewsBean bean = mBeans.get(position);
        final MyViewHolder mHolder = (MyViewHolder) holder;
        // Null entries are skipped, so the recycled row keeps its previous text and listener.
        if (bean != null) {
            mHolder.txt_content.setText(bean.name);
            // create_time is passed through Utils.getTime instead of being shown as it arrives.
            mHolder.txt_create_time.setText(Utils.getTime(bean.create_time));
            mHolder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NewsDetailsActivity.class);
                    // NewsBean implements Serializable, which is what lets the whole record travel
                    // inside the intent.
                    intent.putExtra("data", bean);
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
        RelativeLayout content_view;
        TextView txt_content;
        TextView txt_create_time;

        MyViewHolder(View view) {
            super(view);
            content_view = view.findViewById(R.id.content_view);
            txt_content = view.findViewById(R.id.txt_content);
            txt_create_time = view.findViewById(R.id.txt_create_time);
        }
    }

}
