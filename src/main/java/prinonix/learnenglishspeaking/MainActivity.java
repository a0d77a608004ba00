/*
 * Builds the launcher list from the database's categories of one level and keeps that list in
 * categories. The click listener can then turn a row position back into the category's id and
 * name. Those go as the extras category1 and title to ThreadsActivity. The options menu either
 * reloads categories and the adapter for another level or starts FavoritesActivity.
 */
package prinonix.learnenglishspeaking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import prinonix.learnenglishspeaking.adapter.CateListAdapter;
import prinonix.learnenglishspeaking.data.MyDatabase;
import prinonix.learnenglishspeaking.model.Category;

/**
 * The launcher: the categories of one level, level 1 first. The menu picks the level or opens the
 * favorites; a category opens its threads.
 */
public class MainActivity extends ActionBarActivity {
	private MyDatabase db;
	private ListView list;
	private List<Category> categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		list = (ListView) findViewById(R.id.list);
		db = new MyDatabase(this);
		// Must follow the setup of db and list, since showLevel uses both.
		showLevel(1);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(MainActivity.this, ThreadsActivity.class);
				i.putExtra("category1", categories.get(position).getId());
				i.putExtra("title", categories.get(position).getName());
				startActivity(i);
			}
		});
	}

	/**
	 * Swaps categories and the adapter together, so list positions keep indexing the same list
	 * that the click listener reads.
	 */
	public void showLevel(Integer level) {
		categories = db.getListCategory(level);
		list.setAdapter(new CateListAdapter(this, categories));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.level_1:
			showLevel(1);
			break;
		case R.id.level_2:
			showLevel(2);
			break;
		case R.id.level_3:
			showLevel(3);
			break;
		case R.id.menu_favorites:
			startActivity(new Intent(this, FavoritesActivity.class));
			break;
		default:
			break;
		}
		// Every item, handled here or not, also goes to the superclass, and its answer is what
		// gets returned.
		return super.onOptionsItemSelected(item);
	}
}
