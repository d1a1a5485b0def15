/*
 * Lists saved recordings from SavedFileList and lets the user pick one, rename it or delete it. A
 * tap, or Select in the long-press context menu, returns the recording's fileId to the calling
 * activity and finishes. Rename and Delete each open an AlertDialog. The pressed row's position is
 * stored in selectedPosition when the menu opens and is read again once an item or a dialog button
 * is chosen. Each edit saves the store and then updates the adapter. The open dialog is kept in a
 * field so onPause can close it, and the banner controller follows the activity's pause, resume
 * and destroy.
 */
package com.ixneren.voicechanger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.ads.lib.BannerManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private SavedFileList store;
    /**
     * Adapter position of the row whose context menu was opened last; it must stay unchanged until
     * the delete dialog's button has run.
     */
    private int selectedPosition;
    /**
     * Dialog now showing, or null; cleared by each dialog's dismiss listener and by onPause.
     */
    private AlertDialog dialog = null;
    /**
     * Name field of the open rename dialog; null whenever no rename dialog is showing.
     */
    private EditText nameEdit;
    private BannerManager adController;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.file_list);
        listView = (ListView)findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);
        store = SavedFileList.load(this);
        // With no saved files the empty message is shown, but an adapter is still set, with zero
        // rows.
        if (store.isEmpty()) {
            findViewById(R.id.list_empty).setVisibility(View.VISIBLE);
        }

        // This list becomes the adapter's backing list, so later adapter.remove calls also shrink
        // it.
        ArrayList<Recording> l = store.getSortedFiles();
        FileListAdapter adapter = new FileListAdapter(this, R.layout.file_list_item, l);
        listView.setAdapter(adapter);
        adController = BannerManager.create(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the dialog on pause keeps it from outliving the activity window; its dismiss
        // listener also clears these fields.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        nameEdit = null;
        adController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adController.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adController.destroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        selectedPosition = info.position;

        menu.add(0, R.id.file_select, 0,  R.string.select);
        menu.add(0, R.id.file_rename, 0,  R.string.rename);
        menu.add(0, R.id.file_delete, 0,  R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)  {
        FileListAdapter adapter = (FileListAdapter)listView.getAdapter();
        // The position comes from selectedPosition, which was set when this menu was built.
        Recording recording = adapter.getItem(selectedPosition);
        switch (item.getItemId()) {
        case R.id.file_select:
            Intent i = new Intent();
            // Only the fileId is returned; RESULT_OK signals that a file was chosen.
            i.putExtra("fileId", recording.getFileId());
            setResult(RESULT_OK, i);
            finish();
            return true;
            
        case R.id.file_rename:
            showRenameDialog(recording);
            return true;
            
        case R.id.file_delete:
            // The delete dialog looks up the recording again from selectedPosition rather than
            // taking it as an argument.
            showDeleteDialog();
            return true;
            
        default:
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        FileListAdapter adapter = (FileListAdapter)parent.getAdapter();
        Recording recording = adapter.getItem(position);

        Intent i = new Intent();
        i.putExtra("fileId", recording.getFileId());
        setResult(RESULT_OK, i);
        finish();
    }

    private void showRenameDialog(final Recording recording) {
        LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.file_name, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.name_dialog_title)
        .setView(view)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is read exactly as typed, so an empty or unchanged name is still
                // applied.
                String name = nameEdit.getText().toString();
                nameEdit = null;
                renameFile(recording, name);
            }
        })
        .setNegativeButton(android.R.string.cancel, null);

        dialog = alert.create();
        // Runs after OK, Cancel or Back alike, so onPause finds no dialog left to dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FileListActivity.this.dialog = null;
                nameEdit = null;
            }
        });

        nameEdit = (EditText)view.findViewById(R.id.name_edit);
        // Prefilled with the current title and fully selected, so typing replaces the whole name.
        nameEdit.setText(recording.getTitle());
        nameEdit.selectAll();
        dialog.show();
    }

    private void renameFile(Recording recording, String name) {
        // The title is changed on the same Recording object the adapter shows, then saved;
        // notifyDataSetChanged redraws its row in place.
        recording.setTitle(name);
        store.save(this);

        FileListAdapter adapter = (FileListAdapter)listView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    private void showDeleteDialog() {
        FileListAdapter adapter = (FileListAdapter)listView.getAdapter();
        final Recording recording = adapter.getItem(selectedPosition);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The recording's title is inserted into the delete_file string as a format argument.
        alert.setTitle(R.string.confirm_delete)
        .setMessage(getString(R.string.delete_file, recording.getTitle()))
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteFile();
            }

        })
        .setNegativeButton(android.R.string.cancel, null);

        dialog = alert.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FileListActivity.this.dialog = null;
            }
        });

        dialog.show();
    }

    private void deleteFile() {
        FileListAdapter adapter = (FileListAdapter)listView.getAdapter();
        Recording recording = adapter.getItem(selectedPosition);
        // The file on disk is removed first, then its entry is dropped from the store and the
        // store is saved.
        new File(recording.getFilePath(this)).delete();
        store.removeFile(recording.getFileId());
        store.save(this);

        adapter.remove(recording);
        // If the last row is deleted the activity closes without calling setResult, so the caller
        // receives RESULT_CANCELED.
        if (adapter.isEmpty()) {
            finish();
        }
    }

    private static class FileListAdapter extends ArrayAdapter<Recording> {
        /**
         * One formatter is shared by every adapter; it prints day, abbreviated month, year and
         * 24-hour time in the default locale.
         */
        private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy HH:mm");
        private ArrayList<Recording> items;

        public FileListAdapter(Context context, int textViewResourceId, ArrayList<Recording> items) {
            super(context, textViewResourceId, items);
            // This is the same list the superclass holds, so items.get(position) also sees rows
            // removed through remove().
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row view is reused, and a new one is inflated only when none is passed
            // in.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.file_list_item, null);
            }

            Recording o = items.get(position);
            if (o != null) {
                TextView text = (TextView) v.findViewById(R.id.name);
                text.setText(o.getTitle());
                text = (TextView)v.findViewById(R.id.last_modified);
                // getLastModified is handed to Date(long), which reads it as milliseconds since
                // the epoch.
                text.setText(dateFormat.format(new Date(o.getLastModified())));
            }
            return v;
        }
    }

}
