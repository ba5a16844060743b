/*
 * Holds one contact row showing name, designation, department, email and phone. Tapping the arrow
 * image sends the row position together with the name, email and phone text to a listener.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendator.connect.R;
import com.zendator.connect.other.OnItemActionListener;

public class ContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView name, designation, department, email, phone;
    public ImageView arrowImage;
    public OnItemActionListener listener;

    public ContactHolder(@NonNull View itemView) {
        super(itemView);
        name=(TextView)itemView.findViewById(R.id.tv_name);
        designation=(TextView)itemView.findViewById(R.id.tv_designation);
        department=(TextView)itemView.findViewById(R.id.tv_department);
        email=(TextView)itemView.findViewById(R.id.tv_email);
        phone=(TextView)itemView.findViewById(R.id.tv_phone);
        arrowImage=(ImageView)itemView.findViewById(R.id.list_item_genre_arrow);
        // Only the arrow image is clickable, not the rest of the row.
        arrowImage.setOnClickListener(this);
    }
    public void setListener(OnItemActionListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        // Values are read back from the TextViews, so the listener gets whatever was last bound to
        // this recycled row.
        this.listener.onItemAction(v,getAdapterPosition(),
                name.getText().toString(),
                email.getText().toString(),
                phone.getText().toString());
    }
}
