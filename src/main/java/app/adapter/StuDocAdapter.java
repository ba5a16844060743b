/*
 * Shows a list of uploaded student documents and starts a background download service when a row's
 * download button is pressed. A row click in the holder's listener stores the document's id and
 * file name in the adapter, then either starts the download at once or asks for storage permission
 * first; a granted permission result resumes the same download. Before each download a local
 * broadcast receiver is registered; it listens for a completion broadcast from the service, shows
 * a toast and unregisters itself. Filtering goes through a lazily created StudentDocsFilter built
 * over the full list.
 */
package app.adapter;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.viewholder.StudentDocHolder;

import com.zendator.connect.R;
import com.zendator.connect.activity.StuDocActivity;
import com.zendator.connect.models.StudentDocs;
import com.zendator.connect.other.OnItemLongActionListener;
import com.zendator.connect.other.StudentDocsFilter;
import com.zendator.connect.services.DownloadDocNotificationService;

import java.util.ArrayList;

public class StuDocAdapter extends RecyclerView.Adapter<StudentDocHolder> implements Filterable,ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * The list currently shown; getItemCount and onBindViewHolder read from it.
     */
    public ArrayList<StudentDocs> docs;
    /**
     * The full list the filter is built from; the constructor sets it to the same list object as
     * docs.
     */
    public ArrayList<StudentDocs> allDocs;
    StudentDocsFilter docFilter;
    Context context;
    StuDocActivity activity;
    Toast toast;
    String fileName;
    /**
     * Set to true by the receiver when a completion broadcast arrives; it is static, so all
     * adapter instances see the same value.
     */
    public static boolean downloadComplete;
    int autId;

    /**
     * Reacts only to "progress_update" broadcasts whose "downloadComplete" extra is true; progress
     * broadcasts without that flag are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("progress_update")) {
                if (intent.getBooleanExtra("downloadComplete", false)) {
                    downloadComplete = true;
                    // Any toast still showing is cancelled first, so repeated completions replace
                    // the message instead of queueing toasts.
                    if(toast!=null) {
                        toast.cancel();
                    }
                    (toast = Toast.makeText(StuDocAdapter.this.context, "File download completed. Check [Downloads] Folder", Toast.LENGTH_SHORT)).show();
                    Log.d("TOAST","onReceive: TOAST DISPLAYED");
                    // After a finished download the receiver removes itself, so it stays
                    // registered only while a download is in progress.
                    unregisterReceiver();
                }
            }
        }
    };

    /**
     * docs and allDocs start as the same list reference, not two separate copies.
     */
    public StuDocAdapter(Context context, ArrayList<StudentDocs> docs,StuDocActivity activity) {
        this.context = context;
        this.docs = docs;
        this.allDocs = docs;
        this.activity=activity;
    }

    private boolean hasStoragePermission() {
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void registerReceiver() {

        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("progress_update");
        bManager.registerReceiver(receiver, intentFilter);
        Log.d("TOAST","registerReceiver: Received");

    }

    private void requestStoragePermission() {
        // Request code 1 must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);

    }


    /**
     * Resumes the download stored by the last row click once storage permission comes back
     * granted, using the autId and fileName fields set before the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //check if permission are granted
        switch (requestCode) {
            case 1:
                // An empty grantResults array is treated as a denial, as is any result other than
                // PERMISSION_GRANTED.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else {
                    Toast.makeText(context, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
        }
    }

    private void startDownload() {
        // Unregistering before registering keeps at most one live registration of the receiver
        // when downloads are started more than once.
        unregisterReceiver();
        registerReceiver();

        Intent intent = new Intent(context, DownloadDocNotificationService.class);
        // The service receives the numeric document id and the file name that the click handler
        // stored in the fields.
        intent.putExtra("aut_id", autId);
        intent.putExtra("fileName", fileName);
        context.startService(intent);

    }

    private void unregisterReceiver() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(context);
        bManager.unregisterReceiver(receiver);
        Log.d("TOAST","StudentDocViewAdapter: Broadcastreceiver unregistered");

    }

    @NonNull
    @Override
    public StudentDocHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated without a parent, so the root's layout parameters from the XML are
        // not applied.
        View view=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stu_doc_cardrow,null);
        StudentDocHolder holder = new StudentDocHolder(view);
        holder.setListener(new OnItemLongActionListener() {
            @Override
            public void onItemAction(View view, int position, String fileName, String autId, String uploadedBy, String uploadedOn, String description) {
                if(toast!=null){
                    toast.cancel();
                }

                // The id text comes from onBindViewHolder's Integer.toString, so it parses back to
                // the same number; text that is not a number would throw NumberFormatException
                // here.
                StuDocAdapter.this.autId = Integer.valueOf(autId);
                // The values are kept in fields because the download may start later, from the
                // permission callback rather than from this click.
                StuDocAdapter.this.fileName = fileName;
                if(hasStoragePermission()) {
                    startDownload();
                }
                else{
                    requestStoragePermission();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull StudentDocHolder studentDocHolder, int i) {
        // Each call reads from docs, so after filtering the positions refer to the filtered list.
        studentDocHolder.fileName.setText(docs.get(i).getFilename());
        studentDocHolder.autId.setText(Integer.toString(docs.get(i).getAut_id()));
        studentDocHolder.uploadedBy.setText(docs.get(i).getName());
        studentDocHolder.uploadedOn.setText(docs.get(i).getDateno());
        studentDocHolder.description.setText(docs.get(i).getDescription());

    }

    @Override
    public int getItemCount() {
        return docs.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created once, on first use, and reused on later calls.
        if (docFilter == null)
            docFilter = new StudentDocsFilter(allDocs, this);
        return docFilter;
    }

}
