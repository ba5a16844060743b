/*
 * Holds one subject result child row with two labels and a result view. bindResult either shows
 * the result text, or, when the result equals the exact marker string "Feedback? ", turns that
 * view into a button that opens FeedbackActivity with the subject code, subject name and semester.
 */
package app.viewholder;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendator.connect.R;
import com.zendator.connect.activity.FeedbackActivity;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class SubjectResultHolder extends ChildViewHolder {
    public Context context;
    private TextView artistName;
    private TextView subArtistName;
    private TextView yearButton;

    public SubjectResultHolder(View itemView) {
        super(itemView);
        context=itemView.getContext();
        artistName = (TextView) itemView.findViewById(R.id.list_item_artist_name);
        subArtistName = (TextView) itemView.findViewById(R.id.sub_artist_name);
        yearButton = (TextView) itemView.findViewById(R.id.year);
    }

    public void setArtistName(String name) {
        artistName.setText(name);

    }

    public void setSubArtistName(String hindi) {
        subArtistName.setText(hindi);
    }

    /**
     * The parameters are final so the click listener can capture them.
     */
    public void bindResult(final String result, final String subjectCode,
                           final String subjectName, final String semester) {
        // Clearing the listener and background first matters because recycled rows may have been
        // feedback buttons before.
        yearButton.setOnClickListener(null);
        yearButton.setBackground(null);
        Log.d("SUBYear", "setSubResult:" + result + ";"+ subjectCode + ";" + subjectName + ";");
        // The match is exact and case-sensitive, including the trailing space; any other text is
        // shown as it is.
        if(result.equals("Feedback? ")){
            yearButton.setText("Fill Feedback");
            // Below API 16 the older setBackgroundDrawable call is used instead.
            if(Build.VERSION.SDK_INT < 16){
                yearButton.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.rounded_cornersbutton));
            }
            else {
                yearButton.setBackground(ContextCompat.getDrawable(context,R.drawable.rounded_cornersbutton));
            }

            yearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("ResultA", "onClick: "+subjectCode);
                    // FeedbackActivity receives the extras "subcode", "subname" and "semester".
                    Intent intent=new Intent(context, FeedbackActivity.class);
                    Log.d("Details Transferred: ", "onClick: "+subjectCode+" "+subjectName+" "+semester);
                    intent.putExtra("subcode",subjectCode);
                    intent.putExtra("subname",subjectName);
                    intent.putExtra("semester",semester);
                    context.startActivity(intent);
                }
            });
        }
        else {
            yearButton.setText(result);
        }
    }
}
