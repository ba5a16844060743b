/*
 * Feeds a two-level expandable list with the library's adapter. Each group row shows a group
 * title, and each child row shows one HosFeeDetails as a card with particular, receipt number,
 * voucher date, amount and a download action. The library asks for group and child holders from
 * two layouts and calls the bind methods with the group and the child's index within it.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.viewholder.SemesterHolder;
import app.viewholder.UniFeeCardHolder;

import com.zendator.connect.R;
import com.zendator.connect.models.HosFeeDetails;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;

import java.util.List;

public class HosFeeAdapter extends ExpandableRecyclerViewAdapter<SemesterHolder, UniFeeCardHolder> {

    public HosFeeAdapter(List<? extends com.thoughtbot.expandablerecyclerview.models.ExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public SemesterHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hos_fee_semrow, parent, false);
        return new SemesterHolder(view);
    }

    @Override
    public UniFeeCardHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hos_fee_cardrow, parent, false);
        return new UniFeeCardHolder(view);
    }

    @Override
    public void onBindChildViewHolder(UniFeeCardHolder holder, int flatPosition, com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group, int childIndex) {
        // Every item in a group must be a HosFeeDetails, or this cast throws ClassCastException.
        // childIndex counts within the group, not across the flat list.
        final HosFeeDetails fee = ((HosFeeDetails) group.getItems().get(childIndex));

        holder.setParticular(fee.getParticular());
        holder.setReceiptNo(fee.getRec_no());
        holder.setVoucherDate(fee.getV_date());
        holder.setAmount(fee.getAmount());
        // The child's index within its group travels with the receipt link to the holder's
        // download binding.
        holder.bindDownload(fee.getDownloadReceiptLink(), childIndex);

    }

    @Override
    public void onBindGroupViewHolder(SemesterHolder holder, int flatPosition, com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group) {
        // Group rows show only the group's title.
        holder.setSemesterName(group.getTitle());
    }
}
