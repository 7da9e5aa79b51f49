/*
 * Shows regions in a RecyclerView and reports taps to the abstract onSelected method that a
 * subclass provides. Checkbox state is only read here: at bind time a row is checked when the
 * current selected list contains its region, so selection changes made elsewhere show up once rows
 * are bound again.
 */
package hu.jalmetra.bajasomborgreenways.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Region;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.bajasomborgreenways.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.RegionHolder> {
    private List<Region> regions;
    private List<Region> selectedRegions;

    public RegionAdapter(List<Region> regions, List<Region> selectedRegions) {
        this.regions = regions;
        this.selectedRegions = selectedRegions;

        // A null selection becomes an empty list, so the contains call in onBindViewHolder always
        // has a list to query.
        if(this.selectedRegions == null)
            this.selectedRegions = new ArrayList<>();
    }

    public List<Region> getSelectedRegions() {
        return selectedRegions;
    }

    /**
     * Rows already on screen are not refreshed by this setter; they show the new list the next
     * time they are bound.
     */
    public void setSelectedRegions(List<Region> selectedRegions) {
        this.selectedRegions = selectedRegions;
    }

    @Override
    public RegionAdapter.RegionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_answer, parent, false);
        final RegionAdapter.RegionHolder holder = new RegionAdapter.RegionHolder(view);

        // The region is looked up by getAdapterPosition at click time, so the listener, set once
        // per holder, follows the row the holder is currently bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Region r = regions.get(holder.getAdapterPosition());
                onSelected(r);
            }
        });

        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Region r = regions.get(holder.getAdapterPosition());
                onSelected(r);
            }
        });

        return holder;
    }

    public abstract void onSelected(Region region);

    @Override
    public void onBindViewHolder(RegionAdapter.RegionHolder holder, int position) {
        Region region = regions.get(position);

        holder.tv.setText(region.getName());
        // Membership is tested with the list's contains check, so Region equality decides which
        // rows appear checked.
        holder.cb.setChecked(selectedRegions.contains(region));
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }

    protected class RegionHolder extends RecyclerView.ViewHolder {
        TextView tv;
        MyCheckBox cb;
        public RegionHolder(View itemView) {
            super(itemView);
            cb = (MyCheckBox) itemView.findViewById(R.id.rb);
            tv = (TextView) itemView.findViewById(R.id.tv_answer);

            cb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
            // The checkbox is hidden, so in practice taps reach onSelected through the row's click
            // listener.
            cb.setVisibility(View.GONE);
        }
    }
}
