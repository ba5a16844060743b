/*
 * Group header for an expandable list that writes a semester title into list_item_sem_name, used
 * by UniFeeAdapter.
 */
package app.viewholder;

import android.view.View;
import android.widget.TextView;

import com.zendator.connect.R;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class SemesterTitleHolder extends GroupViewHolder {

    private TextView semesterName;

    public SemesterTitleHolder(View itemView) {
        super(itemView);
        semesterName=itemView.findViewById(R.id.list_item_sem_name);
    }

    public void setSemesterName(String name) {
        semesterName.setText(name);

    }

}
