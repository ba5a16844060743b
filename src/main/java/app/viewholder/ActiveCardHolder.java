/*
 * Holds one row of an active document card and passes its shown file name, id, batch code and
 * download code to a listener when the row's "active" view is tapped.
 */
package app.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendator.connect.R;
import com.zendator.connect.other.OnDocItemClickListener;

public class ActiveCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView fileName, autId, batchCode, downloadCode,activeButton;
    public OnDocItemClickListener listener;

    public ActiveCardHolder(View itemView) {
        super(itemView);
        fileName = (TextView) itemView.findViewById(R.id.file_name);
        autId = (TextView) itemView.findViewById(R.id.auto_id);
        batchCode = (TextView) itemView.findViewById(R.id.batch_code1);
        downloadCode = (TextView) itemView.findViewById(R.id.download_code1);
        activeButton=(TextView)itemView.findViewById(R.id.active);

        // Only the active view reacts to taps, not the whole row.
        activeButton.setOnClickListener(this);

    }

    public void setListener(OnDocItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // setListener must have been called first, or this throws a NullPointerException; the
        // position may be RecyclerView.NO_POSITION (-1) if the row is being removed.
        this.listener.onItemSelected(v, getAdapterPosition(),
                fileName.getText().toString(),
                autId.getText().toString(),
                batchCode.getText().toString(),
                downloadCode.getText().toString());
    }
}
