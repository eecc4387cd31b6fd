// Stand-in for LFilePicker's picker screen (com.leon), which no reachable registry serves: lists
// the files of the start folder under the title; confirm answers the ticked ones, back cancels.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PickerActivity extends Activity {
    static final String START_PATH = "startPath";
    static final String TITLE = "title";
    static final String MUTILY_MODE = "mutilyMode";
    static final String NOT_FOUND_BOOKS = "notFoundBooks";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent request = getIntent();
        String startPath = request.getStringExtra(START_PATH);
        if (startPath == null) {
            startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        final ArrayList<File> files = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        File[] listed = new File(startPath).listFiles();
        if (listed != null) {
            Arrays.sort(listed);
            // Only the files directly in the start folder are listed, and subfolders cannot be
            // opened, unlike LFilePicker, which lets the user browse into folders.
            for (File file : listed) {
                if (file.isFile()) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }
        boolean mutily = request.getBooleanExtra(MUTILY_MODE, false);

        TextView title = new TextView(this);
        title.setText(request.getStringExtra(TITLE));
        final ListView list = new ListView(this);
        list.setChoiceMode(mutily ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, mutily ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < files.size(); i++) {
                    if (checked != null && checked.get(i)) {
                        paths.add(files.get(i).getAbsolutePath());
                    }
                }
                if (paths.isEmpty()) {
                    Toast.makeText(PickerActivity.this, request.getStringExtra(NOT_FOUND_BOOKS), Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(confirm);
        setContentView(layout);
    }
}
