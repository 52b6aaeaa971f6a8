/*
 * RecyclerView adapter that shows one icon for each login-type tag in the list. Binding looks up
 * the tag's AbstractLoginAdapter through LoginAdapterManager and loads the drawable named by its
 * icon bean. The adapter itself is the click listener for every icon: it works out the item
 * position from the icon's parent view and passes that position and the tag to the registered
 * OnItemClickListener.
 */
package com.common.account.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.common.R;

import java.util.List;

import resource.ResourceUtils;

public class LoginMainOtherTypeAdapter extends RecyclerView.Adapter<LoginMainOtherTypeAdapter.ItemViewHolder> implements View.OnClickListener {
    protected Context context;
    //数据集
    private List<String> items;

    /**
     * Captured when the adapter is attached to a RecyclerView, and used by onClick to turn a
     * clicked view back into an item position.
     */
    private RecyclerView recyclerView;

    public LoginMainOtherTypeAdapter(Context context, List<String> data) {
        this.context = context;
        this.items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.login_main_other_type_item, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        String item = items.get(position);
        AbstractLoginAdapter adapter = LoginAdapterManager.getInstance().getAdapter(item);
        // A tag with no adapter or icon bean gets no new image and no listener, so a recycled
        // holder keeps whatever it was last bound to.
        if (adapter != null && adapter.getIconBean() != null) {
            int resourceId = ResourceUtils.getResId("drawable", adapter.getIconBean().getIconName());
            holder.iconView.setImageResource(resourceId);
            holder.iconView.setOnClickListener(this);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // The icon's direct parent must be the item root. For a view that is not a child of the
        // RecyclerView, getChildLayoutPosition returns -1, which the check below filters out.
        int position = recyclerView.getChildLayoutPosition((View) v.getParent());
        //  检查参数
        if (itemClickListener != null && position >= 0) {
            // The listener gets the tag at that position, not only the index.
            itemClickListener.onItemClick(recyclerView, v, position, items.get(position));
        }
    }

    //自定义的ViewHolder，持有每个Item的的所有界面元素
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;

        public ItemViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.login_other_type_img);
        }
    }

    /**
     * Null until it is set, and clicks are ignored until then.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    //自定义的item被点击的interface
    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, String itemTag);
    }
}
