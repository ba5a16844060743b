/*
 * Holds one notification row with a title, detail text, image and a hidden link. Tapping the row
 * layout sends the hidden link's text to a listener.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendator.connect.R;
import com.zendator.connect.other.OnItemClickListener;

public class NotificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView title,detail, link;
    public ImageView image;
    private RelativeLayout layout;

    public OnItemClickListener listener;


    public NotificationHolder(@NonNull View itemView) {
        super(itemView);
        title=(TextView)itemView.findViewById(R.id.title_not);
        detail=(TextView)itemView.findViewById(R.id.detail_not);
        image=(ImageView)itemView.findViewById(R.id.notify_img);
        link = itemView.findViewById(R.id.txt_link);
        layout=itemView.findViewById(R.id.notification_layout);

        layout.setOnClickListener(this);
        // INVISIBLE hides the link but still reserves its space in the layout.
        link.setVisibility(View.INVISIBLE);
    }
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // setListener must be called before the first tap, or this throws a NullPointerException.
        this.listener.onItemClick(v, link.getText().toString());
    }

}
