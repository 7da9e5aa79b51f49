/*
 * Lets the user pick regions from a list. Tapping a row reports only that region, while the OK
 * button reports the whole list passed in at construction. The adapter receives both the full and
 * the selected lists, subclasses get the result through onSelect, and either path then dismisses
 * the dialog.
 */
package hu.jalmetra.bajasomborgreenways.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import hu.jalmetra.EContentViewer.Bean.Region;
import hu.jalmetra.bajasomborgreenways.Adapters.RegionAdapter;
import hu.jalmetra.bajasomborgreenways.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RegionDialog extends Dialog{

    RecyclerView rvRegions;
    Button btOk;
    private RegionAdapter adapter;

    private List<Region> allRegions;

    public RegionDialog(Context context, List<Region> allRegions, List<Region> selectedRegions){
        super(context);

        this.allRegions = allRegions;
        getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches do not close it, so the user leaves through a row tap or OK.
        setCancelable(false);
        setContentView(R.layout.dialog_regions);
        // Fills rvRegions and btOk from the window, so it has to follow setContentView and come
        // before their use below.
        ButterKnife.bind(this);

        adapter = new RegionAdapter(allRegions, selectedRegions) {
            @Override
            public void onSelected(Region region) {
                // Wraps the tapped region in a new one-element list, so both paths can call the
                // same onSelect.
                List<Region> selection = new ArrayList<>();
                selection.add(region);

                RegionDialog.this.onSelect(selection);
                RegionDialog.this.dismiss();
            }
        };

        rvRegions.setAdapter(adapter);
        rvRegions.setLayoutManager(new LinearLayoutManager(getContext()));

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes allRegions as given to the constructor, not selectedRegions, whatever the
                // rows show.
                onSelect(RegionDialog.this.allRegions);
                dismiss();
            }
        });






    }


    public abstract void onSelect(List<Region> regions);


}
