/*
 * Holds one fee card child row with setters for particular, receipt number, voucher date and
 * amount. bindDownload shows a styled "Download Receipt" button that opens the link only when the
 * row index is 0, and otherwise leaves the view blank and without a listener. It works like
 * FeeReceiptHolder but looks up download_btn2.
 */
package app.viewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendator.connect.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class UniFeeCardHolder extends ChildViewHolder {
    public Context context;
    private TextView particular;
    private TextView receiptNo;
    private TextView voucherDate;
    private TextView amount;
    private TextView downloadButton;

    public UniFeeCardHolder(View itemView) {
        super(itemView);
        // The item view's context is used for the drawable and to start the viewer activity.
        context=itemView.getContext();
        particular = (TextView) itemView.findViewById(R.id.particular);
        receiptNo = (TextView) itemView.findViewById(R.id.receiptno);
        voucherDate = (TextView) itemView.findViewById(R.id.voucherdate);
        amount = (TextView) itemView.findViewById(R.id.amount);

        // The download view's id is download_btn2, so the row layout must contain that id.
        downloadButton = (TextView) itemView.findViewById(R.id.download_btn2);
    }


    public void setAmount(String name) {
        amount.setText(name);

    }

    public void setParticular(String name) {
        particular.setText(name);
    }

    public void setReceiptNo(String hindi) {
        receiptNo.setText(hindi);
    }

    public void setVoucherDate(String words) {
        voucherDate.setText(words);
    }

    /**
     * position is the child's index within its group, so 0 marks the first receipt of each group.
     */
    public void bindDownload(final String link, int position) {
        // Listener and background are reset so a recycled row does not keep a button from an
        // earlier binding.
        downloadButton.setOnClickListener(null);
        downloadButton.setBackground(null);
        // only the first row of a group offers the receipt download
        if(position>0){
            downloadButton.setText("");
            // Only the text is cleared; the view keeps its visibility despite the log message.
            Log.d("checkvisib", "GONE "+position);
        }
        else {
            downloadButton.setText("Download Receipt");
            // API 16 introduced setBackground; older devices use setBackgroundDrawable.
            if(Build.VERSION.SDK_INT < 16){
                downloadButton.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.rounded_cornersbutton));
            }
            else {
                downloadButton.setBackground(ContextCompat.getDrawable(context,R.drawable.rounded_cornersbutton));
            }

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("downloadlink", "onClick: " + link);
                    // Uri.parse does not check the link, so a malformed link only fails when the
                    // activity is started.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(link));
                    context.startActivity(browserIntent);
                }
            });
        }
    }

}
