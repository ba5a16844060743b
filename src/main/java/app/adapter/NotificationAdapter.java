/*
 * Lists notifications as cards with title, description, image and redirect link. Clicking a card
 * opens its link with whatever app handles ACTION_VIEW for it. Images load through Picasso, and
 * the app logo is used both when a notification has no image link and when a load fails. The click
 * listener is attached once, when the holder is created; binding only fills in the views.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.viewholder.NotificationHolder;

import com.zendator.connect.R;
import com.zendator.connect.models.Notification;
import com.zendator.connect.other.OnItemClickListener;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationHolder>{
    public ArrayList<Notification> notifications;
    Context context;

    public NotificationAdapter(Context ctxt, ArrayList<Notification> notices) {
        context = ctxt;
        notifications = notices;
    }

    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {
        holder.title.setText(notifications.get(position).getNotification_title());
        holder.detail.setText(notifications.get(position).getNotification_description());
        // A null or empty image link skips the network load and shows the logo directly. Loading
        // into the holder's image also replaces any earlier Picasso request on that recycled view.
        if(notifications.get(position).getImage_link() == null || notifications.get(position).getImage_link().isEmpty()) {
            Picasso.with(context).load(R.drawable.zendator_logo_icon)
                    .error(context.getResources().getDrawable(R.drawable.zendator_logo_icon))
                    .into(holder.image);
        } else {
            Picasso.with(context).load(notifications.get(position).getImage_link())
                    .error(context.getResources().getDrawable(R.drawable.zendator_logo_icon))
                    .into(holder.image);
        }

        // The redirect link is also shown as text on the card.
        holder.link.setText(notifications.get(position).getRedirect_link());
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notify_card_row, parent, false);
        NotificationHolder holder = new NotificationHolder(view);
        holder.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, String link) {
                // The layout is looked up inside the clicked view, and only its context is used to
                // start the activity. If no view with that id is under v, this throws
                // NullPointerException; if no app handles the URI, startActivity throws
                // ActivityNotFoundException.
                RelativeLayout notificationLayout = (RelativeLayout) v.findViewById(R.id.notification_layout);
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(link));
                notificationLayout.getContext().startActivity(webIntent);
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
