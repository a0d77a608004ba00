package prinonix.learnenglishspeaking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import prinonix.learnenglishspeaking.adapter.ThreadListAdapter;
import prinonix.learnenglishspeaking.data.MyDatabase;
import prinonix.learnenglishspeaking.model.Thread;

/**
 * The threads of the category in the extras category1 and title, reloaded each time the screen
 * comes back so that the download icons follow the files on disk. A thread opens the player.
 */
public class ThreadsActivity extends ActionBarActivity {
	protected MyDatabase db;
	protected ListView list;
	protected List<Thread> threads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		list = (ListView) findViewById(R.id.list);
		db = new MyDatabase(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Thread thread = threads.get(position);
				Intent i = new Intent(ThreadsActivity.this, ConversationsAtivity.class);
				i.putExtra("category1", thread.getCategory1());
				i.putExtra("category2", thread.getCategory2());
				i.putExtra("title", thread.getName());
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadThreads();
	}

	protected void loadThreads() {
		Bundle args = getIntent().getExtras();
		Integer category = args.getInt("category1");
		setTitle(args.getString("title"));
		threads = db.getListThread(category);
		list.setAdapter(new ThreadListAdapter(this, this, threads, category));
	}
}
