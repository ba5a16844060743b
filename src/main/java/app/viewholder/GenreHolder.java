/*
 * Group header for an expandable list that shows one text label.
 */
package app.viewholder;

import android.view.View;
import android.widget.TextView;

import com.zendator.connect.R;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * Group header that shows a semester title in list_item_genre_name.
 */
public class GenreHolder extends GroupViewHolder {

    private TextView semesterName;

    public GenreHolder(View itemView) {
        super(itemView);
        // The view is looked up once, when the holder is created, and reused by each later
        // setSemesterName call.
        semesterName=itemView.findViewById(R.id.list_item_genre_name);
    }

    public void setSemesterName(String name) {
        semesterName.setText(name);

    }

}
