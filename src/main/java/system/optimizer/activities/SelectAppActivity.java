/*
 * Shows the shortcut_apps string array as a plain list; a tap stores the tapped row's index as the
 * code for the slot ButtonPrefs currently names, then closes. The position is saved as it is, so
 * the array's order must match the codes the home screen reads.
 */
package system.optimizer.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import system.optimizer.R;
import system.optimizer.helpers.ButtonPrefs;

/**
 * Lists the apps the extreme home screen can launch, in the order of its slot codes (0 contacts
 * to 9 settings). The choice is stored for the slot ButtonPrefs.getButton() names.
 */
public class SelectAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_app);
        ListView list = findViewById(R.id.app_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.shortcut_apps)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ButtonPrefs shortcutStore = new ButtonPrefs(SelectAppActivity.this);
                SharedPreferences.Editor editor = shortcutStore.edit();
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so finishing right after loses nothing.
                shortcutStore.putButton(editor, shortcutStore.getButton(), position);
                editor.apply();
                finish();
            }
        });
    }
}
