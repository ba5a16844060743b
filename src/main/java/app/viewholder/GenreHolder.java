package app.viewholder;

import android.view.View;
import android.widget.TextView;

import com.zendator.connect.R;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * Group header that shows a genre name in list_item_genre_name.
 */
public class GenreHolder extends GroupViewHolder {

    private TextView genreName;

    public GenreHolder(View itemView) {
        super(itemView);
        genreName=itemView.findViewById(R.id.list_item_genre_name);
    }

    public void setGenreName(String name) {
        genreName.setText(name);

    }

}
