/*
 * Holds one fee receipt child row in an expandable list, with setters for its particular, receipt
 * number, voucher date and amount. bindDownload turns the download view into a styled button that
 * opens the receipt link in a viewer, but only for the first row of a group; other rows show an
 * empty label.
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

public class FeeReceiptHolder extends ChildViewHolder {
    public Context context;
    private TextView particular;
    private TextView receiptNo;
    private TextView voucherDate;
    private TextView amount;
    private TextView downloadButton;

    public FeeReceiptHolder(View itemView) {
        super(itemView);
        // Kept so the click handler can load the button drawable and start the viewer activity.
        context=itemView.getContext();
        particular = (TextView) itemView.findViewById(R.id.particular);
        receiptNo = (TextView) itemView.findViewById(R.id.receiptno);
        voucherDate = (TextView) itemView.findViewById(R.id.voucherdate);
        amount = (TextView) itemView.findViewById(R.id.amount);

        downloadButton = (TextView) itemView.findViewById(R.id.download_btn1);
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

    public void bindDownload(final String link,int position) {
        // The listener and background are cleared first because the holder is recycled, so a row
        // that used to be first would otherwise keep the old button.
        downloadButton.setOnClickListener(null);
        downloadButton.setBackground(null);
        // only the first row of a group offers the receipt download
        if(position>0){
            downloadButton.setText("");
        }
        else {
            downloadButton.setText("Download Receipt");
            // setBackground exists only from API 16 on; older versions fall back to
            // setBackgroundDrawable.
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
                    // ACTION_VIEW on the parsed link lets the system pick an app, usually a
                    // browser for an http link; if nothing can handle it, startActivity throws
                    // ActivityNotFoundException.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(link));
                    context.startActivity(browserIntent);
                }
            });
        }
    }
}
