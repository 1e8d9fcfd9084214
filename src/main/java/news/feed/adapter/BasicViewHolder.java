/*
 * Plain RecyclerView holder for a row view that needs no child lookups or binding.
 */
package news.feed.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BasicViewHolder extends RecyclerView.ViewHolder {

    public BasicViewHolder(View itemView) {
        super(itemView);
    }

}
