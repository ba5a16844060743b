/*
 * Builds an expandable list of fee records, with one group header row per semester and one child
 * row per fee receipt. Group rows show the group's title; child rows read a UniFeeDetails from the
 * group's items and fill in the particular, receipt number, voucher date, amount and download
 * link. The child's index within its group is passed to the holder, which offers the download
 * button only on the first row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.viewholder.FeeReceiptHolder;
import app.viewholder.SemesterTitleHolder;

import com.zendator.connect.R;
import com.zendator.connect.models.UniFeeDetails;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class UniFeeAdapter extends ExpandableRecyclerViewAdapter<SemesterTitleHolder, FeeReceiptHolder> {

    /**
     * Takes the semester groups; their items are expected to be UniFeeDetails.
     */
    public UniFeeAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public SemesterTitleHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot set to false keeps the layout parameters
        // without adding the view to the parent.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.uni_fee_semrow, parent, false);
        return new SemesterTitleHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(SemesterTitleHolder holder, int flatPosition, ExpandableGroup group) {
        holder.setSemesterName(group.getTitle());

    }

    @Override
    public FeeReceiptHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.uni_fee_cardrow, parent, false);
        return new FeeReceiptHolder(view);
    }

    @Override
    public void onBindChildViewHolder(FeeReceiptHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // The cast assumes each group item is a UniFeeDetails; any other item type throws
        // ClassCastException.
        final UniFeeDetails uniFeeDetails = (UniFeeDetails) group.getItems().get(childIndex);
        holder.setParticular(uniFeeDetails.getParticular());
        holder.setReceiptNo(uniFeeDetails.getRec_no());
        holder.setVoucherDate(uniFeeDetails.getV_date());
        holder.setAmount(uniFeeDetails.getAmount());
        // childIndex, not flatPosition, is passed, so the index restarts at 0 in each group.
        holder.bindDownload(uniFeeDetails.getDownloadReceiptLink(),childIndex);
    }

}
