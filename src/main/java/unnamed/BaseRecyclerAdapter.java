/*
 * Base for list adapters that inflate one layout per row and leave binding to subclasses through
 * bindItem. onCreateViewHolder inflates the row and wires its tap to the listener;
 * onBindViewHolder marks the row selected when it matches selectedPosition, then calls bindItem
 * with that row's item.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's list adapter: rows of one layout over a list, bound by bindItem, one chosen row
 * (-1 for none) whose views are drawn selected, and a listener for row taps.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected final Context context;
    private final int layoutResId;
    protected final List<T> data;
    protected int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        // A null list becomes an empty one, so getItemCount and getItem need no null check; a
        // given list is kept as is, so later changes to it show after a notify call.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public abstract void bindItem(ItemViewHolder holder, int pos, T item);

    public T getItem(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setSelectedPosition(int position) {
        // Rebinds every row, since both the old and the new selected row must redraw.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ItemViewHolder holder = new ItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not when the holder is made, because a holder
                // is reused across rows; a tap during NO_POSITION, as while a row is being
                // removed, is ignored.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.itemView.setSelected(position == selectedPosition);
        bindItem(holder, position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
