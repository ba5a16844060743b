/*
 * Holds one student document row showing file name, id, uploader, upload date and description.
 * Tapping the download view passes the position and all of those texts to a listener, which
 * StuDocAdapter uses to start a download.
 */
package app.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendator.connect.R;
import com.zendator.connect.other.OnItemLongActionListener;

public class StudentDocHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView fileName, autId, uploadedBy, uploadedOn,downloadButton,description;
    public OnItemLongActionListener listener;
    public StudentDocHolder(View itemView) {
        super(itemView);
        fileName = (TextView) itemView.findViewById(R.id.file_name);
        uploadedBy = (TextView) itemView.findViewById(R.id.uploaded_by_right);
        autId = (TextView) itemView.findViewById(R.id.auto_id);
        uploadedOn = (TextView) itemView.findViewById(R.id.uploaded_On_right);
        downloadButton = (TextView) itemView.findViewById(R.id.download_btn);
        description = (TextView) itemView.findViewById(R.id.description_right);
        // Only the download view reacts to taps.
        downloadButton.setOnClickListener(this);
    }

    public void setListener(OnItemLongActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The id is handed on as text; StuDocAdapter parses it back to an int.
        this.listener.onItemAction(v, getAdapterPosition(),
                fileName.getText().toString(),
                autId.getText().toString(),
                uploadedBy.getText().toString(),
                uploadedOn.getText().toString(),
                description.getText().toString());
    }

}
