package org.openintents.filemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import org.openintents.filemanager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the OI File Manager library's FileManagerActivity: lists the folders and files of
 * currentDirectory ("..", then folders, then files, by name) in the app's layout "filelist"
 * (which holds @android:id/list). A tap opens a folder (onDirectoryChanged) or hands a file to
 * onFileSelected, a long press on a folder goes to startBatchAdd, and dialog 1 makes a new folder.
 */
public class FileManagerActivity extends ListActivity {
    protected File currentDirectory;
    protected String basePath;
    private final ArrayList<File> entries = new ArrayList<File>();

    protected File getStartFolder() {
        return new File(basePath);
    }

    public void onFileSelected(File file) {
    }

    public void startBatchAdd(File folder) {
    }

    public void onDirectoryChanged(File folder) {
        currentDirectory = folder.isDirectory() ? folder : folder.getParentFile();
        refreshList();
    }

    public void refreshList() {
        entries.clear();
        ArrayList<String> names = new ArrayList<String>();
        if (currentDirectory.getParentFile() != null) {
            entries.add(currentDirectory.getParentFile());
            names.add("..");
        }
        File[] files = currentDirectory.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (int pass = 0; pass < 2; pass++) {
                for (File f : files) {
                    if (f.isDirectory() == (pass == 0)) {
                        entries.add(f);
                        names.add(pass == 0 ? f.getName() + "/" : f.getName());
                    }
                }
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File base = getExternalFilesDir(null);
        basePath = (base != null ? base : getFilesDir()).getAbsolutePath();
        FileUtils.setRoot(basePath);
        setContentView(getResources().getIdentifier("filelist", "layout", getPackageName()));
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                File f = entries.get(position);
                if (!f.isDirectory()) {
                    return false;
                }
                startBatchAdd(f);
                return true;
            }
        });
        onDirectoryChanged(getStartFolder());
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File f = entries.get(position);
        if (f.isDirectory()) {
            onDirectoryChanged(f);
        } else {
            onFileSelected(f);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 1) {
            return super.onCreateDialog(id);
        }
        final EditText name = new EditText(this);
        return new AlertDialog.Builder(this).setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (name.getText().length() > 0 && new File(currentDirectory, name.getText().toString()).mkdir()) {
                            refreshList();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }
}
